/*
 * Parses the other-device file into the shared OtherInfo.otherinfo_list, then calls StateXml for
 * the states once the stream is closed. Each oth element opens a record holding its id, rid, na,
 * cid and ty attributes. Its on, off and pa children fill the record's command texts. The closing
 * oth tag appends the record, so the list keeps file order.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.OtherInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OtherXml {
	public static OtherXml otherxml;

	public static OtherXml init() {
		if (otherxml == null) {
			otherxml = new OtherXml();
		}
		return otherxml;
	}

	/**
	 * Reads other.xml: &lt;oth id rid na cid ty np&gt;&lt;on/&gt;&lt;off/&gt;&lt;pa/&gt;&lt;/oth&gt;,
	 * then the type 15 states.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Clearing first means a parse that throws leaves only the devices read so far in the
		// shared list.
		OtherInfo.otherinfo_list.clear();
		List<OtherInfo> list = OtherInfo.otherinfo_list;
		OtherInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("oth".equals(str)) {
					info = new OtherInfo();
					info.setOther_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setOther_rid(xmlpullparser.getAttributeValue(null, "rid"));
					info.setOther_name(xmlpullparser.getAttributeValue(null, "na"));
					info.setOther_cid(xmlpullparser.getAttributeValue(null, "cid"));
					info.setOther_type(xmlpullparser.getAttributeValue(null, "ty"));
					// np is the password itself; without it the default "-1" (none) stays.
					String np = xmlpullparser.getAttributeValue(null, "np");
					if (np != null) {
						info.setOther_np(np);
					}
					// Every record starts at state "0", and getOtherState runs only after the
					// whole list is built.
					info.setOther_state("0");
				}
				// Only children of an open oth element are read; a stray on, off or pa tag
				// elsewhere finds info null and is ignored.
				if (info != null) {
					if ("on".equals(str)) {
						info.setOther_on(xmlpullparser.nextText());
					}
					if ("off".equals(str)) {
						info.setOther_off(xmlpullparser.nextText());
					}
					if ("pa".equals(str)) {
						info.setOther_pa(xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("oth".equals(xmlpullparser.getName())) {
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
		StateXml.init().getOtherState();
	}

}
