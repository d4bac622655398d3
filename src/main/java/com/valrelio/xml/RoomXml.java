/*
 * Parses the room file into the shared RoomInfo.roominfo_list, one RoomInfo per ro element with
 * its id, na and cid attributes, in file order. Rooms have no child tags, and no state lookup
 * follows.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.RoomInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoomXml {
	public static RoomXml roomxml;

	public static RoomXml init() {
		if (roomxml == null) {
			roomxml = new RoomXml();
		}
		return roomxml;
	}

	/**
	 * Reads room.xml: &lt;ro id="1" na="Living" cid="-1"/&gt;.
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// The list is cleared before parsing, so a file with no ro elements leaves it empty and a
		// parse that throws leaves only the rooms read so far.
		RoomInfo.roominfo_list.clear();
		List<RoomInfo> list = RoomInfo.roominfo_list;
		RoomInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("ro".equals(xmlpullparser.getName())) {
					info = new RoomInfo();
					info.setRoom_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setRoom_name(xmlpullparser.getAttributeValue(null, "na"));
					info.setRoom_cid(xmlpullparser.getAttributeValue(null, "cid"));
				}
				break;
			case XmlPullParser.END_TAG:
				// A self-closing ro still reports an end tag, and that is where the record is
				// appended.
				if ("ro".equals(xmlpullparser.getName())) {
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
