// Stand-in servers for the app's tests and its start command (not part of the app): one process
// plays the GPS tracking server, the CRM, the support-mail endpoint and the OpenWeatherMap API.
// It answers https on 127.0.0.1:443 and http on 127.0.0.1:80 and routes each request by its Host
// header; the host names are pointed at 127.0.0.1 by the JVM hosts file of the build.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandIns {
	static final Set<String> TRACKING = Set.of("track.fleet-tracker-global.example", "track.tracking-portal.example",
			"app.fleetportal.example", "track.fleet-portal.example", "gps.example", "portal.fleet-gps.example",
			"track.fleet-service.example", "gps.tracking.example", "gps.fleet-portal.example",
			"track.fleet.example", "track.fleet-tracker.example");
	static final Set<String> CRM = Set.of("crm.fleet-portal.example", "crm.fleetportal.example",
			"crm.tracker.example", "crm.fleet-tracker.example");
	static final long MIN = 60_000L, DAY = 86_400_000L;

	private StandIns() {
	}

	/** Starts the https (443) and http (80) stand-ins unless something already listens there. */
	public static void startIfNeeded() {
		synchronized (StandIns.class) {
			boolean https = listening(443), http = listening(80);
			if (https && http) return;
			try {
				String file = System.getProperty("standin.data", "stubs/server/data.json");
				JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
				Router router = new Router(data);
				if (!https) {
					HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
					s.setHttpsConfigurator(new HttpsConfigurator(ssl()));
					serve(s, router);
				}
				if (!http) serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64), router);
			} catch (BindException e) {
				// another copy of this class (another sandbox) has just bound the port
			} catch (Exception e) {
				throw new IllegalStateException("stand-in servers failed to start: " + e, e);
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		startIfNeeded();
		System.out.println("stand-ins listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
		Thread.currentThread().join();
	}

	private static void serve(HttpServer s, HttpHandler h) {
		s.createContext("/", h);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		s.start();
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static SSLContext ssl() throws Exception {
		char[] pw = System.getProperty("standin.storepass", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/keystore.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pw);
		SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** Routes by Host header: tracking server, CRM, mail, weather, else a plain page. */
	static final class Router implements HttpHandler {
		final Tracking tracking;
		final Others others;

		Router(JSONObject data) {
			tracking = new Tracking(data);
			others = new Others(data, tracking);
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			Res res;
			try {
				Req r = new Req(ex);
				if (TRACKING.contains(r.host)) res = tracking.handle(r);
				else if (CRM.contains(r.host)) res = others.crm(r);
				else if (r.host.equals("mail.supportdesk.example")) res = others.mail(r);
				else if (r.host.equals("api.openweathermap.org")) res = others.weather(r);
				else if (r.host.equals("openweathermap.org")) res = others.icon(r);
				else res = Others.page(r.host, "Stand-in page for " + r.host + r.path);
			} catch (Throwable t) {
				res = new Res(500, "text/plain; charset=UTF-8", ("stand-in error: " + t).getBytes(StandardCharsets.UTF_8));
			}
			res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			if (res.body.length > 0) ex.getResponseBody().write(res.body);
			ex.close();
		}
	}

	/** A request: host without port, path, query and form parameters, cookies. */
	static final class Req {
		final String method, host, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> cookies = new LinkedHashMap<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded")))
				form(new String(body, StandardCharsets.UTF_8));
			for (String line : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
				for (String c : line.split(";")) {
					int i = c.indexOf('=');
					if (i > 0) cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
				}
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
				params.putIfAbsent(k, v);
			}
		}

		String p(String k) {
			return params.getOrDefault(k, "");
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A reply. */
	static final class Res {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Res html(String s) {
			return new Res(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		/** JSON that the app reads through Jsoup's Doc.text(): no raw '<', '>', '&' or runs of spaces. */
		static Res json(Object o, String type) {
			String s = o.toString().replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026")
					.replace("  ", " \\u0020");
			return new Res(200, type, s.getBytes(StandardCharsets.UTF_8));
		}

		Res header(String k, String v) {
			headers.put(k, v);
			return this;
		}
	}

	// ---- small helpers shared by the stand-ins ----

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	static String day(long t) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
	}

	/** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; -1 when none fits. */
	static long parse(String s) {
		for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat p = new SimpleDateFormat(f, Locale.US);
				p.setLenient(false);
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = p.parse(s.trim(), pos);
				if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
			} catch (RuntimeException ignored) {
			}
		}
		return -1;
	}

	/** Report duration text: "1 h 2 min 3 s", "2 min 3 s", "3 s" (hours never roll into days). */
	static String dur(long ms) {
		long s = Math.max(0, ms / 1000), h = s / 3600, m = s % 3600 / 60;
		s %= 60;
		if (h > 0) return h + " h " + m + " min " + s + " s";
		if (m > 0) return m + " min " + s + " s";
		return s + " s";
	}

	/** Status age text: "2 d 3 h 5 min", "3 h 5 min", "5 min". */
	static String ago(long ms) {
		long m = Math.max(0, ms / MIN), d = m / 1440, h = m % 1440 / 60;
		m %= 60;
		if (d > 0) return d + " d " + h + " h " + m + " min";
		if (h > 0) return h + " h " + m + " min";
		return m + " min";
	}

	static double hav(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static String num(double v, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", v);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small valid PNG: a w x h image of one colour. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16 & 255);
						z.write(rgb >> 8 & 255);
						z.write(rgb & 255);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[]{8, 2, 0, 0, 0});
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		d.writeInt((int) c.getValue());
	}
}
