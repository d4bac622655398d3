/*
 * Parses the socket file into the shared SocketInfo.socketinfo_list, then calls StateXml for the
 * states after the stream is closed. Each so element opens a record with id, rid and na. Its on
 * and off children fill the record's command texts. The closing so tag appends the record, keeping
 * file order.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.SocketInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SocketXml {
	public static SocketXml socketxml;

	public static SocketXml init() {
		if (socketxml == null) {
			socketxml = new SocketXml();
		}
		return socketxml;
	}

	/**
	 * Reads socket.xml: &lt;so id rid na&gt;&lt;on/&gt;&lt;off/&gt;&lt;/so&gt;, then the
	 * type 9 states.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Because the shared list is cleared before reading, a parse that throws leaves it with
		// only the sockets read so far.
		SocketInfo.socketinfo_list.clear();
		List<SocketInfo> list = SocketInfo.socketinfo_list;
		SocketInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("so".equals(str)) {
					info = new SocketInfo();
					info.setSocket_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setSocket_rid(xmlpullparser.getAttributeValue(null, "rid"));
					info.setSocket_name(xmlpullparser.getAttributeValue(null, "na"));
					// The real state comes from state.xml afterwards.
					info.setSocket_state("0");
				}
				// Info is null outside an so element, so on and off tags found there are ignored.
				if (info != null) {
					if ("on".equals(str)) {
						info.setSocket_on(xmlpullparser.nextText());
					}
					if ("off".equals(str)) {
						info.setSocket_off(xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("so".equals(xmlpullparser.getName())) {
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
		StateXml.init().getSocketState();
	}

}
