/*
 * Keeps a single shared instance, created when the class loads, that carries string settings and
 * two defaults: default_pmid "0" and default_vo 15. The getters and setters read and write the
 * fields directly.
 */
package com.valrelio.info;

public class MusicOtherInfo {

	/**
	 * Built once at class load. Because it is public and not final, it can be replaced, and any
	 * reference taken earlier still points at the old object.
	 */
	public static MusicOtherInfo musicotherinfo=new MusicOtherInfo();
	private String music_vdn;
	private String music_vup;
	/**
	 * These are four separate fields numbered 0 to 3, each with its own getter and setter, so code
	 * that holds an index must pick the matching method itself.
	 */
	private String music_pm_0;
	private String music_pm_1;
	private String music_pm_2;
	private String music_pm_3;
	private String default_pmid="0";
	private int default_vo=15;
	
	public String getMusic_vdn() {
		return music_vdn;
	}
	public void setMusic_vdn(String music_vdn) {
		this.music_vdn = music_vdn;
	}
	public String getMusic_vup() {
		return music_vup;
	}
	public void setMusic_vup(String music_vup) {
		this.music_vup = music_vup;
	}
	public String getMusic_pm_0() {
		return music_pm_0;
	}
	public void setMusic_pm_0(String music_pm_0) {
		this.music_pm_0 = music_pm_0;
	}
	public String getMusic_pm_1() {
		return music_pm_1;
	}
	public void setMusic_pm_1(String music_pm_1) {
		this.music_pm_1 = music_pm_1;
	}
	public String getMusic_pm_2() {
		return music_pm_2;
	}
	public void setMusic_pm_2(String music_pm_2) {
		this.music_pm_2 = music_pm_2;
	}
	public String getMusic_pm_3() {
		return music_pm_3;
	}
	public void setMusic_pm_3(String music_pm_3) {
		this.music_pm_3 = music_pm_3;
	}
	public String getDefault_pmid() {
		return default_pmid;
	}
	public void setDefault_pmid(String default_pmid) {
		this.default_pmid = default_pmid;
	}
	public int getDefault_vo() {
		return default_vo;
	}
	public void setDefault_vo(int default_vo) {
		this.default_vo = default_vo;
	}
	

}
