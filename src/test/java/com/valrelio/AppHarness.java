package com.valrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelio.info.ApplianceInfo;
import com.valrelio.info.RoomInfo;
import com.valrelio.net.CSocket;
import com.valrelio.util.Comments;
import com.valrelio.view.NormalToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import gateway.Gateway;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: runs the app from its start against the stand-in gateway, as a user would.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the app's singletons start fresh.
 */
public final class AppHarness {
	public static final String USER = "demo";
	public static final String PASSWORD = "1234";

	public static Gateway gateway;
	public static File data;
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	private AppHarness() {
	}

	/** Starts the stand-in on free ports with a fresh copy of its home data; the device storage is a temp folder. */
	public static Gateway startGateway() throws Exception {
		data = Files.createTempDirectory("gateway").toFile();
		Path from = Paths.get("stubs/gateway/data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		gateway = new Gateway(data, 0, 0, 0);
		gateway.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gateway.httpPort()));
		Comments.BasePath = Files.createTempDirectory("sdcard").toString() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return gateway;
	}

	/** Stops the stand-in and the app's link, and lets the app's reader thread see it. */
	public static void stopGateway() throws IOException, InterruptedException {
		if (gateway != null) {
			gateway.stop();
		}
		CSocket.init().closeSocket();
		Thread.sleep(1200);
		idle();
	}

	/** Opens the launcher screen. */
	public static LoginActivity openLogin() {
		NormalToast.normaltoast = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		return login;
	}

	/** Points the app at the stand-in through the login screen's settings dialog. */
	public static void saveSettings(LoginActivity login) {
		click(login, R.id.login_cb_config);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		text(dialog, R.id.homeloginIP_et, "127.0.0.1");
		text(dialog, R.id.homeloginport_et, String.valueOf(gateway.homePort()));
		text(dialog, R.id.serverloginIP_et, "localhost");
		text(dialog, R.id.serverloginport_et, String.valueOf(gateway.relayPort()));
		text(dialog, R.id.homedownport_et, String.valueOf(gateway.httpPort()));
		text(dialog, R.id.serverdownport_et, String.valueOf(gateway.httpPort()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types the account and presses the login button. */
	public static void pressLogin(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.login_actv_account)).setText(user);
		((TextView) login.findViewById(R.id.login_et_pwd)).setText(password);
		click(login, R.id.login_bt_login);
	}

	/** From the start: settings, login, the host page open and the home's configuration parsed. */
	public static HostPage loginToHost() throws Exception {
		RoomInfo.roominfo_list.clear();
		ApplianceInfo.appinfo_list.clear();
		LoginActivity login = openLogin();
		saveSettings(login);
		pressLogin(login, USER, PASSWORD);
		HostPage host = next(login, HostPage.class, 15000);
		// appliance.xml is parsed last after the download
		waitFor(() -> !RoomInfo.roominfo_list.isEmpty() && !ApplianceInfo.appinfo_list.isEmpty(), 20000);
		return host;
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type, long ms) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The user comes back to an activity opened by next(): it pauses and resumes. */
	public static void resume(Activity activity) {
		controllers.get(activity).pause().resume();
		idle();
	}

	/** Runs the main looper until the condition holds, or fails after ms. */
	public static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits until the latest toast reads {@code text}. */
	public static void waitForToast(String text, long ms) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), ms);
	}

	/** A file of the stand-in's home data, as it keeps it. */
	public static String gatewayFile(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	public static void writeGatewayFile(String name, String xml) throws IOException {
		Files.write(new File(data, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	public static String string(int id) {
		return Comments.defaultContext.getString(id);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	private static void text(AlertDialog dialog, int id, String value) {
		((EditText) dialog.findViewById(id)).setText(value);
	}
}
