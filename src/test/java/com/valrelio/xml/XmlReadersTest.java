/*
 * Writes a small home as gateway-format XML files into a temporary download folder, points the
 * static Comments paths at it, and checks what the readers produce. The first test runs
 * GetAllXml.createAll and compares each static info list record field by field. The second runs
 * the per-kind readers one by one and checks the states taken from state.xml. The third reads
 * version.xml, saves it and reads it back, then reads the apk version file. The Comments paths,
 * the StateXml instance, MusicInfo.MusicType and MusicOtherInfo are static state shared between
 * tests, so setUp resets them and tearDown restores them. The helper j joins the values of a whole
 * record so one assertEquals compares it.
 */
package com.valrelio.xml;

import static org.junit.Assert.assertEquals;

import com.valrelio.info.ApkVersionInfo;
import com.valrelio.info.ApplianceInfo;
import com.valrelio.info.CameraInfo;
import com.valrelio.info.CurtainInfo;
import com.valrelio.info.MusicInfo;
import com.valrelio.info.MusicOtherInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.info.RoomInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.info.SocketInfo;
import com.valrelio.info.VersionInfo;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The readers on a small home in the gateway's format (shared/spec/gateway.md 3.2). */
@RunWith(RobolectricTestRunner.class)
public class XmlReadersTest {
	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Absolute download folder path ending in a slash; file names are appended to it directly.
	 */
	private String down;

	@Before
	public void setUp() throws Exception {
		Comments.defaultContext = RuntimeEnvironment.getApplication();
		// The relative paths below are concatenated onto this base, so it must end with a slash.
		Comments.BasePath = tmp.getRoot().getPath() + "/";
		Comments.DownLoadPath = "u1/DownLoad/";
		Comments.LocalPath = "u1/Local/";
		Comments.CameraPath = "u1/Camera/";
		down = Comments.BasePath + Comments.DownLoadPath;
		// Both folders must exist: write puts files into the download folder, and saveVersionXml
		// writes into the local one.
		new File(down).mkdirs();
		new File(Comments.BasePath + Comments.LocalPath).mkdirs();
		// StateXml fixes its path when first created: a new one reads this test's folder.
		Field f = StateXml.class.getDeclaredField("statexml");
		f.setAccessible(true);
		// Clearing the static field by reflection makes the next StateXml use pick up this test's
		// paths.
		f.set(null, null);
		write("room.xml", "<rooms><ro id=\"1\" na=\"Living\" cid=\"2\"/></rooms>");
		write("socket.xml", "<sockets><so id=\"4\" rid=\"1\" na=\"Plug\"><on>591108</on><off>591109</off></so></sockets>");
		write("curtain.xml", "<curtains><cu id=\"2\" rid=\"1\" na=\"Drape\"><on>197122</on><off>197123</off><pa>197124</pa></cu></curtains>");
		write("other.xml", "<others><oth id=\"6\" rid=\"1\" na=\"Door\" cid=\"3\" ty=\"0\" np=\"1234\"><on>984582</on><off>984583</off><pa>-1</pa></oth></others>");
		write("security.xml", "<securitys><se id=\"3\" cid=\"2\" na=\"Gate\" io=\"1\" op=\"0\" ty=\"1\"><on>262914</on><off>262915</off></se></securitys>");
		write("camera.xml", "<cameras><ca id=\"2\" na=\"Yard\" ty=\"1\" flip=\"0\" np=\"1\" user=\"admin\" pwd=\"pw\" ip=\"127.0.0.1\" port=\"8080\"/></cameras>");
		write("appliance.xml", "<appliances><ap id=\"7\" rid=\"1\" na=\"Air\" ty=\"2\"><ac k=\"1\">393473</ac><sa k=\"26\">393500</sa></ap></appliances>");
		write("scene.xml", "<scenes><sc id=\"1\" na=\"Home\"><ac>917762</ac><da>132354:</da></sc></scenes>");
		write("mp3.xml", "<music type=\"1\" vo=\"9\" pm=\"2\"><vdn>1</vdn><vup>2</vup><pm0>3</pm0><pm1>4</pm1><pm2>5</pm2><pm3>6</pm3>"
				+ "<mu id=\"3\" na=\"Song\"><on>658179</on><off>658180</off></mu><mu id=\"4\" na=\"Tune\"><on>658435</on><off>658436</off></mu></music>");
		write("switch.xml", "<switches/>");
		write("timer.xml", "<timers/>");
		// The assertions below expect these mappings. Type 3 is the curtain, so curtain 2 is on.
		// Type 4 is security, so zone 3 is on. Type 9 is the socket, so socket 4 is on. Type 10
		// holds the music entries, so song 3 is off and tune 4 is on. Type 15 is the other device,
		// so door 6 is on. Each entry is id-state, and entries are separated by colons.
		write("state.xml", "<state><stas in=\"0\" out=\"0\"/><sta ty=\"3\">2-1</sta><sta ty=\"4\">3-1</sta>"
				+ "<sta ty=\"9\">4-1</sta><sta ty=\"10\">3-0:4-1</sta><sta ty=\"15\">6-1</sta></state>");
	}

	@After
	public void tearDown() {
		// Reading mp3.xml sets MusicType to 1 and fills MusicOtherInfo, so both are reset here so
		// later tests do not see these values.
		MusicInfo.MusicType = 2;
		MusicOtherInfo.musicotherinfo = new MusicOtherInfo();
	}

	private void write(String name, String xml) throws Exception {
		// Each file gets an XML declaration and is written as UTF-8 bytes.
		Files.write(new File(down + name).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml)
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each value is followed by a bar, so j("1", "Living", "2") gives "1|Living|2|". Ints, strings
	 * and maps all compare by their text.
	 */
	private static String j(Object... s) {
		StringBuilder b = new StringBuilder();
		for (Object o : s) {
			b.append(o).append('|');
		}
		return b.toString();
	}

	@Test
	public void createAllFillsEveryListWithAllFields() {
		// Reads every file written in setUp into the static lists; each check takes record 0.
		GetAllXml.init().createAll();
		RoomInfo r = RoomInfo.roominfo_list.get(0);
		assertEquals(j("1", "Living", "2"), j(r.getRoom_id(), r.getRoom_name(), r.getRoom_cid()));
		SocketInfo so = SocketInfo.socketinfo_list.get(0);
		assertEquals(j("4", "1", "Plug", "591108", "591109"),
				j(so.getSocket_id(), so.getSocket_rid(), so.getSocket_name(), so.getSocket_on(), so.getSocket_off()));
		CurtainInfo cu = CurtainInfo.curtaininfo_list.get(0);
		assertEquals(j("2", "1", "Drape", "197122", "197123", "197124"), j(cu.getCurtain_id(), cu.getCurtain_rid(),
				cu.getCurtain_name(), cu.getCurtain_on(), cu.getCurtain_off(), cu.getCurtain_pa()));
		OtherInfo o = OtherInfo.otherinfo_list.get(0);
		assertEquals(j("6", "1", "Door", "3", "0", "1234", "984582", "984583", "-1"), j(o.getOther_id(), o.getOther_rid(),
				o.getOther_name(), o.getOther_cid(), o.getOther_type(), o.getOther_np(), o.getOther_on(), o.getOther_off(),
				o.getOther_pa()));
		SecurityInfo se = SecurityInfo.securityinfo_list.get(0);
		assertEquals(j("3", "2", "Gate", "1", "0", "1", "262914", "262915"), j(se.getSecurity_id(), se.getSecurity_cid(),
				se.getSecurity_name(), se.getSecurity_io(), se.getSecurity_op(), se.getSecurity_type(), se.getSecurity_on(),
				se.getSecurity_off()));
		CameraInfo ca = CameraInfo.camerainfo_list.get(0);
		assertEquals(j("2", "Yard", "1", "0", "1", "admin", "pw", "127.0.0.1", "8080"), j(ca.getCamera_id(),
				ca.getCamera_name(), ca.getCamera_type(), ca.getCamera_flip(), ca.getCamera_needpwd(), ca.getCamera_user(),
				ca.getCamera_pwd(), ca.getCamera_ip(), ca.getCmaera_port()));
		ApplianceInfo ap = ApplianceInfo.appinfo_list.get(0);
		// The ac and sa elements become maps keyed by their k attribute, which print as {1=393473}
		// and {26=393500}.
		assertEquals(j("7", "1", "Air", "2", "{1=393473}", "{26=393500}"), j(ap.getApp_id(), ap.getApp_rid(),
				ap.getApp_name(), ap.getApp_tid(), ap.getActions(), ap.getSubactions()));
		SceneInfo sc = SceneInfo.sceneinfo_list.get(0);
		assertEquals(j("1", "Home", "917762", "132354:"),
				j(sc.getScene_id(), sc.getScene_name(), sc.getScene_action(), sc.getScene_data()));
		MusicInfo mu = MusicInfo.musicinfo_list.get(0);
		// The two mu elements give a list size of 2; only the first song's fields are compared.
		assertEquals(j(2, "3", "Song", "658179", "658180"), j(MusicInfo.musicinfo_list.size(), mu.getMusic_id(),
				mu.getMusic_name(), mu.getMusic_on(), mu.getMusic_off()));
		MusicOtherInfo m = MusicOtherInfo.musicotherinfo;
		// The type attribute becomes MusicType 1 and vo becomes the int 9; pm comes back as the
		// string "2".
		assertEquals(j(1, 9, "2", "1", "2", "3", "4", "5", "6"), j(MusicInfo.MusicType, m.getDefault_vo(),
				m.getDefault_pmid(), m.getMusic_vdn(), m.getMusic_vup(), m.getMusic_pm_0(), m.getMusic_pm_1(),
				m.getMusic_pm_2(), m.getMusic_pm_3()));
	}

	@Test
	public void stateXmlStatesAreApplied() throws Exception {
		// Only the per-kind readers run here, not createAll, yet the states asserted below come
		// out set.
		SocketXml.init().getDownLoadXml(down + "socket.xml");
		CurtainXml.init().getDownLoadXml(down + "curtain.xml");
		OtherXml.init().getDownLoadXml(down + "other.xml");
		SecurityXml.init().getDownLoadXml(down + "security.xml");
		MusicXml.init().getDownLoadXml(down + "mp3.xml");
		assertEquals(j("1", "1", "1", "1", "0", "1"), j(SocketInfo.socketinfo_list.get(0).getSocket_state(),
				CurtainInfo.curtaininfo_list.get(0).getCurtain_state(), OtherInfo.otherinfo_list.get(0).getOther_state(),
				SecurityInfo.securityinfo_list.get(0).getSecurity_state(), MusicInfo.musicinfo_list.get(0).getMusic_state(),
				MusicInfo.musicinfo_list.get(1).getMusic_state()));
	}

	@Test
	public void versionIsWrittenBackAsRead() throws Exception {
		write("version.xml", "<version><room>1</room><switch>2</switch><socket>3</socket><curtain>4</curtain>"
				+ "<infrared>5</infrared><other>6</other><camera>7</camera><security>8</security><scene>9</scene>"
				+ "<timer>10</timer></version>");
		VersionInfo read = new VersionInfo();
		// getXml fills the VersionInfo passed to it; it does not return a new one.
		VersionXml.init().getXml(down + "version.xml", read);
		String local = Comments.BasePath + Comments.LocalPath + Comments.Versionxml;
		// The read values are written to the local folder, and reading them back checks that the
		// writer and the reader agree on the format.
		VersionXml.init().saveVersionXml(read, local);
		VersionInfo back = new VersionInfo();
		VersionXml.init().getXml(local, back);
		// The object read from the download and the one read back from the saved file must both
		// hold the numbers 1 to 10.
		for (VersionInfo v : new VersionInfo[] { read, back }) {
			assertEquals(j(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), j(v.getRoom_l(), v.getSwitch_l(), v.getSocket_l(),
					v.getCurtain_l(), v.getInfrared_l(), v.getOther_l(), v.getCamera_l(), v.getSecurity_l(),
					v.getScene_l(), v.getTimer_l()));
		}
		// The apk version file is written into the download folder under the name
		// Comments.ApkVersion.
		write(Comments.ApkVersion, "<apk><versionCode>1.1</versionCode><updataDescription>Fixes</updataDescription>"
				+ "<apkUrl>http://localhost/x.apk</apkUrl></apk>");
		// This call fills the static ApkVersionInfo.downloadinfo rather than returning a result.
		GetAllXml.init().createApkVersionXml();
		ApkVersionInfo a = ApkVersionInfo.downloadinfo;
		assertEquals(j("1.1", "Fixes", "http://localhost/x.apk"),
				j(a.getVersionCode(), a.getUpdataDescription(), a.getApkUrl()));
	}
}
