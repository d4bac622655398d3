/*
 * Holds application-wide constants and static state shared across threads and screens: handler
 * message codes, XML file names, device type ids, default connection settings, storage path
 * pieces, broadcast action names, and fields filled at runtime such as defaultContext,
 * login_username and the per-user paths. GetAllXml rewrites LocalPath, DownLoadPath and
 * CameraPath, Resource and TimeRunnable read defaultContext, and TimeRunnable passes receive as
 * the first Broad argument.
 */
package com.valrelio.util;

import android.content.Context;

import com.valrelio.R;

public class Comments {
	/**
	 * Message codes used as Handler what values; every listed value is distinct, so a handler can
	 * switch on them. There is no 0x3f, and PLAY is declared after CAMERA_OK though its value is
	 * lower.
	 */
	public static final int LOCK = 0x33;
	public static final int ToastShow = 0x34;
	public static final int Proesschangecontent = 0x35;
	public static final int CONNECT_FAIL = 0x36;
	public static final int LOGIN_SUCCESS = 0x37;
	public static final int LOGIN_FAIL = 0x38;
	public static final int LOGIN_FAIL_ERROR = 0x39;
	public static final int LOGIN_NOTE = 0x3a;
	public static final int LOGIN_EXCEP = 0x3b;
	public static final int DOWN_ERROR = 0x3c;
	public static final int NO_DOWN = 0x3d;
	public static final int DOWN_COM = 0x3e;
	public static final int CAMERA_OK = 0x41;
	public static final int PLAY = 0x40;
	public static final int ADAPTER_CHANGE = 0x42;
	public static final int SCENE_ADD=0x43;
	public static final int SCENE_CON=0x44;
	public static final int MUSIC_DOWN_COM = 0x45;
	public static final int GRIDVIEW_COLUMN_CHANGE = 0x46;
	public static final int CHAGNEBACKPIC = 0x47;
	public static final int FEEDBACK=0x48;
	public static final int HOST_SECURITY_CHANGE=0x49;
	public static final int CONFIG_DOWNMESSAGE=0x4a;
	public static final int CONFIG_dOWN_OK=0x4b;
	public static final int CONFIG_DOWNMESSAGE_c=0x4c;
	public static final int CONFIG_PROGRESS=0x4d;
	public static final int SETADAPTER=0x4e;
	public static final int handle_time=0x4f;
	public static final int handle_all_time=0x50;
	public static final int handle_weather=0x51;
	/**
	 * Decimal 811 lies outside the hex range used by the other codes, so it cannot collide with
	 * them.
	 */
	public static final int handle_weather_righttex=811;
	public static final int handle_weatherimage=0x52;
	public static final int hanlde_reconnect_fail=0x53;
	public static final int music_state=0x54;
	public static final int hanlde_thread_go=0x55;
	public static final int hanlde_receive_restart=0x56;
	public static final int pic_down=0x57;
	
	
	/**
	 * File names joined to the per-user download folder by GetAllXml, e.g. bpath + timerxml.
	 */
	public static final String socketxml = "socket.xml";
	public static final String roomxml = "room.xml";
	public static final String infraredxml = "appliance.xml";
	public static final String statexml = "state.xml";
	public static final String cameraxml = "camera.xml";
	public static final String curtainxml = "curtain.xml";
	public static final String musicxml = "mp3.xml";
	public static final String otherxml = "other.xml";
	public static final String scenexml = "scene.xml";
	public static final String securityxml = "security.xml";
	public static final String switchxml = "switch.xml";
	public static final String timerxml = "timer.xml";
	public static String TAG = "CS";
	/**
	 * DownLoadDir, LocalDir and CameraDir are the unprefixed folder names. GetAllXml treats a path
	 * still equal to one of them as not yet set for the user and prefixes the login user name.
	 */
	public static String DownLoadDir = "DownLoad/";
	public static String LocalDir = "Local/";
	public static String CameraDir = "Camera/";
	/**
	 * Volatile so a write from one thread is seen by others without locking.
	 */
	public static volatile boolean isinmusict = false;

	/**
	 * Device type ids; they are not consecutive, and the room id 8 is declared after 10.
	 */
	public static final int switchtypeid = 2;// 开关
	public static final int curtaintypeid = 3;// 窗帘
	public static final int securitytypeid = 4;// 安防
	public static final int infraredtypeid = 6;// 红外
	public static final int sockettypeid = 9;// 插座
	public static final int musictypeid = 10;// 音乐
	public static final int roomtypeid = 8;// 房间
	public static final int timetypeid = 12;// 时间
	public static final int cameratypeid = 13;
	public static final int scenetypeid = 14;
	public static final int othertypeid = 15;// 其他
	public static final String s_startreceive = "s_startreceive";
	/**
	 * Set at runtime; TimeRunnable's locale checks treat null as non-English, and Resource's
	 * lookups read it.
	 */
	public static Context defaultContext;
	/**
	 * Filled by GetAllXml.setLocalandDown from the saved login and used as the prefix of the three
	 * per-user paths.
	 */
	public static String login_username;
	/** The logged-in password, kept in memory for Reconnect; it is saved only when remember is ticked. */
	public static String login_password = "";

	public static boolean isfirstconfig = true;

	public static String imageskinbasepath = "";
	public static String defaultdrawable = "drawable";
	/**
	 * Background names held as strings; back_pic_m below holds drawable resource ids instead.
	 */
	public static String[] back_pic = {"bg1", "bg2", "bg3"};
	//层叠窗口
	public static int[] back_pic_m = {R.drawable.bg1_m, R.drawable.bg2_m};

	// *******************User***************//
	public static String DefaultIP = "192.168.1.232";
	public static String DefaultPort = "5000";
	public static String DefaultDownPort = "8000";
	public static String DefaultServerIP = "203.0.113.54";
	public static String DefaultServerIP_IP="203.0.113.54";
	public static String DefaultServer_decode = "www.com";
	public static String DefaultServerPort = "6000";
	public static String DefaultServerDPort = "80";
	// *******************File***************//
	public static String Versionxml = "version.xml";
	public static String AlarmMessxml = "warn.xml";

	/**
	 * Root folder; each per-user path is appended to it, e.g. BasePath + "u1/DownLoad/".
	 */
	public static String BasePath = "/mnt/sdcard/ValreLio/";
	/**
	 * These start equal to their Dir defaults, which tells setLocalandDown to add the user prefix
	 * on first use.
	 */
	public static String DownLoadPath = DownLoadDir;
	public static String LocalPath = LocalDir;
	public static String CameraPath = CameraDir;
	public static String UpdataApk = "updata.apk";
	/**
	 * Query-string pieces, e.g. BaseDownPath + DownFileName + a name gives "/load?filename="
	 * followed by that name.
	 */
	public static String BaseDownPath = "/load?";
	public static String DownFileName = "filename=";
	public static String downpicpath = "/image?p=";
	public static String DownUser = "userid=";
	public static String serverBaseDownPath = "/cslogin/users/";
	// *******************Broadcast***************//
	public static String braodcast_progress = "progress";
	/**
	 * TimeRunnable uses this as the first Broad argument for both heartbeat and reconnect
	 * requests.
	 */
	public static String receive = "receive";
	public static String brand_scene = "brand_scene";
	public static String brand_music = "brand_music";
	public static String brand_security = "brand_security";
	public static String brand_config = "brand_config";
	public static String brand_timer = "brand_timer";
	public static String brand_alarmmess = "brand_alarmmess";
	public static String brand_t_to_t = "brand_t_to_t";
	public static String brand_alarmpop = "brand_alarmpop";
	public static String brand_roomsingle = "roomsingle";
	public static String brand_other="brand_other";
	/** Signature permission a sender of the broadcasts above must hold (AndroidManifest.xml). */
	public static final String brand_permission = "com.valrelio.permission.BROADCAST";
	public static final String add = "add";
	public static final String plus = "plus";
	public static boolean DEBUG = false;
	// ****************Suggestion**************//
	public static String Suggestionbase = "/suggestion/suggestion.aspx";
	// ****************ApkUpdata**************//
	public static String apkurl = "apkhost.example";
	/**
	 * ApkVersion is read by GetAllXml from the user's download folder, not from BaseApkDownPath.
	 */
	public static String BaseApkDownPath = "/YJdown/";
	public static String ApkVersion = "newcsapkversion.xml";
	// ****************EN,ZH**************//
	public static String EN = "en";
	public static String ZH = "zh";
	//*****************************************//	
	public static String publicip_username_temp;
	/**
	 * Copied from DefaultServerIP when the class is initialised; later writes to DefaultServerIP
	 * do not change it.
	 */
	public static String server_login_publicip = DefaultServerIP;

}
