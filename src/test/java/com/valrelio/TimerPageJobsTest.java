package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 16: TimerPage jobs J47-J49 and the editor's J50 and J53, from the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerPageJobsTest extends TimerJobs {

	/** J47: the add dialog stays open on an empty name; Save appends the timer with its time and days. */
	@Test
	public void addTimer() throws Exception {
		login();
		openTimers();
		assertEquals("Morning 07:30 Night 22:00 +", cells());
		cell(2).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 15000);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(string(R.string.name_no_null), ShadowToast.getTextOfLatestToast());
		assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
		((EditText) d.findViewById(R.id.timername_et)).setText("Tea");
		TimePicker tp = (TimePicker) d.findViewById(R.id.timertime_tp);
		tp.setCurrentHour(16);
		tp.setCurrentMinute(5);
		((CheckBox) d.findViewById(R.id.sa_cb)).setChecked(true);
		((CheckBox) d.findViewById(R.id.su_cb)).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.getWindow().getDecorView().isAttachedToWindow());
		waitForToast(string(R.string.add_scene_succ), 20000);
		assertEquals("Morning 07:30 Night 22:00 Tea 16:05 +", cells());
		assertEquals(" " + string(R.string.six) + " " + string(R.string.seven), week(2));
		assertTrue(gatewayFile("timer.xml").contains("na=\"Tea\" sid=\"-1\" val=\"" + (16 << 16 | 5 << 8 | 0x83) + "\""));
	}

	/** J48: a switch sends the timer's off or on command and the answer keeps it; a refused one toasts. */
	@Test
	public void switchTimer() throws Exception {
		writeGatewayFile("timer.xml", gatewayFile("timer.xml").replace("</timers>", "<tim id=\"9\" na=\"Ghost\" val=\"786432\" sid=\"-1\">"
				+ "<on>788738</on><off>788739</off><ac></ac></tim></timers>")); // a timer the stand-in does not know
		login();
		openTimers();
		assertEquals("Morning 07:30 Ghost 12:00 Night 22:00 +", cells());
		toggle(0);
		waitFor(() -> !switchOf(0).isChecked() && gatewayFile("state.xml").contains("<sta ty=\"12\">1-0:2-0<"), 20000);
		Thread.sleep(450); // after the adapter's 400 ms send throttle
		toggle(0);
		waitFor(() -> switchOf(0).isChecked() && gatewayFile("state.xml").contains("<sta ty=\"12\">1-1:2-0<"), 20000);
		toggle(1);
		waitForToast("Ghost" + string(R.string.send_fail), 20000);
	}

	/** J49, J50: the editor shows the timer's values; Save with no day toasts the wait, and the answer renames it. */
	@Test
	public void editTimer() throws Exception {
		login();
		openTimers();
		TimerConfigPager c = editor(0);
		EditText name = (EditText) c.findViewById(R.id.timername_et);
		TimePicker tp = (TimePicker) c.findViewById(R.id.timertime_tp);
		assertEquals("Morning 7:30", name.getText() + " " + tp.getCurrentHour() + ":" + tp.getCurrentMinute());
		assertEquals("1111100", days(c));
		name.setText("Wake");
		tp.setCurrentHour(6);
		tp.setCurrentMinute(45);
		click(c, R.id.allselect_cb);
		click(c, R.id.allselect_cb);
		assertEquals("0000000", days(c));
		click(c, R.id.ok);
		assertTrue(c.isFinishing());
		waitFor(() -> ShadowToast.showedToast(string(R.string.alartname_scene_succ)), 20000);
		assertTrue(toasts().matches("(?s).*\n0" + string(R.string.day) + "\\d+" + string(R.string.hour) + "\\d+"
				+ string(R.string.minute) + "\\d+" + string(R.string.second) + string(R.string.begin) + "\n.*"));
		assertEquals("Wake 06:45 Night 22:00 +", cells());
		assertEquals("", week(0));
		assertTrue(gatewayFile("timer.xml").contains("na=\"Wake\" sid=\"-1\" val=\"" + (6 << 16 | 45 << 8) + "\""));
	}

	/** J53: delete sends it and the answer removes the timer; the back image tapped twice closes the page. */
	@Test
	public void deleteTimer() throws Exception {
		login();
		openTimers();
		TimerConfigPager c = editor(0);
		click(c, R.id.delete);
		assertTrue(c.isFinishing());
		waitForToast(string(R.string.delete_scene_succ), 20000);
		assertEquals("Night 22:00 +", cells());
		assertFalse(gatewayFile("timer.xml").contains("Morning"));
		click(page, R.id.hv_top_back_iv); // tapped twice quickly
		click(page, R.id.hv_top_back_iv);
		assertTrue(page.isFinishing());
	}

	private CompoundButton switchOf(int i) {
		return (CompoundButton) cell(i).findViewById(R.id.switchbutton_timer);
	}

	private void toggle(int i) {
		switchOf(i).performClick();
		idle();
	}

	/** The cell's days without the "week" prefix. */
	private String week(int i) {
		return text(cell(i), R.id.icon_week_text).replace(string(R.string.week), "");
	}

	/** Monday..Sunday as 1/0. */
	private static String days(TimerConfigPager c) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.mo_cb, R.id.tu_cb, R.id.we_cb, R.id.th_cb, R.id.fr_cb, R.id.sa_cb, R.id.su_cb })
			b.append(((CheckBox) c.findViewById(id)).isChecked() ? 1 : 0);
		return b.toString();
	}

	/** Every toast shown so far, one a line. */
	private static String toasts() {
		StringBuilder b = new StringBuilder("\n");
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			b.append((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")).append('\n');
		return b.toString();
	}
}
