/*
 * Drives the login screen through the AppHarness helpers against a Gateway that setUp starts and
 * tearDown stops, then checks what each login leaves behind. The checks cover the settings
 * dialog's defaults and saved values, a home login that opens HostPage and downloads the
 * configuration XML into the user's DownLoad folder, and version bumps handled by DownXmlAction.
 * They also cover the error toasts and the fall back to the relay when the home address does not
 * answer. RoomInfo.roominfo_list, ApplianceInfo.appinfo_list, the SharedPreferencesXml preferences
 * and the files under Comments.BasePath are shared, so tests clear the lists before waiting on
 * them.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelio.action.DownXmlAction;
import com.valrelio.info.ApplianceInfo;
import com.valrelio.info.RoomInfo;
import com.valrelio.info.VersionInfo;
import com.valrelio.util.Comments;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.VersionXml;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: settings (J08) and log in (J01) from the login screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() throws Exception {
		startGateway();
		// The room list is static and outlives a test, so without this clear the later waits for a
		// non-empty list could pass on the previous test's rooms.
		RoomInfo.roominfo_list.clear();
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	private static String field(AlertDialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		// The null default makes a key that was never saved read as null.
		return SharedPreferencesXml.init().getConfigSharedPreferences(key, null);
	}

	private static File down(String name) {
		// Only the account's DownLoad folder is built here; the Local folder is built inline where
		// version.xml is read.
		return new File(Comments.BasePath + USER + "/DownLoad/" + name);
	}

	@Test
	public void settingsDialogShowsDefaultsThenSavedValues() {
		LoginActivity login = openLogin();
		click(login, R.id.login_cb_config);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Comments.DefaultIP, field(dialog, R.id.homeloginIP_et));
		assertEquals(Comments.DefaultServerPort, field(dialog, R.id.serverloginport_et));
		// Before any save the dialog shows the Comments defaults; Cancel then closes it without
		// storing them, so saveSettings writes the harness values next.
		assertEquals(Comments.DefaultServerDPort, field(dialog, R.id.serverdownport_et));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		saveSettings(login);
		assertEquals("127.0.0.1", pref("HomeIP"));
		assertEquals(String.valueOf(gateway.relayPort()), pref("ServerPort"));
		click(login, R.id.login_cb_config);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("127.0.0.1", field(dialog, R.id.homeloginIP_et));
		assertEquals(String.valueOf(gateway.homePort()), field(dialog, R.id.homeloginport_et));
		assertEquals("localhost", field(dialog, R.id.serverloginIP_et));
		assertEquals(String.valueOf(gateway.relayPort()), field(dialog, R.id.serverloginport_et));
		assertEquals(String.valueOf(gateway.httpPort()), field(dialog, R.id.homedownport_et));
		assertEquals(String.valueOf(gateway.httpPort()), field(dialog, R.id.serverdownport_et));
	}

	@Test
	public void loginOpensHostAndDownloadsTheConfiguration() throws Exception {
		LoginActivity login = openLogin();
		saveSettings(login);
		pressLogin(login, USER, PASSWORD);
		// The progress dialog is taken right after pressing login; its title, read once HostPage
		// opens, shows progress_home_login, which tells this login used the home address.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitForToast(string(R.string.login_success), 15000);
		HostPage host = next(login, HostPage.class, 15000);
		assertEquals(string(R.string.progress_home_login), shadowOf(progress).getTitle().toString());
		assertEquals("home", pref("lastlogintype"));
		// The rooms are filled in after HostPage opens, so the test waits rather than reading the
		// list at once.
		waitFor(() -> !RoomInfo.roominfo_list.isEmpty(), 15000);
		assertEquals("Living room", RoomInfo.roominfo_list.get(0).getRoom_name());
		assertEquals("http://127.0.0.1:" + gateway.httpPort() + "/load?userid=demo&filename=room.xml",
				Util.init().getDownUrl("room.xml"));
		for (String f : new String[] { "version.xml", "state.xml", "room.xml", "switch.xml", "scene.xml" }) {
			assertTrue(f, down(f).isFile());
		}
		assertEquals(new String(Files.readAllBytes(new File(data, "room.xml").toPath())),
				new String(Files.readAllBytes(down("room.xml").toPath())));
		String localVersion = Comments.BasePath + USER + "/Local/version.xml";
		// Local/version.xml is written after the downloads, so the test waits until it holds the
		// gateway's timer version.
		waitFor(() -> new String(Files.readAllBytes(new File(localVersion).toPath())).contains("<timer>1</timer>"), 15000);
		VersionInfo local = new VersionInfo();
		VersionXml.init().getXml(localVersion, local);
		assertEquals("1", local.getRoom_l());
		assertEquals("1", local.getTimer_l());

		// the dialog downloader: with one of two changed files failing, the local versions stay as they were
		writeGatewayFile("version.xml", gatewayFile("version.xml").replace("<room>1", "<room>2").replace("<timer>1", "<timer>2"));
		assertTrue(new File(data, "room.xml").renameTo(new File(data, "room.bak")));
		SharedPreferencesXml.init().setConfigSharedPreferences("autodown", "true");
		// Each DownXmlAction built here starts a download; downloading() is polled until that
		// thread is gone.
		new DownXmlAction(host);
		waitFor(() -> !downloading(), 15000);
		VersionXml.init().getXml(localVersion, local);
		assertEquals("1", local.getRoom_l());
		assertTrue(new File(data, "room.bak").renameTo(new File(data, "room.xml")));
		// With room.xml back in place both changed files download, so room and timer both reach
		// "2".
		new DownXmlAction(host);
		waitFor(() -> !downloading(), 15000);
		VersionXml.init().getXml(localVersion, local);
		assertEquals("2", local.getRoom_l());
		assertEquals("2", local.getTimer_l());
		// Only room moves to 3, and the third run raises only that version.
		writeGatewayFile("version.xml", gatewayFile("version.xml").replace("<room>2", "<room>3"));
		new DownXmlAction(host);
		waitFor(() -> !downloading(), 15000);
		VersionXml.init().getXml(localVersion, local);
		assertEquals("3", local.getRoom_l());
	}

	private static boolean downloading() {
		// Every live thread is scanned by class name; if none ends with
		// DownXmlAction$DownloadThread the result is false.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("DownXmlAction$DownloadThread"))
				return true;
		}
		return false;
	}

	@Test
	public void loginErrors() throws Exception {
		LoginActivity login = openLogin();
		saveSettings(login);
		// Resetting the dialogs lets the null check below prove that an empty user name shows no
		// progress dialog.
		ShadowDialog.reset();
		pressLogin(login, "", PASSWORD);
		waitForToast(string(R.string.no_null_username), 5000);
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Wrong password "9999" gives login_fail, and an unknown account gives login_note.
		pressLogin(login, USER, "9999");
		waitForToast(string(R.string.login_fail), 15000);
		pressLogin(login, "nobody", PASSWORD);
		waitForToast(string(R.string.login_note), 15000);
		// With the gateway stopped nothing answers, so the login ends in connect_fail and no next
		// screen is started.
		gateway.stop();
		pressLogin(login, USER, PASSWORD);
		waitForToast(string(R.string.connect_fail), 20000);
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/** The login screen, set for the stand-in but with a home address where nothing answers; login pressed. */
	private static LoginActivity loginWithHomeUnreachable() {
		LoginActivity login = openLogin();
		saveSettings(login);
		click(login, R.id.login_cb_config);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.homeloginIP_et)).setText("127.0.0.2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		pressLogin(login, USER, PASSWORD);
		return login;
	}

	@Test
	public void loginGoesThroughTheRelayWhenHomeDoesNotAnswer() throws Exception {
		LoginActivity login = loginWithHomeUnreachable();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		next(login, HostPage.class, 20000);
		// The progress_server_login title and lastlogintype "server" show the login went through
		// the relay.
		assertEquals(string(R.string.progress_server_login), shadowOf(progress).getTitle().toString());
		assertEquals("127.0.0.1", pref("PublicIP"));
		assertEquals("server", pref("lastlogintype"));
		assertTrue(Util.init().getDownUrl("room.xml").startsWith("http://127.0.0.1:" + gateway.httpPort() + "/"));
		waitFor(() -> !RoomInfo.roominfo_list.isEmpty(), 15000);
		assertTrue(down("room.xml").isFile());
	}

	@Test
	public void relaySessionServesTheLoginCommandsAndCameraAddress() throws Exception {
		gateway.relaySession("127.0.0.3");
		// Cleared so the wait below needs appliances from this login.
		ApplianceInfo.appinfo_list.clear();
		HostPage host = next(loginWithHomeUnreachable(), HostPage.class, 20000);
		assertEquals("localhost", pref("PublicIP"));
		assertEquals("server", pref("lastlogintype"));
		waitFor(() -> !RoomInfo.roominfo_list.isEmpty() && !ApplianceInfo.appinfo_list.isEmpty(), 15000);
		assertTrue(down("room.xml").isFile());
		click(host, R.id.host_room_iv);
		RoomPage rooms = next(host, RoomPage.class, 15000);
		CameraJobsTest.tile(rooms, 0);
		RoomSinglePage room = next(rooms, RoomSinglePage.class, 15000);
		// Switching the ceiling light off and waiting for state 0 proves commands go through the
		// relay session before the camera is opened.
		RoomSteps.tap(room, "Ceiling light", R.id.other_off);
		waitFor(() -> RoomSteps.shows(room, "Ceiling light", 0), 15000);
		click(room, R.id.light_arrow_iv);
		CameraJobsTest.playing(room, "127.0.0.3:8081");
	}
}
