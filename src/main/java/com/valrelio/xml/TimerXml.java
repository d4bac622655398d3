/*
 * Rebuilds the static timer list from a downloaded XML file, then applies timer states from
 * state.xml. A "tim" start tag creates a TimerInfo from its id, na, val and sid attributes. Its
 * "on", "off" and "ac" children fill in text, and the "tim" end tag appends it; those child tags
 * are ignored outside a timer.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.TimerInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimerXml {

	public static TimerXml timerxml;

	public static TimerXml init() {
		if (timerxml == null) {
			timerxml = new TimerXml();
		}
		return timerxml;
	}

	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Cleared first, so after a parse error the list holds only the timers finished before it.
		TimerInfo.timerinfo_list.clear();
		List<TimerInfo> list = TimerInfo.timerinfo_list;
		TimerInfo info = null;
		try {
			xmlpullparser.setInput(in, "UTF-8");
			int event = xmlpullparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String str = xmlpullparser.getName();
					if ("tim".equals(str)) {
						info = new TimerInfo();
						info.setTimer_id(xmlpullparser
								.getAttributeValue(null, "id"));
						info.setTimer_name(xmlpullparser.getAttributeValue(null,
								"na"));
						info.setTimer_value(xmlpullparser.getAttributeValue(null,
								"val"));
						info.setTimer_sceneid(xmlpullparser.getAttributeValue(null,
								"sid"));
					}
					// Unlike SwitchXml, no default state is set here; getTimerState below supplies
					// states for timers listed in state.xml.
					if (info != null) {
						if ("on".equals(str)) {
							info.setTimer_on(xmlpullparser.nextText());
						}
						if ("off".equals(str)) {
							info.setTimer_off(xmlpullparser.nextText());
						}
						if ("ac".equals(str)) {
							info.setTimer_action(xmlpullparser.nextText());
						}

					}

					break;
				case XmlPullParser.END_TAG:
					if ("tim".equals(xmlpullparser.getName())) {
						list.add(info);
						info = null;
					}

					break;
				default:
					break;
				}
				event = xmlpullparser.next();
			}
		} finally {
			in.close();
		}
		// Must follow the parse, because getTimerState only updates items already in the list; it
		// reads state.xml, not the given path.
		StateXml.init().getTimerState();
	}

}
