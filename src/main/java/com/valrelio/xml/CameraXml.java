/*
 * Reads the camera download file into the shared CameraInfo.camerainfo_list, replacing its
 * contents, with one entry for each ca element built from its attributes. The loop walks every
 * parser event from the document start to its end.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.CameraInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraXml {
	public static CameraXml cameraxml;

	public static CameraXml init() {
		if (cameraxml == null) {
			cameraxml = new CameraXml();
		}
		return cameraxml;
	}

	/**
	 * Reads camera.xml: &lt;ca id na ty flip np user pwd ip port/&gt;.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Cleared before the stream is parsed, so a parse error reaches the caller with only the
		// entries read before it in the list.
		CameraInfo.camerainfo_list.clear();
		List<CameraInfo> list = CameraInfo.camerainfo_list;
		CameraInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// A self-closing ca still yields both a start and an end tag event, so the entry
				// built here is added in the end tag branch.
				if ("ca".equals(xmlpullparser.getName())) {
					info = new CameraInfo();
					info.setCamera_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setCamera_name(xmlpullparser.getAttributeValue(null, "na"));
					info.setCamera_type(xmlpullparser.getAttributeValue(null, "ty"));
					info.setCamera_flip(xmlpullparser.getAttributeValue(null, "flip"));
					info.setCamera_needpwd(xmlpullparser.getAttributeValue(null, "np"));
					info.setCamera_user(xmlpullparser.getAttributeValue(null, "user"));
					info.setCamera_pwd(xmlpullparser.getAttributeValue(null, "pwd"));
					// Every attribute is kept as a string and a missing one gives null; port, flip
					// and np stay as text for the caller to convert.
					info.setCamera_ip(xmlpullparser.getAttributeValue(null, "ip"));
					info.setCmaera_port(xmlpullparser.getAttributeValue(null, "port"));
				}
				break;
			case XmlPullParser.END_TAG:
				if ("ca".equals(xmlpullparser.getName())) {
					list.add(info);
					info = null;
				}
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

}
