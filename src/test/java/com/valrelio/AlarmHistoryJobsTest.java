/*
 * Robolectric tests of the alarm history page against the harness gateway. They open the page
 * after login and check the record list, the downloaded pictures, the more and back buttons, the
 * failure toast and the picture popup. tearDown stops the gateway after every test, pass or fail.
 */
package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrelio.info.WarnInfo;
import com.valrelio.util.Comments;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: the alarm history of warn.xml on AlarmMessagePage (J35, J36). */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryJobsTest {

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/**
	 * Taps the security entry on the host page and hands back the AlarmMessagePage started from
	 * it.
	 */
	private static AlarmMessagePage openHistory(HostPage host) throws Exception {
		click(host, R.id.security_ll_2);
		return next(host, AlarmMessagePage.class, 15000);
	}

	/**
	 * Path where the app keeps a downloaded picture, built from Comments.BasePath and LocalPath.
	 */
	private static File local(String picture) {
		return new File(Comments.BasePath + Comments.LocalPath + picture);
	}

	/** J35: newest first, the first 7 records' pictures fetched; "more" shows the rest; a failed download toasts. */
	@Test
	public void historyAndMore() throws Exception {
		startGateway();
		for (int i = 0; i < 7; i++) {
			// Alternates zones 1 and 3 over seven alarms, all raised before login.
			gateway.alarm(i % 2 == 0 ? 1 : 3, false); // records 3..9, told to nobody
		}
		HostPage host = loginToHost();
		AlarmMessagePage page = openHistory(host);
		ListView list = (ListView) page.findViewById(R.id.alarmmess_list);
		waitFor(() -> list.getAdapter() != null, 20000);
		// Nine records exist, with ids 1 to 9, yet the first load shows seven, newest first: item
		// 0 is 9 and item 6 is 3.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("9", ((WarnInfo) list.getAdapter().getItem(0)).getWarn_id());
		assertEquals("3", ((WarnInfo) list.getAdapter().getItem(6)).getWarn_id());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.icon_text)).getText().toString()
				.startsWith("Door contact" + string(R.string.zai)));
		assertTrue(local("alarm9a.jpg").isFile());
		assertTrue(local("alarm3a.jpg").isFile());
		// Pictures are fetched only for shown records: alarm3a is present, while alarm2a, of a
		// record not yet shown, is not.
		assertFalse(local("alarm2a.jpg").isFile());

		click(page, R.id.alamr_more_tv);
		// After more, the two older records join to make nine rows, and record 1's picture is
		// downloaded.
		waitFor(() -> local("alarm1a.jpg").isFile() && list.getAdapter().getCount() == 9, 20000);
		assertEquals("1", ((WarnInfo) list.getAdapter().getItem(8)).getWarn_id());
		click(page, R.id.alamr_more_tv);
		// A second tap on more finds nothing left and hides the button.
		assertEquals(View.GONE, page.findViewById(R.id.alamr_more_tv).getVisibility());
		click(page, R.id.hv_top_back_iv);
		assertTrue(page.isFinishing());
		click(page, R.id.hv_top_back_iv); // a second tap before the screen is gone

		// Deleting warn.xml from the gateway's data folder makes the next history download fail.
		assertTrue(new File(data, "warn.xml").delete());
		openHistory(host);
		waitForToast(string(R.string.down_alarm_fail), 20000);
	}

	/** J36: a tap on a record with a picture shows that picture in a popup; its close button closes it. */
	@Test
	public void recordPicture() throws Exception {
		startGateway();
		HostPage host = loginToHost();
		AlarmMessagePage page = openHistory(host);
		ListView list = (ListView) page.findViewById(R.id.alarmmess_list);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 20000);
		// Row 1 is the older of the two records, record 1, whose picture names form the popup
		// title.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		View view = popup.getContentView();
		assertEquals("alarm1a.jpg:alarm1b.jpg", ((TextView) view.findViewById(R.id.picsee_title_tv)).getText().toString());
		assertNotNull(((ImageView) view.findViewById(R.id.picsee_iv)).getDrawable());
		view.findViewById(R.id.pic_see_close_iv).performClick();
		assertFalse(popup.isShowing());
	}
}
