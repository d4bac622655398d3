/*
 * Hosts a settings screen where a side list (ConfigAdapter) picks which panel is inflated into
 * config_framelayout: a feedback form, a theme choice, a background picker, an app update, a
 * data-file update or voice control. Long jobs are queued on BackgroundLongThread by constant, and
 * their progress comes back as broadcasts on Comments.brand_config. SendBroadCastReceiver turns
 * each broadcast into a Message for handler, which writes into whichever panel view is held in a
 * field (downapk, updatexml). Theme and background choices are stored through SharedPreferencesXml
 * and then applied by ChangeBackPicAction and chageBackPic. The voice panel uploads the scene
 * names as a keyword list, then matches recognised speech against them to send that scene's
 * command.
 */
package com.valrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.ApkVersionInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.net.HttpDownFile;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.ConfigAdapter;
import com.valrelio.view.NormalToast;
import com.valrelio.xml.SharedPreferencesXml;
import com.iflytek.speech.DataUploader;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses deprecation warnings for calls such as setBackgroundDrawable in setImages.
 */
@SuppressWarnings("deprecation")
public class ConfigPage extends Activity implements IActivity {
	private Context context;
	private LinearLayout config_relayout;
	private LinearLayout config_ll_bg;
	private LinearLayout room_top_ll_bg;
	private ImageView hv_top_back_iv;
	private TextView room_top_tv;
	private ListView config_list;
	private FrameLayout config_framelayout;
	private ConfigAdapter adapter;
	private LayoutInflater mInflater;
	private SharedPreferencesXml spxml;

	/**
	 * Kept so handler callbacks can reach the version panel's text, button and progress bar. It is
	 * null until list item 4 is chosen, and until then showMess, Down_ok and changeProgress drop
	 * their updates.
	 */
	View downapk;
	/**
	 * Kept so DOWN_ERROR and DOWN_COM messages can append to the data-update panel's text. Those
	 * messages are dropped while it is null.
	 */
	View updatexml;
	private SendBroadCastReceiver brandcastreceive;
	private BackgroundLongThread bglongthread;
	private Protocol pr;

	/**
	 * Backs the background grid. Each row holds a "backpic" drawable and a "selectpic" radio
	 * drawable, and the last row is always the local-picture entry.
	 */
	SimpleAdapter backadapter;
	List<Map<String, Object>> back_pic_items;

	/**
	 * Index of the built-in background currently marked. The OK button saves it as "backpic".
	 */
	int backpic_select = 0;
	/**
	 * True when the local-picture row was the last one tapped. The OK button then saves nothing,
	 * because that picture is stored in onActivityResult.
	 */
	boolean isloc = false;

	private TextView his_list;// 语音历史
	private List<SceneInfo> sceneinfo_list;// 所有情景
	private String[] allscene_names;
	/**
	 * Filled from the keyword-upload response and passed to the recogniser in recon. It stays
	 * empty until uploadVoice's listener receives data.
	 */
	private String grammarID = "";// 语法上传返回ID
	private String appid = "YOUR_APP_ID";

	/**
	 * Used as case labels in handler, so these must stay compile-time constants that differ from
	 * the Comments codes in the same switch.
	 */
	private final int suggestion_null = 1;// 意见为空
	private final int adapter_change = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confinpage);
		context = this.getApplicationContext();
		spxml = SharedPreferencesXml.init();
		bglongthread = BackgroundLongThread.init();
		// These instances come from their init() methods and must be set before the steps below,
		// which read preferences and queue work. context must also be set first, because
		// createAction uses it to get the inflater.
		pr = Protocol.init();
		// 1.初始化界面信息
		findAllViews();
		// 2.设置对应的显示信息
		setStrings();
		// 3.设置对应的图片的背景
		setImages();
		// 4.设置监听器
		createAction();

	}

	@Override
	public void findAllViews() {
		config_ll_bg = (LinearLayout) this.findViewById(R.id.config_ll_bg);
		room_top_ll_bg = (LinearLayout) this.findViewById(R.id.room_top_ll_bg);
		config_relayout = (LinearLayout) this
				.findViewById(R.id.config_relayout);
		room_top_tv = (TextView) this.findViewById(R.id.room_top_tv);
		config_list = (ListView) this.findViewById(R.id.config_list);
		config_framelayout = (FrameLayout) this
				.findViewById(R.id.config_framelayout);
		hv_top_back_iv = (ImageView) this.findViewById(R.id.hv_top_back_iv);
	}

	@Override
	public void createAction() {
		hv_top_back_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing a null event works because onKeyDown handles KEYCODE_BACK before it
				// would touch the event.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_config);
		// Only senders holding Comments.brand_permission reach this receiver. It is unregistered
		// in finish or onDestroy.
		this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The feedback panel is shown first, matching list position 0.
		View suggestion = createSuggestion();
		config_framelayout.addView(suggestion, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setAdapter();

		config_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Each branch removes the current panel before adding the new one. Position 3 has
				// no branch, so tapping it leaves the current panel in place.
				if (position == 0) {
					config_framelayout.removeAllViews();
					View suggestion = createSuggestion();
					config_framelayout
							.addView(suggestion, new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
				}
				if (position == 1) {
					config_framelayout.removeAllViews();
					View suggestion = createTheme();
					config_framelayout
							.addView(suggestion, new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
				}
				if (position == 2) {
					config_framelayout.removeAllViews();
					View backView = createBackground();
					config_framelayout.addView(backView, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}

				if (position == 4) {
					config_framelayout.removeAllViews();
					downapk = createDownApk();
					// downapk is assigned before CHECKVERSION is queued, so version messages that
					// arrive early already find a non-null panel.
					bglongthread.add(BackgroundLongThread.CHECKVERSION);
					config_framelayout.addView(downapk, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
				if (position == 5) {
					config_framelayout.removeAllViews();
					updatexml = createUpdateXml();
					// updatexml is assigned before UPDATEXML is queued, for the same reason as
					// downapk above.
					bglongthread.add(BackgroundLongThread.UPDATEXML);
					config_framelayout.addView(updatexml, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
				if (position == 6) {
					config_framelayout.removeAllViews();
					View voiceView = createVoice();
					config_framelayout.addView(voiceView, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					// upload runs after createVoice so that his_list exists when the upload
					// listener calls showListHis.
					upload();
				}
			}
		});

		// 设置NEW图片
		setNewIv();
	}

	private View createTheme() {
		View theme_view = mInflater.inflate(R.layout.con_changetheme, null);
		LinearLayout theme_l_ll_all = (LinearLayout) theme_view
				.findViewById(R.id.theme_1_ll_all);
		LinearLayout theme_2_ll_all = (LinearLayout) theme_view
				.findViewById(R.id.theme_2_ll_all);
		final LinearLayout theme_1_ll = (LinearLayout) theme_view
				.findViewById(R.id.theme_1_ll);
		final LinearLayout theme_2_ll = (LinearLayout) theme_view
				.findViewById(R.id.theme_2_ll);

		String theme = spxml.getConfigSharedPreferences("theme", "0");
		// A non-numeric stored value throws NumberFormatException here. Numbers other than 0 and 1
		// leave both markers as the layout defines them.
		int theme_i = Integer.valueOf(theme);
		if (theme_i == 0) {
			theme_1_ll.setVisibility(View.VISIBLE);
			theme_2_ll.setVisibility(View.GONE);
		} else if (theme_i == 1) {
			theme_2_ll.setVisibility(View.VISIBLE);
			theme_1_ll.setVisibility(View.GONE);
		}

		theme_l_ll_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				theme_1_ll.setVisibility(View.VISIBLE);
				theme_2_ll.setVisibility(View.GONE);
				// Choosing theme 0 clears the local-picture flag and resets the background to
				// index 0; theme 1 resets it to index 2. Either way, a theme choice overrides any
				// custom background before the drawable is reapplied.
				spxml.setConfigSharedPreferences("islocalbackpic",
						"false");
				spxml.setConfigSharedPreferences("theme", "0");
				spxml.setConfigSharedPreferences("backpic", "0");

				ChangeBackPicAction.init().changeDrawable();
				ChangeBackPicAction.init().disposeBitmap();
				chageBackPic();
			}
		});

		theme_2_ll_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				theme_2_ll.setVisibility(View.VISIBLE);
				theme_1_ll.setVisibility(View.GONE);
				spxml.setConfigSharedPreferences("islocalbackpic",
						"false");
				spxml.setConfigSharedPreferences("theme", "1");
				spxml.setConfigSharedPreferences("backpic", "2");

				ChangeBackPicAction.init().changeDrawable();
				ChangeBackPicAction.init().disposeBitmap();
				chageBackPic();
			}
		});

		return theme_view;
	}

	private View createBackground() {

		View back_pic_dialog = mInflater.inflate(R.layout.con_changeback, null);

		GridView back_pic_gridview = (GridView) back_pic_dialog
				.findViewById(R.id.gridview_back_list);
		back_pic_items = new ArrayList<Map<String, Object>>();
		int[] back_pic = Comments.back_pic_m;
		String backpic_id = spxml.getConfigSharedPreferences("backpic", "0");
		Boolean islocpic = Boolean.valueOf(spxml
				.getConfigSharedPreferences("islocalbackpic", "false"));

		// Builds one row per entry in Comments.back_pic_m, then adds one local row. For example, 3
		// built-in pictures give 4 rows, with index 3 as the local entry.
		for (int i = 0; i < back_pic.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("backpic", back_pic[i]);
			// A built-in row is marked only when its index equals the stored "backpic" and no
			// local picture is active. That row is recorded in backpic_select.
			if (i == Integer.valueOf(backpic_id) && !islocpic) {
				item.put("selectpic", R.drawable.radio_select);
				backpic_select = i;
			} else {
				item.put("selectpic", R.drawable.radio_unselect);
			}
			back_pic_items.add(item);
		}

		Map<String, Object> item_last = new HashMap<String, Object>();
		item_last.put("backpic", R.drawable.localpic);

		if (islocpic) {
			item_last.put("selectpic", R.drawable.radio_select);
		} else {
			item_last.put("selectpic", R.drawable.radio_unselect);
		}

		back_pic_items.add(item_last);

		backadapter = new SimpleAdapter(this, back_pic_items,
				R.layout.con_changeback_item, new String[] { "backpic",
						"selectpic" }, new int[] { R.id.back_imageview,
						R.id.back_selectview });

		back_pic_gridview.setAdapter(backadapter);

		back_pic_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid clears the previous built-in mark and the local mark, then marks the
				// tapped row. When the local row is tapped, backpic_select is left at the last
				// built-in index.
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) backadapter
						.getItem(backpic_select);
				item.put("selectpic", R.drawable.radio_unselect);
				back_pic_items.get(back_pic_items.size() - 1).put("selectpic", R.drawable.radio_unselect);
				@SuppressWarnings("unchecked")
				Map<String, Object> item_se = (Map<String, Object>) backadapter
						.getItem(position);
				item_se.put("selectpic", R.drawable.radio_select);
				backadapter.notifyDataSetChanged();

				// With 4 rows, position 3 opens the image picker. Positions 0 to 2 record a
				// built-in choice that is saved only when OK is pressed.
				if (position == back_pic_items.size() - 1) {
					isloc = true;
					setLoaclBackPic();
				} else {
					isloc = false;
					backpic_select = position;
					spxml.setConfigSharedPreferences("islocalbackpic",
							"false");
				}
			}
		});

		Button okButton = (Button) back_pic_dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK commits only built-in choices. A local choice was already stored and applied
				// when the picker returned.
				if (!isloc) {
					spxml.setConfigSharedPreferences("backpic",
							String.valueOf(backpic_select));
					ChangeBackPicAction.init().changeDrawable();
					ChangeBackPicAction.init().disposeBitmap();
					chageBackPic();
				}
			}
		});

		return back_pic_dialog;
	}

	// 意见建议
	private View createSuggestion() {
		View suggestionview = mInflater.inflate(R.layout.con_suggestion, null);
		final EditText suggest_et = (EditText) suggestionview
				.findViewById(R.id.suggest_et);
		final EditText suggest_contact_et = (EditText) suggestionview
				.findViewById(R.id.suggest_contact_et);
		Button b_send = (Button) suggestionview.findViewById(R.id.send);
		b_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String suggestion = suggest_et.getText().toString();
				String suggestion_contact = suggest_contact_et.getText()
						.toString();
				// Empty feedback is reported through handler instead of being sent, and an empty
				// contact field is replaced by "default".
				if (suggestion == null || suggestion.equals("")) {
					handler.sendEmptyMessage(suggestion_null);
					return;
				}
				if (suggestion_contact == null
						|| suggestion_contact.equals("")) {
					suggestion_contact = "default";
				}
				// The text is handed over before sendHttp is queued, so the background task finds
				// it. The success toast appears as soon as the task is queued, not when sending
				// finishes.
				bglongthread.setSuggestion(suggestion, suggestion_contact);
				bglongthread.add(BackgroundLongThread.sendHttp);
				NormalToast.init().setNormalT(R.string.suggestion_succ, Toast.LENGTH_SHORT);

			}
		});
		return suggestionview;
	}

	/**
	 * 获取当前应用版本名称
	 * 
	 * @return
	 */
	private String getCurrentVersionName() {
		// 获取packagemanager的实例
		PackageManager packagemanager = context.getPackageManager();
		// Returns "" if the package lookup fails, which makes later version comparisons fail to
		// match.
		String versionName = "";
		try {
			PackageInfo packageinfo = packagemanager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private View createDownApk() {
		View view = mInflater.inflate(R.layout.con_downapk, null);
		TextView current_version = (TextView) view
				.findViewById(R.id.current_version);
		TextView text = (TextView) view.findViewById(R.id.text);
		Button b_ok = (Button) view.findViewById(R.id.ok);
		String versionLabel = getCurrentVersionName();
		versionLabel = Resource.getStringById(R.string.current_version)
				+ versionLabel;
		current_version.setText(versionLabel);
		text.setMovementMethod(new ScrollingMovementMethod());
		text.setText(R.string.check_version);

		// The progress bar stays hidden until the button is clicked.
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pro);
		bar.setVisibility(View.INVISIBLE);

		b_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				bglongthread.add(BackgroundLongThread.DOWNAPK);
			}
		});
		// The button starts unclickable. Down_ok makes it clickable when CONFIG_dOWN_OK arrives.
		b_ok.setClickable(false);

		return view;
	}

	/**
	 * Appends mess to the version panel's text on a new line, and type 1 clears the text first.
	 * For example, with "A" shown and mess "B", type 0 gives "A\nB" and type 1 gives "\nB".
	 */
	private void showMess(String mess, int type) {
		if (downapk != null) {
			TextView text = (TextView) downapk.findViewById(R.id.text);
			if (type == 1) {
				text.setText("");
			}
			String content = text.getText().toString();
			content = content + "\n" + mess;
			text.setText(content);
		}
	}

	/**
	 * Enables the download button and resets the bar to a determinate 0 to 100 scale before
	 * progress updates arrive.
	 */
	private void Down_ok() {
		if (downapk != null) {
			Button b_ok = (Button) downapk.findViewById(R.id.ok);
			b_ok.setClickable(true);
			ProgressBar bar = (ProgressBar) downapk.findViewById(R.id.pro);
			bar.setMax(100);// 设置最大值
			bar.setProgress(0);// 设置当前值
			bar.setIndeterminate(false);
		}
	}

	/**
	 * Any value of 100 or more launches the installer, so each such message starts it again.
	 */
	private void changeProgress(int progress) {
		if (downapk != null) {
			ProgressBar bar = (ProgressBar) downapk.findViewById(R.id.pro);
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(progress);
			if (progress >= 100) {
				installApk();
			}
		}
	}

	/**
	 * 安装apk
	 */
	protected void installApk() {
		// The package is expected at Comments.BasePath plus Comments.UpdataApk. It is opened with
		// a VIEW intent and the package-archive MIME type.
		String path = Comments.BasePath + Comments.UpdataApk;
		File file = new File(path);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Opens a picker for any image type with request code 1. onActivityResult does not check that
	 * code.
	 */
	public void setLoaclBackPic() {
		Intent intent = new Intent();

		/** 获取选择照片的Action */

		intent.setType("image/*");

		intent.setAction(Intent.ACTION_GET_CONTENT);

		/** 请求码：这里设置的是1 */

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK reply is handled. The picked URI is stored as a string and the
		// background is reapplied.
		if (resultCode == RESULT_OK) { // 判断是否成功返回

			Uri uri = data.getData(); // 获取照片的地址

			Log.e("uri", uri.toString());

			spxml.setConfigSharedPreferences("islocalbackpic", "true");
			spxml.setConfigSharedPreferences("localbackpic",
					uri.toString());
			ChangeBackPicAction.init().changeDrawable();
			ChangeBackPicAction.init().disposeBitmap();
			chageBackPic();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	private View createUpdateXml() {
		View view = mInflater.inflate(R.layout.con_updatexml, null);
		// The dimension is read in pixels and converted to sp, because setTextSize takes sp by
		// default.
		int size = this.getResources().getDimensionPixelSize(
				R.dimen.updatexml_size);
		int size_sp = Util.init().px2sp(context, size);

		TextView update_all_tv = (TextView) view
				.findViewById(R.id.update_all_tv);
		update_all_tv.setMovementMethod(new ScrollingMovementMethod());
		update_all_tv.setText(R.string.check_version);
		update_all_tv.setTextSize(size_sp);
		return view;
	}

	private void upload() {
		// Scene data is built from XML when the shared list is empty or not yet loaded.
		if (SceneInfo.sceneinfo_list == null
				|| SceneInfo.sceneinfo_list.size() <= 0) {
			GetAllXml.init().createSceneXml();
		}
		sceneinfo_list = SceneInfo.sceneinfo_list;
		int count = sceneinfo_list.size();
		if (count > 0) {
			String allname = "";
			allscene_names = new String[count];
			// Joins the scene names with commas, for example ["Home","Away"] gives "Home,Away".
			// allscene_names keeps the same order as sceneinfo_list, which sendSceneCommad relies
			// on.
			for (int i = 0; i < count; i++) {
				String name = sceneinfo_list.get(i).getScene_name();
				allscene_names[i] = name;
				allname += name;
				if (i != count - 1) {
					allname += ",";
				}
			}
			final String all = allname;
			System.out.println("all:" + all);
			// The login and upload run on a new thread instead of the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						uploadVoice(all);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Logs in with the app id, then uploads the comma-joined names as a UTF-8 keyword list. The
	 * bytes returned to onData become grammarID.
	 */
	public void uploadVoice(String names) throws UnsupportedEncodingException {
		SpeechUser.getUser().login(ConfigPage.this, null, null,// 登陆时传入参数
				"appid=" + appid, // 不带appid参数运行程序则会出错
				null); // 登陆监听器，不需要监听结果时传null即可

		DataUploader uploader = new DataUploader();
		// 监听器实例
		SpeechListener uploadListener = new SpeechListener() {

			@Override
			public void onEvent(int eventType, Bundle params) {

			}

			@Override
			public void onEnd(SpeechError error) {
			}

			@Override
			public void onData(byte[] buffer) {
				grammarID = new String(buffer);
				showListHis(Resource.getStringById(R.string.please_begin));
			}
		};
		// 将一次识别可能用到的内容分多个（或一个）关键词上传上去，返回grammarID后识别时可以使用

		// 上传情景名称
		uploader.uploadData(context, uploadListener, "allname",
				("subject=asr,data_type=keylist"), names.getBytes("UTF-8"));
	}

	/**
	 * Appends t on a new line, or without a leading newline when the history is empty. Empty text,
	 * or a voice panel that has not been built yet, is ignored.
	 */
	private void showListHis(String t) {
		if (his_list != null && !t.equals("")) {
			String per = his_list.getText().toString();
			if (per != null && !per.equals("")) {
				per = per + "\n";
			}
			his_list.setText(per + t);
		}
	}

	private View createVoice() {
		View view = mInflater.inflate(R.layout.con_voice, null);
		int size = this.getResources().getDimensionPixelSize(
				R.dimen.updatexml_size);
		int size_sp = Util.init().px2sp(context, size);

		his_list = (TextView) view.findViewById(R.id.his_list);
		his_list.setMovementMethod(new ScrollingMovementMethod());
		his_list.setTextSize(size_sp);
		// A long press clears the history. Returning false lets other long-click handling still
		// run.
		his_list.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				his_list.setText("");
				return false;
			}
		});

		Button begin_voice = (Button) view.findViewById(R.id.begin_voice);
		begin_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recon();
			}
		});

		return view;
	}

	/**
	 * The recogniser is built with the current grammarID, so recognition limited to the scene
	 * names needs the upload to have finished.
	 */
	private void recon() {
		RecognizerDialog isrDialog = new RecognizerDialog(
				ConfigPage.this, "appid=" + appid);

		RecognizerDialogListener recognizeListener = new RecognizerDialogListener() {

			// Collects text across all onResults calls of one session. It is cleared after onEnd
			// passes it on.
			String text = "";

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				for (int i = 0; i < results.size(); i++) {
					String get = results.get(i).text;
					System.out.println("get:" + get);
					if (get != null) {
						text += results.get(i).text;
					}
				}
			}

			/**
			 * 识别结束回调
			 */
			@Override
			public void onEnd(SpeechError error) {
				System.out.println("text:" + text);
				showListHis(Resource.getStringById(R.string.voice_result)
						+ text);
				sendSceneCommad(text);
				text = "";
			}

		};
		isrDialog.setEngine("asr", null, grammarID);
		isrDialog.setListener(recognizeListener);
		isrDialog.show();
	}

	/**
	 * Does nothing when there are no scenes, no names or no recognised text.
	 */
	private void sendSceneCommad(String text) {
		if (sceneinfo_list != null && sceneinfo_list.size() > 0
				&& allscene_names != null && allscene_names.length > 0
				&& text != null && !text.equals("")) {

			int position = -1;
			// The first name contained in the text wins. For example, with names ["Home","Home
			// Away"], the text "Home Away" selects index 0.
			for (int i = 0; i < allscene_names.length; i++) {
				if (text.contains(allscene_names[i])) {
					position = i;
					break;
				}
			}
			if (position != -1) {

				String command = sceneinfo_list.get(position).getScene_action();
				// A command of "-1" or "" means the scene has no action, so nothing is sent and no
				// message is shown.
				if (command != null && !command.equals("-1")
						&& !command.equals("")) {

					byte[] bag = pr.getRequestBag(command);
					new Thread(new SendThread(bag)).start();
					showListHis(allscene_names[position]
							+ Resource.getStringById(R.string.voice_succ));
				}
			} else {
				showListHis(Resource.getStringById(R.string.voice_fali));
			}
		}
	}

	private void setAdapter() {
		adapter = new ConfigAdapter(context);
		config_list.setAdapter(adapter);
	}

	/**
	 * Stores the running version into downloadinfo, then reloads the local version XML. If the
	 * loaded version differs, the "new" mark is shown at once. If it matches, the first visit
	 * downloads the server's version file in the background and shows the mark only when the
	 * downloaded version differs.
	 */
	private void setNewIv() {
		try {
			String cur = getCurrentVersionName();

			ApkVersionInfo.downloadinfo.setVersionCode(cur);
			GetAllXml.init().createApkVersionXml();
			ApkVersionInfo info = ApkVersionInfo.downloadinfo;
			if (cur.equals(info.getVersionCode())) {

				if (Comments.isfirstconfig) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								spxml.getConfigSharedPreferences(
										"ServerIP",
										Comments.DefaultServerIP);
								spxml.getConfigSharedPreferences(
										"ServerDownPort",
										Comments.DefaultDownPort);
								String downurl = "http://" + Comments.apkurl
										+ Comments.BaseApkDownPath
										+ Comments.ApkVersion;
								HttpDownFile downFile = new HttpDownFile(
										downurl, Comments.BasePath
												+ Comments.DownLoadPath
												+ Comments.ApkVersion);
								boolean downloaded = downFile.DownFile();// 下载文件
								if (downloaded) {
									GetAllXml.init().createApkVersionXml();// 读取最新版本
									ApkVersionInfo info = ApkVersionInfo.downloadinfo;
									String cur = getCurrentVersionName();
									if (!cur.equals(info.getVersionCode())) {
										showNew();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			} else {
				showNew();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared whatever happens above, so only the first visit triggers the background
		// download.
		Comments.isfirstconfig = false;
	}

	/**
	 * May run on the download thread, so it only sets the flag and posts adapter_change. The
	 * refresh then runs on handler's thread.
	 */
	private void showNew() {
		adapter.setIsShowIv(true);
		handler.sendEmptyMessage(adapter_change);
	}

	/**
	 * Created as a field initialiser during construction, which binds it to the looper of the
	 * thread that creates the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case suggestion_null:
				NormalToast.init().setNormalT(R.string.suggestion_null, Toast.LENGTH_SHORT);
				break;
			case adapter_change:
				adapter.notifyDataSetChanged();
				break;
			case Comments.DOWN_ERROR:

				String m = String.valueOf(msg.obj);
				if (updatexml != null) {
					TextView update_all_tv = (TextView) updatexml
							.findViewById(R.id.update_all_tv);
					String text = update_all_tv.getText().toString();
					update_all_tv.setText(text + "\n" + m);
				}
				break;
			case Comments.DOWN_COM:

				String[] mess = (String[]) msg.obj;
				// arg1 selects the suffix: 0 adds down_error and 1 adds down. For example,
				// ["a","b"] with type 1 appends "\na<down>\nb<down>".
				int type = msg.arg1;

				if (mess != null && mess.length >= 0) {
					String t = "";
					for (int i = 0; i < mess.length; i++) {
						if (type == 0) {
							t = t
									+ "\n"
									+ mess[i]
									+ Resource
											.getStringById(R.string.down_error);
						} else if (type == 1) {
							t = t + "\n" + mess[i]
									+ Resource.getStringById(R.string.down);
						}
					}
					if (updatexml != null) {
						TextView update_all_tv = (TextView) updatexml
								.findViewById(R.id.update_all_tv);
						String text = update_all_tv.getText().toString();
						update_all_tv.setText(text + "\n" + t);
					}

				}
				break;
			case Comments.CONFIG_DOWNMESSAGE:

				String mess_show = String.valueOf(msg.obj);
				showMess(mess_show, 0);
				break;
			case Comments.CONFIG_DOWNMESSAGE_c:

				String mess_long = String.valueOf(msg.obj);
				showMess(mess_long, 1);
				break;

			case Comments.CONFIG_PROGRESS:

				String progress = String.valueOf(msg.obj);// 接收到的msg参数

				// A non-numeric progress string throws NumberFormatException here.
				changeProgress(Integer.valueOf(progress));
				break;

			case Comments.CONFIG_dOWN_OK:

				Down_ok();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setStrings() {
		// English text first loses 3 sp, then the title adds 3 back. For example, a base of 15 sp
		// gives 15 in English and 18 otherwise.
		int size = this.getResources().getDimensionPixelSize(
				R.dimen.base_size);
		int size_sp = Util.init().px2sp(context, size);
		boolean isenglish = Resource.isEnglish(context);
		if (isenglish) {
			size_sp = size_sp - 3;
		}
		room_top_tv.setTextSize(size_sp + 3);

		room_top_tv.setText(R.string.config_top);
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		// The title colour follows the stored theme number.
		room_top_tv.setTextColor(Resource.getColor(theme_i));
	}

	@Override
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(config_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));
	}

	@Override
	public void chageBackPic() {
		ChangeBackPicAction.init().setBackPic(config_ll_bg);
		setStrings();
		// Also broadcasts CHAGNEBACKPIC to Comments.receive with the payload "nothing".
		Util.init().Broad(Comments.receive, Comments.CHAGNEBACKPIC, "nothing");
	}

	@Override
	public void finish() {
		// Unregisters only while the activity is not yet finishing, so a second finish call does
		// not unregister again.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters here only when the activity is destroyed without finishing.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class SendBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// handleid becomes the Message's what. DOWN_COM carries a string array with the type
			// in arg1, and every other id carries a single string in obj.
			int handleid = bundle.getInt("handleid");

			if (handleid == Comments.DOWN_COM) {
				String[] mess = bundle.getStringArray("message");// mess 可能为空
				int type = bundle.getInt("type");// 下载还是更新
				Message m = handler.obtainMessage(handleid, type, 0, mess);
				handler.sendMessage(m);

			} else {
				String mess = bundle.getString("message");// mess 可能为空
				Log.v(Comments.TAG, "接收广播");
				Message m = handler.obtainMessage(handleid, 0, 0, mess);
				handler.sendMessage(m);
			}

		}

	}
}
