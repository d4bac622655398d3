/*
 * Reads device status from the state.xml file under Comments.BasePath plus Comments.DownLoadPath,
 * and either returns it or copies it into the static info lists. Each reader opens its own stream
 * through Util, walks the document with a fresh pull parser, and stops at the first element that
 * answers it. That element is either a "stas" element for the in/out and city attributes, or a
 * "sta" element whose "ty" attribute equals the wanted type id. The text of a "sta" element is a
 * colon-separated list of id-state pairs, split by decodeAllData and decodeStringleData. The
 * device readers only update items already in their list, so the list must be filled first, as
 * SwitchXml and TimerXml do before calling them.
 */
package com.valrelio.xml;

import android.util.Xml;

import com.valrelio.info.CurtainInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.info.SocketInfo;
import com.valrelio.info.SwitchInfo;
import com.valrelio.info.TimerInfo;
import com.valrelio.util.Comments;
import com.valrelio.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StateXml {
	/**
	 * Shared instance handed out by init; it is replaced whenever the path built from Comments no
	 * longer matches its own path.
	 */
	private static StateXml statexml = null;
	/**
	 * Full path of state.xml, fixed when the instance is built, so later changes to
	 * Comments.BasePath or Comments.DownLoadPath reach the readers only through a new instance
	 * from init.
	 */
	private String path;

	/**
	 * Returns one shared instance, created again when the logged-in account's download folder
	 * (Comments.DownLoadPath) has changed.
	 */
	public static StateXml init() {
		// The path string is rebuilt from the current Comments values on every call: a different
		// folder gives a new instance, and an equal path keeps the old one.
		if (statexml == null || !statexml.path.equals(Comments.BasePath + Comments.DownLoadPath + "state.xml")) {
			statexml = new StateXml();
		}
		return statexml;
	}

	public StateXml() {

		path = Comments.BasePath + Comments.DownLoadPath + "state.xml";

	}

	/**
	 * 解析所有状态值
	 */
	private String[] decodeAllData(String data) {
		// For "3-0:5-1:7-0" this gives ["3-0", "5-1", "7-0"], and String.split drops trailing
		// empty pieces, so "3-0:" gives one item. Callers skip empty text before calling, since ""
		// would give one empty item.
		String[] sta = data.split(":");
		return sta;
	}

	/**
	 * 解析采集单个的数据中的两个数据
	 */
	private String[] decodeStringleData(String data) {

		// For "5-1" this gives ["5", "1"] and "5" gives ["5"]. "5-1-2" gives three parts: the
		// device readers accept it and take "1", but getMusicPlayId skips it because it wants
		// exactly two.
		String[] sta = data.split("-");
		return sta;

	}

	/**
	 * 获取背景音乐播放列表的播放id
	 */
	public int getMusicPlayId() throws XmlPullParserException, IOException {
		// Cleared after the first music "sta" element is handled, so later elements with the same
		// type are never read.
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Stays -1 when there is no music element or when no entry has state 1.
		int id = -1;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					// A "sta" element without a numeric ty attribute makes Integer.valueOf throw
					// NumberFormatException.
					if (Integer.valueOf(typeid) == Comments.musictypeid) {
						// nextText returns the element's text and leaves the parser on its end
						// tag; it throws XmlPullParserException if the element holds child
						// elements.
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							if (alldata != null && alldata.length > 0) {
								for (int i = 0; i < alldata.length; i++) {
									String[] de = decodeStringleData(alldata[i]);
									// The first entry with state 1 wins: for "3-0:5-1:7-1" the
									// loop stops at "5-1" and id becomes 5. A non-numeric part
									// makes Integer.valueOf throw.
									if (de.length == 2
											&& Integer.valueOf(de[1]) == 1) {
										id = Integer.valueOf(de[0]);
										// Leaves only the entry loop; clearing f below is what
										// ends the parse loop.
										break;
									}
								}
							}
						} else {
							// Closed here because returning early skips the close at the end of
							// the method.
							in.close();
							return -1;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
		return id;

	}

	/**
	 * 获得进门和出门的状态
	 */
	public String[] getInOutState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Returned as is when the file has no stas element. When it has one, each slot takes the
		// attribute as read, which is null for a missing attribute.
		String[] data = new String[] { "0", "0" };
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("stas".equals(str)) {
					String in_d = xmlpullparser.getAttributeValue(null, "in");
					String out_d = xmlpullparser.getAttributeValue(null, "out");
					data[0] = in_d;
					data[1] = out_d;
					f = false;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
		return data;
	}

	/**
	 * 获取当前城市
	 */
	public int getCityId() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// -1 means there is no stas element or its city attribute is missing or empty; the first
		// stas element decides either way, because f is cleared whether or not city is present.
		int cityid = -1;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("stas".equals(str)) {
					String c = xmlpullparser.getAttributeValue(null, "city");
					if (c != null && !c.equals("")) {
						cityid = Integer.valueOf(c);
					}
					f = false;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
		return cityid;
	}

	public void getSwitchState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// The same list object SwitchXml fills, so setSwitch_state changes the shared items in
		// place.
		List<SwitchInfo> switchinfo_list = SwitchInfo.switchinfo_list;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					if (Integer.valueOf(typeid) == Comments.switchtypeid) {
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							// The outer loop runs over the known switches and the inner one over
							// the entries, stopping via f0 at the first entry whose id equals the
							// switch id as a string. For "3-0:5-1", a switch with id "5" gets "1",
							// a switch "8" keeps its state, and entries for ids not in the list
							// are ignored.
							for (int i = 0; i < switchinfo_list.size(); i++) {
								boolean f0 = true;
								for (int j = 0; f0 && j < alldata.length; j++) {
									String[] single = decodeStringleData(alldata[j]);
									if (switchinfo_list.get(i).getSwitch_id()
											.equals(single[0])) {
										f0 = false;
										// An entry without a dash still counts as the match but
										// leaves the state unchanged.
										if (single.length > 1) {
											switchinfo_list.get(i)
													.setSwitch_state(
															single[1]);
										}
									}
								}
							}
						} else {
							// Empty text leaves every switch unchanged.
							in.close();
							return;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

	public void getSocketState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Same matching as getSwitchState, using SocketInfo ids and the socket type id.
		List<SocketInfo> socketinfo_list = SocketInfo.socketinfo_list;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					if (Integer.valueOf(typeid) == Comments.sockettypeid) {
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							for (int i = 0; i < socketinfo_list.size(); i++) {
								boolean f0 = true;
								for (int j = 0; f0 && j < alldata.length; j++) {
									String[] single = decodeStringleData(alldata[j]);
									if (socketinfo_list.get(i).getSocket_id()
											.equals(single[0])) {
										f0 = false;
										if (single.length > 1) {
											socketinfo_list.get(i)
													.setSocket_state(single[1]);
										}
									}
								}
							}
						} else {
							in.close();
							return;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

	public void getCurtainState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Same matching as getSwitchState, using CurtainInfo ids and the curtain type id.
		List<CurtainInfo> list = CurtainInfo.curtaininfo_list;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					if (Integer.valueOf(typeid) == Comments.curtaintypeid) {
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							for (int i = 0; i < list.size(); i++) {
								boolean f0 = true;
								for (int j = 0; f0 && j < alldata.length; j++) {
									String[] single = decodeStringleData(alldata[j]);
									if (list.get(i).getCurtain_id()
											.equals(single[0])) {
										f0 = false;
										if (single.length > 1) {
											list.get(i)
													.setCurtain_state(
															single[1]);
										}
									}
								}
							}
						} else {
							in.close();
							return;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();

	}

	public void getOtherState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Same matching as getSwitchState, using OtherInfo ids and the other type id.
		List<OtherInfo> list = OtherInfo.otherinfo_list;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					if (Integer.valueOf(typeid) == Comments.othertypeid) {
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							for (int i = 0; i < list.size(); i++) {
								boolean f0 = true;
								for (int j = 0; f0 && j < alldata.length; j++) {
									String[] single = decodeStringleData(alldata[j]);
									if (list.get(i).getOther_id()
											.equals(single[0])) {
										f0 = false;
										if (single.length > 1) {
											list.get(i).setOther_state(
													single[1]);
										}
									}
								}
							}
						} else {
							in.close();
							return;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

	/**
	 * 获得防区状态
	 */
	public void getSecurityState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Same matching as getSwitchState, using SecurityInfo ids and the security type id.
		List<SecurityInfo> list = SecurityInfo.securityinfo_list;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					if (Integer.valueOf(typeid) == Comments.securitytypeid) {
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							for (int i = 0; i < list.size(); i++) {
								boolean f0 = true;
								for (int j = 0; f0 && j < alldata.length; j++) {
									String[] single = decodeStringleData(alldata[j]);
									if (list.get(i).getSecurity_id()
											.equals(single[0])) {
										f0 = false;
										if (single.length > 1) {
											list.get(i).setSecurity_state(
													single[1]);
										}
									}
								}
							}
						} else {
							in.close();
							return;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

	/**
	 * 获取定时器状态
	 */
	public void getTimerState() throws XmlPullParserException, IOException {
		boolean f = true;
		InputStream in = Util.init().getInputStream(path);
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// Filled by TimerXml just before this call; a timer with no matching entry keeps the state
		// it had before this call.
		List<TimerInfo> list = TimerInfo.timerinfo_list;
		xmlpullparser.setInput(in, "UTF-8");
		int event = xmlpullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && f) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String str = xmlpullparser.getName();
				if ("sta".equals(str)) {
					String typeid = xmlpullparser.getAttributeValue(null, "ty");
					if (Integer.valueOf(typeid) == Comments.timetypeid) {
						String data = xmlpullparser.nextText();
						/* 遍历数据还原成原来值 */
						if (data != null && !data.equals("")) {
							String[] alldata = decodeAllData(data);
							for (int i = 0; i < list.size(); i++) {
								boolean f0 = true;
								for (int j = 0; f0 && j < alldata.length; j++) {
									String[] single = decodeStringleData(alldata[j]);
									if (list.get(i).getTimer_id()
											.equals(single[0])) {
										f0 = false;
										if (single.length > 1) {
											list.get(i).setTimer_state(
													single[1]);
										}
									}
								}
							}
						} else {
							in.close();
							return;
						}
						f = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = xmlpullparser.next();
		}
		in.close();
	}

}
