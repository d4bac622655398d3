/*
 * Robolectric tests of the rooms list and of RoomSinglePage's device rows: opening a room and
 * going back, on, off and stop buttons, the door password, failure toasts and the bottom
 * shortcuts. Each test starts its own gateway and stops it in tearDown. Most tests use
 * RoomSteps.openRoom, which logs in, records the page's answers in replies and opens a room by
 * position. Checks wait until a row's image is highlighted, then compare it with the device's
 * state in the gateway's state.xml.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static com.valrelio.RoomSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J13, J14, J19: the rooms list, switching a room's devices, the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
	@Before
	public void setUp() throws Exception {
		startGateway();
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	@Test
	public void roomsListOpensRoomAndBackReturns() throws Exception {
		HostPage host = loginToHost();
		click(host, R.id.host_room_iv);
		RoomPage rooms = next(host, RoomPage.class, T);
		GridView grid = (GridView) rooms.findViewById(R.id.gridview_video_list);
		assertEquals(3, grid.getChildCount());
		assertEquals("Bedroom", ((TextView) grid.getChildAt(1).findViewById(R.id.icon_text)).getText().toString());
		// Position 2 is the third room; its page title must read Kitchen.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		RoomSinglePage room = next(rooms, RoomSinglePage.class, T);
		assertEquals("Kitchen", ((TextView) room.findViewById(R.id.hv_top_tv)).getText().toString());
		// row() throws when no row has the name, so these calls check that the kitchen lists both
		// devices.
		row(room, "Kettle");
		row(room, "Gas valve");
		click(room, R.id.hv_top_back_iv);
		assertTrue(room.isFinishing());
		// A null event is passed; BACK alone must finish the rooms list.
		rooms.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(rooms.isFinishing());
	}

	@Test
	public void switchOnOffAndStopFollowTheAnswer() throws Exception {
		RoomSinglePage room = openRoom(0);
		tap(room, "Ceiling light", R.id.other_off);
		waitFor(() -> shows(room, "Ceiling light", 0), T);
		assertEquals("0", gatewayState(2, 1));
		// The pause clears the 400 ms throttle, so the next tap is not dropped.
		pause();
		tap(room, "Living curtain", R.id.other_on);
		waitFor(() -> shows(room, "Living curtain", 1), T);
		assertEquals("1", gatewayState(3, 1));
		pause();
		tap(room, "Living curtain", R.id.other_pause);
		// Stop changes no on or off image, so the test waits for its answer value instead.
		waitFor(() -> replied(196868), T);
	}

	@Test
	public void otherDeviceAsksForItsPassword() throws Exception {
		RoomSinglePage room = openRoom(0);
		String[] typed = { "", "1111", "8888" };
		int[] toast = { R.string.other_pwd_null, R.string.other_pwd_err, R.string.send_succ };
		// An empty entry, then a wrong one, then the right one; each needs a new tap, and only the
		// last toast reports success.
		for (int i = 0; i < 3; i++) {
			pause();
			tap(room, "Front door", R.id.other_on);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) ((ShadowAlertDialog) shadowOf(dialog)).getView()).setText(typed[i]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast(string(toast[i]), T);
		}
		waitFor(() -> shows(room, "Front door", 1), T);
		// The door's state in the gateway becomes 1 only after the right password.
		assertEquals("1", gatewayState(15, 1));
	}

	@Test
	public void failedAnswerNamesTheDevice() throws Exception {
		// a switch the app is told of but the gateway does not know: the gateway answers E0
		File sw = new File(data, "switch.xml");
		// The added switch id 9 gets a row in the app, but the gateway cannot switch it.
		Files.writeString(sw.toPath(), Files.readString(sw.toPath()).replace("</switches>",
				"<sw id=\"9\" rid=\"1\" na=\"Old lamp\" ti=\"0\"><on>133378</on><off>133379</off><ot>-1</ot></sw></switches>"));
		RoomSinglePage room = openRoom(0);
		tap(room, "Old lamp", R.id.other_on);
		// The failure toast begins with the device's name.
		waitForToast("Old lamp" + string(R.string.send_fail), T);
	}

	@Test
	public void shortcutsOpenApplianceAndScenePages() throws Exception {
		RoomSinglePage room = openRoom(1);
		click(room, R.id.hv_bottom_tv3);
		next(room, AppliancePage.class, T);
		click(room, R.id.hv_bottom_tv4);
		ScenePage scenes = next(room, ScenePage.class, T);
		// the Home scene's answers are all for devices of the living room
		((GridView) scenes.findViewById(R.id.gridview_video_list)).getChildAt(0).findViewById(R.id.normal_text).performClick();
		waitFor(() -> replied(196866), T);
		// The open room is the bedroom, so its Bed lamp row keeps showing off.
		assertTrue(shows(room, "Bed lamp", 0));
	}
}
