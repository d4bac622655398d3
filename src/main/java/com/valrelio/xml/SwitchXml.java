/*
 * Rebuilds the static switch list from a downloaded XML file, then overlays the current states
 * read from state.xml. Each "sw" start tag begins a new SwitchInfo from its id, rid, na and ti
 * attributes. Child "on", "off" and "ot" elements fill in its commands, and the "sw" end tag
 * appends it to the list. The state step reads state.xml from the path StateXml builds, not from
 * the given path.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.SwitchInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SwitchXml {
	public static SwitchXml switchxml = null;

	public static SwitchXml init() {
		if (switchxml == null) {
			switchxml = new SwitchXml();
		}
		return switchxml;
	}

	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Cleared before parsing, so after a parse error the list holds only the switches finished
		// before it.
		SwitchInfo.switchinfo_list.clear();
		List<SwitchInfo> lightbuttoninfo_list = SwitchInfo.switchinfo_list;
		SwitchInfo switchinfo = null;
		try {
			xmlpullparser.setInput(in, "UTF-8");
			int event = xmlpullparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String str = xmlpullparser.getName();
					if ("sw".equals(str)) {
						switchinfo = new SwitchInfo();
						switchinfo.setSwitch_id(xmlpullparser.getAttributeValue(
								null, "id"));
						switchinfo.setSwitch_rid(xmlpullparser.getAttributeValue(
								null, "rid"));
						switchinfo.setSwitch_name(xmlpullparser.getAttributeValue(
								null, "na"));
						switchinfo.setSwitch_type(xmlpullparser.getAttributeValue(
								null,"ti"));
					}
					if (switchinfo != null) {
						// Runs on every start tag inside a switch, including the sw tag itself, so
						// each switch starts at "0" before getSwitchState applies state.xml.
						switchinfo.setSwitch_state("0");
						if ("on".equals(str)) {
							switchinfo.setSwitch_on(xmlpullparser.nextText());
						}
						if ("off".equals(str)) {
							switchinfo.setSwitch_off(xmlpullparser.nextText());
						}
						if ("ot".equals(str)) {
							switchinfo.setSwitch_ot(xmlpullparser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					if ("sw".equals(xmlpullparser.getName())) {
						lightbuttoninfo_list.add(switchinfo);
						switchinfo = null;
					}

					break;
				default:
					break;
				}
				event = xmlpullparser.next();
			}
		} finally {
			// Runs even when parsing throws; the exception then propagates and the state overlay
			// below is skipped.
			in.close();
		}
		/* 下载完之后 在解析状态数据 */
		StateXml.init().getSwitchState();

	}

}
