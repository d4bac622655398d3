/*
 * Exercises the login screen's remembered password and auto login, the previous-account popup, the
 * language toggle, the no-network dialog and the Back key, plus a login that downloads again only
 * the file whose version changed. Each test has its own Gateway; logins reach HostPage and leave
 * by its exit button. Settings and the saved login values persist in SharedPreferencesXml and in
 * the folders under Comments.BasePath across openLogin calls, which is what lets each reopened
 * screen be checked against the last login.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrelio.info.RoomInfo;
import com.valrelio.info.VersionInfo;
import com.valrelio.util.Comments;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.VersionXml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: remember/auto login (J02, J03), previous accounts (J04), language (J05), no network (J06), leave (J07). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobsTest {

	@Before
	public void setUp() throws Exception {
		startGateway();
		// leave() waits for a non-empty room list, so the list is emptied first to make it wait
		// for this test's data.
		RoomInfo.roominfo_list.clear();
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	private static String text(LoginActivity login, int id) {
		// Used for labels, buttons and check boxes alike, since all are TextViews.
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private static boolean checked(LoginActivity login, int id) {
		return ((CheckBox) login.findViewById(id)).isChecked();
	}

	private static void type(LoginActivity login) {
		((TextView) login.findViewById(R.id.login_actv_account)).setText(USER);
		((TextView) login.findViewById(R.id.login_et_pwd)).setText(PASSWORD);
	}

	/** Logs in from the screen's current state, waits for the configuration, and leaves the host page. */
	private static void loginAndLeave(LoginActivity login) throws Exception {
		click(login, R.id.login_bt_login);
		leave(next(login, HostPage.class, 15000));
	}

	private static void leave(HostPage host) throws Exception {
		// Waiting for the rooms lets the configuration download finish before exit; clearing
		// afterwards makes the next login's wait need new rooms.
		waitFor(() -> !RoomInfo.roominfo_list.isEmpty(), 15000);
		click(host, R.id.exit);
		RoomInfo.roominfo_list.clear();
	}

	@Test
	public void rememberPasswordAndAutoLogin() throws Exception {
		LoginActivity login = openLogin();
		saveSettings(login);
		type(login);
		click(login, R.id.login_cb_savepwd);
		loginAndLeave(login);
		login = openLogin();
		assertEquals(USER, text(login, R.id.login_actv_account));
		assertEquals(PASSWORD, text(login, R.id.login_et_pwd));
		// The reopened screen fills in account and password from the remembered login, with auto
		// login still off.
		assertFalse(checked(login, R.id.login_cb_auto));
		click(login, R.id.login_cb_auto);
		// Checking auto login also checks remember password.
		assertTrue(checked(login, R.id.login_cb_savepwd));
		loginAndLeave(login);
		login = openLogin();
		assertTrue(checked(login, R.id.login_cb_auto));
		// With auto login on, idling the main looper for 1 s lets the screen log in by itself; no
		// button is pressed before HostPage opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		leave(next(login, HostPage.class, 15000));
		// With the saved password emptied, the auto login on the next open stops with the
		// no_username toast.
		SharedPreferencesXml.init().setConfigSharedPreferences("lastpassword", "");
		openLogin();
		waitForToast(string(R.string.no_username), 5000);
	}

	@Test
	public void onlyChangedFilesAreDownloadedAgain() throws Exception {
		LoginActivity login = openLogin();
		saveSettings(login);
		type(login);
		loginAndLeave(login);
		assertEquals("", SharedPreferencesXml.init().getConfigSharedPreferences("lastpassword", "")); // remember unchecked
		File room = new File(Comments.BasePath + USER + "/DownLoad/room.xml");
		File sw = new File(Comments.BasePath + USER + "/DownLoad/switch.xml");
		waitFor(() -> room.isFile() && sw.isFile(), 15000); // the login's download may still be writing them
		assertTrue(room.delete() && sw.delete());
		// Only the switch version changes on the gateway (set to 9); room's stays the same.
		Path version = new File(data, "version.xml").toPath();
		Files.write(version, new String(Files.readAllBytes(version), StandardCharsets.UTF_8)
				.replaceAll("<switch>\\d+</switch>", "<switch>9</switch>").getBytes(StandardCharsets.UTF_8));
		login = openLogin();
		// Remember was left unchecked, so the password field opens empty.
		assertEquals("", text(login, R.id.login_et_pwd));
		pressLogin(login, USER, PASSWORD);
		next(login, HostPage.class, 15000);
		waitFor(() -> sw.isFile(), 15000);
		VersionInfo local = new VersionInfo();
		waitFor(() -> {
			VersionXml.init().getXml(Comments.BasePath + USER + "/Local/version.xml", local);
			return "9".equals(local.getSwitch_l());
		}, 15000);
		// room.xml was deleted and its version did not change, so this login does not fetch it
		// again while switch.xml returns.
		assertFalse(room.exists());
	}

	@Test
	public void previousAccountsFromTheArrow() throws Exception {
		LoginActivity login = openLogin();
		saveSettings(login);
		type(login);
		click(login, R.id.login_cb_savepwd);
		loginAndLeave(login);
		// After this folder is made, the popup lists two accounts, USER and guest.
		assertTrue(new File(Comments.BasePath + "guest").mkdir());
		login = openLogin();
		AutoCompleteTextView account = login.findViewById(R.id.login_actv_account);
		click(login, R.id.login_ib_moreselect);
		assertTrue(account.isPopupShowing());
		assertEquals(2, account.getAdapter().getCount());
		// The popup order is not fixed, so guest's row is looked up.
		int guest = "guest".equals(account.getAdapter().getItem(0)) ? 0 : 1;
		account.setListSelection(guest);
		account.performCompletion();
		assertEquals("guest", text(login, R.id.login_actv_account));
		// guest has no remembered password, so the field is empty; picking USER brings its saved
		// password back.
		assertEquals("", text(login, R.id.login_et_pwd));
		click(login, R.id.login_ib_moreselect);
		account.setListSelection(1 - guest);
		account.performCompletion();
		assertEquals(USER, text(login, R.id.login_actv_account));
		assertEquals(PASSWORD, text(login, R.id.login_et_pwd));
	}

	@Test
	public void languageSwitchesEveryLabelAndIsKept() {
		LoginActivity login = openLogin();
		int[] ids = { R.id.login_tv_account_s, R.id.login_tv_pwd_s, R.id.login_cb_config, R.id.login_bt_login,
				R.id.login_cb_savepwd, R.id.login_cb_auto };
		int[] strings = { R.string.strAccInputLabel, R.string.strPswInputLabel, R.string.opt_controlset, R.string.login,
				R.string.opt_remember, R.string.opt_hideLogin };
		String[] english = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// The English texts are read from resources before the switch, for comparing later.
			english[i] = string(strings[i]);
			assertEquals(english[i], text(login, ids[i]));
		}
		String accountHint = string(R.string.strInputAccHint);
		// The language label names the other language, here Chinese.
		assertEquals(string(R.string.chinese), text(login, R.id.login_tv_language));
		click(login, R.id.login_tv_language);
		for (int i = 0; i < ids.length; i++) {
			// After the click string() resolves to different texts, which shows the app's locale
			// itself changed, and every label follows it.
			assertFalse(english[i].equals(string(strings[i])));
			assertEquals(string(strings[i]), text(login, ids[i]));
		}
		assertFalse(accountHint.equals(string(R.string.strInputAccHint)));
		assertEquals(string(R.string.strInputAccHint),
				((TextView) login.findViewById(R.id.login_actv_account)).getHint().toString());
		assertEquals(string(R.string.english), text(login, R.id.login_tv_language));
		SharedPreferencesXml sp = SharedPreferencesXml.init();
		assertEquals("true", sp.getConfigSharedPreferences("islanguage", ""));
		assertEquals(Comments.ZH, sp.getConfigSharedPreferences("lastlanguage", ""));
		click(login, R.id.login_tv_language);
		// A second click switches back and stores EN as the last language.
		assertEquals(english[0], text(login, R.id.login_tv_account_s));
		assertEquals(Comments.EN, sp.getConfigSharedPreferences("lastlanguage", ""));
	}

	@Test
	public void noNetworkPromptsForWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection when the screen opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = openLogin();
		assertEquals(string(R.string.toast_nonet), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.nonet), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.netconfig), shadowOf(dialog).getMessage().toString());
		// The positive button starts the wireless settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(login).getNextStartedActivity();
		assertEquals("android.settings.WIRELESS_SETTINGS", settings.getAction());
		login = openLogin();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button only dismisses the dialog; no activity is started.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void backLeavesTheApp() throws Exception {
		LoginActivity login = openLogin();
		// Back on the login screen finishes it.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(login.isFinishing());
	}
}
