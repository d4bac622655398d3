/*
 * Builds and parses the binary frames the app sends and receives. Each outgoing frame has the same
 * layout: the two head bytes, one type byte, one content-length byte, the content, and the end
 * byte, so its length is always the content length plus 5. The builders differ only in their type
 * byte and content. Integers inside content are written big-endian in four bytes by intToBytes and
 * read back by byteArrayToInt. Incoming buffers go to decodeBag, which splits them into frames
 * with resolveBag and turns each frame into a FeedBackInfo through isValidate and parseBag,
 * overwriting the shared feedbackinfo field each time.
 */
package com.valrelio.util;

import android.util.Log;

import com.valrelio.R;
import com.valrelio.info.FeedBackInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

public class Protocol {

	/**
	 * Shared instance returned by init, created on its first call.
	 */
	private static Protocol pr;

	/**
	 * Two-byte marker that starts every frame; resolveBag searches for it, and parseBag requires
	 * it at offsets 0 and 1.
	 */
	private byte[] head = new byte[] { (byte) 0x59, 0x4A };
	/**
	 * Each pair below couples a type byte, written at offset 2 of a frame and matched by parseBag,
	 * with the int code parseBag stores as the FeedBackInfo type; for example, a frame whose type
	 * byte is 0xF3 yields type 3.
	 */
	private byte logintype = (byte) 0xF0;
	public int login = 0x00;

	private byte requesttype = (byte) 0xF1;
	private int request = 0x01;

	private byte reqresponsetype = (byte) 0xF2;
	private int reqresponse = 0x02;

	private byte heartresponsetype = (byte) 0xF3;
	public int heartresponse = 0x03;

	private byte responseiptype = (byte) 0xF4;
	public int responseip = 0x04;// publicip

	private byte responseexcetype = (byte) 0xF5;
	public int responseexce = 0x05;// gateinfo

	private byte responsealarmtype = (byte) 0xF6;
	/**
	 * Second alarm type byte; parseBag gives it the same alarm type code, but state 2 instead of
	 * 1.
	 */
	private byte response_pop_alarmtype = (byte) 0xE6;
	public int responsealarm = 0x06; // alarm

	private byte responselocktype = (byte) 0xF7;
	public int responselock = 0x07;// lock

	private byte timertype = (byte) 0xF8;

	/**
	 * Last byte of every built frame; resolveBag does not check it and relies on the length byte
	 * instead.
	 */
	private byte end = 0x01;

	/**
	 * Status bytes compared against the status position of replies; parseBag maps each to a state
	 * number that depends on the frame type, so 0xe2 becomes state 3 for login but state 2 for a
	 * 0xF4 reply.
	 */
	public byte fail = (byte) 0xe0;
	public byte success = (byte) 0xe1;
	public byte userexists = (byte) 0xe2;
	public byte excep = (byte) 0xe3;
	public byte error = (byte) 0xee;
	public byte lock_respon = (byte) 0xf7;

	/**
	 * Content bytes at offsets 4 and 5 of a 0xF5 frame; when both match, parseBag attaches the
	 * exce_1 message.
	 */
	private byte[] gateisexist = new byte[] { (byte) 0xff, (byte) 0xe3 };
	public boolean iss = true;

	public FeedBackInfo feedbackinfo;
	public Vector<FeedBackInfo> save = new Vector<FeedBackInfo>();

	private String exce_1 = "网关不在线，命令发送失败";
	private byte Lock_E0 = (byte) 0xe0;
	private byte Lock_E1 = (byte) 0xe1;

	/**
	 * Status bytes checked only in 0xF4 replies, where they map to states 21 and 20.
	 */
	public byte server_login_succ = (byte) 0xd1;
	public byte server_login_gateisnotexist = (byte) 0xd0;

	/*******************************************************************************
	 * tcp 0xf8
	 ******************************************************************************/

	public int timer = 0x12;
	/**
	 * FeedBackInfo type codes for 0xF8 replies: scene when content byte 0 equals isscene, timer
	 * for any other value.
	 */
	public int scene = 0x13;

	/**
	 * First content byte of 0xF8 frames, choosing between the scene and timer sub-protocols.
	 */
	private byte isscene = 0x0e;
	private byte istime = 0x0c;

	/**
	 * Operation byte at content offset 1 of 0xF8 frames; the int beside each one is what parseBag
	 * stores as the request content of the matching reply.
	 */
	private byte addtype = (byte) 0xa1;
	public int add = 0x01;
	private byte deletetype = (byte) 0xa2;
	public int delete = 0x02;
	private byte alartnametype = (byte) 0xa3;
	public int alartname = 0x03;
	private byte alartactiontype = (byte) 0xa4;
	public int alartaction = 0x04;
	
	/*音乐模式*/
	private final byte MUSIC_ECPAND = (byte) 0x80;
	/**
	 * With MUSIC_ECPAND, these form bytes 0, 1 and 3 of the four-byte content built by
	 * getMusicVolumnRequestBag; the volume fills byte 2.
	 */
	private final byte MUSIC_TYPE = (byte) 0x0a;
	private final byte MUSIC_REQ_VOLUMN = (byte) 0x06;
	
	public final byte TIMER_ADD = (byte) 0xa1;
	public final byte TIMER_DELETE = (byte) 0xa2;
	private final byte TIMER_ALERT_NAME = (byte) 0xa3;
	private final byte TIMER_ALERT_ACTION = (byte) 0xa4;
	
	/**
	 * Fourth content byte of the frame built by getAlarmCloseYuBao.
	 */
	private final byte ALARM_CLOSE_POP = (byte) 0x04; 

	public byte in_se = 0x07;
	public byte in_nose = 0x08;
	public byte out_se = 0x09;
	public byte out_nose = 0x0a;

	public Protocol() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static Protocol init() {
		if (pr == null) {
			pr = new Protocol();
		}
		return pr;
	}

	/**
	 * Reads one byte as an unsigned value from 0 to 255 by placing it in the lowest slot of a
	 * four-byte big-endian array, so (byte) 0xC0 gives 192 rather than -64; parseBag uses it for
	 * each public-IP octet.
	 */
	public int byte2Int(byte data) {
		byte[] datas = new byte[4];
		datas[3] = data;
		int value = 0;
		for (int i = 0; i < datas.length; i++) {
			int shift = (datas.length - 1 - i) * 8;
			value += (datas[i] & 0xFF) << shift;
		}
		return value;
	}

	/**
	 * Writes num big-endian, most significant byte first; for example, 258 becomes 00 00 01 02 and
	 * -1 becomes FF FF FF FF.
	 */
	public byte[] intToBytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (num >>> 24 - i * 8);
		}
		return b;
	}

	/**
	 * Inverse of intToBytes: each byte is treated as unsigned and the first byte gets the highest
	 * weight, so 00 00 01 02 gives 258. parseBag also passes arrays whose first byte is forced to
	 * zero in order to read three-byte values.
	 */
	public int byteArrayToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length; i++) {
			int shift = (b.length - 1 - i) * 8;
			value += (b[i] & 0xFF) << shift;
		}
		return value;
	}

	// f0登录
	public byte[] getLoginBag(String username, String password) {
		// Content is the name bytes and then the password bytes, each preceded by its one-byte
		// length, using the platform default charset. For example, "ab" and "cd" give the frame 59
		// 4A F0 06 02 61 62 02 63 64 01. Because the total content length is also stored in one
		// byte, it must stay under 256.
		byte[] name = username.getBytes();
		byte[] pass = password.getBytes();
		byte[] logincontent = new byte[name.length + pass.length + 2];
		logincontent[0] = (byte) name.length;
		System.arraycopy(name, 0, logincontent, 1, name.length);
		logincontent[name.length + 1] = (byte) pass.length;
		System.arraycopy(pass, 0, logincontent, name.length + 2, pass.length);

		// The five extra bytes are the two head bytes, the type, the length and the end byte.
		byte[] loginbag = new byte[logincontent.length + 5];

		System.arraycopy(head, 0, loginbag, 0, head.length);
		loginbag[head.length] = logintype;
		loginbag[head.length + 1] = (byte) logincontent.length;
		System.arraycopy(logincontent, 0, loginbag, head.length + 2, logincontent.length);

		loginbag[loginbag.length - 1] = end;
		return loginbag;
	}

	// f1 请求
	public byte[] getRequestBag(String data) {
		// Parses data as a decimal int, so non-numeric text throws NumberFormatException to the
		// caller. Its four big-endian bytes are sent as a 0xF1 request; for example, "258" gives
		// 59 4A F1 04 00 00 01 02 01.
		byte[] reqcontent = intToBytes(Integer.valueOf(data));
		byte[] reqbag = new byte[reqcontent.length + 5];
		System.arraycopy(head, 0, reqbag, 0, head.length);
		reqbag[head.length] = requesttype;
		reqbag[head.length + 1] = (byte) reqcontent.length;
		System.arraycopy(reqcontent, 0, reqbag, head.length + 2, reqcontent.length);
		reqbag[reqbag.length - 1] = end;

		return reqbag;
	}

	/**
	 * Wraps prepared content in a 0xF1 frame; the request builders below construct their four
	 * content bytes and delegate here.
	 */
	public byte[] getRequestBag(byte[] reqcontent) {

		byte[] reqbag = new byte[reqcontent.length + 5];
		System.arraycopy(head, 0, reqbag, 0, head.length);
		reqbag[head.length] = requesttype;
		reqbag[head.length + 1] = (byte) reqcontent.length;
		System.arraycopy(reqcontent, 0, reqbag, head.length + 2, reqcontent.length);
		reqbag[reqbag.length - 1] = end;

		return reqbag;
	}

	/**
	 * Builds the four-byte form of data, then overwrites its top byte with the low byte of v; for
	 * example, data "258" with v 5 gives content 05 00 01 02.
	 */
	public byte[] getChangeV(String data, int v) {
		byte[] reqcontent = intToBytes(Integer.valueOf(data));
		reqcontent[0] = (byte) v;

		return getRequestBag(reqcontent);
	}

	/**
	 * Sends the fixed bytes 00 04 00 followed by b as a 0xF1 request.
	 */
	public byte[] getSecurityInandOut(byte b) {

		byte[] reqcontent = new byte[] { 0x00, 0x04, 0x00, b };

		return getRequestBag(reqcontent);
	}
	
	/**
	 * Content is 00 04, the low byte of sid, then ALARM_CLOSE_POP; an sid above 255 keeps only its
	 * low 8 bits.
	 */
	public byte[] getAlarmCloseYuBao(int sid) {

		byte[] reqcontent = new byte[] { 0x00, 0x04, (byte) sid, ALARM_CLOSE_POP };

		return getRequestBag(reqcontent);
	}
	
	public byte[] getMusicVolumnRequestBag(int volumn) {
		byte[] reqcontent = new byte[] {MUSIC_ECPAND, MUSIC_TYPE, (byte) volumn, MUSIC_REQ_VOLUMN};
		
		return getRequestBag(reqcontent);
	}

	// f4获得公网ip
	public byte[] getRequestIpBag(String username, String password) {
		// Uses the same content layout as getLoginBag but with type 0xF4; on success, parseBag
		// reads a dotted address from the matching reply.
		byte[] name = username.getBytes();
		byte[] pass = password.getBytes();
		byte[] logincontent = new byte[name.length + pass.length + 2];
		logincontent[0] = (byte) name.length;
		System.arraycopy(name, 0, logincontent, 1, name.length);
		logincontent[name.length + 1] = (byte) pass.length;
		System.arraycopy(pass, 0, logincontent, name.length + 2, pass.length);

		byte[] loginbag = new byte[logincontent.length + 5];

		System.arraycopy(head, 0, loginbag, 0, head.length);
		loginbag[head.length] = responseiptype;
		loginbag[head.length + 1] = (byte) logincontent.length;
		System.arraycopy(logincontent, 0, loginbag, head.length + 2, logincontent.length);

		loginbag[loginbag.length - 1] = end;
		return loginbag;
	}

	// f3心跳
	public byte[] getHeartBag() {

		// Frame with empty content, always the five bytes 59 4A F3 00 01.
		byte[] reqbag = new byte[5];
		System.arraycopy(head, 0, reqbag, 0, head.length);
		reqbag[head.length] = heartresponsetype;
		reqbag[head.length + 1] = (byte) 0x00;
		reqbag[reqbag.length - 1] = end;
		return reqbag;
	}

	/**
	 * Every list must be non-null, and every entry must parse as a decimal int. Entries become
	 * four-byte actions, concatenated in parameter order from switch to app; an empty list adds
	 * nothing. Content is isscene, alartactiontype, the four-byte scene id, the action count, then
	 * the actions.
	 */
	public byte[] getSceneActionBag(String sceneid, List<String> switchactionlist, List<String> socketactionlist,
			List<String> curtainactionlist, List<String> othersactionlist, List<String> securityactionlist,
			List<String> musicactionlist, List<String> appactionlist) {
		byte[] sw = null;
		byte[] so = null;
		byte[] cu = null;
		byte[] ot = null;
		byte[] se = null;
		byte[] mu = null;
		byte[] app = null;
		int swl = 0;
		int sol = 0;
		int cul = 0;
		int otl = 0;
		int sel = 0;
		int mul = 0;
		int appl = 0;
		if (switchactionlist.size() > 0) {
			sw = new byte[switchactionlist.size() * 4];
			swl = sw.length;
			for (int i = 0; i < switchactionlist.size(); i++) {
				String ac = switchactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, sw, i * 4, 4);
			}
		}
		if (socketactionlist.size() > 0) {
			so = new byte[socketactionlist.size() * 4];
			sol = so.length;
			for (int i = 0; i < socketactionlist.size(); i++) {
				String ac = socketactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, so, i * 4, 4);
			}
		}
		if (curtainactionlist.size() > 0) {
			cu = new byte[curtainactionlist.size() * 4];
			cul = cu.length;
			for (int i = 0; i < curtainactionlist.size(); i++) {
				String ac = curtainactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, cu, i * 4, 4);
			}
		}
		if (othersactionlist.size() > 0) {
			ot = new byte[othersactionlist.size() * 4];
			otl = ot.length;
			for (int i = 0; i < othersactionlist.size(); i++) {
				String ac = othersactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, ot, i * 4, 4);
			}
		}
		if (securityactionlist.size() > 0) {
			se = new byte[securityactionlist.size() * 4];
			sel = se.length;
			for (int i = 0; i < securityactionlist.size(); i++) {
				String ac = securityactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, se, i * 4, 4);
			}
		}
		if (musicactionlist.size() > 0) {
			mu = new byte[musicactionlist.size() * 4];
			mul = mu.length;
			for (int i = 0; i < musicactionlist.size(); i++) {
				String ac = musicactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, mu, i * 4, 4);
			}
		}
		if (appactionlist.size() > 0) {
			app = new byte[appactionlist.size() * 4];
			appl = app.length;
			for (int i = 0; i < appactionlist.size(); i++) {
				String ac = appactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, app, i * 4, 4);
			}
		}
		// Each copy offset is the sum of the lengths of the groups placed before it, so the groups
		// sit back to back with no gaps.
		byte[] allaction = new byte[swl + sol + cul + otl + sel + mul + appl];
		if (sw != null) {
			System.arraycopy(sw, 0, allaction, 0, swl);
		}
		if (so != null) {
			System.arraycopy(so, 0, allaction, swl, sol);
		}
		if (cu != null) {
			System.arraycopy(cu, 0, allaction, swl + sol, cul);
		}
		if (ot != null) {
			System.arraycopy(ot, 0, allaction, swl + sol + cul, otl);
		}
		if (se != null) {
			System.arraycopy(se, 0, allaction, swl + sol + cul + otl, sel);
		}
		if (mu != null) {
			System.arraycopy(mu, 0, allaction, swl + sol + cul + otl + sel, mul);
		}
		if (app != null) {
			System.arraycopy(app, 0, allaction, swl + sol + cul + otl + sel + mul, appl);
		}

		byte[] id = intToBytes(Integer.valueOf(sceneid));
		byte[] shujuqu = new byte[id.length + 2 + 1 + allaction.length];
		shujuqu[0] = isscene;
		shujuqu[1] = alartactiontype;

		System.arraycopy(id, 0, shujuqu, 2, id.length);
		// The count is the number of four-byte actions. For example, scene "3" with the single
		// switch action "257" gives content 0E A4 00 00 00 03 01 00 00 01 01 (11 bytes) and a
		// 16-byte frame.
		shujuqu[id.length + 2] = (byte) (allaction.length / 4);

		System.arraycopy(allaction, 0, shujuqu, id.length + 3, allaction.length);

		byte[] bag = new byte[head.length + shujuqu.length + 3];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		// Only the low 8 bits of the content length are kept; content is 7 + 4n bytes, so up to 62
		// actions stay within 255.
		bag[head.length + 1] = (byte) (shujuqu.length & 0x00ff);

		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[bag.length - 1] = end;

		return bag;
	}

	/**
	 * Content is istime, alartactiontype, the four-byte timer id, a kind byte 0x01, a count of 1
	 * and the four-byte action, 12 bytes in all. parseBag expects the reply to kind 0x01 to carry
	 * exactly one action.
	 */
	public byte[] getTimerAction_SceneBag(String tid, String action) {
		byte[] id = intToBytes(Integer.valueOf(tid));
		byte[] actions = intToBytes(Integer.valueOf(action));

		byte[] shujuqu = new byte[id.length + actions.length + 1 + 1 + 2];
		shujuqu[0] = istime;
		shujuqu[1] = alartactiontype;

		System.arraycopy(id, 0, shujuqu, 2, id.length);
		shujuqu[id.length + 2] = (byte) 0x01;
		shujuqu[id.length + 3] = (byte) 0x01;

		System.arraycopy(actions, 0, shujuqu, id.length + 4, actions.length);

		byte[] bag = new byte[head.length + shujuqu.length + 3];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (shujuqu.length & 0x00ff);

		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[bag.length - 1] = end;

		return bag;
	}

	/**
	 * Encodes the action lists the same way as getSceneActionBag, but for a timer. Content is
	 * istime, alartactiontype, the four-byte timer id, kind byte 0x00, the action count, then the
	 * actions, so it is 8 + 4n bytes and at most 61 actions fit the length byte.
	 */
	public byte[] getTimerActionBag(String tid, List<String> switchactionlist, List<String> socketactionlist,
			List<String> curtainactionlist, List<String> othersactionlist, List<String> securityactionlist,
			List<String> musicactionlist, List<String> appactionlist) {
		byte[] sw = null;
		byte[] so = null;
		byte[] cu = null;
		byte[] ot = null;
		byte[] se = null;
		byte[] mu = null;
		byte[] app = null;
		int swl = 0;
		int sol = 0;
		int cul = 0;
		int otl = 0;
		int sel = 0;
		int mul = 0;
		int appl = 0;
		if (switchactionlist.size() > 0) {
			sw = new byte[switchactionlist.size() * 4];
			swl = sw.length;
			for (int i = 0; i < switchactionlist.size(); i++) {
				String ac = switchactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, sw, i * 4, 4);
			}
		}
		if (socketactionlist.size() > 0) {
			so = new byte[socketactionlist.size() * 4];
			sol = so.length;
			for (int i = 0; i < socketactionlist.size(); i++) {
				String ac = socketactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, so, i * 4, 4);
			}
		}
		if (curtainactionlist.size() > 0) {
			cu = new byte[curtainactionlist.size() * 4];
			cul = cu.length;
			for (int i = 0; i < curtainactionlist.size(); i++) {
				String ac = curtainactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, cu, i * 4, 4);
			}
		}
		if (othersactionlist.size() > 0) {
			ot = new byte[othersactionlist.size() * 4];
			otl = ot.length;
			for (int i = 0; i < othersactionlist.size(); i++) {
				String ac = othersactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, ot, i * 4, 4);
			}
		}
		if (securityactionlist.size() > 0) {
			se = new byte[securityactionlist.size() * 4];
			sel = se.length;
			for (int i = 0; i < securityactionlist.size(); i++) {
				String ac = securityactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, se, i * 4, 4);
			}
		}
		if (musicactionlist.size() > 0) {
			mu = new byte[musicactionlist.size() * 4];
			mul = mu.length;
			for (int i = 0; i < musicactionlist.size(); i++) {
				String ac = musicactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, mu, i * 4, 4);
			}
		}
		if (appactionlist.size() > 0) {
			app = new byte[appactionlist.size() * 4];
			appl = app.length;
			for (int i = 0; i < appactionlist.size(); i++) {
				String ac = appactionlist.get(i);
				byte[] reqcontent = intToBytes(Integer.valueOf(ac));
				System.arraycopy(reqcontent, 0, app, i * 4, 4);
			}
		}
		byte[] allaction = new byte[swl + sol + cul + otl + sel + mul + appl];
		if (sw != null) {
			System.arraycopy(sw, 0, allaction, 0, swl);
		}
		if (so != null) {
			System.arraycopy(so, 0, allaction, swl, sol);
		}
		if (cu != null) {
			System.arraycopy(cu, 0, allaction, swl + sol, cul);
		}
		if (ot != null) {
			System.arraycopy(ot, 0, allaction, swl + sol + cul, otl);
		}
		if (se != null) {
			System.arraycopy(se, 0, allaction, swl + sol + cul + otl, sel);
		}
		if (mu != null) {
			System.arraycopy(mu, 0, allaction, swl + sol + cul + otl + sel, mul);
		}
		if (app != null) {
			System.arraycopy(app, 0, allaction, swl + sol + cul + otl + sel + mul, appl);
		}

		byte[] id = intToBytes(Integer.valueOf(tid));

		byte[] shujuqu = new byte[id.length + 2 + 1 + 1 + allaction.length];
		shujuqu[0] = istime;
		shujuqu[1] = alartactiontype;

		System.arraycopy(id, 0, shujuqu, 2, id.length);
		shujuqu[id.length + 2] = (byte) 0x00;
		shujuqu[id.length + 3] = (byte) (allaction.length / 4);

		System.arraycopy(allaction, 0, shujuqu, id.length + 4, allaction.length);

		byte[] bag = new byte[head.length + shujuqu.length + 3];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (shujuqu.length & 0x00ff);

		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[bag.length - 1] = end;

		return bag;
	}

	/**
	 * Content is isscene, alartnametype, the four-byte scene id, the name length and the name
	 * bytes. For example, a three-byte name gives a length byte of 10 and a 15-byte frame.
	 */
	public byte[] getSceneAlartName(String sceneid, String name) {
		byte[] id = intToBytes(Integer.valueOf(sceneid));
		byte[] name_byte = name.getBytes();
		byte[] bag = new byte[head.length + name_byte.length + 6 + id.length];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (name_byte.length + 3 + id.length);
		byte[] shujuqu = new byte[id.length + name_byte.length + 3];
		shujuqu[0] = isscene;
		shujuqu[1] = alartnametype;
		System.arraycopy(id, 0, shujuqu, 2, id.length);
		shujuqu[id.length + 2] = (byte) name_byte.length;
		System.arraycopy(name_byte, 0, shujuqu, id.length + 3, name_byte.length);
		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		// This index equals bag.length - 1, so the end byte lands on the last byte.
		bag[head.length + 5 + name_byte.length + id.length] = end;
		return bag;

	}

	/**
	 * Content is isscene, addtype, the name length and the name bytes; parseBag reads the new id
	 * from offsets 7 to 10 of the reply.
	 */
	public byte[] getSceneAddNewScene(String name) {
		byte[] name_byte = name.getBytes();
		byte[] bag = new byte[head.length + name_byte.length + 6];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (name_byte.length + 3);
		byte[] shujuqu = new byte[name_byte.length + 3];
		shujuqu[0] = isscene;
		shujuqu[1] = addtype;
		shujuqu[2] = (byte) name_byte.length;
		System.arraycopy(name_byte, 0, shujuqu, 3, name_byte.length);
		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[head.length + 5 + name_byte.length] = end;
		return bag;
	}

	/**
	 * Content is isscene, deletetype and the four-byte id, giving an 11-byte frame: 59 4A F8 06 0E
	 * A2, then the id, then 01.
	 */
	public byte[] getSceneDelete(String sceneid) {
		byte[] id = intToBytes(Integer.valueOf(sceneid));
		byte[] bag = new byte[head.length + id.length + 5];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (id.length + 2);
		byte[] shujuqu = new byte[id.length + 2];
		shujuqu[0] = isscene;
		shujuqu[1] = deletetype;
		System.arraycopy(id, 0, shujuqu, 2, id.length);
		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[head.length + 4 + id.length] = end;
		return bag;
	}

	/**
	 * Same 11-byte layout as getSceneDelete, with istime in place of isscene.
	 */
	public byte[] getTimerDelete(String timerid) {
		byte[] id = intToBytes(Integer.valueOf(timerid));
		byte[] bag = new byte[head.length + id.length + 5];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (id.length + 2);
		byte[] shujuqu = new byte[id.length + 2];
		shujuqu[0] = istime;
		shujuqu[1] = deletetype;
		System.arraycopy(id, 0, shujuqu, 2, id.length);
		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[head.length + 4 + id.length] = end;
		return bag;
	}

	/**
	 * Content is istime, addtype, then hour, minute and week as one byte each, then the name
	 * length and the name; hour and minute keep only their low 8 bits.
	 */
	public byte[] getTimerAddNewTimer(int hour, int minute, byte week, String timername) {
		byte[] name_byte = timername.getBytes();
		byte[] shujuqu = new byte[name_byte.length + 6];
		shujuqu[0] = istime;
		shujuqu[1] = addtype;
		shujuqu[2] = (byte) hour;
		shujuqu[3] = (byte) minute;
		shujuqu[4] = week;
		shujuqu[5] = (byte) name_byte.length;
		System.arraycopy(name_byte, 0, shujuqu, 6, name_byte.length);
		byte[] bag = new byte[head.length + 3 + shujuqu.length];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (shujuqu.length);
		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[head.length + 3 + shujuqu.length - 1] = end;
		return bag;
	}

	/**
	 * Like getTimerAddNewTimer, but uses alartnametype and inserts the four-byte timer id after
	 * the two leading bytes, so content is 10 bytes plus the name.
	 */
	public byte[] getTimerAlart(int timerid, int hour, int minute, byte week, String timername) {
		byte[] id = intToBytes(Integer.valueOf(timerid));
		byte[] name_byte = timername.getBytes();
		byte[] shujuqu = new byte[id.length + 2 + 2 + 1 + 1 + name_byte.length];
		shujuqu[0] = istime;
		shujuqu[1] = alartnametype;
		System.arraycopy(id, 0, shujuqu, 2, id.length);
		shujuqu[id.length + 2] = (byte) hour;
		shujuqu[id.length + 3] = (byte) minute;
		shujuqu[id.length + 4] = week;
		shujuqu[id.length + 5] = (byte) name_byte.length;
		System.arraycopy(name_byte, 0, shujuqu, id.length + 6, name_byte.length);

		byte[] bag = new byte[head.length + 3 + shujuqu.length];
		System.arraycopy(head, 0, bag, 0, head.length);
		bag[head.length] = timertype;
		bag[head.length + 1] = (byte) (shujuqu.length);
		System.arraycopy(shujuqu, 0, bag, head.length + 2, shujuqu.length);
		bag[head.length + 3 + shujuqu.length - 1] = end;
		return bag;
	}

	// 解析packge
	public byte[][] resolveBag(byte[] data, int offset, int len) {
		// Works in two passes. The first counts head pairs that have at least five bytes left, to
		// size the result; the second cuts out frames. offset is a start index and len is an end
		// index, not a count. For example, the buffer 59 4A F3 00 01 59 4A F3 00 01 gives two
		// five-byte frames.
		byte[][] command = null;
		int size = 0;
		int start = offset;
		for (int i = offset; i < len; i++) {
			if (i + 1 < len && data[i] == head[0] && data[i + 1] == head[1]) {
				if ((i + 5 <= len) && (len >= 5)) {
					size++;
				}
			}
		}
		if (size != 0) {
			command = new byte[size][];
			size = 0;
		} else {
			// If no head pair is found, the result is null rather than an empty array, and
			// decodeBag checks for this.
			return command;
		}
		int i = offset;
		while (i < len) {
			try {
				if (data[i] == head[0] && i < len && data[i + 1] == head[1]) {
					// The length byte at offset 3 is read unsigned, and the copy takes that many
					// content bytes plus the five framing bytes; start always equals i here.
					int length = data[i + 3] & 0xff;
					byte[] frame = new byte[length + 5];
					System.arraycopy(data, start, frame, 0, length + 5);
					// Slots can stay null, because the count above also includes head pairs inside
					// a frame's content and a truncated last frame; decodeBag skips null slots.
					command[size++] = frame;
					start = start + length + 5;
				} else {
					// skip a byte that does not begin a packet
					start++;
				}
			} catch (Exception e) {
				// incomplete packet at the end of the buffer
				break;
			}
			i = start;
		}
		return command;
	}

	// 验证是否是正确的bag
	public FeedBackInfo isValidate(byte[] data) {
		// An IndexOutOfBoundsException from a frame too short for its type, or a
		// NumberFormatException from the 0xF2 text field, becomes a null result; other exceptions
		// still propagate.
		try {
			return parseBag(data);
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Returns null for frames of 4 bytes or fewer, frames without the head, and unknown type
	 * bytes. Otherwise it fills a fresh FeedBackInfo according to the type byte at offset 2. The
	 * status sits at offset 5 for login, 8 for 0xF1 and 0xF2, 4 for 0xF4, and 6 for 0xF8. For
	 * login, 0xF1 and 0xF2, the state is set only when the status matches a listed code.
	 */
	private FeedBackInfo parseBag(byte[] data) {

		feedbackinfo = new FeedBackInfo();

		if (data.length > 4) {
			if (data[0] == head[0] && data[1] == head[1]) {
				if (data[2] == heartresponsetype) {
					feedbackinfo.setFeedBackType(heartresponse);
				} else if (data[2] == logintype) {

					feedbackinfo.setFeedBackType(login);
					if (data[5] == fail)
						feedbackinfo.setFeedBackState(0);
					if (data[5] == success)
						feedbackinfo.setFeedBackState(1);
					if (data[5] == userexists)
						feedbackinfo.setFeedBackState(3);
					if (data[5] == error)
						feedbackinfo.setFeedBackState(2);
					if (data[5] == excep)
						feedbackinfo.setFeedBackState(4);
					if (data[5] == lock_respon) {
						feedbackinfo.setFeedBackState(5);
					}
				} else if (data[2] == requesttype) {
					Log.v("LIGHT", "requesttype");
					feedbackinfo.setFeedBackType(request);
					// Bytes 4 to 7 hold a big-endian int. Reading the status at offset 8 needs a
					// nine-byte frame, so an eight-byte one throws and becomes null in isValidate.
					if (data.length >= 8) {
						byte[] sint = new byte[4];
						System.arraycopy(data, 4, sint, 0, 4);
						for (int i = 0; i < sint.length; i++) {
							Log.v("LIGHT", "i:" + sint[i]);
						}
						feedbackinfo.setFeedBackReqContent(byteArrayToInt(sint));
						if (data[8] == fail)
							feedbackinfo.setFeedBackState(0);
						if (data[8] == success)
							feedbackinfo.setFeedBackState(1);
						if (data[8] == error)
							feedbackinfo.setFeedBackState(2);

						return feedbackinfo;
					}
					// Frames shorter than 8 bytes give null here rather than a partly filled
					// result.
					return null;
				} else if (data[2] == reqresponsetype) {
					Log.v("LIGHT", "reqresponsetype:f2");
					feedbackinfo.setFeedBackType(reqresponse);
					// Unlike 0xF1, the content here is four characters decoded with the default
					// charset and parsed as decimal, so the bytes of "0012" give 12. The later
					// slices reach offset 11, so at least 12 bytes are needed.
					feedbackinfo.setFeedBackReqContent(Integer.valueOf(new String(data, 4, 4)));
					if (data[8] == fail)
						feedbackinfo.setFeedBackState(0);
					if (data[8] == success)
						feedbackinfo.setFeedBackState(1);
					if (data[8] == error)
						feedbackinfo.setFeedBackState(2);
					feedbackinfo.setFeedBackPostData(new String(data, 9, 1));

					feedbackinfo.setFeedBackData(new String(data, 10, 2));
				} else if (data[2] == responsealarmtype || data[2] == response_pop_alarmtype ) {
					feedbackinfo.setFeedBackType(responsealarm);
					if (data[2] == responsealarmtype)
						feedbackinfo.setFeedBackState(1);
					else if (data[2] == response_pop_alarmtype)
						feedbackinfo.setFeedBackState(2);

					// Byte 4 is taken as signed, so the picture branch runs only for values 5 to
					// 127; the alarm id is the big-endian int at offsets 5 to 8.
					byte lnum = data[4];
					byte[] alarmid = new byte[4];
					System.arraycopy(data, 5, alarmid, 0, 4);

					feedbackinfo.setFeedBackData(String.valueOf(byteArrayToInt(alarmid)));
					feedbackinfo.setFeedBackPostData(""); // 返回图片地址

					if (lnum > 4) {
						// The picture text is the lnum - 4 bytes starting at offset 9, decoded as
						// UTF-8; for example, lnum 10 reads offsets 9 to 14.
						byte[] pic_byte = new byte[lnum - 4];
						System.arraycopy(data, 9, pic_byte, 0, pic_byte.length);
						try {
							String pic = new String(pic_byte, "UTF-8");
							feedbackinfo.setFeedBackPostData(pic);
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}

					}
				} else if (data[2] == responseexcetype) { // 返回异常命令的类型类型

					feedbackinfo.setFeedBackType(responseexce);
					// Any other byte pair leaves the data unset, so the result carries only the
					// type code.
					if (data[4] == gateisexist[0]) {
						if (data[5] == gateisexist[1]) {
							feedbackinfo.setFeedBackData(exce_1);
						}
					}
				} else if (data[2] == responseiptype) {
					feedbackinfo.setFeedBackType(responseip);

					if (data[4] == success) {
						feedbackinfo.setFeedBackState(1);
						int ip1 = byte2Int(data[5]);
						int ip2 = byte2Int(data[6]);
						int ip3 = byte2Int(data[7]);
						int ip4 = byte2Int(data[8]);
						feedbackinfo.setFeedBackData(ip1 + "." + ip2 + "." + ip3 + "." + ip4);
					} else if (data[4] == lock_respon) {
						feedbackinfo.setFeedBackState(5);
						feedbackinfo.setFeedBackData(Resource.getStringById(R.string.lock_server));
					} else if (data[4] == userexists) {
						feedbackinfo.setFeedBackState(2);
					} else if (data[4] == server_login_gateisnotexist) {
						feedbackinfo.setFeedBackState(20);
					} else if (data[4] == server_login_succ) {

						feedbackinfo.setFeedBackState(21);
						int ip1 = byte2Int(data[5]);
						int ip2 = byte2Int(data[6]);
						int ip3 = byte2Int(data[7]);
						int ip4 = byte2Int(data[8]);
						feedbackinfo.setFeedBackData(ip1 + "." + ip2 + "." + ip3 + "." + ip4);

						// In addition to the returned result, this status assigns the address to
						// Comments.server_login_publicip.
						Comments.server_login_publicip = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
					} else {
						// Any status byte not listed above becomes state 0, unlike the login
						// branch, which leaves the state unset.
						feedbackinfo.setFeedBackState(0);
					}

				} else if (data[2] == responselocktype) {
					// 上锁
					feedbackinfo.setFeedBackType(responselock);

					// Byte 5 equal to 0xe1 picks the R.string.lock_MAXCON text; every other value
					// picks R.string.lock_gateway.
					if (data[5] == Lock_E1) {
						feedbackinfo.setFeedBackData(Resource.getStringById(R.string.lock_MAXCON));
					} else {
						feedbackinfo.setFeedBackData(Resource.getStringById(R.string.lock_gateway));
					}

				} else if (data[2] == timertype) { // 0xf8
					// Only 0x0e selects the scene branch; every other value, not just istime,
					// falls through to the timer branch.
					if (data[4] == isscene) {
						System.out.println("进入场景了");
						feedbackinfo.setFeedBackType(scene);
						if (data[5] == addtype)
							feedbackinfo.setFeedBackReqContent(add);
						else if (data[5] == deletetype) {
							feedbackinfo.setFeedBackReqContent(delete);
						} else if (data[5] == alartnametype) {
							feedbackinfo.setFeedBackReqContent(alartname);
						} else if (data[5] == alartactiontype) {
							feedbackinfo.setFeedBackReqContent(alartaction);
						}

						// Scene status: 0xe0 gives 0, 0xe3 gives 3, 0xe1 gives 1 plus operation
						// details, and 0xee gives 2; any other byte leaves the state unset.
						if (data[6] == fail)
							feedbackinfo.setFeedBackState(0);
						else if (data[6] == excep)
							feedbackinfo.setFeedBackState(3);

						if (data[6] == success) { 
							feedbackinfo.setFeedBackState(1);
							if (data[5] == addtype) { // a1
								byte[] sint_id = new byte[4];
								// The add reply carries the new id at offsets 7 to 10, a four-byte
								// value at 11 to 14, the name length at 15 and the name from 16.
								// The length byte is signed, so a length of 0x80 or more makes new
								// String throw, which isValidate turns into null.
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));

								byte[] sint = new byte[4];
								System.arraycopy(data, 11, sint, 0, 4);
								feedbackinfo.setFeedBackData(String.valueOf(byteArrayToInt(sint)));

								feedbackinfo.setFeedBackPostData(new String(data, 16, data[15]));
							} else if (data[5] == deletetype) { // a2
								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));
							} else if (data[5] == alartnametype) { // a3

								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));

								feedbackinfo.setFeedBackPostData(new String(data, 12, data[11]));
							} else if (data[5] == alartactiontype) { // a4
								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));

								// The count is at offset 11, followed by that many four-byte
								// actions from offset 12. Each action is written followed by a
								// colon, so a count of 2 with actions 5 and 9 gives "5:9:".
								int action_len = data[11] & 0x00ff;
								String action = "";
								for (int i = 0; i < action_len; i++) {
									int begin = 12 + (4 * i);
									byte[] action_data = new byte[4];
									System.arraycopy(data, begin, action_data, 0, 4);
									int a_real = byteArrayToInt(action_data);
									action += a_real + ":";
								}
								feedbackinfo.setFeedBackData(action);
							}

						}

						if (data[6] == error)
							feedbackinfo.setFeedBackState(2);

					} else {
						System.out.println("进入定时 了");
						feedbackinfo.setFeedBackType(timer);
						if (data[5] == addtype)
							feedbackinfo.setFeedBackReqContent(add);
						else if (data[5] == deletetype) {
							feedbackinfo.setFeedBackReqContent(delete);
						} else if (data[5] == alartnametype) {
							feedbackinfo.setFeedBackReqContent(alartname);
						} else if (data[5] == alartactiontype) {
							feedbackinfo.setFeedBackReqContent(alartaction);
						}

						// Timer status: 0xe0 gives 0, 0xe3 gives 3, 0xe2 gives 4, and 0xe1 gives 1
						// plus details; 0xee is checked after this chain and gives 2.
						if (data[6] == fail)
							feedbackinfo.setFeedBackState(0);
						else if (data[6] == excep)
							feedbackinfo.setFeedBackState(3);
						else if (data[6] == userexists)
							feedbackinfo.setFeedBackState(4);
						else if (data[6] == success) { // e1
							feedbackinfo.setFeedBackState(1);
							if (data[5] == addtype) { // a1
								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));

								// Offsets 11 to 13 hold a three-byte value widened to an int with
								// a zero top byte; for example, 08 1E 7F gives 532095. Two
								// four-byte ints follow at 14 and 18, making the data
								// "value:on:off". The name length is at 22 and the name starts at
								// 23.
								byte[] value = new byte[4];
								value[0] = (byte) 0x00;
								System.arraycopy(data, 11, value, 1, 3);
								String value_s = String.valueOf(byteArrayToInt(value));

								byte[] sint = new byte[4];
								System.arraycopy(data, 14, sint, 0, 4);
								String on = String.valueOf(byteArrayToInt(sint));

								byte[] sint_off = new byte[4];
								System.arraycopy(data, 18, sint_off, 0, 4);
								String off = String.valueOf(byteArrayToInt(sint_off));

								feedbackinfo.setFeedBackData(value_s + ":" + on + ":" + off);

								feedbackinfo.setFeedBackPostData(new String(data, 23, data[22]));
							} else if (data[5] == deletetype) { // a2
								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));
							} else if (data[5] == alartnametype) { // a3

								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));

								// Same three-byte value at offsets 11 to 13, but here the name
								// length sits at 14 and the name starts at 15.
								byte[] value = new byte[4];
								value[0] = (byte) 0x00;
								System.arraycopy(data, 11, value, 1, 3);
								int value_int = byteArrayToInt(value);

								feedbackinfo.setFeedBackData(String.valueOf(value_int));

								feedbackinfo.setFeedBackPostData(new String(data, 15, data[14]));
							} else if (data[5] == alartactiontype) { // a4
								byte[] sint_id = new byte[4];
								System.arraycopy(data, 7, sint_id, 0, 4);
								feedbackinfo.setId_f8(byteArrayToInt(sint_id));

								// The kind byte at offset 11 mirrors the byte that
								// getTimerAction_SceneBag and getTimerActionBag write after the
								// timer id. Kind 0x01 expects exactly one action at offsets 13 to
								// 16 and sets post data "1". Kind 0x00 returns the whole list with
								// post data "-1". Any other kind or count changes the state to 3.
								int type = data[11];

								if (type == 0x01) { // 如果是定时去开场景的回执

									System.out.println("定时的场景响应回来了");

									int len = data[12] & 0x00ff; // 单个场景只回复一个场景action
									if (len == 1) {

										byte[] action_data = new byte[4];
										System.arraycopy(data, 13, action_data, 0, 4);
										int a_real = byteArrayToInt(action_data);
										feedbackinfo.setFeedBackPostData("1");
										feedbackinfo.setFeedBackData(String.valueOf(a_real));
										System.out.println("反馈的场景响应:" + a_real);
									} else {
										feedbackinfo.setFeedBackState(3);
									}
								} else if (type == 0x00) { // 如果定时是修改场景或者定时的回执

									feedbackinfo.setFeedBackPostData("-1");

									int action_len = data[12] & 0x00ff;
									String action = "";
									for (int i = 0; i < action_len; i++) {
										int begin = 13 + (4 * i);
										byte[] action_data = new byte[4];
										System.arraycopy(data, begin, action_data, 0, 4);
										int a_real = byteArrayToInt(action_data);
										action += a_real + ":";
									}
									feedbackinfo.setFeedBackData(action);
								} else {
									feedbackinfo.setFeedBackState(3);
								}

							}
						}

						// Because this check runs after the chain, an 0xee status still ends as
						// state 2.
						if (data[6] == error)
							feedbackinfo.setFeedBackState(2);
					}

				} else {
					return null;
				}

				return feedbackinfo;
			}
		}

		return null;
	}

	// 解包
	public Vector<FeedBackInfo> decodeBag(byte[] mes) {

		// Returns null when resolveBag finds no head pair. Otherwise it adds one entry per
		// non-null frame, in buffer order; frames that fail to parse are added as null, so callers
		// must check each element.
		byte[][] everybag = resolveBag(mes, 0, mes.length);
		if (everybag != null) {

			Vector<FeedBackInfo> vector = new Vector<FeedBackInfo>();
			for (int i = 0; i < everybag.length; i++) {

				if (everybag[i] != null) {
					FeedBackInfo fbinfo = isValidate(everybag[i]);
					vector.add(fbinfo);
				}
			}
			return vector;
		} else {
			return null;
		}

	}

}
