package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.valrelio.net.CSocket;

import gateway.Gateway;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Host page link jobs B3, B4 and J11. Names keep the order: the heartbeat gap needs the JVM's first host page (each page starts the shared clock loop). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostLinkJobsTest {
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

	/** B3/B4: a heartbeat every 8 s, answered; a gateway stopped and started again is logged in again and goes on pushing. */
	@Test
	public void heartbeatIsAnsweredAndALostGatewayIsReconnected() throws Exception {
		List<Long> beats = new CopyOnWriteArrayList<Long>();
		PrintStream out = System.out;
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String s) {
				if (s.contains("-> heartbeat"))
					beats.add(System.currentTimeMillis());
				super.println(s);
			}
		});
		try {
			host = loginToHost();
			waitFor(() -> beats.size() >= 3, 25000);
		} finally {
			System.setOut(out);
		}
		long gap = beats.get(2) - beats.get(1);
		assertTrue("heartbeat gap " + gap, gap > 5000 && gap < 14000);
		assertFalse(ShadowToast.showedToast(string(R.string.reconnecting)));

		int home = gateway.homePort(), relay = gateway.relayPort(), http = gateway.httpPort();
		gateway.stop();
		gateway = new Gateway(data, home, relay, http);
		gateway.start();
		waitFor(() -> ShadowToast.showedToast(string(R.string.reconnecting)), 30000);
		waitForToast(string(R.string.reconnect_succ), 45000);
		waitFor(() -> gateway.push(0xF1, new byte[] { 0, 4, 0, 9, (byte) 0xE1 }), 20000);
		waitFor(() -> HostPageJobsTest.lit(host, R.id.goout_se, R.id.goout_nose), 15000);
	}

	/** J11: Back sends the app to the background still connected; the exit text closes the link and the page, and a new login runs the clock again. */
	@Test
	public void leaveByBackOrExit() throws Exception {
		host = loginToHost();
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(host).isTaskMovedToBack());
		assertFalse(host.isFinishing());
		assertTrue(CSocket.init().sendHeartIsConnect());
		click(host, R.id.exit);
		assertTrue(host.isFinishing());
		assertFalse(CSocket.init().sendHeartIsConnect());
		host = loginToHost();
		TextView time = (TextView) host.findViewById(R.id.weather_time);
		waitFor(() -> time.getText().length() > 0, 15000);
	}
}
