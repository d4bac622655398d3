// Stand-in for the home gateway and its outside services (relay, update host, weather, suggestions); see the class comment.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the home gateway and the outside services of the home controller app, on this
 * machine's loopback, JDK only: the gateway's TCP frames (util/Protocol) on HomePort and its files
 * over HTTP on HomeDownPort (/load, /image); the relay server (F4) on ServerPort; and, on the same
 * HTTP port used as the JVM's http.proxyHost/http.proxyPort, the update host, the weather service
 * (answered from data/hosts/&lt;host&gt;/&lt;path&gt;) and the suggestion endpoint.
 * With a relay session address (--relay-session, relaySession) the relay answers a good F4 with D1 and
 * that address, and serves the relay connection as the app's session, as HomePort does.
 * The home data folder (see stubs/gateway/data) is rewritten as scenes, timers, states and alarms
 * change. A line "alarm &lt;zoneId&gt; [pre]" on standard input trips a security zone.
 */
public class Gateway {
	private static final String[] FILES = { "switch.xml", "curtain.xml", "security.xml", "appliance.xml",
			"socket.xml", "mp3.xml", "timer.xml", "scene.xml", "other.xml", "version.xml", "warn.xml" };
	private static final Map<String, Integer> TYPES = Map.of("sw", 2, "cu", 3, "se", 4, "ap", 6, "so", 9,
			"mu", 10, "tim", 12, "sc", 14, "oth", 15);
	private static final int E0 = 0xE0, E1 = 0xE1, E2 = 0xE2, E3 = 0xE3;

	private final File data;
	private final int homePort, relayPort, httpPort;
	private ServerSocket home, relay;
	private HttpServer http;
	private String user, password;
	private final Map<String, Document> docs = new HashMap<String, Document>();
	/** Devices by type << 8 | id, in file order. */
	private final Map<Integer, Element> devices = new LinkedHashMap<Integer, Element>();
	private final Map<Integer, String> states = new HashMap<Integer, String>();
	private String in = "0", out = "0", city = "";
	private int answer;
	/** The address of the relay's D1 answer, or null: the relay answers E1 with the gateway's address. */
	private volatile byte[] d1;
	private volatile Conn live;
	private volatile int last = -1;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<Map<String, String>>();

	public Gateway(File data, int homePort, int relayPort, int httpPort) {
		this.data = data;
		this.homePort = homePort;
		this.relayPort = relayPort;
		this.httpPort = httpPort;
	}

	public static void main(String[] args) throws Exception {
		int[] ports = { 5000, 6000, 8000 };
		String dir = "stubs/gateway/data", session = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			int k = Arrays.asList("--home", "--relay", "--http").indexOf(args[i]);
			if (k >= 0)
				ports[k] = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--data"))
				dir = args[i + 1];
			else if (args[i].equals("--relay-session"))
				session = args[i + 1];
			else
				throw new IllegalArgumentException(
						"usage: [--home 5000] [--relay 6000] [--http 8000] [--data dir] [--relay-session 127.0.0.3]");
		}
		Gateway g = new Gateway(new File(dir), ports[0], ports[1], ports[2]);
		if (session != null)
			g.relaySession(session);
		g.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String l; (l = r.readLine()) != null;) {
			String[] w = l.trim().split("\\s+");
			if (w.length >= 2 && w[0].equals("alarm") && w[1].matches("\\d{1,3}"))
				g.alarm(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("pre"));
			else if (!l.isBlank())
				log("stdin: expected \"alarm <zoneId> [pre]\"");
		}
		Thread.currentThread().join();
	}

	public void start() throws Exception {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(data, "account.properties")), UTF_8)) {
			p.load(r);
		}
		user = p.getProperty("user");
		password = p.getProperty("password");
		for (String f : FILES)
			docs.put(f, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(data, f)));
		Document s = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(data, "state.xml"));
		Element st = first(s, "stas");
		if (st != null) {
			in = st.getAttribute("in");
			out = st.getAttribute("out");
			city = st.getAttribute("city");
		}
		for (Element e : list(s, "sta"))
			for (String pair : e.getTextContent().trim().split(":")) {
				String[] a = pair.split("-");
				if (a.length == 2)
					states.put(Integer.parseInt(e.getAttribute("ty")) << 8 | Integer.parseInt(a[0].trim()), a[1].trim());
			}
		index();
		for (Element w : list(docs.get("warn.xml"), "wa"))
			pictures(w.getTextContent());
		InetAddress lo = InetAddress.getLoopbackAddress();
		home = new ServerSocket(homePort, 50, lo);
		relay = new ServerSocket(relayPort, 50, lo);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		http.start();
		accept(home, "home");
		accept(relay, "relay");
		log("gateway on " + lo.getHostAddress() + ": home TCP " + homePort() + ", relay TCP " + relayPort() + ", HTTP "
				+ httpPort() + "; account " + user + "; data " + data);
	}

	public void stop() throws IOException {
		home.close();
		relay.close();
		http.stop(0);
		for (Conn c : conns)
			c.s.close();
	}

	public int homePort() {
		return home.getLocalPort();
	}

	public int relayPort() {
		return relay.getLocalPort();
	}

	/**
	 * Relay mode: a good F4 on the relay port is answered D1 with this address (the app's camera host), and the
	 * relay connection is then the app's session (F1, F3, F8 answered, pushes sent on it). Loopback IPv4 only.
	 */
	public void relaySession(String address) throws IOException {
		InetAddress a = InetAddress.getByName(address);
		if (!(a instanceof Inet4Address) || !a.isLoopbackAddress())
			throw new IllegalArgumentException("relay session address must be a loopback IPv4 address: " + address);
		d1 = a.getAddress();
		log("relay session: F4 is answered D1 " + a.getHostAddress() + " and the relay connection is the session");
	}

	/** The value of the last F1 command received, or -1. */
	public int lastCommand() {
		return last;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The suggestion forms received so far (fields suggestion, suggestioncontact). */
	public List<Map<String, String>> suggestions() {
		return suggestions;
	}

	/** Trips a security zone: records it in warn.xml and sends F6 (E6 if pre) to the app. */
	public boolean alarm(int zone, boolean pre) throws IOException {
		byte[] f;
		synchronized (this) {
			Element z = devices.get(4 << 8 | zone);
			if (z == null) {
				log("alarm: no security zone " + zone);
				return false;
			}
			Document w = docs.get("warn.xml");
			int id = 1;
			for (Element e : list(w, "wa"))
				id = Math.max(id, Integer.parseInt(e.getAttribute("id")) + 1);
			String pics = "alarm" + id + "a.jpg:alarm" + id + "b.jpg";
			Element e = w.createElement("wa");
			e.setAttribute("id", "" + id);
			e.setAttribute("sid", "" + zone);
			e.setAttribute("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			e.setTextContent(pics);
			w.getDocumentElement().appendChild(e);
			save("warn.xml");
			pictures(pics);
			byte[] pb = pics.getBytes(UTF_8);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(4 + pb.length);
			b.writeBytes(int4(zone));
			b.writeBytes(pb);
			f = frame(pre ? 0xE6 : 0xF6, b.toByteArray());
			log("alarm: zone " + zone + " (" + z.getAttribute("na") + ") " + (pre ? "pre-alarm" : "alarm") + ", warn.xml record "
					+ id + " " + pics);
		}
		Conn c = live;
		if (c == null || !c.ready) {
			log("alarm: no app session to tell");
			return false;
		}
		return c.send(f, "alarm zone " + zone);
	}

	/** Sends the app's session a frame it did not ask for (a change made elsewhere, F5 offline, F7 lock). */
	public boolean push(int type, byte... payload) {
		Conn c = live;
		return c != null && c.ready && c.send(frame(type, payload), "push");
	}

	// ---------------------------------------------------------------- TCP

	private void accept(ServerSocket ss, String name) {
		Thread t = new Thread(() -> {
			int n = 0;
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					s.setTcpNoDelay(true);
					Conn c = new Conn(s, name + "#" + ++n);
					conns.add(c);
					log(c.name + " connected from port " + s.getPort());
					c.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private class Conn extends Thread {
		final Socket s;
		final String name;
		boolean logged;
		volatile boolean ready;

		Conn(Socket s, String name) {
			this.s = s;
			this.name = name;
			setDaemon(true);
		}

		public void run() {
			byte[] buf = new byte[0];
			byte[] r = new byte[4096];
			try {
				InputStream is = s.getInputStream();
				for (int n; (n = is.read(r)) > 0;) {
					buf = Arrays.copyOf(buf, buf.length + n);
					System.arraycopy(r, 0, buf, buf.length - n, n);
					int off = 0;
					while (true) {
						while (off + 1 < buf.length && !(buf[off] == 0x59 && buf[off + 1] == 0x4A))
							off++;
						int len = length(buf, off);
						if (len < 0 || off + len > buf.length)
							break;
						handle(this, Arrays.copyOfRange(buf, off, off + len));
						off += len;
					}
					buf = Arrays.copyOfRange(buf, off, buf.length);
				}
			} catch (IOException e) {
				// connection gone
			}
			conns.remove(this);
			if (live == this)
				live = null;
			log(name + " closed");
		}

		/** One frame, one write. */
		synchronized boolean send(byte[] f, String what) {
			try {
				s.getOutputStream().write(f);
				log(name + " -> " + what + " [" + hex(f) + "]");
				return true;
			} catch (IOException e) {
				log(name + " -> send failed: " + e);
				return false;
			}
		}
	}

	/** Whole frame length at off, or -1 if more bytes are needed. F8 A4 lengths come from the count (L may wrap). */
	private static int length(byte[] b, int off) {
		int n = b.length - off;
		if (n < 4)
			return -1;
		int len = b[off + 3] & 0xff;
		if (b[off + 2] == (byte) 0xF8) {
			if (n < 6)
				return -1;
			if (b[off + 5] == (byte) 0xA4) {
				boolean sc = b[off + 4] == 0x0E;
				int i = off + (sc ? 10 : 11);
				if (i >= b.length)
					return -1;
				len = (sc ? 7 : 8) + 4 * (b[i] & 0xff);
			}
		}
		return len + 5;
	}

	private void handle(Conn c, byte[] f) {
		int type = f[2] & 0xff;
		log(c.name + " <- " + Integer.toHexString(type).toUpperCase() + " [" + hex(f) + "]");
		try {
			if (type == 0xF0 || type == 0xF4) {
				login(c, f, type);
			} else if (type == 0xF3) {
				if (c.logged)
					c.ready = true;
				c.send(frame(0xF3, new byte[0]), "heartbeat");
			} else if (type == 0xF1 || type == 0xF8) {
				if (!c.logged) {
					log(c.name + " not logged in: ignored");
					return;
				}
				c.ready = true;
				if (type == 0xF1)
					command(c, last = int4(f, 4));
				else
					f8(c, f);
			} else {
				log(c.name + " unknown frame type: ignored");
			}
		} catch (RuntimeException e) {
			log(c.name + " bad frame: " + e);
		}
	}

	private void login(Conn c, byte[] f, int type) {
		int nl = f[4] & 0xff;
		String u = new String(f, 5, nl, UTF_8);
		String p = new String(f, 6 + nl, f[5 + nl] & 0xff, UTF_8);
		int st = !user.equals(u) ? E2 : password.equals(p) ? E1 : E0;
		String what = (st == E1 ? "login ok" : st == E0 ? "wrong password" : "unknown user") + " for " + u;
		byte[] d = d1;
		if (st == E1 && (type == 0xF0 || d != null)) {
			c.logged = true;
			c.ready = false;
			live = c;
		}
		if (type == 0xF0) {
			c.send(frame(0xF0, new byte[] { 0, (byte) st }), what);
		} else if (st == E1 && d != null) {
			c.send(frame(0xF4, new byte[] { (byte) 0xD1, d[0], d[1], d[2], d[3] }),
					"relay session: " + what + ", D1 " + (d[0] & 0xff) + "." + (d[1] & 0xff) + "." + (d[2] & 0xff) + "." + (d[3] & 0xff));
		} else if (st == E1) {
			byte[] a = home.getInetAddress().getAddress();
			c.send(frame(0xF4, new byte[] { (byte) E1, a[0], a[1], a[2], a[3] }),
					"relay: " + what + ", gateway at " + home.getInetAddress().getHostAddress());
		} else {
			c.send(frame(0xF4, new byte[] { (byte) st, 0 }), "relay: " + what);
		}
	}

	private void command(Conn c, int v) {
		List<Integer> pushes = new ArrayList<Integer>();
		String did;
		int reply;
		synchronized (this) {
			did = apply(v);
			reply = answer;
			if (did != null && (v >> 16 & 0xff) == 14) {
				Element sc = devices.get(14 << 8 | (v >> 8 & 0xff));
				for (String a : text(sc, "da").split(":")) {
					if (a.isEmpty())
						continue;
					int av = Integer.parseInt(a);
					String r = apply(av);
					log("  scene action " + a + ": " + (r != null ? r : "unknown device"));
					if (r != null)
						pushes.add(answer);
				}
			}
			if (did != null)
				save("state.xml");
		}
		c.send(f1(reply, did != null ? E1 : E0), did != null ? did : "unknown device or command " + v);
		for (int p : pushes)
			c.send(f1(p, E1), "state push");
	}

	/** Applies one command value to the home; returns what it did, or null. Sets answer (the reply value). */
	private String apply(int v) {
		int b0 = v >>> 24, t = v >> 16 & 0xff, id = v >> 8 & 0xff, c = v & 0xff;
		answer = v;
		if (t == 4 && id == 0 && c >= 7 && c <= 10) {
			if (c <= 8)
				in = c == 7 ? "1" : "0";
			else
				out = c == 9 ? "1" : "0";
			return new String[] { "home mode armed", "home mode disarmed", "away mode armed", "away mode disarmed" }[c - 7];
		}
		Element m = first(docs.get("mp3.xml"), "music");
		if (t == 10 && c >= 5 && c <= 8 && m != null) {
			if (c == 5) {
				if (id > 3)
					return null;
				m.setAttribute("pm", "" + id);
				save("mp3.xml");
				return "music play mode " + id;
			}
			int vo = Integer.parseInt(m.getAttribute("vo"));
			vo = Math.max(0, Math.min(31, c == 6 ? id : c == 7 ? vo + 1 : vo - 1));
			m.setAttribute("vo", "" + vo);
			save("mp3.xml");
			answer = 0x000A0004 | vo << 8;
			return "music volume " + vo;
		}
		Element e = devices.get(t << 8 | id);
		if (e == null)
			return null;
		String what = e.getTagName() + " " + id + " (" + e.getAttribute("na") + ")";
		if (t == 6)
			return what + (b0 > 0 ? " temperature " + b0 : " key " + c);
		if (t == 14)
			return c == 2 ? what + " run" : null;
		if (c == 2 || c == 3) {
			if (t == 10)
				for (int k : devices.keySet())
					if (k >> 8 == 10)
						states.put(k, "0");
			if (!(t == 4 && "1".equals(e.getAttribute("op"))))
				states.put(t << 8 | id, c == 2 ? "1" : "0");
			return what + (c == 2 ? " on" : " off") + (b0 > 0 ? " level " + b0 : "");
		}
		if (c == 4 && (t == 3 || t == 15))
			return what + " stop";
		if (c == 4 && t == 4)
			return what + " alarm closed";
		return null;
	}

	private void f8(Conn c, byte[] f) {
		boolean sc = f[4] == 0x0E;
		int op = f[5] & 0xff;
		String tag = sc ? "sc" : "tim", file = sc ? "scene.xml" : "timer.xml";
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		int st = E1;
		String what;
		synchronized (this) {
			Document d = docs.get(file);
			int id = op == 0xA1 ? 0 : int4(f, 6);
			Element e = devices.get((sc ? 14 : 12) << 8 | id);
			if (op == 0xA1) {
				String name = str(f, sc ? 6 : 9);
				for (id = 1; id < 128 && devices.containsKey((sc ? 14 : 12) << 8 | id); id++)
					;
				if (named(d, tag, name, -1)) {
					st = E3;
				} else if (name.getBytes(UTF_8).length > 127) {
					st = E0;
				} else if (id > 127) {
					st = sc ? E0 : E2;
				} else {
					e = d.createElement(tag);
					e.setAttribute("id", "" + id);
					e.setAttribute("na", name);
					r.writeBytes(int4(id));
					if (sc) {
						add(e, "ac", "" + (0x0E0002 | id << 8));
						add(e, "da", "");
						r.writeBytes(int4(0x0E0002 | id << 8));
					} else {
						e.setAttribute("val", "" + ((f[6] & 0xff) << 16 | (f[7] & 0xff) << 8 | f[8] & 0xff));
						e.setAttribute("sid", "-1");
						add(e, "on", "" + (0x0C0002 | id << 8));
						add(e, "off", "" + (0x0C0003 | id << 8));
						add(e, "ac", "");
						r.write(f, 6, 3);
						r.writeBytes(int4(0x0C0002 | id << 8));
						r.writeBytes(int4(0x0C0003 | id << 8));
					}
					r.writeBytes(nameBytes(name));
					d.getDocumentElement().appendChild(e);
				}
				what = "add " + tag + " " + id + " " + name;
			} else if (e == null) {
				st = E0;
				what = "no " + tag + " " + id;
			} else if (op == 0xA2) {
				e.getParentNode().removeChild(e);
				states.remove((sc ? 14 : 12) << 8 | id);
				r.writeBytes(int4(id));
				what = "delete " + tag + " " + id;
			} else if (op == 0xA3) {
				String name = str(f, sc ? 10 : 13);
				what = "rename " + tag + " " + id + " to " + name;
				if (named(d, tag, name, id)) {
					st = E3;
				} else {
					e.setAttribute("na", name);
					r.writeBytes(int4(id));
					if (!sc) {
						e.setAttribute("val", "" + ((f[10] & 0xff) << 16 | (f[11] & 0xff) << 8 | f[12] & 0xff));
						r.write(f, 10, 3);
						what += " at " + (f[10] & 0xff) + ":" + (f[11] & 0xff) + " days " + Integer.toHexString(f[12] & 0xff);
					}
					r.writeBytes(nameBytes(name));
				}
			} else if (op == 0xA4) {
				int p = sc ? 10 : 11;
				int n = f[p] & 0xff;
				StringBuilder acts = new StringBuilder();
				for (int i = 0; i < n; i++)
					acts.append(int4(f, p + 1 + 4 * i)).append(':');
				r.writeBytes(int4(id));
				r.write(f, 10, (sc ? 1 : 2) + 4 * n);
				if (!sc && f[10] == 1) {
					String act = "" + int4(f, 12);
					String sid = null;
					for (Element s : list(docs.get("scene.xml"), "sc"))
						if (act.equals(text(s, "ac")))
							sid = s.getAttribute("id");
					if (sid == null) {
						st = E0;
					} else {
						e.setAttribute("sid", sid);
						set(e, "ac", act);
					}
					what = "link timer " + id + " to scene " + sid;
				} else {
					if (!sc)
						e.setAttribute("sid", "-1");
					set(e, sc ? "da" : "ac", acts.toString());
					what = "actions of " + tag + " " + id + ": " + acts;
				}
			} else {
				st = E0;
				what = "unknown F8 operation";
			}
			if (st == E1) {
				save(file);
				Element v = first(docs.get("version.xml"), sc ? "scene" : "timer");
				v.setTextContent("" + (Integer.parseInt(v.getTextContent().trim()) + 1));
				save("version.xml");
				index();
				save("state.xml");
				what += ", version " + v.getTextContent();
			}
		}
		byte[] body = r.toByteArray();
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(sc ? 0x0E : 0x0C);
		p.write(op);
		p.write(st);
		if (st == E1)
			p.writeBytes(body);
		c.send(frame(0xF8, p.toByteArray()), (st == E1 ? "" : "failed: ") + what);
	}

	private void index() {
		devices.clear();
		for (String f : FILES)
			for (Element e : list(docs.get(f), "*")) {
				Integer t = TYPES.get(e.getTagName());
				if (t != null && !e.getAttribute("id").isEmpty()) {
					int k = t << 8 | Integer.parseInt(e.getAttribute("id"));
					devices.put(k, e);
					states.putIfAbsent(k, "1".equals(e.getAttribute("op")) ? "1" : "0");
				}
			}
	}

	private boolean named(Document d, String tag, String name, int except) {
		for (Element e : list(d, tag))
			if (e.getAttribute("na").equals(name) && !e.getAttribute("id").equals("" + except))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange x) throws IOException {
		try {
			URI u = x.getRequestURI();
			String host = u.getHost() != null ? u.getHost()
					: String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = u.getPath();
			Map<String, String> q = query(u.getRawQuery());
			log("http <- " + x.getRequestMethod() + " " + u + " (host " + host + ")");
			File hd = new File(data, "hosts/" + host);
			byte[] body = null;
			String name = path;
			if (host.matches("\\w[\\w.-]*") && hd.isDirectory()) {
				body = read(inside(hd, path));
			} else if (path.equals("/load") && user.equals(q.get("userid"))) {
				name = q.get("filename");
				synchronized (this) {
					if ("state.xml".equals(name))
						body = stateXml().getBytes(UTF_8);
					else if (name != null && name.matches("\\w+\\.xml"))
						body = read(inside(data, "/" + name));
				}
			} else if (path.equals("/image")) {
				name = q.get("p");
				body = read(inside(new File(data, "images"), "/" + name));
			} else if (path.equals("/suggestion/suggestion.aspx") && x.getRequestMethod().equals("POST")) {
				Map<String, String> m = query(new String(x.getRequestBody().readAllBytes(), UTF_8));
				log("suggestion: \"" + m.get("suggestion") + "\" contact \"" + m.get("suggestioncontact") + "\"");
				suggestions.add(m);
				body = "ok".getBytes(UTF_8);
			}
			if (body == null) {
				x.sendResponseHeaders(404, -1);
				log("http -> 404");
				return;
			}
			String n = String.valueOf(name);
			x.getResponseHeaders().set("Content-Type", n.endsWith(".xml") ? "text/xml; charset=utf-8"
					: n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".jpg") ? "image/jpeg"
					: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
			x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			log("http -> 200 " + n + " (" + body.length + " bytes)");
		} catch (RuntimeException e) {
			log("http error: " + e);
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	/** The file under dir for path, or null if it is not a file inside dir. */
	private static File inside(File dir, String path) {
		try {
			File f = new File(dir, path).getCanonicalFile();
			return f.isFile() && f.getPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] read(File f) throws IOException {
		return f == null ? null : Files.readAllBytes(f.toPath());
	}

	// ---------------------------------------------------------------- files

	private String stateXml() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<state>\n\t<stas in=\"" + in
				+ "\" out=\"" + out + "\"" + (city.isEmpty() ? "" : " city=\"" + city + "\"") + "/>\n");
		for (int t : new int[] { 2, 3, 4, 9, 10, 12, 15 }) {
			StringBuilder l = new StringBuilder();
			for (int k : devices.keySet())
				if (k >> 8 == t)
					l.append(l.length() > 0 ? ":" : "").append(k & 0xff).append('-').append(states.get(k));
			if (l.length() > 0)
				b.append("\t<sta ty=\"").append(t).append("\">").append(l).append("</sta>\n");
		}
		return b.append("</state>\n").toString();
	}

	private void save(String name) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (name.equals("state.xml"))
			b = new StringBuilder(stateXml());
		else
			xml(docs.get(name).getDocumentElement(), b, "");
		try {
			Files.write(new File(data, name).toPath(), b.toString().getBytes(UTF_8));
		} catch (IOException e) {
			log("cannot write " + name + ": " + e);
		}
	}

	private static void xml(Element e, StringBuilder b, String ind) {
		b.append(ind).append('<').append(e.getTagName());
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
			b.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
		List<Element> kids = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				kids.add((Element) n);
		if (!kids.isEmpty()) {
			b.append(">\n");
			for (Element k : kids)
				xml(k, b, ind + "\t");
			b.append(ind);
		} else {
			b.append('>').append(esc(e.getTextContent()));
		}
		b.append("</").append(e.getTagName()).append(">\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void pictures(String pics) {
		for (String p : pics.split(":")) {
			File f = new File(data, "images/" + p);
			if (p.matches("[\\w.-]+\\.jpg") && !f.exists())
				try {
					BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = im.createGraphics();
					Random r = new Random(p.hashCode());
					for (int i = 0; i < 8; i++) {
						g.setColor(new Color(r.nextInt(0xFFFFFF)));
						g.fillRect(i == 0 ? 0 : r.nextInt(140), i == 0 ? 0 : r.nextInt(100), i == 0 ? 160 : 20 + r.nextInt(60),
								i == 0 ? 120 : 20 + r.nextInt(40));
					}
					g.dispose();
					f.getParentFile().mkdirs();
					ImageIO.write(im, "jpg", f);
				} catch (IOException e) {
					log("cannot write picture " + p + ": " + e);
				}
		}
	}

	private static List<Element> list(Document d, String tag) {
		NodeList l = d.getElementsByTagName(tag);
		List<Element> r = new ArrayList<Element>();
		for (int i = 0; i < l.getLength(); i++)
			r.add((Element) l.item(i));
		return r;
	}

	private static Element first(Document d, String tag) {
		return (Element) d.getElementsByTagName(tag).item(0);
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
	}

	private static void set(Element e, String tag, String text) {
		NodeList l = e.getElementsByTagName(tag);
		if (l.getLength() > 0)
			l.item(0).setTextContent(text);
		else
			add(e, tag, text);
	}

	private static void add(Element e, String tag, String text) {
		Element k = e.getOwnerDocument().createElement(tag);
		k.setTextContent(text);
		e.appendChild(k);
	}

	// ---------------------------------------------------------------- frames

	private static byte[] frame(int type, byte[] payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = 0x59;
		f[1] = 0x4A;
		f[2] = (byte) type;
		f[3] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 4, payload.length);
		f[f.length - 1] = 0x01;
		return f;
	}

	private static byte[] f1(int v, int st) {
		byte[] p = Arrays.copyOf(int4(v), 5);
		p[4] = (byte) st;
		return frame(0xF1, p);
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	private static int int4(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
	}

	private static String str(byte[] f, int off) {
		return new String(f, off + 1, f[off] & 0xff, UTF_8);
	}

	private static byte[] nameBytes(String name) {
		byte[] n = name.getBytes(UTF_8);
		byte[] r = new byte[n.length + 1];
		r[0] = (byte) n.length;
		System.arraycopy(n, 0, r, 1, n.length);
		return r;
	}

	private static String hex(byte[] f) {
		StringBuilder b = new StringBuilder();
		for (byte x : f)
			b.append(b.length() > 0 ? " " : "").append(String.format("%02X", x));
		return b.toString();
	}

	private static synchronized void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
	}
}
