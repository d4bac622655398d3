package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrelio.info.MusicInfo;
import com.valrelio.util.Comments;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: MusicPage jobs J22-J25, from the login screen, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
	private MusicPage page;

	@Before
	public void setUp() throws Exception {
		startGateway();
		MusicInfo.musicinfo_list.clear(); // as in a fresh start of the app
		HostPage host = loginToHost();
		click(host, R.id.host_music_iv);
		page = next(host, MusicPage.class, 15000);
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/** J25 and the empty list: update stops the track, downloads mp3.xml and state.xml and shows the new list. */
	@Test
	public void updateList() throws Exception {
		assertEquals(string(R.string.music_null), ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());
		update(R.string.update_succ);
		assertEquals(3, list().getAdapter().getCount());
		tap(() -> shadowOf(list()).performItemClick(1));
		waitFor(() -> musicState().equals("1-0:2-1:3-0") && img(R.id.music_play_stop_iv) == R.drawable.music_stop, 20000);
		Files.write(new File(Comments.BasePath + Comments.DownLoadPath + Comments.statexml).toPath(), "<state><sta ty=\"10\">3-1</sta></state>".getBytes()); // logged in while Piano played
		write(mp3().replace("</music>", "<mu id=\"4\" na=\"Rain\"><on>656386</on><off>656387</off></mu></music>"));
		update(R.string.update_succ);
		waitFor(() -> musicState().equals("1-0:2-0:3-0") && img(R.id.music_play_stop_iv) == R.drawable.music_play, 20000);
		assertEquals(R.drawable.music_list_stop, row(2)); // the update reads the gateway's state
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("Rain", ((MusicInfo) list().getAdapter().getItem(3)).getMusic_name());
		new File(data, "mp3.xml").delete();
		update(R.string.update_fail);
	}

	/** J22: a tap, next/previous (wrapping) and play/stop play the tracks; failed answers toast. */
	@Test
	public void playTrack() throws Exception {
		// two tracks the stand-in does not know: one with commands, one without
		write(mp3().replace("<mu id=\"2\"", "<mu id=\"4\" na=\"Lost\"><on>656386</on><off>656387</off></mu><mu id=\"5\" na=\"Mute\"></mu><mu id=\"2\""));
		update(R.string.update_succ);
		tap(() -> shadowOf(list()).performItemClick(4));
		playing(4, "Piano", "1-0:2-0:3-1");
		tap(() -> page.findViewById(R.id.music_next_iv).performClick());
		playing(0, "Morning song", "1-1:2-0:3-0");
		tap(() -> page.findViewById(R.id.music_previous_iv).performClick());
		playing(4, "Piano", "1-0:2-0:3-1");
		tap(() -> page.findViewById(R.id.music_play_stop_iv).performClick());
		waitFor(() -> musicState().equals("1-0:2-0:3-0") && img(R.id.music_play_stop_iv) == R.drawable.music_play
				&& row(4) == R.drawable.music_list_stop, 20000);
		tap(() -> page.findViewById(R.id.music_play_stop_iv).performClick());
		playing(4, "Piano", "1-0:2-0:3-1");
		tap(() -> shadowOf(list()).performItemClick(1));
		waitForToast("命令发送失败", 20000);
		tap(() -> shadowOf(list()).performItemClick(2));
		waitForToast("该歌曲未能取能播放命令码", 20000);
		assertEquals(R.drawable.music_list_play, row(4));
		page.recreate(); // the screen goes while Piano plays
		idle();
		page.handler.removeMessages(7); // CHANGE_COLOR
		Thread.sleep(1500);
		assertFalse(page.handler.hasMessages(7));
	}

	/** J23: the bar opens at the stored volume; letting go of it sends the volume; the answer sets the bar. */
	@Test
	public void setVolume() throws Exception {
		SeekBar bar = (SeekBar) page.findViewById(R.id.vo_sb);
		TextView level = (TextView) page.findViewById(R.id.music_volumn_tv);
		assertEquals(15, bar.getProgress()); // the stored volume
		bar.setProgress(20);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> "20".equals(level.getText().toString()), 20000);
		assertEquals(20, bar.getProgress());
		assertTrue(mp3().contains("vo=\"20\""));
	}

	/** J24: each mode sends its command and the answer lights it, also after an update; a refused mode shows music_pm_fail. */
	@Test
	public void playMode() throws Exception {
		update(R.string.update_succ);
		int[] ids = { R.id.music_pm_1, R.id.music_pm_2, R.id.music_pm_3, R.id.music_pm_4 };
		int[] on = { R.drawable.music_pm_1_press, R.drawable.music_pm_2_press, R.drawable.music_pm_3_press, R.drawable.music_pm_4_press };
		int[] off = { R.drawable.music_pm_1_normal, R.drawable.music_pm_2_normal, R.drawable.music_pm_3_normal, R.drawable.music_pm_4_normal };
		assertEquals(on[0], img(ids[0]));
		for (int i : new int[] { 1, 2, 3, 0 }) {
			int was = (i + 3) % 4;
			if (i == 0) update(R.string.update_succ); // J25 keeps mode 3 lit
			tap(() -> page.findViewById(ids[i]).performClick());
			waitFor(() -> img(ids[i]) == on[i] && img(ids[was]) == off[was] && mp3().contains("pm=\"" + i + "\""), 20000);
		}
		write(mp3().replaceAll("<pm3>\\d+</pm3>", "<pm3>656389</pm3>")); // mode id 4: the stand-in refuses it
		update(R.string.update_succ);
		ShadowToast.reset();
		tap(() -> page.findViewById(ids[3]).performClick());
		waitForToast(string(R.string.music_pm_fail), 20000);
		assertEquals(on[0], img(ids[0]));
		assertEquals(off[3], img(ids[3]));
	}

	private void playing(int row, String name, String state) throws Exception {
		TextView shown = (TextView) page.findViewById(R.id.music_name_playing_tv);
		waitFor(() -> musicState().equals(state) && name.equals(shown.getText().toString())
				&& img(R.id.music_play_stop_iv) == R.drawable.music_stop && row(row) == R.drawable.music_list_play, 20000);
	}

	/** The state icon the list's adapter gives a row. */
	private int row(int i) {
		View v = list().getAdapter().getView(i, null, list());
		return shadowOf(((ImageView) v.findViewById(R.id.music_list_name_state_iv)).getDrawable()).getCreatedFromResId();
	}

	private void update(int toast) throws Exception {
		ShadowToast.reset();
		tap(() -> page.findViewById(R.id.music_update_m_iv).performClick());
		waitForToast(string(toast), 20000);
		idle();
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.music_name_list);
	}

	private int img(int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Acts after the page's 300 ms send throttle. */
	private static void tap(Runnable action) throws InterruptedException {
		Thread.sleep(350);
		action.run();
		idle();
	}

	private static String mp3() throws Exception {
		return gatewayFile("mp3.xml");
	}

	private static void write(String xml) throws Exception {
		writeGatewayFile("mp3.xml", xml);
	}

	/** The stand-in's music states, e.g. "1-0:2-1:3-0". */
	private static String musicState() throws Exception {
		return gatewayFile("state.xml").replaceAll("(?s).*<sta ty=\"10\">([^<]*)<.*", "$1");
	}
}
