/*
 * Robolectric test of the camera panel on a room page and on the other-devices page. It uses
 * CameraJobsTest's password, tile and playing helpers against the gateway, which the test starts
 * itself. It checks the password prompt, switching between cameras, paging the camera strip, and
 * that BACK first closes the panel and then the page. Panel visibility and the device grid's
 * column count are read through small helpers here.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static com.valrelio.CameraJobsTest.password;
import static com.valrelio.CameraJobsTest.playing;
import static com.valrelio.CameraJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.yj.ipcamera.view.IPCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video panel of a room and of the other-devices page (J18), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RoomVideoJobsTest {

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	static boolean panelShown(Activity page) {
		return page.findViewById(R.id.videoopen_llayout).getVisibility() == View.VISIBLE;
	}

	static int columns(Activity page) {
		return ((GridView) page.findViewById(R.id.gridview_center_list)).getNumColumns();
	}

	static void back(Activity page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void roomCameraPanel() throws Exception {
		startGateway();
		// 12 cameras: two pages of 6 in the strip
		String cams = gatewayFile("camera.xml");
		// Repeats the first camera element, from the first "<ca" up to its "/>", ten times before
		// the closing tag.
		writeGatewayFile("camera.xml", cams.replace("</cameras>", cams.substring(cams.indexOf("<ca"), cams.indexOf("/>") + 2).repeat(10) + "</cameras>"));
		HostPage host = loginToHost();
		click(host, R.id.host_room_iv);
		RoomPage rooms = next(host, RoomPage.class, 15000);
		((GridView) rooms.findViewById(R.id.gridview_video_list)).performItemClick(null, 1, 1);
		RoomSinglePage room = next(rooms, RoomSinglePage.class, 15000);

		// the bedroom's camera is camera 2, which asks for its password
		click(room, R.id.light_arrow_iv);
		assertTrue(panelShown(room));
		assertEquals(1, columns(room));
		password("");
		waitForToast(string(R.string.pwd_open_null), 5000);
		// After an empty password, no camera view is placed in the first frame.
		assertFalse(((FrameLayout) room.findViewById(R.id.f1)).getChildAt(0) instanceof IPCameraView);
		tile(room, 1);
		password("12");
		waitForToast(string(R.string.pwd_open_fail), 5000);
		// Each failed try is followed by another tap on tile 1 before the next entry.
		tile(room, 1);
		password("6666");
		IPCameraView bedroom = playing(room, "127.0.0.1:8082");
		tile(room, 0);
		IPCameraView hall = playing(room, "127.0.0.1:8081");
		// Starting the hall camera stops the bedroom camera, so only one plays at a time.
		assertFalse(bedroom.isPlaying());

		click(room, R.id.light_arrow_iv);
		assertFalse(panelShown(room));
		assertFalse(hall.isPlaying());
		// Closing the panel stops playback and returns the grid to two columns.
		assertEquals(2, columns(room));
		click(room, R.id.video_left);
		// The strip starts on its first page, so left has nothing to show.
		waitForToast(string(R.string.nomorecamera), 5000);
		ShadowToast.reset();
		click(room, R.id.video_right);
		// With 12 cameras in pages of 6, the first right reaches page 2 and the second has no
		// more.
		click(room, R.id.video_right);
		waitForToast(string(R.string.nomorecamera), 5000);

		click(room, R.id.light_arrow_iv);
		// Reopening the panel plays the camera at port 8081 again.
		IPCameraView again = playing(room, "127.0.0.1:8081");
		back(room);
		assertFalse(panelShown(room));
		assertFalse(again.isPlaying());
		assertFalse(room.isFinishing());
		back(room);
		assertTrue(room.isFinishing());

		click(host, R.id.host_other_iv);
		OtherPage other = next(host, OtherPage.class, 15000);
		click(other, R.id.light_arrow_iv);
		// OtherPage's panel also opens on the camera at port 8081 and follows the same BACK order.
		playing(other, "127.0.0.1:8081");
		back(other);
		assertFalse(panelShown(other));
		back(other);
		assertTrue(other.isFinishing());
	}
}
