package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.valrelio.info.SecurityInfo;
import com.valrelio.view.SwitchButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: arming and disarming security zones (J34) on SecurityPage. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	private static SwitchButton zoneSwitch(SecurityPage page, int row) {
		GridView grid = (GridView) page.findViewById(R.id.gridview_video_list);
		return (SwitchButton) grid.getChildAt(row).findViewById(R.id.switchbutton_timer);
	}

	/** J34: a reused row sends nothing, and one reused from the always-on zone is unlocked; a zone's switch sends on, then off; each answer keeps the switch; an always-on zone only toasts. */
	@Test
	public void armAndDisarmZone() throws Exception {
		startGateway();
		// the app lists a zone 4 that the gateway does not have: its commands are answered E0
		File se = new File(data, "security.xml");
		Files.writeString(se.toPath(), Files.readString(se.toPath()).replace("</securities>",
				"<se id=\"4\" cid=\"1\" na=\"Window\" io=\"0\" op=\"0\" ty=\"1\"><on>263170</on><off>263171</off></se></securities>"));
		HostPage host = loginToHost();
		click(host, R.id.security_ll_1);
		SecurityPage page = next(host, SecurityPage.class, 15000);
		assertEquals(4, ((GridView) page.findViewById(R.id.gridview_video_list)).getChildCount());
		GridView grid = (GridView) page.findViewById(R.id.gridview_video_list);
		grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid); // zone 1's row reused for zone 3 sends nothing
		View reused = grid.getAdapter().getView(2, grid.getAdapter().getView(1, null, grid), grid).findViewById(R.id.switchbutton_timer); // the always-on zone's row reused for zone 3
		assertTrue(reused.isEnabled() && reused.isClickable());

		assertTrue(zoneSwitch(page, 0).isChecked());
		assertFalse(zoneSwitch(page, 2).isChecked());
		zoneSwitch(page, 2).performClick();
		waitFor(() -> gatewayFile("state.xml").contains("3-1</sta>"), 15000);
		waitFor(() -> "1".equals(SecurityInfo.securityinfo_list.get(2).getSecurity_state()), 15000);
		assertTrue(zoneSwitch(page, 2).isChecked());

		Thread.sleep(500);
		zoneSwitch(page, 2).performClick();
		waitFor(() -> gatewayFile("state.xml").contains("3-0</sta>"), 15000);
		waitFor(() -> "0".equals(SecurityInfo.securityinfo_list.get(2).getSecurity_state()), 15000);
		assertFalse(zoneSwitch(page, 2).isChecked());

		Thread.sleep(500);
		zoneSwitch(page, 3).performClick();
		waitForToast("Window" + string(R.string.send_fail), 15000);

		SwitchButton always = zoneSwitch(page, 1);
		assertTrue(always.isChecked());
		assertFalse(always.isEnabled());
		View row = ((GridView) page.findViewById(R.id.gridview_video_list)).getChildAt(1);
		row.performClick();
		idle();
		assertEquals(string(R.string.security_always_open), ShadowToast.getTextOfLatestToast());
	}
}
