/*
 * Replacement of the app's outside servers for local runs and tests -- NOT the real service.
 * HTTP proxy-style server plus a CONNECT relay terminating TLS with a self-signed certificate.
 * Run: java stubs/server/RadarServer.java [port] [--ban ID]... [--link URL] [--table PATH]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs on loopback an HTTP server that answers by Host and path, and a CONNECT relay that ends TLS
 * with a keytool-made self-signed certificate and pipes the plain bytes into that HTTP server.
 * Requests to radar-api.example are served under the object lock from in-memory users, bans and
 * pins. Geocode requests find the nearest row of a counties table within 100 km, and splash and
 * profile-picture requests get generated PNGs. start() must succeed before httpPort(),
 * connectPort() or useAsProxy() are called, and useAsProxy() points the JVM's proxy and
 * trust-store properties at this server.
 */
public class RadarServer {
	private static final String PW = "radarstub";
	private static Path keystore; // one per JVM, so the JVM's default trust store stays valid

	private final Set<String> banned = new HashSet<>(), tutorial = new HashSet<>();
	private final Map<String, String[]> users = new HashMap<>(); // fbid -> {name, country}
	private static final String[] PIN_KEYS = {"id", "name", "confirms", "latitude", "longitude", "street", "posttime",
		"time", "rejections", "type", "fbid"}; // id (0) and type (9) are JSON numbers, the rest strings
	private final TreeMap<Integer, String[]> pins = new TreeMap<>(); // values in PIN_KEYS order
	private final List<String[]> table = new ArrayList<>(); // {short_name, name, lat, lng}
	private int nextPin = 1;
	private String link = "http://radar-alert.example/";
	private HttpServer http;
	private ServerSocket relay;
	private ExecutorService pool;
	private SSLSocketFactory ssl;

	public static RadarServer start(int port, String... args) {
		RadarServer s = new RadarServer();
		try {
			s.init(port, args);
			return s;
		} catch (Exception e) {
			s.stop();
			throw new IllegalStateException("cannot start RadarServer", e);
		}
	}

	public int httpPort() { return http.getAddress().getPort(); }
	public int connectPort() { return relay.getLocalPort(); }

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		if (relay != null) close(relay);
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + httpPort());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + connectPort());
		System.setProperty("javax.net.ssl.trustStore", keystore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PW);
	}

	public static void main(String[] args) throws Exception {
		int port = 8080;
		for (int i = 0; i < args.length; i++) { // first arg that is neither a flag nor a flag's value
			if (args[i].startsWith("--")) i++;
			else { port = Integer.parseInt(args[i]); break; }
		}
		RadarServer s = start(port, args);
		System.out.printf("RadarServer (local stub): HTTP port %d, CONNECT port %d, truststore %s%nJVM options:"
				+ " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=%1$d -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=%2$d"
				+ " -Djavax.net.ssl.trustStore=%3$s -Djavax.net.ssl.trustStorePassword=" + PW + "%n",
				s.httpPort(), s.connectPort(), keystore);
		Thread.currentThread().join();
	}

	// ---- setup ----

	private void init(int port, String[] args) throws Exception {
		String tablePath = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--ban")) banned.add(args[++i]);
			else if (args[i].equals("--link")) link = args[++i];
			else if (args[i].equals("--table")) tablePath = args[++i];
		}
		loadTable(tablePath);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore())) { ks.load(in, PW.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PW.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		ssl = ctx.getSocketFactory();

		pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "radar-http"); t.setDaemon(true); return t; });
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!relay.isClosed())
				try { Socket s = relay.accept(); daemon(() -> tunnel(s)); } catch (IOException e) { /* closed */ }
		});
	}

	private static synchronized Path keystore() throws Exception {
		if (keystore != null) return keystore;
		Path ks = Files.createTempDirectory("radarstub").resolve("radar.p12");
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "radar", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=graph.facebook.com", "-ext", "SAN=dns:graph.facebook.com,dns:radar-api.example,dns:maps.googleapis.com,dns:localhost,ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", PW, "-keypass", PW)
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
		ks.toFile().deleteOnExit();
		ks.getParent().toFile().deleteOnExit();
		return keystore = ks;
	}

	private void loadTable(String path) throws IOException {
		List<Path> candidates = new ArrayList<>(List.of(Paths.get("stubs", "server", "counties.tsv")));
		if (path != null) candidates.add(0, Paths.get(path));
		for (String tok : System.getProperty("sun.java.command", "").split(" ")) // source-launcher mode
			if (tok.endsWith("RadarServer.java")) candidates.add(Paths.get(tok).resolveSibling("counties.tsv"));
		for (Path p : candidates) {
			if (!Files.isRegularFile(p)) continue;
			for (String line : Files.readAllLines(p, UTF_8))
				if (!line.startsWith("#") && line.split("\t").length >= 4) table.add(line.split("\t"));
			return;
		}
		System.err.println("RadarServer: counties.tsv not found, reverse geocoding finds nothing");
	}

	// ---- CONNECT relay: TLS ends here, the plain bytes go on to the HTTP server ----

	private void tunnel(Socket s) {
		try {
			InputStream in = s.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int c; !head.toString().endsWith("\r\n\r\n") && head.length() < 8192 && (c = in.read()) >= 0; ) head.append((char) c);
			// Unlike a real proxy, it answers 200 for whatever host the CONNECT names and never
			// contacts that host, so every tunnel ends at this server's own HTTP port.
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes()); // any CONNECT target
			SSLSocket tls = (SSLSocket) ssl.createSocket(s, "localhost", s.getPort(), true);
			tls.setUseClientMode(false);
			Socket back = new Socket(InetAddress.getLoopbackAddress(), httpPort());
			daemon(() -> pipe(tls, back));
			pipe(back, tls);
		} catch (IOException e) {
			close(s);
		}
	}

	private static void pipe(Socket from, Socket to) {
		try { from.getInputStream().transferTo(to.getOutputStream()); } catch (IOException ignored) { }
		close(from);
		close(to);
	}

	private static void close(Closeable c) { try { c.close(); } catch (IOException ignored) { } }

	private static void daemon(Runnable r) { Thread t = new Thread(r, "radar-relay"); t.setDaemon(true); t.start(); }

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = ex.getRequestURI().getHost();
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getPath(), url = host + path, json = null;
			Map<String, String> q = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), q);
			parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
			byte[] body = null;
			if (url.matches("radar-api\\.example/RadarAlert/\\w+\\.php")) {
				synchronized (this) { json = api(path.substring(12, path.length() - 4), q); }
			} else if (url.equals("maps.googleapis.com/maps/api/geocode/json")) {
				json = geocode(q.getOrDefault("latlng", ""));
			} else if (url.equals("splash-images.example/RadarAlert/img/splash/reclama_radar.png")) {
				body = png(320, 100, 0xE53935);
			} else if (url.matches("graph\\.facebook\\.com/[^/]+/picture")) {
				// Unlike the Graph API, which returns the user's photo, this gives a single-colour
				// PNG whose colour comes from the path hash. Width and height are each clamped to
				// 1..2048 and default to 250 when absent or not a number.
				body = png(size(q.get("width")), size(q.get("height")), path.hashCode() & 0x7F7F7F | 0x404040);
			}
			String type = json != null ? "application/json; charset=utf-8" : body != null ? "image/png" : "text/plain";
			if (json != null) body = json.getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) ex.getResponseBody().write(body);
		}
	}

	private static void parseForm(String s, Map<String, String> m) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
			}
	}

	private static int size(String v) { return Math.max(1, Math.min(2048, toInt(v, 250))); }

	private static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[w];
		Arrays.fill(row, rgb);
		for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	// ---- radar-api.example (called with the lock held) ----

	private String api(String name, Map<String, String> q) {
		String fbid = q.getOrDefault("fbid", "");
		switch (name) {
			case "users": {
				String[] u = users.computeIfAbsent(fbid, k -> new String[] {"", ""});
				u[0] = q.getOrDefault("fbname", u[0]);
				u[1] = q.getOrDefault("country", u[1]);
				return wrap("user", "\"banned\":" + (banned.contains(fbid) ? 1 : 0) + ",\"tutorial\":" + (tutorial.contains(fbid) ? 1 : 0));
			}
			case "addPin": {
				int type = toInt(q.get("type"), -1);
				if (banned.contains(fbid) || type < 1 || type > 3) return wrap("addpin", "\"status\":0");
				String lat = q.getOrDefault("lat", ""), lng = q.getOrDefault("lng", ""), now = now();
				String[] near = nearest(lat + "," + lng);
				pins.put(nextPin, new String[] {"" + nextPin++, q.getOrDefault("evname", ""), "0", lat, lng,
					near == null ? "" : near[1], now, now, "0", "" + type, fbid});
				return wrap("addpin", "\"status\":1");
			}
			case "fetchPins": {
				int type = toInt(q.get("locations_type"), 0);
				StringJoiner list = new StringJoiner(",", "{\"locations\":[", "]}");
				for (String[] p : pins.values()) {
					if (type != 0 && !p[9].equals("" + type)) continue;
					StringJoiner o = new StringJoiner(",", "{", "}");
					for (int i = 0; i < p.length; i++) o.add(str(PIN_KEYS[i]) + ":" + (i == 0 || i == 9 ? p[i] : str(p[i])));
					list.add(o.toString());
				}
				return list.toString();
			}
			case "alterPin": {
				String[] p = pins.get(toInt(q.get("pinid"), -1));
				if (p == null) return wrap("alterPin", "\"status\":\"Pin inexistent\",\"status_code\":0");
				boolean confirm = "1".equals(q.get("type"));
				int k = confirm ? 2 : 8; // confirms : rejections
				p[k] = "" + (Integer.parseInt(p[k]) + 1);
				if (confirm) p[7] = now();
				return wrap("alterPin", "\"status\":\"Pin " + (confirm ? "confirmat" : "infirmat") + "\",\"status_code\":1");
			}
			case "deletePin":
				return wrap("deletepin", "\"status\":\"" + (pins.remove(toInt(q.get("pinid"), -1)) != null ? 1 : 0) + "\"");
			case "completeTutorial":
				tutorial.add(fbid);
				return wrap("completeTutorial", "\"status\":\"1\"");
			case "update_user_location":
				users.computeIfAbsent(q.getOrDefault("fb_id", ""), k -> new String[] {"", ""})[1] = q.getOrDefault("country", "");
				return "{\"status\":\"1\"}";
			case "splash":
				return "{\"status\":\"200\",\"link\":" + str(link) + "}";
			default:
				return null;
		}
	}

	private static String wrap(String key, String fields) { return "{\"" + key + "\":[{" + fields + "}]}"; }

	private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

	private static int toInt(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
	}

	// ---- reverse geocoding ----

	/** Nearest table row within 100 km of "lat,lng", or null. */
	private String[] nearest(String latlng) {
		double lat, lng, best = 100;
		try {
			String[] ll = latlng.split(",");
			lat = Math.toRadians(Double.parseDouble(ll[0].trim()));
			lng = Math.toRadians(Double.parseDouble(ll[1].trim()));
		} catch (Exception e) { return null; }
		String[] found = null;
		for (String[] r : table) {
			double la = Math.toRadians(Double.parseDouble(r[2])), lo = Math.toRadians(Double.parseDouble(r[3]));
			double a = Math.pow(Math.sin((la - lat) / 2), 2) + Math.cos(lat) * Math.cos(la) * Math.pow(Math.sin((lo - lng) / 2), 2);
			double km = 2 * 6371 * Math.asin(Math.sqrt(a)); // haversine
			if (km <= best) { best = km; found = r; }
		}
		return found;
	}

	private String geocode(String latlng) {
		String[] r = nearest(latlng);
		if (r == null) return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
		// Unlike the Geocoding API, a found result holds only a county component and a fixed
		// Romania country component, with no formatted address, geometry or place id.
		return "{\"status\":\"OK\",\"results\":[" + result(r[1], r[0], "administrative_area_level_1") + ","
				+ result("Romania", "RO", "country") + "]}";
	}

	private static String result(String longName, String shortName, String type) {
		return "{\"address_components\":[{\"long_name\":" + str(longName) + ",\"short_name\":" + str(shortName)
				+ ",\"types\":[\"" + type + "\",\"political\"]}]}";
	}

	private static String str(String s) { // JSON string literal
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
