/*
 * Robolectric tests of live alarms raised by the harness gateway after login. They cover the
 * toast, notification and pop-up page for a new alarm, the two ways to dismiss it, and more alarms
 * arriving while the pop-up is open. popUp builds the AlarmPopPage from the intent the app last
 * started, so each test drives the page the app chose. tearDown stops the gateway after every
 * test.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.WarnInfo;
import com.valrelio.util.Comments;
import com.yj.ipcamera.view.IPCameraView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 14: an alarm as it happens (B2, J37), dismissing it (J38) and another alarm while it is open (J39). */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/** Opens the AlarmPopPage that the app started last, as the system would. */
	private static AlarmPopPage popUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
		assertEquals(AlarmPopPage.class.getName(), started[0].getComponent().getClassName());
		// setup drives the activity to its resumed, visible state before the checks.
		AlarmPopPage page = Robolectric.buildActivity(AlarmPopPage.class, started[0]).setup().get();
		idle();
		return page;
	}

	private static String text(AlarmPopPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** B2, J37: toast, notification to the history, and AlarmPopPage with the zone, its camera and its pictures. */
	@Test
	public void alarmComesIn() throws Exception {
		startGateway();
		loginToHost();
		assertTrue(gateway.alarm(1, false));
		// The expected line is the device text, the zone name and the alarm text; toast,
		// notification and page may carry text before it, hence endsWith.
		String line = string(R.string.device) + "Door contact" + string(R.string.alarm_get);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(line), 20000);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 20000);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		assertEquals(R.drawable.warn, notes.get(0).icon);
		assertTrue(notes.get(0).tickerText.toString().endsWith(line));
		// The notification's tap target is the history page, which is opened later from this same
		// intent.
		Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		assertEquals(AlarmMessagePage.class.getName(), open.getComponent().getClassName());

		AlarmPopPage page = popUp();
		assertTrue(AlarmPopPage.istop);
		assertTrue(text(page, R.id.alarm_tv).endsWith(line));
		assertEquals(string(R.string.close_alarm), text(page, R.id.ok_bt));
		IPCameraView camera = (IPCameraView) ((FrameLayout) page.findViewById(R.id.f1)).getChildAt(0);
		// The camera view is checked through its private fields: playing must turn true, and port
		// must be 8081, the port this test expects for zone 1.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(camera, "playing"), 20000);
		assertEquals(8081, (int) ReflectionHelpers.<Integer>getField(camera, "port"));

		Gallery gallery = (Gallery) page.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The gallery holds record 3's two pictures, a then b.
		assertEquals("alarm3a.jpg", gallery.getAdapter().getItem(0));
		waitFor(() -> page.imagesCache.get("alarm3a.jpg") != null && page.imagesCache.get("alarm3b.jpg") != null, 20000);
		assertTrue(new File(Comments.BasePath + Comments.LocalPath + "alarm3b.jpg").isFile());
		// The selected gallery image must be the very bitmap cached for alarm3a, compared by
		// reference.
		waitFor(() -> ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap() == page.imagesCache
				.get("alarm3a.jpg"), 20000);
		click(page, R.id.back_bt);
		assertFalse(AlarmPopPage.istop);

		AlarmMessagePage history = Robolectric.buildActivity(AlarmMessagePage.class, open).setup().get();
		ListView list = (ListView) history.findViewById(R.id.alarmmess_list);
		waitFor(() -> list.getAdapter() != null, 20000);
		// The new alarm is record 3 and heads the history list, newest first.
		assertEquals("3", ((WarnInfo) list.getAdapter().getItem(0)).getWarn_id());
	}

	/** J38: Back only closes; on a formal alarm the button sends the zone's off, on a pre-alarm the pre-alarm close. */
	@Test
	public void dismissAlarm() throws Exception {
		startGateway();
		loginToHost();
		List<FeedBackInfo> answers = new CopyOnWriteArrayList<FeedBackInfo>();
		// Every broadcast on brand_security is collected with its FeedBackInfo, so the list's size
		// counts the replies.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				answers.add((FeedBackInfo) i.getExtras().getSerializable("message"));
			}
		}, new IntentFilter(Comments.brand_security));

		gateway.alarm(1, false);
		AlarmPopPage page = popUp();
		// Back with a null event only closes the page; the later check expects one reply, which
		// comes from the button press that follows.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(page.isFinishing());
		assertFalse(AlarmPopPage.istop);

		gateway.alarm(1, false);
		page = popUp();
		((Button) page.findViewById(R.id.ok_bt)).performClick();
		assertTrue(page.isFinishing());
		// Closing the formal alarm turns zone 1 off on the gateway, which shows as 1-0 in its type
		// 4 state entry.
		waitFor(() -> gatewayFile("state.xml").contains("<sta ty=\"4\">1-0:"), 20000);
		waitFor(() -> answers.size() == 1, 20000);
		// 262403 is 0x00040103 in hex, so it differs from the pre-alarm close code 0x00040304
		// below only in the low two bytes.
		assertEquals(262403, answers.get(0).getFeedBackReqContent());

		gateway.alarm(3, true);
		page = popUp();
		assertEquals(string(R.string.close_alarm_pop), text(page, R.id.ok_bt));
		((Button) page.findViewById(R.id.ok_bt)).performClick();
		assertTrue(page.isFinishing());
		waitFor(() -> answers.size() == 2, 20000);
		assertEquals(0x00040304, answers.get(1).getFeedBackReqContent());
		assertEquals(1, answers.get(1).getFeedBackState());
	}

	/** J39: while open, the same zone adds a line (a pre-alarm turned formal switches the button); another zone asks, OK opens it. */
	@Test
	public void anotherAlarmWhileOpen() throws Exception {
		startGateway();
		loginToHost();
		gateway.alarm(1, true);
		AlarmPopPage page = popUp();
		assertEquals(string(R.string.close_alarm_pop), text(page, R.id.ok_bt));
		// One pre-alarm gives a text of two lines; each later alarm of the same zone adds one more
		// line.
		assertEquals(2, text(page, R.id.alarm_tv).split("\n").length);

		gateway.alarm(1, false);
		waitFor(() -> text(page, R.id.alarm_tv).split("\n").length == 3, 20000);
		assertTrue(text(page, R.id.alarm_tv).endsWith("Door contact" + string(R.string.alarm_get)));
		assertEquals(string(R.string.close_alarm), text(page, R.id.ok_bt));

		gateway.alarm(2, false);
		// An alarm from zone 2 asks through an AlertDialog instead of adding a line to the open
		// page.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.alarm_coming), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming closes this page and starts a new AlarmPopPage, which is built here from the
		// intent the page started.
		assertTrue(page.isFinishing());
		Intent started = shadowOf(page).getNextStartedActivity();
		assertNotNull(started);
		AlarmPopPage other = Robolectric.buildActivity(AlarmPopPage.class, started).setup().get();
		idle();
		assertTrue(text(other, R.id.alarm_tv).endsWith("Smoke detector" + string(R.string.alarm_get)));
		IPCameraView camera = (IPCameraView) ((FrameLayout) other.findViewById(R.id.f1)).getChildAt(0);
		waitFor(() -> ReflectionHelpers.<Boolean>getField(camera, "playing"), 20000);
		// Zone 2's camera plays on port 8082, against 8081 for zone 1 in alarmComesIn.
		assertEquals(8082, (int) ReflectionHelpers.<Integer>getField(camera, "port"));
		click(other, R.id.back_bt);
	}
}
