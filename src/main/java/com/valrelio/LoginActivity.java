/*
 * Drives the login screen: it restores saved account settings, checks input, runs the login off
 * the main thread and reacts to its outcome. onCreate binds the views, then applies labels and
 * sizes, then images, and then createAction wires listeners, restores the saved username, password
 * and flags, and may schedule an automatic login one second later. LoginAction shows a progress
 * dialog and starts LoginRunnable on its own thread. SendBroadCastReceiver turns broadcasts
 * carrying a handleid and message into Messages for the main-thread handler. On LOGIN_SUCCESS,
 * LoginSuccAction sets the session paths in Comments, saves the checkbox choices and login type,
 * and posts LOGINTOTAB to open HostPage; failure codes close the dialog and socket and show a
 * toast.
 */
package com.valrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.action.CloseAction;
import com.valrelio.action.FirstRunAction;
import com.valrelio.interfaces.IActivity;
import com.valrelio.net.CSocket;
import com.valrelio.net.HomeIp;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.LoginRunnable;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.LoginConDialog;
import com.valrelio.view.NormalToast;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.Locale;

public class LoginActivity extends Activity implements IActivity {

	/**
	 * Must run after setContentView and before setStrings, setImages and createAction, since all
	 * three dereference these fields.
	 */
	@Override
	public void findAllViews() {
		login_ll_bg = (LinearLayout) findViewById(R.id.login_ll_bg);
		login_rl_bg = (RelativeLayout) findViewById(R.id.login_rl_bg);
		login_iv_logo = (ImageView) findViewById(R.id.login_iv_logo);
		login_ib_moreselect = (ImageButton) findViewById(R.id.login_ib_moreselect);
		login_actv_account = (AutoCompleteTextView) this
				.findViewById(R.id.login_actv_account);
		login_tv_account_s = (TextView) this
				.findViewById(R.id.login_tv_account_s);
		login_tv_pwd_s = (TextView) this.findViewById(R.id.login_tv_pwd_s);
		login_cb_config = (TextView) this.findViewById(R.id.login_cb_config);
		login_et_pwd = (EditText) this.findViewById(R.id.login_et_pwd); // 密码
		login_bt_login = (Button) this.findViewById(R.id.login_bt_login); // 登录
		login_cb_savepwd = (CheckBox) this.findViewById(R.id.login_cb_savepwd);
		login_cb_auto = (CheckBox) this.findViewById(R.id.login_cb_auto);
		login_tv_language = (TextView) this.findViewById(R.id.login_tv_language);

	}

	@Override
	public void createAction() {
		// NetWorkStatus may already show its own dialog; the toast adds a short notice when no
		// usable network is found.
		boolean isne = NetWorkStatus();
		if (!isne) {
			NormalToast.init().setNormalT(R.string.toast_nonet, Toast.LENGTH_SHORT);
		}

		this.login_iv_logo.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// One LoginConDialog is built up front; each tap on the config text asks it for a fresh
		// Dialog and shows it.
		final LoginConDialog logincondialog = new LoginConDialog(mContext);
		this.login_cb_config
				.setOnClickListener(new TextView.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog builder = logincondialog
								.creatLoginCon_unsee(LoginActivity.this);
						builder.show();
						
					}
				});
		login_cb_auto
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							login_cb_savepwd.setChecked(true);
						}
					}
				});

		final String lastusername = spxml.getConfigSharedPreferences("lastusername",
				"");
		final String lastpassword = spxml.getConfigSharedPreferences(
				"lastpassword", "");
		spxml.getConfigSharedPreferences("lastlogintype", "server");

		if (!lastusername.equals("")) {
			login_actv_account.setText(lastusername);
		}
		// Preferences hold booleans as strings; Boolean.valueOf is true only for "true" ignoring
		// case, so any other stored value counts as false.
		final String issavepwd = spxml.getConfigSharedPreferences("issavepwd",
				"false");
		// 设置是否保存密码
		if (Boolean.valueOf(issavepwd)) {
			login_et_pwd.setText(lastpassword);
			login_cb_savepwd.setChecked(true);
		} else {
			login_cb_savepwd.setChecked(false);
		}
		// 设置是否自动登录
		final String autologin = spxml.getConfigSharedPreferences("autologin",
				"false");

		if (Boolean.valueOf(autologin)) {
			login_bt_login.setClickable(false);
			login_cb_auto.setChecked(true);
			if (!lastusername.equals("") && !lastpassword.equals("")) {
				login_actv_account.setText(lastusername);
				login_et_pwd.setText(lastpassword);
				handler.sendEmptyMessageDelayed(HANDLER_AUTOLOGIN, 1000);
			} else {
				NormalToast.init().setNormalT(R.string.no_username, Toast.LENGTH_LONG);
			}
		} else {
			login_cb_auto.setChecked(false);
		}

		this.login_bt_login.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String username = login_actv_account.getText().toString().trim();
				String password = login_et_pwd.getText().toString().trim();
				// Both trimmed fields must be non-empty; a password of "  " trims to "" and shows
				// the toast instead of starting a login.
				if (!username.equals("") && !password.equals("")) {
					LoginAction(username, password);
				} else {
					NormalToast.init().setNormalT(R.string.no_null_username, Toast.LENGTH_SHORT);
				}

			}
		});
		// The button stays disabled while an auto-login message is pending, so a tap cannot start
		// a second login; the HANDLER_AUTOLOGIN case turns it back on.
		login_bt_login.setClickable(!handler.hasMessages(HANDLER_AUTOLOGIN));

		this.login_ib_moreselect.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				login_actv_account.showDropDown();
			}
		});

		// Suggestions come from getFlieName on BasePath, the root under which LoginSuccAction
		// creates a folder per username; a null result leaves the field with no adapter, and
		// threshold 1 opens the dropdown after one typed character.
		String rootpath = Comments.BasePath;
		String[] usernames = Util.init().getFlieName(rootpath);
		if (usernames != null) {
			ArrayAdapter<String> av = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, usernames);
			login_actv_account.setAdapter(av);
			login_actv_account.setThreshold(1);
		}
		login_actv_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The password follows the account text: the stored password returns only when the
			// text equals the last saved username and saving was enabled; any other text clears
			// the field.
			@Override
			public void afterTextChanged(Editable s) {
				if (login_actv_account.getText().toString().trim()
						.equals(lastusername)) {
					if (Boolean.valueOf(issavepwd)) {
						login_et_pwd.setText(lastpassword);
					} else {
						login_et_pwd.setText("");
					}
				} else {
					login_et_pwd.setText("");
				}
			}
		});

		// islanguage is reset to "false" on every start and set to "true" only when English is
		// applied below or the user toggles.
		spxml.setConfigSharedPreferences("islanguage", "false");
		boolean ife = Resource.isEnglish(mContext);
		System.out.println("ife:" + ife);

		// setStrings relabels everything from the new locale but also sets the toggle to the
		// English label, so the Chinese label must be applied after it.
		if (ife) {
			Resource.updateLange(mContext, Locale.ENGLISH);
			setStrings();
			login_tv_language.setText(R.string.chinese);
			spxml.setConfigSharedPreferences("islanguage", "true");
			spxml.setConfigSharedPreferences("lastlanguage", Comments.EN);
		}
		login_tv_language.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				spxml.setConfigSharedPreferences("islanguage", "true");
				// The label is compared with resource text in the current locale; if it shows
				// "English", the app switches to English, the label flips to Chinese and
				// lastlanguage becomes EN, and the reverse for Chinese.
				if (login_tv_language.getText().equals(
						Resource.getStringById(R.string.english))) {
					Resource.updateLange(mContext, Locale.ENGLISH);
					setStrings();
					login_tv_language.setText(R.string.chinese);
					spxml.setConfigSharedPreferences("lastlanguage", Comments.EN);
				} else if (login_tv_language.getText().equals(
						Resource.getStringById(R.string.chinese))) {
					Resource.updateLange(mContext, Locale.SIMPLIFIED_CHINESE);
					setStrings();
					login_tv_language.setText(R.string.english);
					spxml.setConfigSharedPreferences("lastlanguage", Comments.ZH);
				}
			}
		});

		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The receiver accepts only broadcasts from senders holding Comments.brand_permission;
		// from API 33 it is also registered as not exported.
		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.braodcast_progress);
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(brandcastreceive, intentFilter,
					Comments.brand_permission, null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		}
		// Created last; the auto-login message fires 1000 ms later, after this assignment, and the
		// handler cases still check pd for null.
		pd = new ProgressDialog(this);

	}

	/**
	 * A single ProgressDialog is reused and shown only if not already visible, so repeated taps do
	 * not stack dialogs. The login runs on a thread named "login", and its results come back
	 * through the receiver and handler.
	 */
	private void LoginAction(final String us, final String pwds) {
		pd.setTitle("正在登录....");
		if (!pd.isShowing()) {
			pd.show();
		}
		LoginRunnable lo = new LoginRunnable();
		lo.setLoginData(us, pwds);
		new Thread(lo, "login").start();
	}

	/**
	 * Called from LOGINTOTAB and the download cases; it opens HostPage as a new task, dismisses
	 * the dialog and finishes, and finish() also unregisters the receiver.
	 */
	private void loginTabActivity() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, HostPage.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
		LoginActivity.this.finish();
	}

	/**
	 * Runs on the main thread after LOGIN_SUCCESS. The session paths are relative to the username;
	 * for user "u1", LocalPath becomes "u1/" + LocalDir and the camera folder is created under
	 * BasePath.
	 */
	private void LoginSuccAction() {

		String username = login_actv_account.getText().toString().trim();
		String password = login_et_pwd.getText().toString().trim();
		Comments.login_username = username;
		Comments.login_password = password;
		Comments.LocalPath = username + "/" + Comments.LocalDir;
		Comments.DownLoadPath = username + "/" + Comments.DownLoadDir;
		Comments.CameraPath = username + "/" + Comments.CameraDir;
		// First-login setup runs before the camera folder is created and before the reset check.
		boolean nofirst = firstrunaction.isNotFirstLogin_username(username);
		if (!nofirst) {
			firstrunaction.firstLogin();
		}
		Util.init().creatDirIfNotExist(Comments.BasePath + Comments.CameraPath);
		// One-time reset: it runs only when the flag names this exact username, and both keys are
		// then cleared so it does not repeat; a flag naming another user is left in place.
		boolean reset_first = Boolean.valueOf(spxml.getConfigSharedPreferences(
				"reset_first", "false"));
		if (reset_first) {
			String reset_first_username = spxml.getConfigSharedPreferences(
					"reset_first_username", "");
			if (!reset_first_username.equals("")
					&& reset_first_username.equals(username)) {
				firstrunaction.reset();
				spxml.setConfigSharedPreferences("reset_first",
						"false");
				spxml.setConfigSharedPreferences("reset_first_username", "");
			}
		}

		spxml.setConfigSharedPreferences("lastusername", username);
		// When save-password is unchecked the stored password becomes "", so a later auto-login
		// start shows the no_username toast instead of logging in.
		spxml.setConfigSharedPreferences("lastpassword", login_cb_savepwd.isChecked() ? password : "");
		if (login_cb_auto.isChecked()) {
			spxml.setConfigSharedPreferences("autologin",
					"true");
		} else {
			spxml.setConfigSharedPreferences("autologin",
					"false");
		}
		if (login_cb_savepwd.isChecked()) {
			spxml.setConfigSharedPreferences("issavepwd",
					"true");
		} else {
			spxml.setConfigSharedPreferences("issavepwd",
					"false");
		}

		// lastlogintype records "home" when the HomeIp ping succeeded, otherwise "server".
		boolean ping_issuc = HomeIp.init().getPing_issuc();
		if (ping_issuc) {
			Log.v(Comments.TAG, "家庭登录");
			spxml.setConfigSharedPreferences("lastlogintype", "home");
			if (Comments.DEBUG) {
				Log.v("VERSION", " this save lastlogintype :home");
			}
		} else {
			Log.v(Comments.TAG, "远程登录");
			spxml.setConfigSharedPreferences("lastlogintype", "server");
			if (Comments.DEBUG) {
				Log.v("VERSION", " this save lastlogintype :server");
			}
		}
		// 跳转
		handler.sendEmptyMessage(LOGINTOTAB);
		BackgroundLongThread.init().add(BackgroundLongThread.DOWNXML);
	}

	/**
	 * Returns true only when an active network exists and reports itself available; otherwise it
	 * also shows a dialog that offers the wireless settings screen or cancel.
	 */
	private boolean NetWorkStatus() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null)
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		if (!netSataus) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(R.string.nonet).setMessage(R.string.netconfig);
			netDialog = b.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent mIntent = new Intent(
									"android.settings.WIRELESS_SETTINGS");
							mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivityForResult(mIntent, 0);
						}
					})
					.setNeutralButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			netDialog.show();

		}
		return netSataus;
	}

	@Override
	public void chageBackPic() {

	}

	/**
	 * Sizes come from the loginpage dimension converted from px to sp; if that gives 16, the
	 * language label gets 14, config and login get 15, and the rest 16. Labels are reread from
	 * resources, so calling this after a locale change relabels the screen.
	 */
	@Override
	public void setStrings() {
		int size = getResources().getDimensionPixelSize(R.dimen.loginpage);
		int size_sp = Util.init().px2sp(mContext, size);
		Resource.isEnglish(mContext);
		login_tv_language.setTextSize(size_sp - 2);
		login_actv_account.setTextSize(size_sp);
		login_tv_account_s.setTextSize(size_sp);
		login_tv_pwd_s.setTextSize(size_sp);
		login_et_pwd.setTextSize(size_sp);
		login_cb_config.setTextSize(size_sp - 1);
		login_bt_login.setTextSize(size_sp - 1);
		login_cb_savepwd.setTextSize(size_sp);
		login_cb_auto.setTextSize(size_sp);
		
		login_actv_account.setHint(R.string.strInputAccHint);
		login_tv_account_s.setText(R.string.strAccInputLabel);
		login_tv_pwd_s.setText(R.string.strPswInputLabel);
		login_cb_config.setText(R.string.opt_controlset);
		login_et_pwd.setHint(R.string.strInputPwdHint);
		login_bt_login.setText(R.string.login);
		login_cb_savepwd.setText(R.string.opt_remember);
		login_cb_auto.setText(R.string.opt_hideLogin);
		int theme_i;
		// The toggle is always reset to the English label here; callers that need the Chinese
		// label set it afterwards.
		login_tv_language.setText(R.string.english);
		// Only theme "1" recolors the texts; other numeric values keep the layout colors, and a
		// non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		theme_i = Integer.valueOf(theme);
		if (theme_i == 1) {
			login_tv_language.setTextColor(Resource.getColor(theme_i));
			login_bt_login.setTextColor(Resource.getColor(theme_i));
			login_cb_config.setTextColor(getResources().getColorStateList(R.drawable.text_c2_color));
			login_cb_savepwd.setTextColor(getResources().getColorStateList(R.drawable.qq_checkbox_text_color_2));
			login_cb_auto.setTextColor(getResources().getColorStateList(R.drawable.qq_checkbox_text_color_2));
		}
	}

	/**
	 * The outer background comes from ChangeBackPicAction; the inner panel, logo and dropdown
	 * button use images looked up by string resource id, with padding in pixels.
	 */
	@Override
	public void setImages() {
		ChangeBackPicAction.init().changeDrawable();
		ChangeBackPicAction.init().setBackPic(login_ll_bg);
		login_rl_bg.setBackgroundDrawable(iconinfo
				.getResourceImage(R.string.im_login_rl_bg));
		login_rl_bg.setPadding(10, 10, 10, 30);

		login_iv_logo.setImageDrawable(iconinfo
				.getResourceImage(R.string.im_login_logo));
		login_ib_moreselect.setBackgroundDrawable(iconinfo
				.getResourceImage(R.string.im_moreselect));
	}

	/**
	 * The title feature must be requested before setContentView, and findAllViews must come before
	 * the other setup calls that use the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginpage);
		this.mContext = getApplicationContext();
		Comments.defaultContext=mContext;
	
		spxml = SharedPreferencesXml.init();
		bgthread = BackgroundThread.init();
		firstrunaction = FirstRunAction.init();
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}

	/**
	 * isFinishing is false only on the first call, so the receiver is unregistered once even if
	 * finish is called again.
	 */
	@Override
	public void finish() {
		if (!isFinishing()) {
			this.unregisterReceiver(this.brandcastreceive);
		}
		super.finish();
	}

	/**
	 * Unregisters only when the activity is destroyed without finish(), since finish() already did
	 * it; either path unregisters once.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isFinishing()) {
			this.unregisterReceiver(this.brandcastreceive);
		}
	}

	/**
	 * Back is consumed and handed to CloseAction; every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new CloseAction(this, true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Expects an int "handleid" that matches a handler case and a string "message"; forwarding
	 * them as a Message moves UI work onto the handler's thread.
	 */
	public class SendBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int handleid = bundle.getInt("handleid");
			String mess = bundle.getString("message");
			Log.v(Comments.TAG, "接收广播:" + mess);
			Message m = handler.obtainMessage(handleid, 0, 0, mess);
			handler.sendMessage(m);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int ORIENTATION_PORTRAIT = this.getResources()
					.getConfiguration().orientation;
		}
		if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			int HARDKEYBOARDHIDDEN = newConfig.hardKeyboardHidden;
		}

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. The LOCK and
	 * failure codes all cancel the dialog, close CSocket and toast msg.obj; unknown codes are
	 * ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGINTOTAB:
				loginTabActivity();
				break;
			case HANDLER_AUTOLOGIN:
				login_bt_login.setClickable(true);
				String username = login_actv_account.getText()
						.toString().trim();
				String password = login_et_pwd.getText()
						.toString().trim();
				LoginAction(username, password);
				break;
			case Comments.LOCK:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				CSocket.init().closeSocket();
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// progress text from the login thread
			case Comments.Proesschangecontent:
				// Progress text is applied only while the dialog is showing; title and message get
				// the same text.
				if (pd != null && pd.isShowing()) {
					pd.setMessage((String) msg.obj);
					pd.setTitle((String) msg.obj);
				}
				break;
			case Comments.CONNECT_FAIL:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				CSocket.init().closeSocket();
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// login succeeded
			case Comments.LOGIN_SUCCESS:
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				LoginSuccAction();
				break;
			case Comments.LOGIN_FAIL:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				CSocket.init().closeSocket();
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case Comments.LOGIN_FAIL_ERROR:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				CSocket.init().closeSocket();
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case Comments.LOGIN_NOTE:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				CSocket.init().closeSocket();
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case Comments.LOGIN_EXCEP:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				CSocket.init().closeSocket();
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// Every download outcome ends in navigation; only DOWN_ERROR also shows its message.
			case Comments.DOWN_ERROR:
				NormalToast.init().setNormalT((String) msg.obj, Toast.LENGTH_SHORT);
				loginTabActivity();
				break;
			case Comments.NO_DOWN:
				loginTabActivity();
				break;
			case Comments.DOWN_COM:
				loginTabActivity();
				break;
			default:
				break;
			}
		}
	};
	private SendBroadCastReceiver brandcastreceive;
	private BackgroundThread bgthread;
	private SharedPreferencesXml spxml;
	private FirstRunAction firstrunaction;
	private ProgressDialog pd;
	private AlertDialog netDialog;
	private Context mContext;

	private TextView login_tv_language;
	/**
	 * Shares the handler's switch with the Comments codes, so this value and LOGINTOTAB must
	 * differ from them, since switch labels must be distinct.
	 */
	private final int HANDLER_AUTOLOGIN = 21;
	private ImageView login_iv_logo;
	private TextView login_cb_config;
	private CheckBox login_cb_savepwd;
	private CheckBox login_cb_auto;
	private AutoCompleteTextView login_actv_account;
	private TextView login_tv_account_s;
	private TextView login_tv_pwd_s;
	private EditText login_et_pwd;
	private Button login_bt_login;
	private LinearLayout login_ll_bg;
	private RelativeLayout login_rl_bg;
	private ImageButton login_ib_moreselect;
	private final int LOGINTOTAB = 1;
}
