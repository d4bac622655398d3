/*
 * Drives the camera page from login onward. Each test starts the gateway, logs in and opens
 * VideoPage from the host page, then waits for an IPCameraView to appear and play in the page's f1
 * frame. Helpers tap grid tiles, answer the password dialog, send single-finger touches to the
 * arrow buttons and the frame, and build two-finger pinches from raw MotionEvents. Results are
 * read back from the playing view's type, address and lastControl. tearDown stops the gateway
 * after each test, so the next test starts its own.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.yj.ipcamera.view.IPCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Camera page (J27-J29): from the host page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	static VideoPage openCameraPage() throws Exception {
		startGateway();
		HostPage host = loginToHost();
		click(host, R.id.host_camera_iv);
		return next(host, VideoPage.class, 15000);
	}

	/** The camera view playing in the page's frame, once it plays (flip, its last start call, done). */
	static IPCameraView playing(android.app.Activity page, String address) throws Exception {
		FrameLayout f1 = page.findViewById(R.id.f1);
		IPCameraView[] view = new IPCameraView[1];
		waitFor(() -> f1.getChildAt(0) instanceof IPCameraView && (view[0] = (IPCameraView) f1.getChildAt(0)).isPlaying()
				&& address.equals(view[0].address()) && view[0].lastControl != null, 20000);
		return view[0];
	}

	/** Answers the camera password dialog. */
	static void password(String text) {
		// The dialog's custom view is cast straight to an EditText. This relies on the latest
		// alert dialog being the password prompt that the preceding tile tap opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void tile(android.app.Activity page, int position) {
		GridView grid = page.findViewById(R.id.gridview_video_list);
		// With a null view, the click goes straight to the grid's item listener, with position
		// used as both the position and the id.
		grid.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void watchCamerasSwitchPageAndPassword() throws Exception {
		VideoPage page = openCameraPage();
		// The first camera opens on its minor stream.
		IPCameraView first = playing(page, "127.0.0.1:8081");
		assertEquals(IPCameraView.TYPE_NUMBER.FIRST_MINOR, first.type());
		// With this home's cameras, both the left and right arrows must show the nomorecamera
		// toast. The reset between them makes the second wait match only a new toast.
		click(page, R.id.video_left);
		waitForToast(string(R.string.nomorecamera), 5000);
		ShadowToast.reset();
		click(page, R.id.video_right);
		waitForToast(string(R.string.nomorecamera), 5000);

		// Tapping the second tile stops the first stream before any password is given.
		tile(page, 1);
		assertFalse(first.isPlaying());
		password("");
		waitForToast(string(R.string.pwd_open_null), 5000);
		// no stream is open: the buttons do nothing and a pinch opens none
		for (int id : new int[] { R.id.camera_stop, R.id.camera_leftright, R.id.camera_updown, R.id.camera_iv })
			click(page, id);
		// This is the same pinch that switches streams in pinchSwitchesStream; with no stream
		// open, it must leave the frame without a camera view.
		pinch(page, 20, 40, 60, 80, 80);
		assertFalse(((FrameLayout) page.findViewById(R.id.f1)).getChildAt(0) instanceof IPCameraView);
		tile(page, 1);
		password("12");
		waitForToast(string(R.string.pwd_open_fail), 5000);
		// The password "12" must fail, and "6666" must then open the second camera on port 8082.
		tile(page, 1);
		password("6666");
		IPCameraView second = playing(page, "127.0.0.1:8082");

		click(page, R.id.back);
		// Back must finish the page, and the stream that was still open must then stop.
		assertTrue(page.isFinishing());
		waitFor(() -> !second.isPlaying(), 15000);
	}

	static void touch(View v, int action, long down, long at, float x, float y) {
		// One gesture reuses the same down time for its down and up events, so they read as a
		// single touch; the final 0 is the meta state.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	static void pressAndSee(VideoPage page, int id, String control) throws Exception {
		// The 350 ms sleep keeps each press outside the page's click throttle. The final
		// camera_stop press in moveTheCamera skips this wait and is refused.
		Thread.sleep(350);
		click(page, id);
		assertEquals(control, ((IPCameraView) ((FrameLayout) page.findViewById(R.id.f1)).getChildAt(0)).lastControl);
	}

	@Test
	public void moveTheCamera() throws Exception {
		VideoPage page = openCameraPage();
		IPCameraView view = playing(page, "127.0.0.1:8081");
		int[] arrows = { R.id.camera_up, R.id.camera_down, R.id.camera_left, R.id.camera_right };
		String[] moves = { "up 1", "down 1", "left 1", "right 1" };
		for (int i = 0; i < 4; i++) {
			long t = SystemClock.uptimeMillis();
			// Each arrow sends its move on ACTION_DOWN, before the finger lifts.
			touch(page.findViewById(arrows[i]), MotionEvent.ACTION_DOWN, t, t, 5, 5);
			assertEquals(moves[i], view.lastControl);
			touch(page.findViewById(arrows[i]), MotionEvent.ACTION_UP, t, t + 50, 5, 5);
		}
		View f1 = page.findViewById(R.id.f1);
		long t = SystemClock.uptimeMillis();
		// A drag across the frame from x 200 to x 100, with y changing by only 4, must send "left
		// 1".
		touch(f1, MotionEvent.ACTION_DOWN, t, t, 200, 50);
		touch(f1, MotionEvent.ACTION_MOVE, t, t + 20, 150, 52);
		touch(f1, MotionEvent.ACTION_UP, t, t + 40, 100, 54);
		assertEquals("left 1", view.lastControl);

		pressAndSee(page, R.id.camera_stop, "stop");
		pressAndSee(page, R.id.camera_leftright, "horizontal scan");
		pressAndSee(page, R.id.camera_updown, "vertical scan");
		// This press comes without the wait, so it falls inside the throttle: a clickslow toast
		// appears and lastControl stays "vertical scan".
		click(page, R.id.camera_stop);
		waitForToast(string(R.string.clickslow), 5000);
		assertEquals("vertical scan", view.lastControl);
	}

	/** A two-finger gesture at (x, y) whose finger distance goes through the given lengths. */
	static void pinch(VideoPage page, float... lengths) {
		// Both pointers start at (100, 20), and only pointer 1's x moves, so each length is the
		// distance between the fingers. For lengths 20, 40, 60, 80, 80, the events run:
		// ACTION_DOWN at t, then five two-pointer events at t+20 to t+100, then ACTION_UP at
		// t+120.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = 100;
			pc[i].y = 20;
		}
		send(page, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 0; i < lengths.length; i++) {
			pc[1].x = 100 + lengths[i];
			// Index 1 is shifted into the action's pointer-index bits, so the first and last
			// length events put the second finger down and lift it; the lengths between them are
			// moves.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == lengths.length - 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			send(page, MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		send(page, MotionEvent.obtain(t, t + 20 * (lengths.length + 1), MotionEvent.ACTION_UP, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Events go to the activity rather than to a view, so the page's own dispatch decides which
	 * view sees them; each event is recycled after use.
	 */
	static void send(VideoPage page, MotionEvent e) {
		page.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	static void streamIs(VideoPage page, IPCameraView.TYPE_NUMBER type) throws Exception {
		FrameLayout f1 = page.findViewById(R.id.f1);
		// Like playing, but checks only the stream type, whatever the address.
		waitFor(() -> f1.getChildAt(0) instanceof IPCameraView && ((IPCameraView) f1.getChildAt(0)).isPlaying()
				&& ((IPCameraView) f1.getChildAt(0)).type() == type, 20000);
	}

	@Test
	public void pinchSwitchesStream() throws Exception {
		VideoPage page = openCameraPage();
		IPCameraView minor = playing(page, "127.0.0.1:8081");
		// Spreading the fingers from 20 to 80 must switch to the main stream and stop the minor
		// view.
		pinch(page, 20, 40, 60, 80, 80);
		streamIs(page, IPCameraView.TYPE_NUMBER.FIRST_MAIN);
		assertFalse(minor.isPlaying());
		Thread.sleep(1000);
		// After a one-second pause, pinching in from 80 to 20 must return to the minor stream.
		pinch(page, 80, 60, 40, 20, 20);
		streamIs(page, IPCameraView.TYPE_NUMBER.FIRST_MINOR);
	}
}
