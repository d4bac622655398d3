/*
 * Parses the appliance download file with a pull parser into the shared
 * ApplianceInfo.appinfo_list, replacing its contents. Each ap start tag opens a new entry, the ac
 * and sa children inside it add keyed commands, and the ap end tag appends the entry to the list.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.ApplianceInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApplianceXml {
	public static ApplianceXml appliancexml;

	public static ApplianceXml init() {
		if (appliancexml == null) {
			appliancexml = new ApplianceXml();
		}
		return appliancexml;
	}

	/**
	 * Reads appliance.xml: &lt;ap id rid na ty&gt;&lt;ac k="1"&gt;cmd&lt;/ac&gt;&lt;sa
	 * k="26"&gt;cmd&lt;/sa&gt;&lt;/ap&gt;. ty is the kind (1 TV, 2 air-con, 3 home theatre), ac
	 * the button commands by key, sa the sub-actions (temperatures) by key.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// The list is emptied before parsing, so when parsing throws, the exception reaches the
		// caller and the list holds only the appliances read before the error.
		ApplianceInfo.appinfo_list.clear();
		List<ApplianceInfo> list = ApplianceInfo.appinfo_list;
		ApplianceInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("ap".equals(str)) {
					info = new ApplianceInfo();
					info.setApp_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setApp_rid(xmlpullparser.getAttributeValue(null, "rid"));
					info.setApp_name(xmlpullparser.getAttributeValue(null, "na"));
					// A missing attribute gives null, which is stored as it is.
					info.setApp_tid(xmlpullparser.getAttributeValue(null, "ty"));
				}
				// An ac or sa outside an ap is skipped, because info is null there.
				if (info != null) {
					if ("ac".equals(str)) {
						String k = xmlpullparser.getAttributeValue(null, "k");
						// nextText consumes the text and stops on the matching end tag, so the
						// next step of the loop moves past it; a repeated key keeps the later
						// text.
						info.getActions().put(k, xmlpullparser.nextText());
					}
					if ("sa".equals(str)) {
						String k = xmlpullparser.getAttributeValue(null, "k");
						info.getSubactions().put(k, xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("ap".equals(xmlpullparser.getName())) {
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
