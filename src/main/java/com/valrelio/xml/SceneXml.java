/*
 * Parses the scene file into the shared SceneInfo.sceneinfo_list. Each sc element opens a
 * SceneInfo with its id and na, its ac child gives the run command and its da child the action
 * list. The closing sc tag appends the scene. No state lookup follows the parse.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.SceneInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SceneXml {
	public static SceneXml scenexml;

	public static SceneXml init() {
		if (scenexml == null) {
			scenexml = new SceneXml();
		}
		return scenexml;
	}

	/**
	 * Reads scene.xml: &lt;sc id na&gt;&lt;ac&gt;run command&lt;/ac&gt;&lt;da&gt;action
	 * list&lt;/da&gt;&lt;/sc&gt;. The list keeps the file's order.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Clearing up front means an empty file leaves an empty list, and a parse that throws
		// leaves only the scenes read before the error.
		SceneInfo.sceneinfo_list.clear();
		List<SceneInfo> list = SceneInfo.sceneinfo_list;
		SceneInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sc".equals(str)) {
					info = new SceneInfo();
					info.setScene_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setScene_name(xmlpullparser.getAttributeValue(null, "na"));
				}
				// An ac or da outside an sc finds info null and is skipped; a repeated one inside
				// an sc overwrites the earlier text.
				if (info != null) {
					if ("ac".equals(str)) {
						info.setScene_action(xmlpullparser.nextText());
					}
					if ("da".equals(str)) {
						info.setScene_data(xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("sc".equals(xmlpullparser.getName())) {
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
