package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valrelio.info.ApplianceInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20, J21: AppliancePage keys send the appliance's infrared commands to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplianceJobsTest {
	private AppliancePage app;
	private long pressed;

	@Before
	public void setUp() throws Exception {
		startGateway();
		// Two more appliances whose keys have no command ("-1" or none).
		File f = new File(data, "appliance.xml");
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("</appliances>",
				"<ap id=\"4\" rid=\"1\" na=\"Old TV\" ty=\"1\"><ac k=\"1\">-1</ac></ap>"
						+ "<ap id=\"5\" rid=\"2\" na=\"Old AC\" ty=\"2\"><sa k=\"20\">-1</sa><sa k=\"21\">-1</sa></ap>"
						+ "</appliances>"));
		ApplianceInfo.appinfo_list.clear(); // as at a fresh start
		HostPage host = loginToHost();
		// The post-login parse replaces the list's entries (and the page's stored temperature step).
		waitFor(() -> ApplianceInfo.appinfo_list.size() == 5, 15000);
		click(host, R.id.host_app_iv);
		app = next(host, AppliancePage.class, 15000);
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/** Shows pager page i and returns it, checking its title. */
	private View page(int i, String name) {
		ViewPager pager = (ViewPager) app.findViewById(R.id.viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(i);
		idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			View v = pager.getChildAt(c);
			if (name.equals(((TextView) v.findViewById(R.id.room_top_tv)).getText().toString()))
				return v;
		}
		throw new AssertionError("no page " + name);
	}

	/** Presses a key once the 300 ms throttle has passed. */
	private void press(View page, String id) throws Exception {
		long wait = pressed + 320 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		ShadowToast.reset();
		page.findViewById(app.getResources().getIdentifier(id, "id", "com.valrelio")).performClick();
		pressed = System.currentTimeMillis();
		idle();
	}

	/** Waits for a toast shown since the last press (a later toast may cover it). */
	private static void toast(int id) throws Exception {
		waitFor(() -> ShadowToast.showedToast(string(id)), 15000);
	}

	private void send(View page, String id, int command) throws Exception {
		press(page, id);
		waitFor(() -> gateway.lastCommand() == command, 15000);
	}

	@Test
	public void j20TvAndHomeTheatreKeys() throws Exception {
		View tv = page(0, "TV");
		for (int k = 1; k <= 27; k++)
			send(tv, "tv_" + k, 393472 + k);
		View ht = page(2, "Home theatre");
		for (int k = 1; k <= 25; k++)
			send(ht, "ht_" + k, 393984 + k);
		// A second key within 300 ms is refused.
		Thread.sleep(320);
		ShadowToast.reset();
		ht.findViewById(R.id.ht_1).performClick();
		ht.findViewById(R.id.ht_2).performClick();
		pressed = System.currentTimeMillis();
		toast(R.string.clickslow);
		waitFor(() -> gateway.lastCommand() == 393985, 15000);
		// Keys without a command send nothing.
		View old = page(3, "Old TV");
		press(old, "tv_1");
		press(old, "tv_2");
		Thread.sleep(1000);
		assertEquals(393985, gateway.lastCommand());
	}

	@Test
	public void j21AirConditionerKeysAndTemperature() throws Exception {
		View ac = page(1, "Air conditioner");
		for (int k = 1; k <= 15; k++)
			send(ac, "con_" + k, 393728 + k);
		send(ac, "con_t", 393759);
		TextView label = ac.findViewById(R.id.con_tv_temputer);
		String wendu = string(R.string.wendu);
		assertEquals("16 " + wendu, label.getText().toString());
		press(ac, "con_iv_tem_plus");
		toast(R.string.min);
		for (int t = 17; t <= 30; t++) {
			send(ac, "con_iv_tem_add", t << 24 | 0x060210);
			assertEquals(t + " " + wendu, label.getText().toString());
		}
		press(ac, "con_iv_tem_add");
		toast(R.string.max);
		send(ac, "con_iv_tem_plus", 29 << 24 | 0x060210);
		assertEquals("29 " + wendu, label.getText().toString());
		// A temperature without a command.
		View old = page(4, "Old AC");
		TextView oldLabel = old.findViewById(R.id.con_tv_temputer);
		assertEquals("20 " + wendu, oldLabel.getText().toString());
		press(old, "con_iv_tem_add");
		toast(R.string.unknow_err);
		assertEquals("20 " + wendu, oldLabel.getText().toString());
		assertEquals(29 << 24 | 0x060210, gateway.lastCommand());
	}
}
