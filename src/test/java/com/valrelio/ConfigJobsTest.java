/*
 * Exercises the settings page from login onward. Before each test the gateway starts, the app logs
 * in and ConfigPage opens from the host page; the host page is kept so tests can check that
 * changes reach it. row() opens config_list entries by position: 1 is themes, 2 backgrounds, 3
 * auto login, 4 software update, 5 configuration update and 6 voice. Results are read from the
 * page's views, from the config preferences through pref(), from what the gateway received, and
 * from the gateway's data files. Several tests rewrite or delete those files to drive the failure
 * and update paths.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrelio.info.RoomInfo;
import com.valrelio.util.Comments;
import com.valrelio.view.SwitchButton;
import com.valrelio.xml.SharedPreferencesXml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page's jobs (J54-J60, B7), from the login screen on, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
	private HostPage host;
	private ConfigPage page;

	@Before
	public void open() throws Exception {
		startGateway();
		Comments.isfirstconfig = true; // B7 runs once per process; each test stands for a fresh one
		host = loginToHost();
		click(host, R.id.host_config_iv);
		page = next(host, ConfigPage.class, 15000);
	}

	@After
	public void close() throws Exception {
		stopGateway();
	}

	private void row(int position) {
		ListView list = (ListView) page.findViewById(R.id.config_list);
		// The row's view is built through the adapter and passed in with the position, so the
		// list's click listener receives an actual item view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static void pick(AdapterView<?> grid, int position) {
		grid.performItemClick(null, position, position);
		idle();
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		// A missing key reads as an empty string, so an unset preference fails the equals checks
		// instead of throwing.
		return SharedPreferencesXml.init().getConfigSharedPreferences(key, "");
	}

	private Drawable background(Activity a, int id) {
		return a.findViewById(id).getBackground();
	}

	@Test
	public void suggestionIsPostedAndEmptyOneIsNot() throws Exception {
		// The count is taken first, then a second ConfigPage is built and recreated. Only one
		// receiver more than before may remain, which requires recreation to unregister the
		// destroyed instance's receiver.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size(); // a rotation leaves no receiver behind
		Robolectric.buildActivity(ConfigPage.class, page.getIntent()).setup().recreate();
		assertEquals(receivers + 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// With both fields empty, the send is refused with suggestion_null and nothing reaches the
		// gateway; the later count of exactly 1 confirms this.
		click(page, R.id.send);
		waitForToast(string(R.string.suggestion_null), 15000);
		((EditText) page.findViewById(R.id.suggest_et)).setText("More scenes please");
		((EditText) page.findViewById(R.id.suggest_contact_et)).setText("demo@example.org");
		click(page, R.id.send);
		waitForToast(string(R.string.suggestion_succ), 15000);
		waitFor(() -> gateway.suggestions().size() > 0, 15000);
		Map<String, String> got = gateway.suggestions().get(0);
		assertEquals(1, gateway.suggestions().size());
		assertEquals("More scenes please", got.get("suggestion"));
		assertEquals("demo@example.org", got.get("suggestioncontact"));
		((EditText) page.findViewById(R.id.suggest_contact_et)).setText("");
		click(page, R.id.send);
		waitFor(() -> gateway.suggestions().size() == 2, 15000);
		assertEquals("default", gateway.suggestions().get(1).get("suggestioncontact"));
	}

	@Test
	public void themesRedrawThisPageAndTheHostPage() throws Exception {
		// Row 1 opens the themes. Picking the second theme stores theme "1" and backpic "2", which
		// gives the bg3 background and black titles.
		row(1);
		click(page, R.id.theme_2_ll_all);
		assertEquals("1", pref("theme"));
		assertEquals("2", pref("backpic"));
		Drawable bg = background(page, R.id.config_ll_bg);
		assertEquals(R.drawable.bg3, shadowOf(bg).getCreatedFromResId());
		assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.room_top_tv)).getCurrentTextColor());
		// The host page repaints later, so the test waits until it holds the very same Drawable
		// instance, not merely an equal one.
		waitFor(() -> background(host, R.id.host_ll_bg) == bg, 15000);
		assertEquals(Color.BLACK, ((TextView) host.findViewById(R.id.host_config_tv)).getCurrentTextColor());

		// Switching back to the first theme stores "0" and gives bg1 with white text, on this page
		// and on the host page.
		click(page, R.id.theme_1_ll_all);
		assertEquals("0", pref("theme"));
		Drawable bg1 = background(page, R.id.config_ll_bg);
		assertEquals(R.drawable.bg1, shadowOf(bg1).getCreatedFromResId());
		assertEquals(Color.WHITE, ((TextView) page.findViewById(R.id.room_top_tv)).getCurrentTextColor());
		waitFor(() -> background(host, R.id.host_ll_bg) == bg1, 15000);
		assertEquals(Color.WHITE, ((TextView) host.findViewById(R.id.host_config_tv)).getCurrentTextColor());
	}

	@Test
	public void builtInAndLocalBackgrounds() throws Exception {
		row(2);
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview_back_list);
		// Positions 0 and 1 are built-in backgrounds (1 gives bg2, confirmed with OK), and
		// position 2 starts an image picker.
		assertEquals(3, grid.getAdapter().getCount());
		pick(grid, 1);
		click(page, R.id.ok);
		assertEquals("1", pref("backpic"));
		Drawable bg = background(page, R.id.config_ll_bg);
		assertEquals(R.drawable.bg2, shadowOf(bg).getCreatedFromResId());
		waitFor(() -> background(host, R.id.host_ll_bg) == bg, 15000);

		pick(grid, 2);
		Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("image/*", ask.getType());
		File png = new File(Comments.BasePath, "picked.png");
		// An 80 x 120 PNG is written into the app's storage folder and returned as the picker's
		// result.
		ImageIO.write(new BufferedImage(80, 120, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri uri = Uri.fromFile(png);
		shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		assertEquals("true", pref("islocalbackpic"));
		assertEquals(uri.toString(), pref("localbackpic"));
		Drawable local = background(page, R.id.config_ll_bg);
		// The background's bitmap is 20 px wide, a quarter of the chosen 80 px picture.
		assertEquals(20, ((BitmapDrawable) local).getBitmap().getWidth());
		waitFor(() -> background(host, R.id.host_ll_bg) == local, 15000);
	}

	@Test
	public void autoLoginSwitchIsReadByTheLoginScreen() throws Exception {
		ListView list = (ListView) page.findViewById(R.id.config_list);
		// List child 3 is the auto-login row, and its switch is shown.
		SwitchButton sw = (SwitchButton) list.getChildAt(3).findViewById(R.id.switchbutton_timer);
		assertEquals(View.VISIBLE, sw.getVisibility());
		Adapter rows = list.getAdapter(); // the autologin row reused for another setting shows no switch
		// Binding the auto-login row's view again as row 0 must hide the switch, so the adapter
		// resets the visibility whenever it reuses a view.
		assertEquals(View.GONE, rows.getView(0, rows.getView(3, null, list), list).findViewById(R.id.switchbutton_timer).getVisibility());
		assertFalse(sw.isChecked());
		sw.performClick();
		assertEquals("true", pref("autologin"));
		LoginActivity login = openLogin();
		assertTrue(((CheckBox) login.findViewById(R.id.login_cb_auto)).isChecked());
		// The auto box alone does not log in. The login screen first shows no_username, because no
		// password was remembered.
		assertEquals(string(R.string.no_username), ShadowToast.getTextOfLatestToast()); // remember was not ticked: no password kept
		pressLogin(login, USER, PASSWORD); // the ticked auto box ticks remember
		next(login, HostPage.class, 15000);
		login = openLogin();
		// The second login screen has the saved password and the ticked auto box. Advancing the
		// clock by one second lets its delayed login open the host page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen logs in after a second
		next(login, HostPage.class, 15000);
	}

	@Test
	public void softwareUpdateBadgeDownloadAndInstall() throws Exception {
		ListView rows = (ListView) page.findViewById(R.id.config_list);
		// Row 4's new_iv badge is set after the page opens, so the test waits for it instead of
		// asserting at once.
		waitFor(() -> rows.getChildAt(4).findViewById(R.id.new_iv).getVisibility() == View.VISIBLE, 15000);
		row(4);
		assertEquals(string(R.string.current_version) + "1.0", text(R.id.current_version));
		// The text must gain down_apk and the notes for version 1.1, which is offered against the
		// installed 1.0.
		waitFor(() -> text(R.id.text).contains(string(R.string.down_apk)), 15000);
		assertTrue(text(R.id.text).contains("Version 1.1: stand-in update"));
		click(page, R.id.ok);
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.pro);
		Intent[] install = new Intent[1];
		// The install intent is captured inside the wait. By then the progress bar must read 100,
		// and the file it opens must match the gateway's apk byte for byte.
		waitFor(() -> (install[0] = shadowOf(page).getNextStartedActivity()) != null, 15000);
		assertEquals(100, bar.getProgress());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File(Comments.BasePath, Comments.UpdataApk), apk);
		assertTrue(Arrays.equals(Files.readAllBytes(new File(data, "hosts/apkhost.example/YJdown/update-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath())));

		File xml = new File(data, "hosts/apkhost.example/YJdown/newcsapkversion.xml");
		// Lowering the offered version to 1.0, the installed one, must give verison_same and an OK
		// button that can't be clicked. Deleting the file afterwards must give down_fail.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace(">1.1<", ">1.0<").getBytes("UTF-8"));
		row(4);
		waitFor(() -> text(R.id.text).contains(string(R.string.verison_same)), 15000);
		assertFalse(page.findViewById(R.id.ok).isClickable());
		assertTrue(xml.delete());
		row(4);
		waitFor(() -> text(R.id.text).contains(string(R.string.down_fail)), 15000);
	}

	@Test
	public void configurationUpdateLoadsChangedFiles() throws Exception {
		row(5);
		// While no file has changed, the update reports no_down.
		waitFor(() -> text(R.id.update_all_tv).contains(string(R.string.no_down)), 15000);

		File room = new File(data, "room.xml"), version = new File(data, "version.xml");
		// Kitchen is renamed to Pantry in room.xml and the room version is raised from 1 to 2.
		// Only the room file must then download; the scene file must not be mentioned.
		Files.write(room.toPath(), new String(Files.readAllBytes(room.toPath()), "UTF-8").replace("Kitchen", "Pantry").getBytes("UTF-8"));
		Files.write(version.toPath(), new String(Files.readAllBytes(version.toPath()), "UTF-8")
				.replace("<room>1</room>", "<room>2</room>").getBytes("UTF-8"));
		row(5);
		waitFor(() -> text(R.id.update_all_tv).contains(string(R.string.file_room) + string(R.string.down)), 15000);
		assertFalse(text(R.id.update_all_tv).contains(string(R.string.file_scene)));
		// The parsed rooms must reach RoomInfo.roominfo_list as three rooms with Pantry at index
		// 2, and the room page's grid must show that name under its _text key.
		waitFor(() -> RoomInfo.roominfo_list.size() == 3 && "Pantry".equals(RoomInfo.roominfo_list.get(2).getRoom_name()), 15000);
		click(host, R.id.host_room_iv);
		RoomPage rooms = next(host, RoomPage.class, 15000);
		Adapter grid = ((AdapterView<?>) rooms.findViewById(R.id.gridview_video_list)).getAdapter();
		assertEquals("Pantry", ((Map<?, ?>) grid.getItem(2)).get("_text"));
		// With version.xml gone, the update reports down_error.
		assertTrue(version.delete());
		row(5);
		waitFor(() -> text(R.id.update_all_tv).contains(string(R.string.down_error)), 15000);
	}

	@Test
	public void voiceRunsTheNamedScene() throws Exception {
		row(6);
		// Row 6 opens the voice panel, whose history first shows please_begin.
		waitFor(() -> text(R.id.his_list).contains(string(R.string.please_begin)), 15000);
		click(page, R.id.begin_voice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The expected title is "asr allname_" followed by the hex form of Arrays.hashCode over
		// the UTF-8 bytes of "Home,Away", the scene names joined by a comma.
		assertEquals("asr allname_" + Integer.toHexString(Arrays.hashCode("Home,Away".getBytes("UTF-8"))),
				shadowOf(dialog).getTitle().toString());
		// The dialog's content panel holds an EditText at child 0 and a confirm button at child 1.
		// The test types the heard phrase there and clicks to submit it.
		ViewGroup panel = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) panel.getChildAt(0)).setText("please Away now");
		panel.getChildAt(1).performClick();
		idle();
		// A phrase containing a scene name ("Away" inside "please Away now") runs that scene. The
		// history must end with the name plus voice_succ, and the gateway's state.xml must then
		// hold a ty="2" entry starting with "1-0".
		assertTrue(text(R.id.his_list).endsWith("Away" + string(R.string.voice_succ)));
		File state = new File(data, "state.xml");
		waitFor(() -> new String(Files.readAllBytes(state.toPath()), "UTF-8").contains("<sta ty=\"2\">1-0"), 15000);

		click(page, R.id.begin_voice);
		panel = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) panel.getChildAt(0)).setText("lights on");
		panel.getChildAt(1).performClick();
		idle();
		// A phrase that matches no scene must end the history with voice_fali. A long press then
		// clears the history to an empty string.
		assertTrue(text(R.id.his_list).endsWith(string(R.string.voice_fali)));
		page.findViewById(R.id.his_list).performLongClick();
		assertEquals("", text(R.id.his_list));
	}
}
