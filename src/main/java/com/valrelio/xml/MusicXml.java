package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.MusicInfo;
import com.valrelio.info.MusicOtherInfo;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MusicXml {
	public static MusicXml musicxml;

	public static MusicXml init() {
		if (musicxml == null) {
			musicxml = new MusicXml();
		}
		return musicxml;
	}

	/**
	 * Reads mp3.xml: &lt;music type vo pm&gt; with the player commands vdn, vup, pm0..pm3 and the
	 * tracks &lt;mu id na&gt;&lt;on/&gt;&lt;off/&gt;&lt;/mu&gt;. The track playing in state.xml
	 * (type 10) gets state "1", the others "0".
	 */
	public void getDownLoadXml(String path) throws XmlPullParserException,
			IOException {
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// The tracks are read into a list of their own and the shared list, which the music page
		// draws, is refilled at the end, so the page never draws it half read.
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		MusicOtherInfo other = MusicOtherInfo.musicotherinfo;
		MusicInfo info = null;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("music".equals(str)) {
					// Missing attributes keep the defaults (type 2, volume 15, play mode "0").
					String type = xmlpullparser.getAttributeValue(null, "type");
					String vo = xmlpullparser.getAttributeValue(null, "vo");
					String pm = xmlpullparser.getAttributeValue(null, "pm");
					if (type != null) {
						MusicInfo.MusicType = Integer.valueOf(type);
					}
					if (vo != null) {
						other.setDefault_vo(Integer.valueOf(vo));
					}
					if (pm != null) {
						other.setDefault_pmid(pm);
					}
				} else if ("vdn".equals(str)) {
					other.setMusic_vdn(xmlpullparser.nextText());
				} else if ("vup".equals(str)) {
					other.setMusic_vup(xmlpullparser.nextText());
				} else if ("pm0".equals(str)) {
					other.setMusic_pm_0(xmlpullparser.nextText());
				} else if ("pm1".equals(str)) {
					other.setMusic_pm_1(xmlpullparser.nextText());
				} else if ("pm2".equals(str)) {
					other.setMusic_pm_2(xmlpullparser.nextText());
				} else if ("pm3".equals(str)) {
					other.setMusic_pm_3(xmlpullparser.nextText());
				} else if ("mu".equals(str)) {
					info = new MusicInfo();
					info.setMusic_id(xmlpullparser.getAttributeValue(null, "id"));
					info.setMusic_name(xmlpullparser.getAttributeValue(null, "na"));
					info.setMusic_state("0");
				}
				if (info != null) {
					if ("on".equals(str)) {
						info.setMusic_on(xmlpullparser.nextText());
					}
					if ("off".equals(str)) {
						info.setMusic_off(xmlpullparser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("mu".equals(xmlpullparser.getName())) {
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
		int playid = StateXml.init().getMusicPlayId();
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(playid).equals(list.get(i).getMusic_id())) {
				list.get(i).setMusic_state("1");
			}
		}
		MusicInfo.musicinfo_list.clear();
		MusicInfo.musicinfo_list.addAll(list);
	}

}
