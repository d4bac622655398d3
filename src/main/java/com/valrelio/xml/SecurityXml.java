/*
 * Parses the security-zone file into the shared SecurityInfo.securityinfo_list, then calls
 * StateXml for the states after closing the stream. Each se element opens a record with its id,
 * cid, na, io, op and ty attributes. Its on and off children fill the command texts. The closing
 * se tag appends the record in file order.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.SecurityInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SecurityXml {
	public static SecurityXml securityxml;

	public static SecurityXml init() {
		if (securityxml == null) {
			securityxml = new SecurityXml();
		}
		return securityxml;
	}

	/**
	 * Reads security.xml: &lt;se id cid na io op ty&gt;&lt;on/&gt;&lt;off/&gt;&lt;/se&gt;, then
	 * the type 4 states.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// The shared list is emptied first, so a failed parse leaves only the zones read before
		// the error.
		SecurityInfo.securityinfo_list.clear();
		List<SecurityInfo> list = SecurityInfo.securityinfo_list;
		SecurityInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("se".equals(str)) {
					info = new SecurityInfo();
					info.setSecurity_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setSecurity_cid(xmlpullparser.getAttributeValue(null, "cid"));
					info.setSecurity_name(xmlpullparser.getAttributeValue(null, "na"));
					// Attributes are kept as raw strings; a missing one is stored as null, since
					// getAttributeValue returns null for it.
					info.setSecurity_io(xmlpullparser.getAttributeValue(null, "io"));
					info.setSecurity_op(xmlpullparser.getAttributeValue(null, "op"));
					info.setSecurity_type(xmlpullparser.getAttributeValue(null, "ty"));
					// Each zone starts at "0" until getSecurityState has run.
					info.setSecurity_state("0");
				}
				if (info != null) {
					if ("on".equals(str)) {
						info.setSecurity_on(xmlpullparser.nextText());
					}
					if ("off".equals(str)) {
						info.setSecurity_off(xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("se".equals(xmlpullparser.getName())) {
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
		StateXml.init().getSecurityState();
	}

}
