/*
 * Runs background jobs one at a time on a single worker thread. Callers obtain the worker through
 * init, store any inputs with the setters, then queue a task name with add; run takes names off a
 * FIFO queue and dispatches on them. Tasks cover the home IP check, downloading and parsing XML,
 * alarm messages with their pictures, the APK version check and download, and posting a
 * suggestion. Inputs live in plain fields that are read only when the task runs, so a setter call
 * made before a queued task starts replaces the earlier value.
 */
package com.valrelio.thread;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.valrelio.R;
import com.valrelio.action.DownXmlNewAction;
import com.valrelio.info.ApkVersionInfo;
import com.valrelio.info.WarnInfo;
import com.valrelio.net.HomeIp;
import com.valrelio.net.HttpDownFile;
import com.valrelio.net.Httpgetorpost;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BackgroundLongThread extends Thread {
	/**
	 * Instance handed out by init; it is replaced when the thread it wraps is no longer alive.
	 */
	private static BackgroundLongThread bthread;
	/**
	 * Task names waiting to run, in the order added. It is also the monitor that add notifies and
	 * run waits on. Duplicates are kept and each one runs.
	 */
	private LinkedList<String> taskqueue = new LinkedList<String>();
	/**
	 * Loop condition of run; once it is false, the loop exits after its current pass and the
	 * thread ends.
	 */
	private boolean flag = true;
	public static String HOMEIP = "HOMEIP";
	public static String DOWNXML = "DOWNXML";
	public static String sendHttp = "sendHttp";
	public static String CHECKVERSION = "CHECKVERSION";
	public static String DOWNAPK = "DOWNAPK";
	public static String DOWNALARM = "DOWNALARM";
	public static String GETMOREALARM = "GETMOREALARM";
	public static String GETALLXML = "GETALLXML";
	public static String UPDATEXML = "UPDATEXML";
	public static String ALARMPOPDOWNPIC = "ALARMPOPDOWNPIC";
	private String suggestion;
	private String suggestion_contact;
	private int num_alarm;
	private List<String> image_list = null;
	/**
	 * Starts the thread at once. Field initializers such as sp_xml and pr run before this body, so
	 * run never sees them unset.
	 */
	public BackgroundLongThread(String threadname) {
		setName(threadname);
		start();
	}
	private SharedPreferencesXml sp_xml = SharedPreferencesXml.init();
	private Protocol pr = Protocol.init();
	/**
	 * Lazily creates the worker. If the existing thread has ended, for example after
	 * setFlag(false) or an uncaught exception in a task, it builds a new one. The new instance has
	 * its own empty queue, so names still queued on the dead thread never run.
	 */
	public static BackgroundLongThread init() {
		if (bthread == null) {
			bthread = new BackgroundLongThread("bglongthread");
		}
		if (bthread != null && !bthread.isAlive()) {
			try {
			bthread.flag = false;
			bthread.interrupt();
			bthread = null;
			bthread = new BackgroundLongThread("bglongthread");
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("restart");
		}
		return bthread;
	}
	/**
	 * Appends at the tail and wakes the run loop if it is waiting; callers set any task inputs
	 * before this call.
	 */
	public void add(String taskname) {
		synchronized (taskqueue) {
			taskqueue.addLast(taskname);
			taskqueue.notify();
		}
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public void setSuggestion(String suggestion, String suggestion_contact) {
		this.suggestion = suggestion;
		this.suggestion_contact = suggestion_contact; 
	}
	public void setNum(int num) {
		this.num_alarm = num;
	}
	public void setImageList(List<String> image_list) {
		this.image_list = image_list; 
	}
	public void run() {
		while(flag) {
			String taskname = null;
			synchronized (taskqueue) {
				// Waits only while the queue is empty and takes nothing after waking; the next
				// pass of the while loop polls. A wakeup with nothing queued just waits again, and
				// a wakeup after setFlag(false) exits without running the new task.
				if (taskqueue.isEmpty()) {
					try {
						taskqueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					taskname = taskqueue.poll();
				}
			}
			if (taskname != null) {
				if (taskname.equals(HOMEIP)) {
					System.out.println("homeip is begin");
					String homeip_get = sp_xml.getConfigSharedPreferences("HomeIP", Comments.DefaultIP);
					HomeIp homeip = HomeIp.init();
					homeip.checkHomeIP_Ping_Linux(homeip_get);
					System.out.println("homeip is end");
				} else if (taskname.equals(GETALLXML)) {
					GetAllXml.init().createAll();
					System.out.println("getallxml is end");
				} else if (taskname.equals(DOWNXML)) {
					// Parsing is queued as a separate GETALLXML task rather than called here, so
					// it runs after any tasks already waiting.
					new DownXmlNewAction(0);
					add(GETALLXML);
				} else if (taskname.equals(UPDATEXML)) {
					new DownXmlNewAction(1);
					System.out.println("downxml is end");
					add(GETALLXML);
				} else if (taskname.equals(sendHttp)) {
					sendHttp(suggestion, suggestion_contact);
					System.out.println("sendhttp is end");
				} else if (taskname.equals(CHECKVERSION)) {
					try {
						checkUpdata();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} else if (taskname.equals(DOWNAPK)) {
					downApk();
				} else if (taskname.equals(DOWNALARM)) {
					downAlarm();
				} else if (taskname.equals(GETMOREALARM)) {
					// Refreshes pictures for the first num_alarm entries, then tells the alarm
					// list to redraw.
					getPic(num_alarm, 1);
					Util.init().Broad(Comments.brand_alarmmess, Comments.ADAPTER_CHANGE, "nothing");
				} else if (taskname.equals(ALARMPOPDOWNPIC)) {
					if (image_list != null && image_list.size() > 0) {
						int size = image_list.size();
						for (int i = 0; i < size; i ++) {
							getPic(image_list.get(i));
						}
					}
				}
			}
		}
	}
	/**
	 * Downloads the alarm XML and rebuilds it through createAlarmXml, then reverses
	 * WarnInfo.warnInfo_list in place. It fetches pictures for at most the first seven entries and
	 * asks the alarm screen to set its adapter. A failed download only shows a toast.
	 */
	private void downAlarm() {
		String downpath = Util.init().getDownUrl(Comments.AlarmMessxml);
		String path = Comments.BasePath + Comments.DownLoadPath + Comments.AlarmMessxml;
		HttpDownFile down = new HttpDownFile(downpath, path);
		boolean downloaded = down.DownFile();
		if(downloaded) {
			GetAllXml.init().createAlarmXml();
			List<WarnInfo> list = WarnInfo.warnInfo_list;
			Collections.reverse(list);
			getPic(7, 0);
			Util.init().Broad(Comments.brand_alarmmess, Comments.SETADAPTER, "nothing");
		} else {
			Util.init().Broad(Comments.brand_alarmmess, Comments.ToastShow, Resource.getStringById(R.string.down_alarm_fail));
		}
	}
	/**
	 * Rebuilds the shared warnInfo_list_little as the first min(num, list size) alarms; for
	 * example, num 7 with 3 alarms gives 3. It then downloads each alarm's first picture if that
	 * picture is missing.
	 */
	private void getPic(int num, int tpye) {
		List<WarnInfo> list = WarnInfo.warnInfo_list;
		List<WarnInfo> list_little = WarnInfo.warnInfo_list_little;
		list_little.clear();
		int i;
		for (i = 0; i < num; i ++) {
			if (i < list.size()) {
				list_little.add(list.get(i));
			}
		}
		String path = Comments.BasePath + Comments.LocalPath;
		for (i = 0; i < list_little.size(); i ++) {
			WarnInfo w = list_little.get(i);
			if (w.getWarn_allpic() != null && !w.getWarn_allpic().equals("")) {
				// Only the name before the first colon is fetched: "a.jpg:b.jpg" gives "a.jpg",
				// while ":b.jpg" yields an empty first name and is skipped.
				String[] imagename_all = w.getWarn_allpic().split(":");
				if (imagename_all.length > 0 && !imagename_all[0].equals("")) {
					String imagepath = path + imagename_all[0];
					// Names that would resolve outside the local picture folder, and files already
					// on disk, are not downloaded.
					if (isInsideFolder(path, imagepath) && !Util.init().IsExist(imagepath)) {
						HttpDownFile down = new HttpDownFile(Util.init().getDownImageUrl(imagename_all[0]), imagepath);
						down.DownFile();
					}
				}
			}
		}
	}
	/**
	 * Downloads one alarm-popup picture under the same folder check. It announces the name on
	 * brand_alarmpop only when the download succeeds, so an existing file produces no broadcast.
	 */
	private void getPic(String imagename) {
		String path = Comments.BasePath + Comments.LocalPath;
		String imagepath = path + imagename;
		if (isInsideFolder(path, imagepath) && !Util.init().IsExist(imagepath)) {
			HttpDownFile down = new HttpDownFile(Util.init().getDownImageUrl(imagename), imagepath);
			boolean downloaded = down.DownFile();
			if (downloaded) {
				Util.init().Broad(Comments.brand_alarmpop, Comments.pic_down, imagename);
			}
		}
	}
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The separator appended to
	 * the base stops a sibling such as /pics2/x from matching /pics. Example: folder /sd/pics with
	 * name "../x.jpg" resolves to /sd/x.jpg and fails. The folder path itself also fails, and a
	 * canonicalization error counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String filepath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(filepath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Uses the URL held in ApkVersionInfo.downloadinfo. A null or empty URL and any exception from
	 * the download both report the same failure message.
	 */
	private void downApk() {
		ApkVersionInfo info = ApkVersionInfo.downloadinfo;
		if (info.getApkUrl() == null || info.getApkUrl().equals("")) {
			Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE_c, Resource.getStringById(R.string.down_fail));
		} else {
			try {
				getFileFromServer(info.getApkUrl());
			} catch (Exception e) {
				e.printStackTrace();
				Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE_c, Resource.getStringById(R.string.down_fail));
			}
		}
	}
	/**
	 * Writes to the fixed update-APK path and returns that file. It returns null when external
	 * storage is not mounted or on a socket timeout; other exceptions propagate to the caller.
	 * Progress is broadcast as a percentage after every chunk of up to 1024 bytes.
	 */
	public File getFileFromServer(String path) throws Exception{
		       if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		            FileOutputStream fos = null;
		            BufferedInputStream bis = null;
		            InputStream is = null;
		            try {
		            System.out.println("apht:" + path);
		            URL url = new URL(path);
		            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
		            conn.setConnectTimeout(5000);
		            is =conn.getInputStream();
		            File file = Util.init().creatFileIfNotExist(Comments.BasePath + Comments.UpdataApk);
		            fos = new FileOutputStream(file);
		            bis = new BufferedInputStream(is);
		            byte[] buffer = new byte[1024];
		            int len ;
		            int total=0;
		            int all = conn.getContentLength();
		            while((len =bis.read(buffer))!=-1){
		                fos.write(buffer, 0, len);
		                total+= len;
		                // The 100L forces long arithmetic: for a 30,000,000-byte file, 15,000,000
		                // * 100 overflows an int, while the long form gives 50. With no content
		                // length (-1), every chunk reports 0 and 100 is sent once at the end.
		                int progress = all > 0 ? (int) (total * 100L / all) : 0;
		                Util.init().Broad(Comments.brand_config, Comments.CONFIG_PROGRESS, String.valueOf(progress));
		            }
		            if (all <= 0) {
		                Util.init().Broad(Comments.brand_config, Comments.CONFIG_PROGRESS, "100");
		            }
		            return file;
		            } catch (SocketTimeoutException e) {
		        		Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE_c, Resource.getStringById(R.string.down_fail));
		        	} finally {
		            if (fos != null) fos.close();
		            if (bis != null) bis.close();
		            if (is != null) is.close();
		            }
		            return null;
		       }
		        else{
		           return null;
		        }
		    }
	  /**
	   * Downloads the version XML from Comments.apkurl, parses it, and compares the installed
	   * versionName with the parsed version code as strings. A match reports that the version is
	   * current; a mismatch sends the update description, the download prompt and CONFIG_dOWN_OK.
	   * A failed download reports down_fail.
	   */
	  private void checkUpdata() throws XmlPullParserException, IOException, PackageManager.NameNotFoundException {
		  sp_xml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
		  sp_xml.getConfigSharedPreferences("ServerDownPort", Comments.DefaultDownPort);
			String downurl = "http://" + Comments.apkurl + Comments.BaseApkDownPath + Comments.ApkVersion;
			String path = Comments.BasePath + Comments.DownLoadPath + Comments.ApkVersion;
			HttpDownFile down = new HttpDownFile(downurl,path);
			boolean downloaded = down.DownFile();
			if (!downloaded) {
				Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE, Resource.getStringById(R.string.down_fail));
			} else {
				GetAllXml.init().createApkVersionXml();
				ApkVersionInfo info = ApkVersionInfo.downloadinfo;
				String cur = getCurrentVersionName();
				if (cur.equals(info.getVersionCode())) {
					Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE, Resource.getStringById(R.string.verison_same));
				} else {
					Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE, info.getUpdataDescription());
					Util.init().Broad(Comments.brand_config, Comments.CONFIG_DOWNMESSAGE, Resource.getStringById(R.string.down_apk));
					Util.init().Broad(Comments.brand_config, Comments.CONFIG_dOWN_OK, "nothing");
				}
			}
	 }
	private String getCurrentVersionName() throws PackageManager.NameNotFoundException {
		 // Reads the versionName of this app's own package through the context stored in
		 // Comments.defaultContext.
		 PackageManager packagemanager = Comments.defaultContext.getPackageManager();
	        PackageInfo packageinfo = packagemanager.getPackageInfo(Comments.defaultContext.getPackageName(), 0);
	        return packageinfo.versionName;
	 }
	 /**
	  * Posts the suggestion and contact as a URL-encoded form body to the configured server
	  * address and download port plus Comments.Suggestionbase. The response is logged only when
	  * Comments.DEBUG is set. Null arguments throw before any request is made.
	  */
	 private void sendHttp(String suggestion, String suggestion_contact) {
       
        try {
        	String suggestion1 = new String(suggestion.getBytes("UTF-8"),
			"UTF-8");
	String suggestion_contact1 = new String(suggestion_contact.getBytes("UTF-8"),
			"UTF-8");
	String serverip = sp_xml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
	String serverdownport = sp_xml.getConfigSharedPreferences("ServerDownPort", Comments.DefaultDownPort);
        	String url = "http://" + serverip + ":" + serverdownport + Comments.Suggestionbase;
        	                       String param = "suggestion=" + URLEncoder.encode(suggestion1, "utf-8") + 
				"&suggestioncontact=" + URLEncoder.encode(suggestion_contact1, "utf-8");
        	                       Log.v("TEST", url + param);
			   String result = Httpgetorpost.sendPost(url, param);
			   if (Comments.DEBUG) {Log.v("HTTP", result);}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
