/*
 * Robolectric tests of RoomSinglePage's controls: the dimmer's hold-to-level button, the colour
 * lamp's slider, the all off and all on shortcuts, and the 400 ms tap throttle. Each test starts
 * the gateway and opens a room through RoomSteps. RoomSteps also registers a receiver that copies
 * each answer the room page receives into replies. Tests read those answers and the gateway's
 * state.xml to see what was sent and applied.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static com.valrelio.RoomSteps.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J15-J17 and the clickslow throttles: dimmer, colour slider, all off / all on. */
@RunWith(RobolectricTestRunner.class)
public class RoomControlJobsTest {
	@Before
	public void setUp() throws Exception {
		startGateway();
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	@Test
	public void dimmerSendsTheLevelOfThePress() throws Exception {
		RoomSinglePage room = openRoom(0);
		// A press with no hold gives level 30.
		assertEquals(30, press(room, 0)[0]);
		pause();
		int[] mid = press(room, 1600);
		// The level must be at least 40 and at most one step per 40 ms of the measured hold; e.g.
		// an outer time of 1650 ms allows up to 41.
		assertTrue(mid[0] + " of " + mid[1], mid[0] >= 40 && mid[0] <= mid[1] / 40);
		pause();
		// A 4100 ms hold reaches level 100.
		assertEquals(100, press(room, 4100)[0]);
		waitFor(() -> shows(room, "Dimmer", 1), T);
		// After the full-level press, the gateway records the dimmer as on.
		assertEquals("1", gatewayState(2, 2));
	}

	/** Holds the dimmer's control for ms; returns the level the gateway echoed and the outer hold time. */
	private static int[] press(RoomSinglePage room, long ms) throws Exception {
		View change = row(room, "Dimmer").findViewById(R.id.other_change);
		// The count is taken before the press, so replies.get(n) is the first answer to this
		// press.
		int n = replies.size();
		long start = System.currentTimeMillis();
		change.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(ms);
		change.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The outer time includes both touch dispatches, so it is at least ms and is the bound
		// used by the caller.
		long outer = System.currentTimeMillis() - start;
		waitFor(() -> replies.size() > n, T);
		int[] r = replies.get(n);
		// The low three bytes of the echoed value must be 0x020202; the top byte, taken with >>>
		// 24, is the level.
		assertEquals(0x00020202, r[0] & 0xFFFFFF);
		return new int[] { r[0] >>> 24, (int) outer };
	}

	@Test
	public void colourLampShowsItsSliderAndSendsNothing() throws Exception {
		// the bedroom has the dimmer too
		writeGatewayFile("switch.xml", gatewayFile("switch.xml").replace("id=\"2\" rid=\"1\"", "id=\"2\" rid=\"2\""));
		RoomSinglePage room = openRoom(1);
		tap(room, "Colour lamp", R.id.other_change);
		Toast slider = ShadowToast.getLatestToast();
		assertTrue(slider.getView().findViewById(R.id.toast_sb) instanceof SeekBar);
		// The second tap comes within 400 ms, so it gets the clickslow toast instead of a second
		// slider.
		tap(room, "Colour lamp", R.id.other_change);
		assertEquals(string(R.string.clickslow), ShadowToast.getTextOfLatestToast());
		Thread.sleep(1000);
		idle();
		// After a second, no answer has come: showing the slider sends nothing.
		assertTrue(replies.isEmpty());
		// the dimmer's row reused for the colour lamp (item 2): a touch shows the slider
		GridView grid = (GridView) room.findViewById(R.id.gridview_center_list);
		// Passing the dimmer's row as the convert view makes the adapter rebind it to item 2, the
		// colour lamp.
		View change = grid.getAdapter().getView(2, row(room, "Dimmer"), grid).findViewById(R.id.other_change);
		// The sleep clears the throttle left by the earlier taps.
		Thread.sleep(600);
		change.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		change.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		Toast shown = ShadowToast.getLatestToast();
		assertTrue(shown != slider && shown.getView() != null && shown.getView().findViewById(R.id.toast_sb) instanceof SeekBar);
	}

	@Test
	public void allOffAndAllOnFollowTheAnswers() throws Exception {
		// a socket the gateway does not know: its answers are refused (E0)
		writeGatewayFile("socket.xml", gatewayFile("socket.xml").replace("</sockets>",
				"<so id=\"9\" rid=\"1\" na=\"Old heater\"><on>592130</on><off>592131</off></so></sockets>"));
		RoomSinglePage room = openRoom(0);
		String[] names = { "Ceiling light", "Dimmer", "Living curtain", "TV socket", "Front door" };
		// Type and id of each named device in state.xml, in the same order as names.
		int[][] devices = { { 2, 1 }, { 2, 2 }, { 3, 1 }, { 9, 1 }, { 15, 1 } };
		// Round 0 clicks all off (tv1) and expects state 0; round 1 clicks all on (tv2) and
		// expects state 1.
		for (int state = 0; state < 2; state++) {
			pause();
			click(room, state == 0 ? R.id.hv_bottom_tv1 : R.id.hv_bottom_tv2);
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				// A final copy of the loop counter, so the lambda can use it.
				int s = state;
				waitFor(() -> shows(room, name, s), T);
				assertEquals("" + state, gatewayState(devices[i][0], devices[i][1]));
			}
			// Each round must also report the unknown socket's failure by name.
			waitForToast("Old heater" + string(R.string.send_fail), T);
		}
	}

	@Test
	public void secondTapWithin400msIsDropped() throws Exception {
		RoomSinglePage room = openRoom(1);
		tap(room, "Bed lamp", R.id.other_on);
		// The off tap follows at once, so it is dropped with the clickslow toast.
		tap(room, "Bed lamp", R.id.other_off);
		assertEquals(string(R.string.clickslow), ShadowToast.getTextOfLatestToast());
		waitFor(() -> shows(room, "Bed lamp", 1), T);
		Thread.sleep(1000);
		idle();
		// Only the on command reached the gateway, so the lamp stays on.
		assertEquals(1, replies.size());
		assertEquals("1", gatewayState(2, 3));
	}
}
