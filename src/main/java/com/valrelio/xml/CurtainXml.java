/*
 * Parses the curtain file into the shared CurtainInfo.curtaininfo_list, then calls StateXml for
 * the states once the stream is closed. Each cu element opens a new record. Its on, off and pa
 * children fill that record's command texts. The closing cu tag appends the record, so the list
 * keeps the file's order.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.CurtainInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurtainXml {
	public static CurtainXml curtainxml;

	public static CurtainXml init() {
		if (curtainxml == null) {
			curtainxml = new CurtainXml();
		}
		return curtainxml;
	}

	/**
	 * Reads curtain.xml: &lt;cu id rid na&gt;&lt;on/&gt;&lt;off/&gt;&lt;pa/&gt;&lt;/cu&gt;,
	 * then the type 3 states.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// The shared list is emptied before parsing starts, so if the parser throws, the list
		// keeps only the curtains read up to that point.
		CurtainInfo.curtaininfo_list.clear();
		List<CurtainInfo> list = CurtainInfo.curtaininfo_list;
		CurtainInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("cu".equals(str)) {
					info = new CurtainInfo();
					info.setCurtain_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setCurtain_rid(xmlpullparser.getAttributeValue(null, "rid"));
					info.setCurtain_name(xmlpullparser.getAttributeValue(null, "na"));
					info.setCurtain_state("0");
				}
				// On, off and pa tags outside a cu element are skipped, because info is null
				// there.
				if (info != null) {
					if ("on".equals(str)) {
						info.setCurtain_on(xmlpullparser.nextText());
					}
					if ("off".equals(str)) {
						info.setCurtain_off(xmlpullparser.nextText());
					}
					if ("pa".equals(str)) {
						info.setCurtain_pa(xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("cu".equals(xmlpullparser.getName())) {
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
		StateXml.init().getCurtainState();
	}

}
