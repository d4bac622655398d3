/*
 * Robolectric tests of OtherPage, the page that lists and controls the non-light devices. setUp
 * starts the gateway, gives the gas valve a pause command in other.xml, logs in, waits for both
 * devices, sets theme 1 and opens OtherPage. Tests press row buttons through press(), which spaces
 * clicks past the 400 ms throttle using the shared pressed time. They then wait until the
 * gateway's last command and the row's highlighted background both match.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valrelio.info.OtherInfo;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26: OtherPage lists the other devices and controls them; J19/J18 shortcuts and camera panel there. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
	private OtherPage other;
	private GridView grid;
	/**
	 * Time of the last press() click; it starts at 0, so the first press never sleeps.
	 */
	private long pressed;

	@Before
	public void setUp() throws Exception {
		startGateway();
		// The gas valve gets a stop command.
		File f = new File(data, "other.xml");
		// A pa of -1 leaves a row without a pause button, as the front door's row shows; a real
		// value gives the gas valve one.
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("<off>983555</off><pa>-1</pa>",
				"<off>983555</off><pa>983556</pa>"));
		// The list is static and outlives earlier tests in the same JVM, so it is cleared here or
		// the size check below could pass on old entries.
		OtherInfo.otherinfo_list.clear(); // as at a fresh start
		HostPage host = loginToHost();
		waitFor(() -> OtherInfo.otherinfo_list.size() == 2, 15000);
		// The theme is stored before OtherPage opens, so the page reads it when it builds; the
		// shortcut test checks its text colour.
		SharedPreferencesXml.init().setConfigSharedPreferences("theme", "1");
		click(host, R.id.host_other_iv);
		other = next(host, OtherPage.class, 15000);
		grid = other.findViewById(R.id.gridview_center_list);
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/** Clicks a button of device row i once the 400 ms throttle has passed. */
	private void press(int i, int id) throws Exception {
		// Sleeps out what is left of 450 ms since the last click; e.g. pressed at 1000 and now
		// 1200 gives a 250 ms sleep.
		long wait = pressed + 450 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		grid.getChildAt(i).findViewById(id).performClick();
		pressed = System.currentTimeMillis();
		idle();
	}

	private int background(int i, int id) {
		// Reports the resource id the background drawable was built from, so a row's images can be
		// compared with R.drawable ids.
		return shadowOf(grid.getChildAt(i).findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void password(String text) throws Exception {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.other_input_pwd), shadowOf(d).getTitle().toString());
		((EditText) shadowOf(d).getView()).setText(text);
		// Toasts are cleared before submitting, so a later toast() check only sees what this
		// password produced.
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void toast(int id) throws Exception {
		waitFor(() -> ShadowToast.showedToast(string(id)), 15000);
	}

	@Test
	public void j26ControlOtherDevices() throws Exception {
		assertEquals(2, grid.getChildCount());
		String[] names = { "Front door", "Gas valve" };
		int[] icons = { R.drawable.others_door, R.drawable.others_gasvalve };
		for (int i = 0; i < 2; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.other_name_tv)).getText().toString());
			assertEquals(icons[i], background(i, R.id.other_icon_iv));
		}
		// The front door has no pause command, so its pause button is hidden.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.other_pause).getVisibility());
		press(1, R.id.other_on);
		// Waiting on both the command and the highlight checks that the button's image follows the
		// gateway's answer.
		waitFor(() -> gateway.lastCommand() == 983554 && background(1, R.id.other_on) == R.drawable.switch_light_on_high, 15000);
		press(1, R.id.other_off);
		waitFor(() -> gateway.lastCommand() == 983555 && background(1, R.id.other_off) == R.drawable.switch_light_off_high, 15000);
		press(1, R.id.other_pause);
		waitFor(() -> gateway.lastCommand() == 983556, 15000);

		// The front door asks for its password.
		press(0, R.id.other_on);
		password("");
		toast(R.string.other_pwd_null);
		press(0, R.id.other_on);
		password("1234");
		toast(R.string.other_pwd_err);
		// The wait gives a wrongly sent command time to arrive; the last command must still be the
		// gas valve's pause.
		Thread.sleep(1000);
		assertEquals(983556, gateway.lastCommand());
		press(0, R.id.other_on);
		password("8888");
		toast(R.string.send_succ);
		// Only the right password lets the door's on command through, after which its on image is
		// highlighted.
		waitFor(() -> gateway.lastCommand() == 983298 && background(0, R.id.other_on) == R.drawable.switch_light_on_high, 15000);
	}

	@Test
	public void j26ShortcutsCameraPanelAndBack() throws Exception {
		assertEquals(0xFF333333, ((TextView) other.findViewById(R.id.hv_bottom_tv3)).getCurrentTextColor()); // theme 1
		click(other, R.id.hv_bottom_tv3);
		next(other, AppliancePage.class, 15000);
		click(other, R.id.hv_bottom_tv4);
		next(other, ScenePage.class, 15000);

		View panel = other.findViewById(R.id.videoopen_llayout);
		click(other, R.id.light_arrow_iv);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Opening the camera panel narrows the device grid to one column.
		assertEquals(1, grid.getNumColumns());
		// BACK first closes the camera panel, then the page.
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// The first BACK only hides the panel; the page stays open.
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(other.isFinishing());
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
