/*
 * Resolves the logged-in user's download folder and has each device XML parser singleton load its
 * file from there. Every create method first calls setLocalandDown, so bpath follows the current
 * per-user path before it is used. Parse and I/O errors are printed and swallowed, so createAll
 * carries on past a file that fails. createAll covers eleven device files; the alarm and APK
 * version files load only through their own methods.
 */
package com.valrelio.util;

import com.valrelio.info.TimerInfo;
import com.valrelio.xml.ApplianceXml;
import com.valrelio.xml.CameraXml;
import com.valrelio.xml.CurtainXml;
import com.valrelio.xml.MusicXml;
import com.valrelio.xml.OtherXml;
import com.valrelio.xml.RoomXml;
import com.valrelio.xml.SceneXml;
import com.valrelio.xml.SecurityXml;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.SocketXml;
import com.valrelio.xml.SwitchXml;
import com.valrelio.xml.TimerXml;
import com.valrelio.xml.VersionXml;
import com.valrelio.xml.WarnXml;

import java.io.IOException;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParserException;

public class GetAllXml {

	/**
	 * Created lazily by init; the public constructor also allows separate instances, which all
	 * share the same static Comments paths.
	 */
	private static GetAllXml getallxml = null;
	/**
	 * Absolute download folder, BasePath + DownLoadPath, refreshed on each setLocalandDown call.
	 */
	public String bpath;

	public static GetAllXml init() {
		if (getallxml == null) {
			getallxml = new GetAllXml();
		}
		return getallxml;
	}

	public GetAllXml() {
		// Resolving the paths here means bpath is filled as soon as the instance exists.
		setLocalandDown();
		bpath = Comments.BasePath + Comments.DownLoadPath;
	}

	public void createAll() {
		// Each create method resolves the paths again; that is harmless, because unchanged paths
		// only recompute bpath.
		setLocalandDown();
		createCameraXml();
		createCurtainXml();
		createMusicXml();
		createOtherXml();
		createRoomXml();
		createSceneXml();
		createSecurityXml();
		createSocketXml();
		createSwitchXml();
		createTimerXml();
		createAppliacneXml();
	}

	public void createCameraXml() {
		setLocalandDown();
		try {
			CameraXml.init().getDownLoadXml(bpath + Comments.cameraxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public void createAppliacneXml()
	{
		try {
			this.setLocalandDown();
			ApplianceXml.init().getDownLoadXml(bpath+Comments.infraredxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void createCurtainXml() {
		try {
			this.setLocalandDown();
			CurtainXml.init().getDownLoadXml(bpath+Comments.curtainxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void createMusicXml() {
		try {
			this.setLocalandDown();
			MusicXml.init().getDownLoadXml(bpath+Comments.musicxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createOtherXml() {

		try {
			this.setLocalandDown();
			OtherXml.init().getDownLoadXml(bpath+Comments.otherxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void createRoomXml() {
		try {
			this.setLocalandDown();
			RoomXml.init().getDownLoadXml(bpath+Comments.roomxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void createSceneXml() {
		try {
			this.setLocalandDown();
			SceneXml.init().getDownLoadXml(bpath+Comments.scenexml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createSecurityXml() {
		try {
			this.setLocalandDown();
			SecurityXml.init().getDownLoadXml(bpath+Comments.securityxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createSocketXml() {
		try {
			this.setLocalandDown();
			SocketXml.init().getDownLoadXml(bpath+Comments.socketxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createSwitchXml() {
		try {
			this.setLocalandDown();
			SwitchXml.init().getDownLoadXml(bpath+Comments.switchxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createTimerXml() {
		try {
			this.setLocalandDown();
			// Sorting right after loading keeps TimerInfo.timerinfo_list ordered by
			// SortComparator; a parse error skips the sort.
			TimerXml.init().getDownLoadXml(bpath+Comments.timerxml);
			SortComparator comparator = new SortComparator();
			Collections.sort(TimerInfo.timerinfo_list, comparator);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void createAlarmXml()
	{
		try {
			this.setLocalandDown();
			WarnXml.init().getDownLoadXml(bpath+Comments.AlarmMessxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createApkVersionXml() {
		try {
			this.setLocalandDown();
			// Builds the same path as bpath, then asks VersionXml for the APK version file rather
			// than a device list.
			String downapkpath = Comments.BasePath+Comments.DownLoadPath + Comments.ApkVersion;
			VersionXml.init().getApkVersionXml(downapkpath);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the per-user paths when any of them is null, empty, or still a bare default. For
	 * example, user "u1" gives DownLoadPath "u1/DownLoad/" and bpath
	 * "/mnt/sdcard/ValreLio/u1/DownLoad/". Paths that are already prefixed are kept as they
	 * are.
	 */
	public void setLocalandDown() {
		// Checks all three paths; any one being null, empty or still its bare default rebuilds all
		// three from the current login name. Once prefixed, the paths no longer match, so a later
		// change of user is picked up only if a path is reset to empty, null or its default.
		if (Comments.LocalPath == null||Comments.LocalPath.equals("")||Comments.LocalPath.equals(Comments.LocalDir)||Comments.DownLoadPath==null||Comments.DownLoadPath.equals("")||Comments.DownLoadPath.equals(Comments.DownLoadDir)
				||Comments.CameraPath == null||Comments.CameraPath.equals("")||Comments.CameraPath.equals(Comments.CameraDir)) {
			SharedPreferencesXml.init();
			// A null user name would be joined as "null", giving "null/DownLoad/", which then
			// counts as already set.
			Comments.login_username = Util.init().getLoginUserName();
			Comments.LocalPath = Comments.login_username + "/" + Comments.LocalDir;
			Comments.DownLoadPath = Comments.login_username + "/" + Comments.DownLoadDir;
			Comments.CameraPath = Comments.login_username + "/" + Comments.CameraDir;
		}
		// Runs on every call, so bpath follows DownLoadPath even when no rebuild happened.
		this.bpath = Comments.BasePath+Comments.DownLoadPath;
	}
}
