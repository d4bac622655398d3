/*
 * Drives a logged-in session to the camera page, takes snapshots from two cameras, and then works
 * through the picture browser: it opens, selects and deletes pictures, goes back, and finally
 * destroys the browser. The helpers shots, thumbnail and snapshot all read the same user Camera
 * folder. snapshot compares the folder listing before and after the shutter click to find the new
 * file's name, then checks the toast and the refreshed thumbnail. The gateway is started inside
 * the test and stopped in tearDown.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrelio.util.Comments;
import com.valrelio.view.ImageFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Snapshots of the camera page and their browser (J30-J33), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotJobsTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, including a failing one, so the next test can start its own
		// gateway.
		stopGateway();
	}

	static String[] shots(File dir) {
		String[] names = dir.list(new ImageFilter());
		// File.list gives null when the folder does not exist yet, so before the first snapshot
		// this returns zero names rather than null.
		return names == null ? new String[0] : names;
	}

	static boolean thumbnail(VideoPage page) {
		ImageView iv = page.findViewById(R.id.camera_image);
		// A BitmapDrawable can hold no bitmap, so both the drawable type and the bitmap are
		// checked.
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null;
	}

	static String snapshot(VideoPage page, File dir) throws Exception {
		Thread.sleep(600);
		List<String> before = Arrays.asList(shots(dir));
		// The old drawable object is kept so the check after the click can compare by identity,
		// which shows the thumbnail was replaced and not just left in place.
		Object thumb = ((ImageView) page.findViewById(R.id.camera_image)).getDrawable();
		click(page, R.id.camera_iv);
		// Waits for exactly one new file; with two pictures before the click, the listing must
		// reach three.
		waitFor(() -> shots(dir).length == before.size() + 1, 10000);
		String name = Arrays.stream(shots(dir)).filter(n -> !before.contains(n)).findFirst().get();
		// The toast is the cameraok text followed directly by the full path of the new file.
		waitForToast(string(R.string.cameraok) + new File(dir, name).getPath(), 10000);
		assertTrue(thumbnail(page) && thumb != ((ImageView) page.findViewById(R.id.camera_image)).getDrawable());
		return name;
	}

	@Test
	public void snapshotsAndTheirBrowser() throws Exception {
		startGateway();
		HostPage host = loginToHost();
		click(host, R.id.host_camera_iv);
		VideoPage page = next(host, VideoPage.class, 15000);
		CameraJobsTest.playing(page, "127.0.0.1:8081");
		File dir = new File(Comments.BasePath + USER + "/Camera/");
		String hall = snapshot(page, dir);
		snapshot(page, dir);
		// Switches to the second tile and its camera on port 8082, so the next picture comes from
		// a different source than the first.
		CameraJobsTest.tile(page, 1);
		CameraJobsTest.password("6666");
		CameraJobsTest.playing(page, "127.0.0.1:8082");
		String bedroom = snapshot(page, dir);
		// The two files' bytes must differ, which shows each snapshot was taken from its own
		// camera.
		assertFalse(Arrays.equals(Files.readAllBytes(new File(dir, hall).toPath()), Files.readAllBytes(new File(dir, bedroom).toPath())));

		click(page, R.id.back);
		click(host, R.id.host_camera_iv);
		page = next(host, VideoPage.class, 15000);
		// After leaving and reopening the page, a thumbnail is shown again.
		assertTrue(thumbnail(page));

		click(page, R.id.camera_image);
		PicSeeView see = next(page, PicSeeView.class, 15000);
		GridView grid = see.findViewById(R.id.pic_gridview);
		// Three snapshots were taken, so the grid must show three cells.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3, 15000);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The first popup is closed by its close button before cell 0 is opened, so the popup
		// checked below belongs to cell 0.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pic_see_close_iv).performClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle();
		assertNotNull(grid.getChildAt(0).getBackground());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		String shown = ((TextView) pop.getContentView().findViewById(R.id.picsee_title_tv)).getText().toString();
		assertNotNull(((ImageView) pop.getContentView().findViewById(R.id.picsee_iv)).getDrawable());
		// The popup's delete button removes the picture it shows; afterwards the grid has two
		// cells and that file is gone.
		pop.getContentView().findViewById(R.id.picsee_empty_ib).performClick();
		waitFor(() -> grid.getChildCount() == 2, 10000);
		assertTrue(!new File(dir, shown).exists());
		// the cells were bound again: none is marked
		click(see, R.id.pic_empty_iv);
		// No cell is selected, so the delete tap removes no file and both pictures remain.
		assertEquals(2, shots(dir).length);

		// Select-all followed by delete empties both the adapter and the folder.
		click(see, R.id.pic_allse_cb);
		click(see, R.id.pic_empty_iv);
		waitFor(() -> grid.getAdapter().getCount() == 0, 10000);
		assertEquals(0, shots(dir).length);

		click(see, R.id.pic_back_iv);
		assertTrue(see.isFinishing());
		page = next(see, VideoPage.class, 15000);

		// again with one picture: back clears the cell on screen, and the destroyed browser leaves no loader thread
		CameraJobsTest.playing(page, "127.0.0.1:8081");
		snapshot(page, dir);
		click(page, R.id.camera_image);
		// The browser is built from the started intent rather than through next, so the test holds
		// its controller and can drive pause, stop and destroy.
		ActivityController<PicSeeView> again = Robolectric.buildActivity(PicSeeView.class, shadowOf(page).getNextStartedActivity()).setup();
		GridView cells = again.get().findViewById(R.id.pic_gridview);
		waitFor(() -> cells.getAdapter() != null && cells.getChildCount() == 1, 15000);
		click(again.get(), R.id.pic_back_iv);
		// After back, the remaining cell's drawable no longer holds a bitmap.
		assertNull(((BitmapDrawable) ((ImageView) cells.getChildAt(0)).getDrawable()).getBitmap());
		// Counts live threads that have a frame from a PicSeeView inner class on their stack.
		Callable<Long> loaders = () -> Thread.getAllStackTraces().values().stream().filter(t -> Arrays.toString(t).contains("PicSeeView$")).count();
		long open = loaders.call();
		again.pause().stop().destroy();
		// Destroying the browser must end exactly one of those threads.
		waitFor(() -> loaders.call() == open - 1, 10000);
	}
}
