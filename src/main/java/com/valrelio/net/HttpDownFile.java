/*
 * Fetches one URL with HttpURLConnection and streams the body into a local file in 1 KB chunks.
 * The outcome is both returned and kept for getIssuccess.
 */
package com.valrelio.net;

import com.valrelio.util.Util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to the local path (folders created, file overwritten); success only on HTTP 200.
 */
public class HttpDownFile {
	private String url;
	private String path;
	private boolean issuccess = false;

	public HttpDownFile(String url, String path) {
		this.url = url;
		this.path = path;
	}

	/**
	 * The flag is reset first, so a repeated call on the same object reports only its own result;
	 * any status other than 200 returns false before the target file is created.
	 */
	public boolean DownFile() {
		issuccess = false;
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 5000 ms; a slow connect or a stalled read raises an IOException
			// and the call returns false.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				bis = new BufferedInputStream(conn.getInputStream());
				fos = new FileOutputStream(Util.init().creatFileIfNotExist(path));
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				issuccess = true;
			}
		} catch (IOException e) {
			// When the copy fails partway, the file keeps the bytes written so far while the
			// result stays false.
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (bis != null) bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
		return issuccess;
	}

	public boolean getIssuccess() {
		return issuccess;
	}
}
