// Stand-in of the GPS tracking server (/func/*.php, /tools/gc_post.php, /data/img/*) for the app's
// tests and the start command. Plain, but it answers from stubs/server/data.json and from what it
// is sent: logins set a session cookie that later calls must carry; positions are computed relative
// to "now"; commands, expenses, services, tasks and chat messages are kept in memory.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandIns.Req;
import standin.StandIns.Res;

final class Tracking {
	private static final String HTML = "text/html; charset=UTF-8";
	private static final long MIN = StandIns.MIN, DAY = StandIns.DAY;

	final JSONObject data;
	final long loaded = System.currentTimeMillis() / MIN * MIN;
	final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, JSONObject> objects = new LinkedHashMap<>();
	final Map<String, Track> tracks = new HashMap<>();
	final double[][] places;
	final String[] placeNames;
	final List<JSONObject> events, expenses, services, tasks, commands, chat, images;
	final Map<String, String> recoveries = new HashMap<>();
	final Reports reports = new Reports(this);
	private final Map<String, List<Track.S>> cache = new HashMap<>();
	private long cacheNow;
	private int nextId = 1000;

	private record Row(String key, String id, JSONArray cell) {
	}

	Tracking(JSONObject data) {
		this.data = data;
		try {
			JSONArray acc = data.getJSONArray("accounts");
			for (int i = 0; i < acc.length(); i++) {
				JSONObject a = new JSONObject(acc.getJSONObject(i).toString());
				a.put("settings", new JSONObject(data.getJSONObject("user_settings").toString()));
				accounts.put(a.getString("username").toLowerCase(), a);
			}
			JSONArray pl = data.getJSONArray("places");
			places = new double[pl.length()][];
			placeNames = new String[pl.length()];
			for (int i = 0; i < pl.length(); i++) {
				places[i] = new double[]{pl.getJSONArray(i).getDouble(0), pl.getJSONArray(i).getDouble(1)};
				placeNames[i] = pl.getJSONArray(i).getString(2);
			}
			JSONObject objs = data.getJSONObject("objects");
			for (String imei : keys(objs)) {
				objects.put(imei, objs.getJSONObject(imei));
				tracks.put(imei, new Track(objs.getJSONObject(imei).getJSONArray("track"), places));
			}
			events = new ArrayList<>();
			JSONArray ev = data.getJSONArray("events");
			for (int i = 0; i < ev.length(); i++) {
				JSONArray e = ev.getJSONArray(i);
				events.add(new JSONObject().put("id", e.getString(0)).put("imei", e.getString(1))
						.put("min_ago", e.getLong(2)).put("text", e.getString(3)));
			}
			expenses = list("expenses");
			for (JSONObject e : expenses) e.put("date", StandIns.day(loaded - e.getLong("days_ago") * DAY));
			services = list("services");
			for (JSONObject s : services) {
				String imei = s.getString("imei");
				s.put("odo_last", String.valueOf(odometer(imei) - s.getLong("odo_last_ago")));
				s.put("engh_last", String.valueOf(engineSeconds(imei) / 3600 - s.getLong("engh_last_ago")));
				s.put("days_last", StandIns.day(loaded - s.getLong("days_last_ago") * DAY));
			}
			tasks = list("tasks");
			for (JSONObject t : tasks) {
				for (String p : new String[]{"start", "end"}) {
					String dt = StandIns.fmt(loaded - t.getLong(p + "_min_ago") * MIN);
					t.put(p + "_from_dt", dt).put(p + "_to_dt", dt);
				}
				t.put("dt_task", t.getString("start_from_dt"));
			}
			commands = list("commands");
			chat = list("chat");
			images = list("images");
		} catch (JSONException e) {
			throw new IllegalStateException("bad data.json: " + e, e);
		}
	}

	private List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = data.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = new JSONObject(a.getJSONObject(i).toString());
			nextId = Math.max(nextId, o.optInt("id") + 1);
			out.add(o);
		}
		return out;
	}

	static List<String> keys(JSONObject o) {
		List<String> out = new ArrayList<>();
		o.keys().forEachRemaining(out::add);
		return out;
	}

	// ---- data shared with the reports ----

	static long now() {
		return System.currentTimeMillis() / MIN * MIN;
	}

	/** Time of a stored item: items from data.json count back from now like the positions. */
	static long time(JSONObject o) {
		return o.has("t") ? o.optLong("t") : now() - o.optLong("min_ago") * MIN;
	}

	List<Track.S> samples(String imei) {
		long now = now();
		if (now != cacheNow) {
			cache.clear();
			cacheNow = now;
		}
		return cache.computeIfAbsent(imei, k -> tracks.get(k).samples(now));
	}

	long odometer(String imei) {
		List<Track.S> s = samples(imei);
		return objects.get(imei).optLong("odometer") + Math.round(s.isEmpty() ? 0 : s.get(s.size() - 1).km);
	}

	long engineSeconds(String imei) {
		List<Track.S> s = samples(imei);
		long ms = 0;
		for (int i = 1; i < s.size(); i++) if (s.get(i - 1).acc) ms += s.get(i).t - s.get(i - 1).t;
		return objects.get(imei).optLong("engine_seconds") + ms / 1000;
	}

	/** The last sample at or before t (else the first), or null. */
	Track.S at(String imei, long t) {
		Track.S best = null;
		for (Track.S s : samples(imei)) if (best == null || s.t <= t) best = s;
		return best;
	}

	String place(double lat, double lng) {
		int best = 0;
		for (int i = 1; i < places.length; i++)
			if (StandIns.hav(lat, lng, places[i][0], places[i][1]) < StandIns.hav(lat, lng, places[best][0], places[best][1]))
				best = i;
		return placeNames[best];
	}

	String name(String imei) {
		JSONObject o = objects.get(imei);
		return o == null ? imei : o.optString("name");
	}

	List<String> imeis(JSONObject acc) {
		List<String> out = new ArrayList<>();
		JSONArray a = acc.optJSONArray("objects");
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
		return out;
	}

	boolean owns(JSONObject acc, String imei) {
		return imeis(acc).contains(imei);
	}

	static String ll(double v) {
		return StandIns.num(v, 6);
	}

	// ---- requests ----

	synchronized Res handle(Req r) {
		try {
			if (r.path.startsWith("/data/img/")) return image(r.path.substring("/data/img/".length()));
			String cmd = r.p("cmd");
			if (r.path.equals("/func/fn_connect.php")) return connect(r, cmd);
			String user = sessions.get(r.cookies.get("gs_sid"));
			JSONObject acc = user == null ? null : accounts.get(user);
			if (acc == null) return Res.html("");
			switch (r.path) {
				case "/func/fn_settings.objects.php":
					return cmd.equals("load_object_data") ? json(objectSettings(acc)) : Res.html("");
				case "/func/fn_objects.php":
					return cmd.equals("load_object_data") ? json(liveObjects(acc)) : Res.html("");
				case "/func/fn_events.php":
					return events(r, cmd, acc);
				case "/func/fn_history.php":
					return cmd.equals("load_route_data") ? json(history(r, acc)) : Res.html("");
				case "/func/fn_reports.gen.php":
					return cmd.equals("report") ? Res.html(reports.generate(r, acc)) : Res.html("");
				case "/func/fn_saveas.php":
					return saveAs(r);
				case "/func/fn_lng.php":
					return cmd.equals("load_language") ? json(data.getJSONObject("language")) : Res.html("");
				case "/func/fn_settings.php":
					return settings(r, cmd, acc);
				case "/func/fn_cmd.php":
					return commands(r, cmd, acc);
				case "/tools/gc_post.php":
					return cmd.equals("latlng") ? geocode(r) : Res.html("");
				case "/func/fn_expenses.php":
					return expenses(r, cmd, acc);
				case "/func/fn_tasks.php":
					return tasks(r, cmd, acc);
				case "/func/fn_img.php":
					return cmd.equals("load_img_list") ? imageList(r, acc) : Res.html("");
				case "/func/fn_maintenance.php":
					return maintenance(r, cmd, acc);
				case "/func/fn_settings.service.php":
					return cmd.equals("save_object_service") ? saveService(r, acc) : Res.html("");
				case "/func/fn_chat.php":
					return chat(r, cmd, acc);
				case "/func/fn_billing.php":
					return cmd.equals("load_billing_plan_purchase_list") ? billing(acc) : Res.html("");
				default:
					return new Res(404, HTML, "Not Found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			return Res.html("ERROR");
		}
	}

	private static Res json(Object o) {
		return Res.json(o, HTML);
	}

	private JSONObject grid(List<Row> rows, Req r) throws JSONException {
		rows.sort(Comparator.comparing(Row::key));
		if (!r.p("sord").equalsIgnoreCase("asc")) Collections.reverse(rows);
		int per = Math.max(1, r.i("rows", Math.max(1, rows.size()))), page = Math.max(1, r.i("page", 1));
		int pages = Math.max(1, (rows.size() + per - 1) / per);
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++)
			out.put(new JSONObject().put("id", rows.get(i).id).put("cell", rows.get(i).cell));
		return new JSONObject().put("page", String.valueOf(page)).put("total", String.valueOf(pages))
				.put("records", String.valueOf(rows.size())).put("rows", out);
	}

	private static String key(long t, String id) {
		return StandIns.fmt(t) + String.format("%08d", Integer.parseInt(id.replaceAll("\\D", "0")));
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private Res connect(Req r, String cmd) throws JSONException {
		if (cmd.equals("login")) {
			String u = r.p("username").trim().toLowerCase();
			String key = accounts.containsKey(u) ? u : null;
			for (Map.Entry<String, JSONObject> a : accounts.entrySet())
				if (key == null && a.getValue().optString("email").equalsIgnoreCase(u)) key = a.getKey();
			if (key == null || !accounts.get(key).getString("password").equals(r.p("password")))
				return Res.html("ERROR_USERNAME_PASSWORD_INCORRECT");
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			StringBuilder sid = new StringBuilder();
			for (byte x : b) sid.append(String.format("%02x", x));
			sessions.put(sid.toString(), key);
			return Res.html("LOGIN_TRACKING").header("Set-Cookie", "gs_sid=" + sid + "; path=/; HttpOnly");
		}
		if (cmd.equals("recover_url")) {
			for (JSONObject a : accounts.values())
				if (!r.p("email").isBlank() && a.optString("email").equalsIgnoreCase(r.p("email").trim())) {
					recoveries.put(r.p("token"), a.optString("email"));
					return Res.html("OK");
				}
			return Res.html("ERROR_EMAIL_NOT_FOUND");
		}
		return Res.html("");
	}

	private JSONObject objectSettings(JSONObject acc) throws JSONException {
		JSONObject out = new JSONObject();
		for (String imei : imeis(acc)) {
			JSONObject o = objects.get(imei);
			JSONObject sensors = data.getJSONObject("sensor_sets").optJSONObject(o.optString("sensors"));
			out.put(imei, new JSONArray().put(o.getString("name"))
					.put(StandIns.day(now() + o.optLong("expire_days") * DAY)).put(o.optString("sim"))
					.put(o.optString("device")).put(o.optString("plate")).put(String.valueOf(odometer(imei)))
					.put(o.optString("lock")).put(o.optString("unlock"))
					.put(sensors == null ? new JSONObject() : sensors)
					.put(o.opt("custom_fields") == null ? new JSONArray() : o.get("custom_fields")));
		}
		return out;
	}

	private JSONObject liveObjects(JSONObject acc) throws JSONException {
		JSONObject out = new JSONObject();
		long now = now();
		for (String imei : imeis(acc)) {
			JSONObject o = objects.get(imei);
			List<Track.S> s = samples(imei);
			int n = s.size();
			Track.S last = n == 0 ? null : s.get(n - 1);
			String st, label;
			long since;
			if (last == null || now - last.t > 30 * MIN) {
				st = "off";
				label = "Offline";
				since = last == null ? now : last.t;
			} else {
				int i = n - 1;
				if (last.speed > 0) {
					st = "m";
					label = "Moving";
					while (i > 0 && s.get(i - 1).speed > 0) i--;
					since = s.get(i > 0 ? i - 1 : i).t;
				} else {
					st = last.acc ? "i" : "s";
					label = last.acc ? "Idle" : "Stopped";
					while (i > 0 && s.get(i - 1).speed == 0 && s.get(i - 1).acc == last.acc) i--;
					since = (i > 0 && s.get(i - 1).speed > 0) ? s.get(i - 1).t : s.get(i).t;
				}
			}
			JSONArray d = new JSONArray();
			for (int i = n - 1; i >= Math.max(0, n - 5); i--) {
				Track.S x = s.get(i);
				d.put(new JSONArray().put(StandIns.fmt(x.t + 2000)).put(StandIns.fmt(x.t)).put(ll(x.lat)).put(ll(x.lng))
						.put(String.valueOf(x.alt)).put(String.valueOf(x.angle)).put(String.valueOf(x.speed))
						.put(Track.params(x, o)));
			}
			JSONArray sr = new JSONArray();
			for (JSONObject v : services)
				if (v.optString("imei").equals(imei))
					sr.put(new JSONObject().put("name", v.optString("name")).put("status", serviceStatus(v)));
			out.put(imei, new JSONObject().put("st", st).put("ststr", label + " " + StandIns.ago(now - since))
					.put("cn", st.equals("off") ? "0" : o.optBoolean("no_gps") ? "1" : "2")
					.put("o", String.valueOf(odometer(imei))).put("eh", String.valueOf(engineSeconds(imei)))
					.put("sr", sr).put("d", d));
		}
		return out;
	}

	private JSONObject eventData(JSONObject e) throws JSONException {
		String imei = e.getString("imei");
		Track.S s = at(imei, time(e));
		JSONObject o = objects.get(imei);
		return new JSONObject().put("event_id", e.getString("id")).put("imei", imei).put("name", name(imei))
				.put("event_desc", e.getString("text")).put("dt_tracker", StandIns.fmt(time(e)))
				.put("dt_server", StandIns.fmt(time(e) + 2000))
				.put("lat", s == null ? "0" : ll(s.lat)).put("lng", s == null ? "0" : ll(s.lng))
				.put("altitude", s == null ? "0" : String.valueOf(s.alt))
				.put("angle", s == null ? "0" : String.valueOf(s.angle))
				.put("speed", s == null ? "0" : String.valueOf(s.speed))
				.put("params", s == null ? new JSONObject() : Track.params(s, o));
	}

	private Res events(Req r, String cmd, JSONObject acc) throws JSONException {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject e : events) if (owns(acc, e.getString("imei"))) mine.add(e);
		switch (cmd) {
			case "load_event_list": {
				List<Row> rows = new ArrayList<>();
				for (JSONObject e : mine)
					rows.add(new Row(key(time(e), e.getString("id")), e.getString("id"), new JSONArray()
							.put(StandIns.fmt(time(e))).put(name(e.getString("imei"))).put(e.getString("text"))));
				return json(grid(rows, r));
			}
			case "load_event_data":
				for (JSONObject e : mine) if (e.getString("id").equals(r.p("event_id"))) return json(eventData(e));
				return json(new JSONObject());
			case "load_last_event": {
				JSONObject last = null;
				for (JSONObject e : mine) if (last == null || time(e) >= time(last)) last = e;
				return last == null ? Res.html("") : json(eventData(last));
			}
			default:
				return Res.html("");
		}
	}

	private JSONObject history(Req r, JSONObject acc) throws JSONException {
		String imei = r.p("imei");
		long from = StandIns.parse(r.p("dtf")), to = StandIns.parse(r.p("dtt"));
		JSONArray route = new JSONArray(), stops = new JSONArray(), drives = new JSONArray();
		Track.Sum sum = new Track.Sum();
		JSONObject o = objects.get(imei);
		if (owns(acc, imei) && from >= 0 && to >= 0) {
			sum = Track.analyze(samples(imei), from, to, Math.max(0, r.i("min_stop_duration", 1)), o.optInt("speed_limit", 60));
			List<Track.S> s = sum.s;
			for (Track.S x : s)
				route.put(new JSONArray().put(StandIns.fmt(x.t)).put(ll(x.lat)).put(ll(x.lng)).put(String.valueOf(x.alt))
						.put(String.valueOf(x.angle)).put(String.valueOf(x.speed)).put(Track.params(x, o)));
			for (int[] st : sum.stops) {
				Track.S a = s.get(st[0]);
				long[] p = Track.part(s, st[0], st[1]);
				stops.put(new JSONArray().put(st[0]).put(st[1]).put(ll(a.lat)).put(ll(a.lng)).put(String.valueOf(a.alt))
						.put(String.valueOf(a.angle)).put(StandIns.fmt(a.t)).put(StandIns.fmt(s.get(st[1]).t))
						.put(StandIns.dur(s.get(st[1]).t - a.t)).put("0").put("0").put(StandIns.dur(p[2]))
						.put(Track.params(a, o)));
			}
			for (int[] dr : sum.drives) {
				Track.S a = s.get(dr[0]), b = s.get(dr[1]);
				long[] p = Track.part(s, dr[0], dr[1]);
				double fuel = (b.km - a.km) * o.optDouble("fuel_per_100km", 10) / 100;
				drives.put(new JSONArray().put(dr[0]).put(dr[0]).put(dr[1]).put(StandIns.fmt(a.t)).put(StandIns.fmt(a.t))
						.put(StandIns.fmt(b.t)).put(StandIns.dur(b.t - a.t)).put(StandIns.num(b.km - a.km, 2))
						.put(String.valueOf(p[0])).put(String.valueOf(p[1])).put(StandIns.num(fuel, 2))
						.put(StandIns.num(fuel * o.optDouble("fuel_price", 100), 2)).put(StandIns.dur(p[2])));
			}
		}
		return new JSONObject().put("route", route).put("stops", stops).put("drives", drives).put("events", new JSONArray())
				.put("route_length", StandIns.num(sum.km, 2)).put("drives_duration", StandIns.dur(sum.move))
				.put("stops_duration", StandIns.dur(sum.stop)).put("top_speed", sum.top + " kph")
				.put("avg_speed", sum.avg + " kph").put("engine_work", StandIns.dur(sum.engine))
				.put("engine_idle", StandIns.dur(sum.idle));
	}

	private Res saveAs(Req r) {
		String c = r.p("content");
		byte[] b;
		try {
			b = Base64.getDecoder().decode(c.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			b = c.getBytes(StandardCharsets.UTF_8);
		}
		String format = r.p("format").isEmpty() ? "html" : r.p("format");
		String file = (r.p("filename").isEmpty() ? "report" : r.p("filename")) + "." + format;
		return new Res(200, format.equals("html") ? HTML : "application/octet-stream", b)
				.header("Content-Disposition", "attachment; filename=\"" + file + "\"");
	}

	private Res settings(Req r, String cmd, JSONObject acc) throws JSONException {
		JSONObject st = acc.getJSONObject("settings");
		switch (cmd) {
			case "load_user_data":
				return json(st);
			case "save_user_settings": {
				String old = r.p("old_password"), nw = r.p("new_password");
				if (!old.isEmpty() || !nw.isEmpty()) {
					if (!old.equals(acc.getString("password"))) return Res.html("ERROR_INCORRECT_PASSWORD");
					if (!nw.isEmpty()) acc.put("password", nw);
				}
				for (String k : keys(st)) {
					if (!r.params.containsKey(k)) continue;
					if (st.opt(k) instanceof JSONObject) {
						try {
							st.put(k, new JSONObject(r.p(k)));
						} catch (JSONException ignored) {
						}
					} else st.put(k, r.p(k));
				}
				String[] u = r.p("units").split(",");
				if (u.length == 3) st.put("unit_distance", u[0]).put("unit_capacity", u[1]).put("unit_temperature", u[2]);
				return Res.html("OK");
			}
			case "save_user_language":
				st.put("language", r.p("language"));
				return Res.html("OK");
			default:
				return Res.html("");
		}
	}

	private Res commands(Req r, String cmd, JSONObject acc) throws JSONException {
		if (cmd.equals("exec_cmd_gprs")) {
			if (!owns(acc, r.p("imei")) || r.p("cmd_").isEmpty()) return Res.html("ERROR");
			commands.add(new JSONObject().put("id", newId()).put("imei", r.p("imei")).put("t", System.currentTimeMillis())
					.put("name", r.p("name")).put("type", r.p("type").isEmpty() ? "ascii" : r.p("type"))
					.put("cmd", r.p("cmd_")).put("status", "0"));
			return Res.html("OK");
		}
		if (!cmd.equals("load_cmd_gprs_exec_list")) return Res.html("");
		List<Row> rows = new ArrayList<>();
		for (JSONObject c : commands)
			if (owns(acc, c.getString("imei")))
				rows.add(new Row(key(time(c), c.getString("id")), c.getString("id"), new JSONArray()
						.put(StandIns.fmt(time(c))).put(name(c.getString("imei"))).put(c.getString("type"))
						.put(c.getString("cmd")).put(c.optString("name"))));
		return json(grid(rows, r));
	}

	private Res geocode(Req r) {
		try {
			return json(JSONObject.quote(place(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")))));
		} catch (NumberFormatException e) {
			return Res.html("");
		}
	}

	private static final String[] EXPENSE = {"name", "imei", "date", "quantity", "cost", "supplier", "buyer",
			"odometer", "engine_hours", "desc"};

	private Res expenses(Req r, String cmd, JSONObject acc) throws JSONException {
		JSONObject found = null;
		for (JSONObject e : expenses)
			if (e.getString("id").equals(r.p("expense_id")) && owns(acc, e.getString("imei"))) found = e;
		switch (cmd) {
			case "load_expenses_list": {
				List<Row> rows = new ArrayList<>();
				for (JSONObject e : expenses)
					if (owns(acc, e.getString("imei")))
						rows.add(new Row(e.getString("date") + key(0, e.getString("id")), e.getString("id"), new JSONArray()
								.put(e.getString("date")).put(e.getString("name")).put(name(e.getString("imei")))
								.put(e.optString("quantity")).put(e.optString("cost")).put(e.optString("supplier"))
								.put(e.optString("buyer"))));
				return json(grid(rows, r));
			}
			case "load_expense": {
				JSONObject out = new JSONObject();
				if (found != null) {
					out.put("id", found.getString("id"));
					for (String k : EXPENSE) out.put(k, found.optString(k));
					out.put("object", name(found.getString("imei")));
				}
				return json(out);
			}
			case "save_expense": {
				if (!owns(acc, r.p("imei")) || r.p("name").isBlank()) return Res.html("ERROR");
				if (found == null) {
					found = new JSONObject().put("id", newId());
					expenses.add(found);
				}
				for (String k : EXPENSE) found.put(k, r.p(k));
				return Res.html("OK");
			}
			case "delete_expense":
				return Res.html(found != null && expenses.remove(found) ? "OK" : "ERROR");
			default:
				return Res.html("");
		}
	}

	private static final String[] TASK = {"name", "imei", "desc", "priority", "status", "start_address", "start_lat",
			"start_lng", "start_from_dt", "start_to_dt", "end_address", "end_lat", "end_lng", "end_from_dt", "end_to_dt"};

	private static String word(String v, String... words) {
		try {
			return words[Integer.parseInt(v.trim())];
		} catch (RuntimeException e) {
			return v.isEmpty() ? v : Character.toUpperCase(v.charAt(0)) + v.substring(1);
		}
	}

	private Res tasks(Req r, String cmd, JSONObject acc) throws JSONException {
		JSONObject found = null;
		for (JSONObject t : tasks)
			if (t.getString("id").equals(r.p("task_id")) && owns(acc, t.getString("imei"))) found = t;
		switch (cmd) {
			case "load_task_list": {
				List<Row> rows = new ArrayList<>();
				for (JSONObject t : tasks)
					if (owns(acc, t.getString("imei")))
						rows.add(new Row(t.getString("dt_task") + key(0, t.getString("id")), t.getString("id"), new JSONArray()
								.put(t.getString("dt_task")).put(t.getString("name")).put(name(t.getString("imei")))
								.put(t.optString("start_address")).put(t.optString("start_from_dt"))
								.put(t.optString("end_address")).put(t.optString("end_from_dt"))
								.put(word(t.optString("priority"), "Low", "Normal", "High"))
								.put(word(t.optString("status"), "New", "Processing", "Completed", "Failed"))));
				return json(grid(rows, r));
			}
			case "load_task": {
				JSONObject out = new JSONObject();
				if (found != null) {
					out.put("id", found.getString("id")).put("dt_task", found.getString("dt_task"))
							.put("object", name(found.getString("imei")));
					for (String k : TASK) out.put(k, found.optString(k));
				}
				return json(out);
			}
			case "save_task": {
				if (!owns(acc, r.p("imei")) || r.p("name").isBlank()) return Res.html("ERROR");
				if (found == null) {
					found = new JSONObject().put("id", newId()).put("dt_task", StandIns.fmt(System.currentTimeMillis()));
					tasks.add(found);
				}
				for (String k : TASK) found.put(k, r.p(k));
				return Res.html("OK");
			}
			default:
				return Res.html("");
		}
	}

	private Res imageList(Req r, JSONObject acc) throws JSONException {
		List<Row> rows = new ArrayList<>();
		for (JSONObject i : images) {
			String imei = i.getString("imei");
			if (!owns(acc, imei)) continue;
			Track.S s = at(imei, time(i));
			rows.add(new Row(key(time(i), i.getString("id")), i.getString("id"), new JSONArray()
					.put(StandIns.fmt(time(i))).put(name(imei)).put(imei).put(i.getString("file"))
					.put(s == null ? "0" : ll(s.lat)).put(s == null ? "0" : ll(s.lng))
					.put(s == null ? "0" : String.valueOf(s.speed))));
		}
		return json(grid(rows, r));
	}

	private Res image(String file) {
		for (JSONObject i : images)
			if (i.optString("file").equals(file))
				return new Res(200, "image/png", StandIns.png(64, 48, Integer.parseInt(i.optString("color", "808080"), 16)));
		return new Res(404, HTML, "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static boolean on(String v) {
		return v.equals("true") || v.equals("1") || v.equals("on");
	}

	private static long number(String v) {
		try {
			return Math.round(Double.parseDouble(v.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Left amounts of a service: {odometer km, engine hours, days}; null where not tracked. */
	private Long[] left(JSONObject v) {
		String imei = v.optString("imei");
		Long[] out = new Long[3];
		if (on(v.optString("odo")))
			out[0] = number(v.optString("odo_last")) + number(v.optString("odo_interval")) - odometer(imei);
		if (on(v.optString("engh")))
			out[1] = number(v.optString("engh_last")) + number(v.optString("engh_interval")) - engineSeconds(imei) / 3600;
		if (on(v.optString("days"))) {
			long last = StandIns.parse(v.optString("days_last"));
			out[2] = last < 0 ? 0 : Math.floorDiv(last + number(v.optString("days_interval")) * DAY - System.currentTimeMillis(), DAY);
		}
		return out;
	}

	private String serviceStatus(JSONObject v) {
		Long[] l = left(v);
		List<String> parts = new ArrayList<>();
		String[] unit = {"km", "h", "days"};
		for (int i = 0; i < 3; i++)
			if (l[i] != null) parts.add(l[i] > 0 ? l[i] + " " + unit[i] + " left" : "Expired (" + l[i] + " " + unit[i] + ")");
		return parts.isEmpty() ? "OK" : String.join(", ", parts);
	}

	private static String leftHtml(Long v, String unit) {
		if (v == null) return "";
		return v > 0 ? v + " " + unit : "<font color=\"red\">" + v + " " + unit + "</font>";
	}

	private Res maintenance(Req r, String cmd, JSONObject acc) throws JSONException {
		if (cmd.equals("delete_service")) {
			for (JSONObject v : services)
				if (v.getString("id").equals(r.p("service_id")) && owns(acc, v.getString("imei"))) {
					services.remove(v);
					return Res.html("OK");
				}
			return Res.html("ERROR");
		}
		if (!cmd.equals("load_maintenance_list")) return Res.html("");
		List<Row> rows = new ArrayList<>();
		for (JSONObject v : services) {
			String imei = v.getString("imei");
			if (!owns(acc, imei)) continue;
			Long[] l = left(v);
			boolean ok = (l[0] == null || l[0] > 0) && (l[1] == null || l[1] > 0) && (l[2] == null || l[2] > 0);
			long last = StandIns.parse(v.optString("days_last"));
			rows.add(new Row(name(imei) + "\t" + v.getString("name"), v.getString("id"), new JSONArray().put(name(imei))
					.put(v.getString("name")).put(l[0] == null ? "" : odometer(imei) + " km").put(leftHtml(l[0], "km"))
					.put(l[1] == null ? "" : engineSeconds(imei) / 3600 + " h").put(leftHtml(l[1], "h"))
					.put(l[2] == null || last < 0 ? "" : (System.currentTimeMillis() - last) / DAY + " d").put(leftHtml(l[2], "d"))
					.put("<img src=\"theme/images/tick-" + (ok ? "green" : "red") + ".svg\" />")));
		}
		return json(grid(rows, r));
	}

	private static final String[] SERVICE = {"name", "imei", "data_list", "popup", "odo", "odo_interval", "odo_last",
			"engh", "engh_interval", "engh_last", "days", "days_interval", "days_last", "update_last"};

	private Res saveService(Req r, JSONObject acc) throws JSONException {
		if (!owns(acc, r.p("imei")) || r.p("name").isBlank()) return Res.html("ERROR");
		JSONObject found = null;
		for (JSONObject v : services)
			if (v.getString("id").equals(r.p("service_id")) && owns(acc, v.getString("imei"))) found = v;
		if (found == null) {
			found = new JSONObject().put("id", newId());
			services.add(found);
		}
		for (String k : SERVICE) found.put(k, r.p(k));
		return Res.html("OK");
	}

	private Res chat(Req r, String cmd, JSONObject acc) throws JSONException {
		switch (cmd) {
			case "load_chat_data": {
				JSONObject dt = new JSONObject(), unread = new JSONObject();
				for (String imei : imeis(acc)) {
					long last = -1;
					int count = 0;
					for (JSONObject m : chat)
						if (m.getString("imei").equals(imei)) {
							last = Math.max(last, time(m));
							if (m.getString("s").equals("C")) count++;
						}
					dt.put(imei, last < 0 ? "" : StandIns.fmt(last));
					unread.put(imei, String.valueOf(count));
				}
				return json(new JSONObject().put("msg_dt", dt).put("msg_count", unread));
			}
			case "load_msgs": {
				String imei = r.p("imei");
				int limit = r.i("msg_limit", 40), after = r.i("last_msg_id", -1);
				List<JSONObject> mine = new ArrayList<>();
				if (owns(acc, imei))
					for (JSONObject m : chat) if (m.getString("imei").equals(imei) && m.getInt("id") > after) mine.add(m);
				mine.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("id")).reversed());
				StringBuilder sb = new StringBuilder("{");
				for (JSONObject m : mine.subList(0, Math.min(limit, mine.size()))) {
					if (sb.length() > 1) sb.append(',');
					sb.append(JSONObject.quote(m.getString("id"))).append(":{\"dt\":")
							.append(JSONObject.quote(StandIns.fmt(time(m)))).append(",\"m\":")
							.append(JSONObject.quote(m.getString("m"))).append(",\"s\":")
							.append(JSONObject.quote(m.getString("s"))).append('}');
				}
				return json(sb.append('}'));
			}
			case "send_msg":
				if (!owns(acc, r.p("imei")) || r.p("msg").isEmpty()) return Res.html("ERROR");
				chat.add(new JSONObject().put("id", newId()).put("imei", r.p("imei"))
						.put("t", System.currentTimeMillis()).put("s", "S").put("m", r.p("msg")));
				return Res.html("OK");
			default:
				return Res.html("");
		}
	}

	private Res billing(JSONObject acc) throws JSONException {
		StringBuilder sb = new StringBuilder("<html><head><title>Billing plans</title></head><body><div class=\"head\">"
				+ "<div class=\"row2\"><div>#</div><div>Plan</div><div>Objects</div><div>Period</div><div>Price</div>"
				+ "<div>Buy</div></div></div>");
		JSONArray b = data.getJSONArray("billing");
		for (int i = 0; i < b.length(); i++) {
			JSONArray p = b.getJSONArray(i);
			sb.append("<div class=\"plan\"><div class=\"row2\">");
			for (int k = 0; k < 5; k++) sb.append("<div>").append(StandIns.esc(p.getString(k))).append("</div>");
			sb.append("<div><a href=\"https://crm.tracker.example/payment?platformUsername=")
					.append(StandIns.esc(acc.optString("email"))).append("&amp;plan=").append(StandIns.esc(p.getString(0)))
					.append("\">Buy</a></div></div></div>");
		}
		return Res.html(sb.append("</body></html>").toString());
	}
}
