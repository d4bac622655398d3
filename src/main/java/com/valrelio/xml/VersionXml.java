/*
 * Reads and writes the per-category version file, and reads the update host's apk version file.
 * getXml fills a caller's VersionInfo by matching each known tag name and reading its text.
 * saveVersionXml writes the same ten tags, in a fixed order, from a VersionInfo to a local path.
 * getApkVersionXml fills the shared ApkVersionInfo.downloadinfo. A file written by saveVersionXml
 * can be read back by getXml into the same fields.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.ApkVersionInfo;
import com.valrelio.info.VersionInfo;
import com.valrelio.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * version.xml: &lt;version&gt;&lt;room&gt;1&lt;/room&gt;...&lt;timer&gt;1&lt;/timer&gt;&lt;/version&gt;,
 * the same format for the gateway's copy and the local one written here.
 */
public class VersionXml {
	public static VersionXml versionxml;

	public static VersionXml init() {
		if (versionxml == null) {
			versionxml = new VersionXml();
		}
		return versionxml;
	}

	/**
	 * Fills info from the file; categories missing from the file keep their value.
	 */
	public void getXml(String path, VersionInfo info)
			throws XmlPullParserException, IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Only start tags matter here. nextText consumes the element's text and leaves the
			// parser on its end tag, so the next() below moves past it. Unknown tags, including
			// version itself, are stepped over.
			if (event == XmlPullParser.START_TAG) {
				String str = xmlpullparser.getName();
				// If a tag repeats, the later text wins; for example, two room tags with 1 then 2
				// leave Room_l as "2".
				if ("room".equals(str)) {
					info.setRoom_l(xmlpullparser.nextText());
				} else if ("switch".equals(str)) {
					info.setSwitch_l(xmlpullparser.nextText());
				} else if ("socket".equals(str)) {
					info.setSocket_l(xmlpullparser.nextText());
				} else if ("curtain".equals(str)) {
					info.setCurtain_l(xmlpullparser.nextText());
				} else if ("infrared".equals(str)) {
					info.setInfrared_l(xmlpullparser.nextText());
				} else if ("other".equals(str)) {
					info.setOther_l(xmlpullparser.nextText());
				} else if ("camera".equals(str)) {
					info.setCamera_l(xmlpullparser.nextText());
				} else if ("security".equals(str)) {
					info.setSecurity_l(xmlpullparser.nextText());
				} else if ("scene".equals(str)) {
					info.setScene_l(xmlpullparser.nextText());
				} else if ("timer".equals(str)) {
					info.setTimer_l(xmlpullparser.nextText());
				}
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

	public void saveVersionXml(VersionInfo info, String path)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// FileOutputStream replaces any file already at path.
		FileOutputStream out = new FileOutputStream(path);
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");
		// The true argument writes standalone="yes" into the XML declaration.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "version");
		// The tag order here is the order getXml will meet them, though getXml does not depend on
		// it.
		writeTag(serializer, "room", info.getRoom_l());
		writeTag(serializer, "switch", info.getSwitch_l());
		writeTag(serializer, "socket", info.getSocket_l());
		writeTag(serializer, "curtain", info.getCurtain_l());
		writeTag(serializer, "infrared", info.getInfrared_l());
		writeTag(serializer, "other", info.getOther_l());
		writeTag(serializer, "camera", info.getCamera_l());
		writeTag(serializer, "security", info.getSecurity_l());
		writeTag(serializer, "scene", info.getScene_l());
		writeTag(serializer, "timer", info.getTimer_l());
		serializer.endTag(null, "version");
		serializer.endDocument();
		out.close();
	}

	/**
	 * Writes one element holding value as its text; for example, name "room" and value "1" give
	 * <room>1</room>.
	 */
	private void writeTag(XmlSerializer serializer, String name, String value)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag(null, name);
		serializer.text(value);
		serializer.endTag(null, name);
	}

	/**
	 * Reads the update host's newcsapkversion.xml: &lt;apk&gt;&lt;versionCode/&gt;
	 * &lt;updataDescription/&gt;&lt;apkUrl/&gt;&lt;/apk&gt; into ApkVersionInfo.downloadinfo.
	 */
	public void getApkVersionXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Fields are set on the shared instance in place, so tags missing from the file keep
		// whatever downloadinfo held before.
		ApkVersionInfo info = ApkVersionInfo.downloadinfo;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String str = xmlpullparser.getName();
				if ("versionCode".equals(str)) {
					info.setVersionCode(xmlpullparser.nextText());
				} else if ("updataDescription".equals(str)) {
					info.setUpdataDescription(xmlpullparser.nextText());
				} else if ("apkUrl".equals(str)) {
					info.setApkUrl(xmlpullparser.nextText());
				}
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

}
