/*
 * Holds the version code, download address and update description as plain strings with getters
 * and setters; nothing here parses or compares versions.
 */
package com.valrelio.info;

/**
 * The parsed newcsapkversion.xml.
 */
public class ApkVersionInfo {
	/**
	 * One shared instance for the whole process, so the code that fills it and the code that reads
	 * it see the same values.
	 */
	public static ApkVersionInfo downloadinfo = new ApkVersionInfo();
	private String versionCode;
	private String apkUrl;
	private String updataDescription;

	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public String getUpdataDescription() {
		return updataDescription;
	}
	public void setUpdataDescription(String updataDescription) {
		this.updataDescription = updataDescription;
	}
}
