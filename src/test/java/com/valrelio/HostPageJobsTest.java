package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrelio.info.RoomInfo;
import com.valrelio.util.Comments;

import gateway.Gateway;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Host page jobs J09, J10, J12 and B1. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostPageJobsTest {
	private HostPage host;

	@Before
	public void setUp() throws Exception {
		startGateway();
	}

	@After
	public void tearDown() throws Exception {
		if (host != null && !host.isFinishing())
			host.finish();
		stopGateway();
	}

	static TextView tv(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** The first text is highlighted (white theme) and the second of its pair grey. */
	static boolean lit(Activity a, int on, int off) {
		return tv(a, on).getCurrentTextColor() == Color.WHITE && tv(a, off).getCurrentTextColor() == Color.GRAY;
	}


	/** J10: each text sends its mode, the answer moves the highlight, a page opened later follows state.xml. */
	@Test
	public void armAndDisarmSendTheModeAndFollowTheState() throws Exception {
		host = loginToHost();
		assertTrue(lit(host, R.id.home_nose, R.id.home_se) && lit(host, R.id.goout_nose, R.id.goout_se));
		tv(host, R.id.home_se).performClick();
		tv(host, R.id.goout_se).performClick();
		assertEquals(string(R.string.clickslow), ShadowToast.getTextOfLatestToast());
		waitFor(() -> lit(host, R.id.home_se, R.id.home_nose) && gatewayFile("state.xml").contains("in=\"1\" out=\"0\""), 15000);
		assertTrue(lit(host, R.id.goout_nose, R.id.goout_se));
		Thread.sleep(450);
		click(host, R.id.goout_se);
		waitFor(() -> lit(host, R.id.goout_se, R.id.goout_nose) && gatewayFile("state.xml").contains("out=\"1\""), 15000);

		LoginActivity login = openLogin();
		saveSettings(login);
		pressLogin(login, USER, PASSWORD);
		File sd = new File(Comments.BasePath + Comments.DownLoadPath + Comments.statexml);
		waitFor(() -> sd.exists() && new String(Files.readAllBytes(sd.toPath()), "UTF-8").contains("in=\"1\" out=\"1\""), 15000);
		host.finish();
		host = next(login, HostPage.class, 15000);
		assertTrue(lit(host, R.id.home_se, R.id.home_nose) && lit(host, R.id.goout_se, R.id.goout_nose));
		click(host, R.id.home_nose);
		waitFor(() -> lit(host, R.id.home_nose, R.id.home_se), 15000);
		Thread.sleep(450);
		click(host, R.id.goout_nose);
		waitFor(() -> lit(host, R.id.goout_nose, R.id.goout_se) && gatewayFile("state.xml").contains("in=\"0\" out=\"0\""), 15000);

		// Exit, then another account: the page follows that account's state.xml, not the first one's
		click(host, R.id.exit);
		gateway.stop();
		writeGatewayFile("account.properties", "user=guest\npassword=" + PASSWORD);
		gateway = new Gateway(data, 0, 0, 0);
		gateway.start();
		login = openLogin();
		saveSettings(login);
		pressLogin(login, "guest", PASSWORD);
		File guest = new File(Comments.BasePath + "guest/" + Comments.DownLoadDir + Comments.statexml);
		waitFor(() -> guest.exists() && new String(Files.readAllBytes(guest.toPath()), "UTF-8").contains("in=\"0\" out=\"0\""), 15000);
		host = next(login, HostPage.class, 15000);
		assertTrue(lit(host, R.id.home_nose, R.id.home_se) && lit(host, R.id.goout_nose, R.id.goout_se));
	}

	/** J09: dock icons, the security page's entries and the room page open their screens; the pager follows a swipe. */
	@Test
	public void featureScreensOpenAndThePagerFollowsASwipe() throws Exception {
		host = loginToHost();
		int[] ids = { R.id.host_camera_iv, R.id.host_room_iv, R.id.host_app_iv, R.id.host_sce_iv, R.id.host_music_iv,
				R.id.host_timer_iv, R.id.host_other_iv, R.id.host_config_iv, R.id.security_ll_1, R.id.security_ll_2,
				R.id.gotoroom };
		Class<?>[] pages = { VideoPage.class, RoomPage.class, AppliancePage.class, ScenePage.class, MusicPage.class,
				TimerPage.class, OtherPage.class, ConfigPage.class, SecurityPage.class, AlarmMessagePage.class,
				RoomPage.class };
		for (int i = 0; i < ids.length; i++) {
			click(host, ids[i]);
			Activity page = next(host, pages[i].asSubclass(Activity.class), 15000);
			assertTrue(pages[i].getSimpleName(), (page.getIntent().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		}
		// back from the last page, the host page resumes and lists the rooms downloaded after it opened
		resume(host);
		int[] rooms = { R.id.host_room_1, R.id.host_room_2, R.id.host_room_3 };
		for (int i = 0; i < rooms.length; i++) {
			assertEquals(RoomInfo.roominfo_list.get(i).getRoom_name(), tv(host, rooms[i]).getText().toString());
			click(host, rooms[i]);
			RoomSinglePage room = next(host, RoomSinglePage.class, 15000);
			assertEquals(i, room.getIntent().getIntExtra("roomposition", -1));
		}

		ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertDots(host, 1);
		swipe(pager, -1);
		assertEquals(2, pager.getCurrentItem());
		assertDots(host, 2);
		swipe(pager, 1);
		swipe(pager, 1);
		assertEquals(0, pager.getCurrentItem());
		assertDots(host, 0);
	}

	static void assertDots(Activity a, int current) {
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
		for (int i = 0; i < dots.getChildCount(); i++)
			assertEquals(i == current ? R.drawable.main_deskpos2 : R.drawable.main_deskpos1,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
	}

	/** A finger drag across 3/4 of the pager: dir -1 to the left (next page), 1 to the right. */
	static void swipe(ViewPager pager, int dir) {
		float w = pager.getWidth(), y = pager.getHeight() / 2f, from = dir < 0 ? w * 0.9f : w * 0.1f;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int k = 1; k <= 6; k++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, from + dir * w * 0.125f * k, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, from + dir * w * 0.75f, y, 0));
		idle();
	}

	/** B1: a mode change the gateway pushes reaches the page; lock and gateway-offline frames toast. */
	@Test
	public void pushedChangeAndLockAndOfflineFramesReachThePage() throws Exception {
		host = loginToHost();
		waitFor(() -> gateway.push(0xF1, new byte[] { 0, 4, 0, 9, (byte) 0xE1 }), 15000);
		waitFor(() -> lit(host, R.id.goout_se, R.id.goout_nose), 15000);
		gateway.push(0xF1, new byte[] { 0, 4, 0, 7, (byte) 0xE0 });
		gateway.push(0xF7, new byte[] { 0, (byte) 0xE1 });
		waitForToast(string(R.string.lock_MAXCON), 15000);
		assertTrue("a refused arm leaves the highlight", lit(host, R.id.home_nose, R.id.home_se));
		gateway.push(0xF7, new byte[] { 0, 0 });
		waitForToast(string(R.string.lock_gateway), 15000);
		gateway.push(0xF5, new byte[] { (byte) 0xFF, (byte) 0xE3 });
		waitForToast("网关不在线，命令发送失败", 15000);
		// the page's receiver takes the broadcasts of this app only, on every API level:
		// a sender must hold a permission that only this app's signature is granted
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof HostPage.SendBroadCastReceiver) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
				assertEquals(PermissionInfo.PROTECTION_SIGNATURE, host.getPackageManager()
						.getPermissionInfo(w.broadcastPermission, 0).protectionLevel);
			}
	}

	/** J12/B5 in Chinese: the clock runs, the date names the weekday, the weather and its icon come from the weather host. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void timeDateAndWeatherShowInTheUiLanguage() throws Exception {
		host = loginToHost();
		TextView time = tv(host, R.id.weather_time);
		waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"), 15000);
		String first = time.getText().toString();
		waitFor(() -> !first.equals(time.getText().toString()), 15000);
		String[] days = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar c = Calendar.getInstance();
		String date = new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()) + " "
				+ days[c.get(Calendar.DAY_OF_WEEK) - 1];
		waitFor(() -> date.equals(tv(host, R.id.weather_time_all).getText().toString()), 15000);
		waitFor(() -> tv(host, R.id.weather_all_tv).getText().length() > 0, 20000);
		assertEquals("北京 26℃~15℃晴", tv(host, R.id.weather_tv).getText().toString());
		assertEquals("\n天气较好，适宜外出。", tv(host, R.id.weather_all_tv).getText().toString());
		assertEquals(R.drawable.wiadd_0_01,
				shadowOf(host.findViewById(R.id.weather_iv).getBackground()).getCreatedFromResId());
		// the clock passes an hour: the date and the weather are fetched again
		tv(host, R.id.weather_time_all).setText("");
		tv(host, R.id.weather_tv).setText("-");
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		waitFor(() -> date.equals(tv(host, R.id.weather_time_all).getText().toString())
				&& tv(host, R.id.weather_tv).getText().toString().equals("北京 26℃~15℃晴"), 20000);
	}

	/** B5: with nothing from the first weather host the second one's city info shows (English UI). */
	@Test
	public void weatherFallsBackToTheCityInfoHost() throws Exception {
		assertTrue(new File(data, "hosts/m.weather.com.cn/data/101010100.html").delete());
		host = loginToHost();
		waitFor(() -> tv(host, R.id.weather_all_tv).getText().length() > 0, 20000);
		assertEquals("beijing 15℃~26℃", tv(host, R.id.weather_tv).getText().toString());
		assertEquals("\n" + string(R.string.host_main_text), tv(host, R.id.weather_all_tv).getText().toString());
		assertEquals(R.drawable.wiadd_0_01,
				shadowOf(host.findViewById(R.id.weather_iv).getBackground()).getCreatedFromResId());
	}
}
