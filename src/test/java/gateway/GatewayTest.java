package gateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the stand-in gateway in-process on free ports and talks to it over raw sockets and HTTP. */
public class GatewayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Gateway gw;

	@Before
	public void start() throws Exception {
		Path src = new File("stubs/gateway/data").toPath(), dst = tmp.getRoot().toPath();
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (!p.equals(src))
					Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		gw = new Gateway(dst.toFile(), 0, 0, 0);
		gw.start();
	}

	@After
	public void stop() throws IOException {
		gw.stop();
	}

	private static byte[] frame(int type, byte... payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = 0x59;
		f[1] = 0x4A;
		f[2] = (byte) type;
		f[3] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 4, payload.length);
		f[f.length - 1] = 1;
		return f;
	}

	private static byte[] login(int type, String u, String p) {
		byte[] a = u.getBytes(), b = p.getBytes(), l = new byte[a.length + b.length + 2];
		l[0] = (byte) a.length;
		System.arraycopy(a, 0, l, 1, a.length);
		l[a.length + 1] = (byte) b.length;
		System.arraycopy(b, 0, l, a.length + 2, b.length);
		return frame(type, l);
	}

	private static byte[] f1(int v, int st) {
		return frame(0xF1, (byte) (v >>> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v, (byte) st);
	}

	private Socket open(int port) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(5000);
		return s;
	}

	private static byte[] read(Socket s, int n) throws IOException {
		byte[] b = new byte[n];
		new DataInputStream(s.getInputStream()).readFully(b);
		return b;
	}

	private String get(String url, Proxy proxy) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String load(String name) throws IOException {
		return get("http://127.0.0.1:" + gw.httpPort() + "/load?userid=demo&filename=" + name, Proxy.NO_PROXY);
	}

	@Test
	public void loginReplies() throws IOException {
		String[][] cases = { { "demo", "1234" }, { "demo", "bad" }, { "nobody", "1234" } };
		int[] home = { 0xE1, 0xE0, 0xE2 };
		for (int i = 0; i < 3; i++)
			try (Socket s = open(gw.homePort())) {
				s.getOutputStream().write(login(0xF0, cases[i][0], cases[i][1]));
				assertArrayEquals(frame(0xF0, (byte) 0, (byte) home[i]), read(s, 7));
			}
		try (Socket s = open(gw.relayPort())) {
			s.getOutputStream().write(login(0xF4, "demo", "1234"));
			assertArrayEquals(frame(0xF4, (byte) 0xE1, (byte) 127, (byte) 0, (byte) 0, (byte) 1), read(s, 10));
		}
		try (Socket s = open(gw.relayPort())) {
			s.getOutputStream().write(login(0xF4, "nobody", "1234"));
			assertArrayEquals(frame(0xF4, (byte) 0xE2, (byte) 0), read(s, 7));
		}
	}

	@Test
	public void commandChangesServedStateAndSceneAddBumpsVersion() throws Exception {
		assertTrue(load("state.xml").contains("<sta ty=\"2\">1-1:2-0:3-0:4-0:5-0</sta>"));
		try (Socket s = open(gw.homePort())) {
			s.getOutputStream().write(login(0xF0, "demo", "1234"));
			read(s, 7);
			// several frames in one write: heartbeat, switch 3 on, an unknown switch
			byte[] hb = frame(0xF3), on = frame(0xF1, (byte) 0, (byte) 2, (byte) 3, (byte) 2),
					unknown = frame(0xF1, (byte) 0, (byte) 2, (byte) 99, (byte) 2);
			byte[] all = new byte[hb.length + on.length + unknown.length];
			System.arraycopy(hb, 0, all, 0, hb.length);
			System.arraycopy(on, 0, all, hb.length, on.length);
			System.arraycopy(unknown, 0, all, hb.length + on.length, unknown.length);
			s.getOutputStream().write(all);
			assertArrayEquals(frame(0xF3), read(s, 5));
			assertArrayEquals(f1(131842, 0xE1), read(s, 10));
			assertArrayEquals(f1(0x00026302, 0xE0), read(s, 10));
			assertTrue(load("state.xml").contains("<sta ty=\"2\">1-1:2-0:3-1:4-0:5-0</sta>"));

			assertTrue(load("version.xml").contains("<scene>1</scene>"));
			s.getOutputStream().write(frame(0xF8, (byte) 0x0E, (byte) 0xA1, (byte) 5, (byte) 'P', (byte) 'a',
					(byte) 'r', (byte) 't', (byte) 'y'));
			byte[] r = read(s, 22);
			assertArrayEquals(frame(0xF8, (byte) 0x0E, (byte) 0xA1, (byte) 0xE1, (byte) 0, (byte) 0, (byte) 0, (byte) 3,
					(byte) 0, (byte) 0x0E, (byte) 3, (byte) 2, (byte) 5, (byte) 'P', (byte) 'a', (byte) 'r', (byte) 't',
					(byte) 'y'), r);
			assertTrue(load("version.xml").contains("<scene>2</scene>"));
			assertTrue(load("scene.xml").contains("na=\"Party\""));

			// an alarm reaches the logged-in app and warn.xml
			assertTrue(gw.alarm(1, false));
			byte[] a = read(s, 4);
			byte[] rest = read(s, (a[3] & 0xff) + 1);
			assertEquals((byte) 0xF6, a[2]);
			String pics = new String(rest, 5, rest[0] - 4, StandardCharsets.UTF_8);
			assertEquals("alarm3a.jpg:alarm3b.jpg", pics);
			assertTrue(load("warn.xml").contains(pics));
			assertTrue(get("http://127.0.0.1:" + gw.httpPort() + "/image?p=alarm3a.jpg", Proxy.NO_PROXY).length() > 100);
		}
	}

	@Test
	public void outsideHostsThroughProxy() throws IOException {
		Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", gw.httpPort()));
		assertTrue(get("http://m.weather.com.cn/data/101010100.html?", p).contains("\"weatherinfo\""));
		assertTrue(get("http://apkhost.example/YJdown/newcsapkversion.xml", p).contains("<apkUrl>"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://apkhost.example/YJdown/update-1.1.apk").openConnection(p);
		assertTrue(c.getContentLength() > 0);
		c.disconnect();
	}
}
