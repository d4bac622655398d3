/*
 * Checks a server for newer device-layout XML files and downloads them while showing a progress
 * dialog. The constructor runs createAction at once: checkViewVersion fetches the remote version
 * file, compares each category with the local one and lists the files that differ. If nothing
 * differs, NO_DOWN is broadcast through BackgroundThread; otherwise dialogIsdown asks the user
 * unless autodown is set, then downXml starts one DownloadThread per file. Threads write to the
 * shared prog and downloadInfos and post refreshes through myhandler to DownloadAdapter; the last
 * thread to finish saves the new version data and broadcasts DOWN_COM if every file completed.
 */
package com.valrelio.action;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.VersionInfo;
import com.valrelio.net.HttpDownFile;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.VersionXml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DownXmlAction {

	private List<Map<String, String>> changexmls;
	private Context mContext;
	private SharedPreferencesXml spxml;
	private CheckBox autodown_cb;
	/**
	 * Per-file flag that lets a DownloadThread keep fetching; the array object also serves as the
	 * lock guarding finished.
	 */
	private boolean[] flag_prog;
	private BackgroundThread bgthread;
	/**
	 * Latest percentage written by getFileFromServer for each file index, copied into
	 * DownloadInfo.progress after each pass.
	 */
	private int prog[];
	/**
	 * Count of DownloadThreads that have left their loop; only changed while holding the flag_prog
	 * lock.
	 */
	private int finished = 0;

	private ListView progressListView;
	private DownloadAdapter mAdapter;
	private Dialog builder_dialog;
	/**
	 * One entry per file to fetch, in changexmls order; that index is shared by prog, flag_prog
	 * and each DownloadThread.
	 */
	ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	private AlertDialog.Builder builder;
	/**
	 * The no-argument Handler binds to the thread that builds this object, so worker threads post
	 * what 1 here to refresh the list on that thread.
	 */
	private Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Cleared by the last finishing thread once all files are done; each thread's loop checks it
	 * before every pass.
	 */
	public boolean downloading = true;

	public DownXmlAction(Context context) {
		mContext = context;
		spxml = SharedPreferencesXml.init();
		bgthread = BackgroundThread.init();
		createAction();
	}

	public void createAction() {

		// The version check, including its network download, runs before any dialog is shown.
		changexmls = checkViewVersion();

		// A null list means checkViewVersion already broadcast DOWN_ERROR, so that case also
		// broadcasts NO_DOWN here.
		if (changexmls != null && changexmls.size() > 0) {
			dialogIsdown();
		} else {
			bgthread.Broad(Comments.NO_DOWN, "nothing");
		}

	}

	private void downXml() {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.downing_title);
		LayoutInflater factory = LayoutInflater.from(mContext);

		final View downView = factory.inflate(R.layout.downxmlbar, null);

		builder.setView(downView);

		progressListView = (ListView) downView
				.findViewById(R.id.progressbarList);
		mAdapter = new DownloadAdapter();
		progressListView.setAdapter(mAdapter);

		builder.create();
		// The shown dialog is kept so the last finishing thread can dismiss it.
		builder_dialog = builder.show();

		// prog and flag_prog are sized and filled before any thread starts, because each thread
		// reads them by its index on its first pass.
		prog = new int[changexmls.size()];
		flag_prog = new boolean[changexmls.size()];
		for (int i = 0; i < changexmls.size(); i++) {
			flag_prog[i] = true;
			downloadInfos.add(new DownloadInfo(changexmls.get(i).get(
					"filename"), changexmls.get(i).get("text")));
		}
		// One thread per file; they run in parallel and share the arrays, downloadInfos and the
		// finished counter.
		for (int i = 0; i < downloadInfos.size(); i++) {
			new DownloadThread(i).start();
		}

	}

	/**
	 * Streams path into BasePath + DownLoadPath + the file name of entry i, updating prog[i] after
	 * each chunk; returns the file, or null when external storage is not mounted so the caller can
	 * treat that as an error.
	 */
	public File getFileFromServer(String path, int i) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited, to 5000 ms.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			int connl = conn.getContentLength();
			InputStream is = conn.getInputStream();
			String patha = Comments.BasePath + Comments.DownLoadPath
					+ downloadInfos.get(i).fileName;
			File file = new File(patha);

			if (!file.exists()) {
				try {

					// Parent directories are made first because createNewFile fails without them;
					// an IOException here is only logged, and opening the stream below then throws
					// if the file still cannot be made.
					File fl = new File(patha.substring(0,
							patha.lastIndexOf(File.separator)));
					fl.mkdirs();

					file.createNewFile();
					if (Comments.DEBUG)
						Log.i("creatFileIfNotExits", "Path:" + patha
								+ "creat success");
				} catch (IOException e) {
					e.printStackTrace();
					if (Comments.DEBUG)
						System.out.println("创建失败" + e.getMessage());
					if (Comments.DEBUG)
						Log.i("creatFileIfNotExits", "Path:" + patha + "&"
								+ e.getMessage());
				}
			}

			// Opening the stream truncates any earlier copy, so a new download replaces it.
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					if (Comments.DEBUG)
						System.out.println("len is " + len);
					total += len;
					if (Comments.DEBUG)
						System.out.println("total is " + total);
					// 获取当前下载量
					if (Comments.DEBUG)
						System.out.println("max is " + connl);
					if (connl == -1) {
						connl = total;
					}
					// Example: 51200 of 204800 bytes gives 5120000 / 204800 = 25 percent.
					prog[i] = (total * 100) / connl;
				}
				if (Comments.DEBUG)
					System.out.println("this is progress :" + prog[i]);
			} finally {
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Downloads at once when autodown is stored as true; otherwise asks first, with the checkbox
	 * pre-ticked so confirming turns auto-download on unless the user unticks it.
	 */
	private void dialogIsdown() {
		String auto = spxml
				.getConfigSharedPreferences("autodown", Boolean.FALSE.toString());

		if (!Boolean.valueOf(auto)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater factory = LayoutInflater.from(mContext);

			final View textEntryView = factory.inflate(
					R.layout.checkboxalertdialgo, null);

			autodown_cb = (CheckBox) textEntryView
					.findViewById(R.id.autodown1_cb);
			autodown_cb.setChecked(true);
			builder.setIcon(R.drawable.config_d);
			builder.setTitle(R.string.down_title);
			builder.setView(textEntryView);
			builder.setMessage(R.string.down_mess);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (Comments.DEBUG)
								System.out.println("autodown_cb is checked"
										+ String.valueOf(autodown_cb
												.isChecked()));
							// The checkbox state is saved before downloading, so this choice also
							// governs later checks.
							if (autodown_cb.isChecked()) {

								spxml.setConfigSharedPreferences("autodown",
										Boolean.TRUE.toString());
							} else {

								spxml.setConfigSharedPreferences("autodown",
										Boolean.FALSE.toString());
							}
							downXml();

						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Cancel broadcasts NO_DOWN, the same signal sent when nothing
							// differs.
							bgthread.Broad(Comments.NO_DOWN, "nothing");

						}
					});
			builder.create().show();

		} else {
			downXml();
		}

	}

	/**
	 * Picks host and port by the stored lastlogintype: "server" uses PublicIP, any other value
	 * (default "home") uses HomeIP, and both use HomeDownPort; the login user name and xmlname are
	 * appended after the fixed Comments path parts.
	 */
	private String getDownUrl(String xmlname) {

		String downip = "";
		String downport = "";
		String lastlogintype = spxml.getConfigSharedPreferences("lastlogintype",
				"home");
		if (lastlogintype.equals("server")) {
			downip = spxml.getConfigSharedPreferences("PublicIP",
					Comments.DefaultIP);
			downport = spxml.getConfigSharedPreferences("HomeDownPort",
					Comments.DefaultDownPort);

		} else {
			downip = spxml.getConfigSharedPreferences("HomeIP",
					Comments.DefaultIP);
			downport = spxml.getConfigSharedPreferences("HomeDownPort",
					Comments.DefaultDownPort);
		}

		String downurl = "http://" + downip + ":" + downport
				+ Comments.BaseDownPath + Comments.DownUser
				+ Util.init().getLoginUserName() + "&" + Comments.DownFileName
				+ xmlname;

		return downurl;

	}

	/**
	 * Downloads the remote version file, parses it and the local one into the static VersionInfo
	 * objects, and returns one map (filename, text, id) per category whose version strings differ;
	 * it returns null after broadcasting DOWN_ERROR when the download or parsing fails.
	 */
	public List<Map<String, String>> checkViewVersion() {

		List<Map<String, String>> changeviewxmls = new ArrayList<Map<String, String>>();

		Map<String, String> cxml;

		String down_version = getDownUrl(Comments.Versionxml);

		HttpDownFile down = new HttpDownFile(down_version, Comments.BasePath
				+ Comments.DownLoadPath + Comments.Versionxml);

		down.DownFile();

		if (!down.getIssuccess()) {
			bgthread.Broad(Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
			changeviewxmls = null;
		} else {

			try {
				String localpath = Comments.BasePath + Comments.LocalPath
						+ Comments.Versionxml;
				String downpath = Comments.BasePath + Comments.DownLoadPath
						+ Comments.Versionxml;
				
				boolean statexmlf = Util.init().StateXmlControl(localpath);
				
				
				// When StateXmlControl returns false for the local version file, firstLogin runs
				// before that file is parsed.
				if (!statexmlf) {
					FirstRunAction.init().firstLogin();
				}
					

				// These two parses fill the static objects that the last DownloadThread later
				// saves and swaps.
				VersionXml.init().getXml(localpath,
						VersionInfo.local_versioninfo_list);
				VersionXml.init().getXml(downpath,
						VersionInfo.update_versioninfo_list);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				bgthread.Broad(Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				bgthread.Broad(Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
				return null;
			}

			VersionInfo l = VersionInfo.local_versioninfo_list;
			VersionInfo d = VersionInfo.update_versioninfo_list;

			// Each category is checked in this fixed order and added once when its strings differ;
			// for example, a changed camera entry adds camera.xml with cameratypeid.
			if (!l.getCamera_l().equals(d.getCamera_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "camera.xml");
				cxml.put("text", Resource.getStringById(R.string.file_camera));
				cxml.put("id", String.valueOf(Comments.cameratypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getCurtain_l().equals(d.getCurtain_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "curtain.xml");
				cxml.put("text", Resource.getStringById(R.string.file_curtain));
				cxml.put("id", String.valueOf(Comments.curtaintypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getInfrared_l().equals(d.getInfrared_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "appliance.xml");
				cxml.put("text", Resource.getStringById(R.string.file_infrared));
				cxml.put("id", String.valueOf(Comments.infraredtypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getOther_l().equals(d.getOther_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "other.xml");
				cxml.put("text", Resource.getStringById(R.string.file_other));
				cxml.put("id", String.valueOf(Comments.othertypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getRoom_l().equals(d.getRoom_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "room.xml");
				cxml.put("text", Resource.getStringById(R.string.file_room));
				cxml.put("id", String.valueOf(Comments.roomtypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getScene_l().equals(d.getScene_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "scene.xml");
				cxml.put("text", Resource.getStringById(R.string.file_scene));
				cxml.put("id", String.valueOf(Comments.scenetypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getSecurity_l().equals(d.getSecurity_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "security.xml");
				cxml.put("text", Resource.getStringById(R.string.file_security));
				cxml.put("id", String.valueOf(Comments.securitytypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getSocket_l().equals(d.getSocket_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "socket.xml");
				cxml.put("text", Resource.getStringById(R.string.file_socket));
				cxml.put("id", String.valueOf(Comments.sockettypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getSwitch_l().equals(d.getSwitch_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "switch.xml");
				cxml.put("text", Resource.getStringById(R.string.file_switch));
				cxml.put("id", String.valueOf(Comments.switchtypeid));
				changeviewxmls.add(cxml);
			}
			if (!l.getTimer_l().equals(d.getTimer_l())) {
				cxml = new HashMap<String, String>();
				cxml.put("filename", "timer.xml");
				cxml.put("text", Resource.getStringById(R.string.file_timer));
				cxml.put("id", String.valueOf(Comments.timetypeid));
				changeviewxmls.add(cxml);
			}

		}
		return changeviewxmls;
	}

	/**
	 * Shows one row per downloadInfos entry with its label and progress bar, recycling rows
	 * through a ViewHolder stored as the view tag.
	 */
	class DownloadAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return downloadInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {

				if (inflater == null) {
					inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}

				convertView = inflater.inflate(R.layout.downxml_item, null);

				viewHolder = new ViewHolder();
				viewHolder.fileNameText = (TextView) convertView
						.findViewById(R.id.fileNameText);
				viewHolder.progress = (ProgressBar) convertView
						.findViewById(R.id.downloadProgress);

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Shows progress as last copied by a download thread; notifyDataSetChanged from the
			// handler makes the list call this again.
			viewHolder.fileNameText.setText(downloadInfos.get(position).text);
			viewHolder.progress
					.setProgress(downloadInfos.get(position).progress);

			return convertView;
		}

	}

	static class ViewHolder {
		TextView fileNameText;
		ProgressBar progress;
	}

	class DownloadInfo {
		String fileName;
		String text;
		int progress = 0;

		DownloadInfo(String fileName, String text) {
			this.fileName = fileName;
			this.text = text;
		}
	}

	/**
	 * Downloads one file by index, then takes part in deciding whether the whole batch is done.
	 */
	class DownloadThread extends Thread {

		int index;

		DownloadThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			// After each pass progress takes prog[index]; a full download reaches 100 and the next
			// check breaks out, while a lower value repeats the whole download.
			while (downloading) {
				if (downloadInfos.get(index).progress < 100
						&& flag_prog[index]) {
					try {
						if (getFileFromServer(getDownUrl(downloadInfos.get(index).fileName),
								index) == null) {
							// A null file, meaning storage is not mounted, is turned into an
							// exception so it takes the same error path.
							throw new IOException(Environment.MEDIA_UNMOUNTED);
						}

					} catch (Exception e1) {
						bgthread.Broad(Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
						e1.printStackTrace();
						if (Comments.DEBUG)
							Log.v("VERSION","in downxmlaction downxmlthread error");
						// On error this thread broadcasts DOWN_ERROR and leaves its loop; it still
						// counts as finished below, but after a first-pass failure its progress
						// stays 0, so the batch is not saved.
						break;
					}
					downloadInfos.get(index).progress = prog[index];
					// msg内容
					Message msg = myhandler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} else
					break;
			}
			boolean last;
			// The increment and comparison share the flag_prog lock so exactly one thread sees
			// itself as last; with 3 files the counts go 1, 2, 3 and only the thread reaching 3
			// continues.
			synchronized (flag_prog) {
				last = ++finished == downloadInfos.size();
			}
			if (last) {
				boolean all = true;
				for (int i = 0; i < downloadInfos.size(); i++) {
					// A file counts as complete at 99 percent or more, and every file must meet
					// that.
					all = all && downloadInfos.get(i).progress >= 99;
				}
				if (all) {
					synchronized (flag_prog) {
						// Clearing every flag stops any further fetch attempts.
						for (int i = 0; i < flag_prog.length; i++) {
							flag_prog[i] = false;
						}
					}
					String path = Comments.BasePath + Comments.LocalPath
							+ Comments.Versionxml;
					try {

						// The downloaded version data overwrites the local version file and
						// becomes the local list, and a new empty object replaces the update list;
						// if saving throws, the swap is skipped but the dialog still closes and
						// DOWN_COM is still broadcast.
						VersionXml.init().saveVersionXml(
								VersionInfo.update_versioninfo_list, path);
						VersionInfo.local_versioninfo_list = VersionInfo.update_versioninfo_list;
						VersionInfo.update_versioninfo_list = new VersionInfo();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (builder_dialog != null && builder_dialog.isShowing()) {

						builder_dialog.dismiss();
						
					}
					
					// Clearing this stops the loop of any thread that checks it afterward.
					downloading = false;
					bgthread.Broad(Comments.DOWN_COM, "nothing");
				}
			}
		}
	};
}
