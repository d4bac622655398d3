/*
 * Gathers app-wide helpers behind one lazily created instance: broadcasts to the app's receivers,
 * download URLs built from saved preferences, small file checks, an XML well-formedness check,
 * alarm byte decoding and text-size conversion. The Broad overloads share sendBroad, and both URL
 * builders share getDownHost, so every download follows the same saved login type and port.
 */
package com.valrelio.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.valrelio.info.FeedBackInfo;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Util {
	/**
	 * Created on the first init call and kept afterwards; init takes no lock.
	 */
	private static Util util = null;

	public static Util init() {
		if (util == null) {
			util = new Util();
		}
		return util;
	}

	/**
	 * 广播通知: receivers read the int "handleid" and the "message" extra.
	 */
	public void Broad(String action, int handleid, String message) {
		Intent intent_n = new Intent(action);
		intent_n.putExtra("handleid", handleid);
		intent_n.putExtra("message", message);
		sendBroad(intent_n);
	}

	public void Broad(String action, int handleid, int type, String[] message) {
		Intent intent_n = new Intent(action);
		intent_n.putExtra("handleid", handleid);
		intent_n.putExtra("type", type);
		intent_n.putExtra("message", message);
		sendBroad(intent_n);
	}

	public void Broad(String action, int handleid, FeedBackInfo message) {
		Intent intent_n = new Intent(action);
		intent_n.putExtra("handleid", handleid);
		intent_n.putExtra("message", message);
		sendBroad(intent_n);
	}

	/**
	 * Without a default context the intent is dropped without any notice.
	 */
	private void sendBroad(Intent intent_n) {
		if (Comments.defaultContext != null) {
			Comments.defaultContext.sendBroadcast(intent_n);
		}
	}

	/**
	 * http://ip:port of the gateway's file server; the ip follows "lastlogintype" as in
	 * DownXmlAction.getDownUrl.
	 */
	private String getDownHost() {
		// lastlogintype "server" picks PublicIP; any other value, the default "home" included,
		// picks HomeIP; both fall back to Comments.DefaultIP, and the port is always HomeDownPort.
		SharedPreferencesXml spxml = SharedPreferencesXml.init();
		String downip;
		if (spxml.getConfigSharedPreferences("lastlogintype", "home").equals("server")) {
			downip = spxml.getConfigSharedPreferences("PublicIP", Comments.DefaultIP);
		} else {
			downip = spxml.getConfigSharedPreferences("HomeIP", Comments.DefaultIP);
		}
		String downport = spxml.getConfigSharedPreferences("HomeDownPort", Comments.DefaultDownPort);
		return "http://" + downip + ":" + downport;
	}

	/**
	 * The result is the host, then BaseDownPath, DownUser and the saved user name, then "&",
	 * DownFileName and filename; no part is URL-encoded.
	 */
	public String getDownUrl(String filename) {
		return getDownHost() + Comments.BaseDownPath + Comments.DownUser + getLoginUserName() + "&"
				+ Comments.DownFileName + filename;
	}

	public String getDownImageUrl(String imagename) {
		return getDownHost() + Comments.downpicpath + imagename;
	}

	public String getLoginUserName() {
		// Empty string when no user name is saved, which leaves the user part of the download URL
		// empty.
		return SharedPreferencesXml.init().getConfigSharedPreferences("lastusername", "");
	}

	/**
	 * Returns the File whether or not mkdirs succeeded, so callers check exists themselves when it
	 * matters.
	 */
	public File creatDirIfNotExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Creates the parent folders and the file; a path ending with "/" only creates the folder.
	 */
	public File creatFileIfNotExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				// The parent is everything before the last separator; an IOException from
				// createNewFile is only logged, so the returned File may not exist.
				new File(path.substring(0, path.lastIndexOf(File.separator))).mkdirs();
				file.createNewFile();
				if (Comments.DEBUG) {
					Log.i("creatFileIfNotExits", "Path:" + path + "creat success");
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (Comments.DEBUG) {
					Log.i("creatFileIfNotExits", "Path:" + path + "&" + e.getMessage());
				}
			}
		}
		return file;
	}

	public boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public boolean IsExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Names of the sub-folders of dirpath (the accounts under BasePath); null if it is no folder.
	 */
	public String[] getFlieName(String dirpath) {
		// Plain files are skipped; the names come in listFiles order, which has no guaranteed
		// sort.
		File[] files = new File(dirpath).listFiles();
		if (files == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			if (f.isDirectory()) {
				names.add(f.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public InputStream getInputStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	/**
	 * True when the file exists and is a well-formed XML document with an element.
	 */
	public boolean StateXmlControl(String path) {
		// A missing file, a read error or malformed XML all reach the catch and give false; a
		// document without any element gives false as well.
		InputStream in = null;
		boolean hastag = false;
		try {
			in = getInputStream(path);
			XmlPullParser xmlpullparser = Xml.newPullParser();
			xmlpullparser.setInput(in, "UTF-8");
			int event;
			// Parsing continues to the end even after a tag is found, so an error late in the
			// document still gives false.
			while ((event = xmlpullparser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					hastag = true;
				}
			}
		} catch (Exception e) {
			hastag = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hastag;
	}

	/**
	 * 解析闹钟字节码 (TimerPage.decodeTimerTime): hour, minute, cycle, then Monday..Sunday flags.
	 */
	public int[] decodeTimerTime(byte[] time) {
		// Reads bytes 1 to 3, so the array needs at least four bytes.
		int hour = time[1];
		int minute = time[2];
		byte week = time[3];
		int cycle;
		// The byte is sign-extended to int, so the mask matches exactly when bit 7 of the byte is
		// set: 0x81 gives cycle 1, 0x41 gives cycle 0.
		if ((week & (0xffffff80)) == (0xffffff80)) {
			cycle = 1;
		} else {
			cycle = 0;
		}
		// Mask 0x40 fills day[3] down to 0x01 at day[9]; for week 0x41, day[3] and day[9] are 1
		// and the other five are 0.
		final byte b[] = {0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
		int day[] = new int[10];
		day[0] = hour; day[1] = minute; day[2] = cycle;
		for (int i = 0; i < 7; i++) {
			byte temp = (byte) (b[i] & week);
			if (temp == b[i]) {
				day[i + 3] = 1;
			} else {
				day[i + 3] = 0;
			}
		}
		return day;
	}

	public String getDateTimeBylong(long time, String pattern) {
		// A new formatter is built on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Cuts s to at most maxlen characters.
	 */
	public String dealString(String s, int maxlen) {
		// null and strings no longer than maxlen come back unchanged.
		if (s != null && s.length() > maxlen) {
			return s.substring(0, maxlen);
		}
		return s;
	}

	/**
	 * The name without its flag (suffix), e.g. ("a.jpg", ".jpg") gives "a".
	 */
	public String getNameByFlag(String name, String flag) {
		// Cuts at the last match, so ("a.jpg.jpg", ".jpg") gives "a.jpg"; the match need not be at
		// the end, so "a.jpgx" gives "a".
		int i = name.lastIndexOf(flag);
		if (i >= 0) {
			return name.substring(0, i);
		}
		return name;
	}

	public int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the cast rounds to nearest: 50 px at scaledDensity 3 is 16.67 + 0.5,
		// which gives 17.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
