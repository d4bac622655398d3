/*
 * Replaces the static warning list with the "wa" elements of a downloaded XML file, each built
 * from its id, sid and time attributes and its text.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.WarnInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WarnXml {
	public static WarnXml warnxml;

	public static WarnXml init() {
		if (warnxml == null) {
			warnxml = new WarnXml();
		}
		return warnxml;
	}

	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Cleared before parsing, so after a parse error the list keeps the warnings read so far.
		WarnInfo.warnInfo_list.clear();
		List<WarnInfo> list = WarnInfo.warnInfo_list;
		try {
			xmlpullparser.setInput(in, "UTF-8");
			int event = xmlpullparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String str = xmlpullparser.getName();
					if ("wa".equals(str)) {
						WarnInfo info = new WarnInfo();
						info.setWarn_id(xmlpullparser
								.getAttributeValue(null, "id"));// 获取标签属性
						info.setWarn_sid(xmlpullparser.getAttributeValue(null,
								"sid"));
						info.setWarn_time(xmlpullparser.getAttributeValue(null,
								"time"));
						// nextText moves the parser to the wa end tag, so the item is complete
						// here and is added at once. A wa element that holds child elements makes
						// nextText throw XmlPullParserException.
						info.setWarn_allpic(xmlpullparser.nextText());
						list.add(info);
					}

					break;
				case XmlPullParser.END_TAG:
					if ("wa".equals(xmlpullparser.getName())) {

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
	}

}
