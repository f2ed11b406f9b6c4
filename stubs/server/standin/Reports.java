// Part of the stand-in GPS tracking server (for the app's tests and the start command):
// fn_reports.gen.php answers with the Base64 of an HTML report computed from the stored data.
// Layout the app parses: the report table is the 6th child of <body> ("General information":
// rows of <td><strong>Label:</strong></td><td>value</td>; other types: table.report with two
// header rows for drives and stops); no data gives "Nothing has been found on your request."
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandIns.Req;

final class Reports {
	private static final String NOTHING = "<p>Nothing has been found on your request.</p>";
	private static final Map<String, String> TITLES = Map.of("general", "General information", "general_merged",
			"General information (merged)", "current_position", "Current position", "current_position_off",
			"Current position (offline)", "drives_stops", "Drives and stops", "travel_sheet", "Travel sheet",
			"overspeed", "Overspeeds", "events", "Events", "routes", "Routes", "routes_stops", "Routes with stops");
	private static final Map<String, String> LABELS = Map.of("avg_fuel_consumption", "Avg. fuel cons. (100 km)",
			"avg_speed", "Average speed", "sim_card_number", "SIM card number", "imei", "IMEI", "gps_device", "GPS device",
			"vin", "VIN");

	private final Tracking tr;
	private String currency = "BDT";

	Reports(Tracking tr) {
		this.tr = tr;
	}

	String generate(Req r, JSONObject acc) throws JSONException {
		String type = r.p("type"), title = TITLES.getOrDefault(type, label(type));
		currency = acc.getJSONObject("settings").optString("currency", "BDT");
		long from = StandIns.parse(r.p("dtf")), to = StandIns.parse(r.p("dtt"));
		List<String> items = new ArrayList<>();
		for (String s : r.p("data_items").split(",")) if (!s.isBlank()) items.add(s.trim());
		StringBuilder body = new StringBuilder();
		for (String imei : r.p("imei").split(",")) {
			imei = imei.trim();
			if (!tr.owns(acc, imei) || from < 0 || to < 0) continue;
			JSONObject o = tr.objects.get(imei);
			body.append("<h3>").append(StandIns.esc(title)).append("</h3><p>Generated ")
					.append(StandIns.fmt(System.currentTimeMillis())).append("</p><table class=\"info\"><tr><td><strong>Object:")
					.append("</strong></td><td>").append(StandIns.esc(o.optString("name")))
					.append("</td></tr><tr><td><strong>Period:</strong></td><td>").append(StandIns.fmt(from)).append(" - ")
					.append(StandIns.fmt(to)).append("</td></tr></table><br><hr>")
					.append(section(r, type, imei, o, from, to, items));
		}
		if (body.length() == 0) body.append("<h3>").append(StandIns.esc(title)).append("</h3>").append(NOTHING);
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + StandIns.esc(title)
				+ "</title><style>body{font-family:sans-serif;font-size:12px}table.report td,table.report th"
				+ "{border:1px solid #ccc;padding:2px 6px}</style></head><body>" + body + "</body></html>";
		return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
	}

	private static String label(String item) {
		String s = LABELS.getOrDefault(item, item.replace('_', ' '));
		return s.isEmpty() ? "Report" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	private String where(Track.S s, Req r) {
		String ll = Tracking.ll(s.lat) + ", " + Tracking.ll(s.lng);
		boolean addr = r.p("show_addresses").equals("true"), coords = r.p("show_coordinates").equals("true");
		return addr ? tr.place(s.lat, s.lng) + (coords ? " (" + ll + ")" : "") : ll;
	}

	private String section(Req r, String type, String imei, JSONObject o, long from, long to, List<String> items)
			throws JSONException {
		int limit = r.i("speed_limit", o.optInt("speed_limit", 60));
		Track.Sum sum = Track.analyze(tr.samples(imei), from, to, Math.max(0, r.i("stop_duration", 1)), limit);
		List<Track.S> s = sum.s;
		List<String[]> rows = new ArrayList<>();
		double per100 = o.optDouble("fuel_per_100km", 10), price = o.optDouble("fuel_price", 100);
		switch (type) {
			case "general": case "general_merged": case "routes": case "routes_stops": case "speed_graph": {
				if (s.isEmpty()) return NOTHING;
				StringBuilder t = new StringBuilder("<table>");
				for (String it : items)
					t.append("<tr><td><strong>").append(StandIns.esc(label(it))).append(":</strong></td><td>")
							.append(StandIns.esc(general(it, sum, imei, o))).append("</td></tr>");
				return t.append("</table>").toString();
			}
			case "drives_stops": {
				if (s.isEmpty()) return NOTHING;
				StringBuilder t = new StringBuilder("<table class=\"report\"><tr><th>Status</th><th>Start</th><th>End</th>"
						+ "<th>Duration</th><th>Stop position / Route length</th><th>Top speed</th><th>Avg. speed</th>"
						+ "<th>Fuel cons.</th><th>Fuel cost</th><th>Engine work</th><th>Engine idle</th></tr>"
						+ "<tr><td colspan=\"11\">Stops longer than " + r.i("stop_duration", 1) + " min</td></tr>");
				List<int[]> all = new ArrayList<>();
				for (int[] x : sum.stops) all.add(new int[]{x[0], x[1], 1});
				for (int[] x : sum.drives) all.add(new int[]{x[0], x[1], 0});
				all.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
				for (int[] x : all) {
					Track.S a = s.get(x[0]), b = s.get(x[1]);
					long[] p = Track.part(s, x[0], x[1]);
					String[] c = x[2] == 1
							? new String[]{"Stopped", StandIns.fmt(a.t), StandIns.fmt(b.t), StandIns.dur(b.t - a.t), where(a, r),
							"", "", "", "", "", StandIns.dur(p[2])}
							: new String[]{"Moving", StandIns.fmt(a.t), StandIns.fmt(b.t), StandIns.dur(b.t - a.t),
							StandIns.num(b.km - a.km, 2) + " km", p[0] + " kph", p[1] + " kph",
							StandIns.num((b.km - a.km) * per100 / 100, 2) + " liters",
							StandIns.num((b.km - a.km) * per100 / 100 * price, 2) + " " + currency, StandIns.dur(p[2]), ""};
					t.append("<tr>");
					for (String v : c) t.append("<td>").append(StandIns.esc(v)).append("</td>");
					t.append("</tr>");
				}
				t.append("</table><br><table class=\"summary\">");
				for (String it : new String[]{"route_length", "move_duration", "stop_duration", "top_speed", "avg_speed",
						"fuel_consumption", "fuel_cost", "engine_work", "engine_idle"})
					t.append("<tr><td><strong>").append(label(it)).append(":</strong></td><td>")
							.append(StandIns.esc(general(it, sum, imei, o))).append("</td></tr>");
				return t.append("</table>").toString();
			}
			case "current_position": case "current_position_off": {
				List<Track.S> all = tr.samples(imei);
				Track.S l = all.isEmpty() ? null : all.get(all.size() - 1);
				boolean off = l == null || Tracking.now() - l.t > 30 * StandIns.MIN;
				if (l != null && (off || type.equals("current_position")))
					rows.add(new String[]{StandIns.fmt(l.t), where(l, r), l.speed + " kph", l.alt + " m", String.valueOf(l.angle),
							off ? "Offline" : l.speed > 0 ? "Moving" : "Stopped", tr.odometer(imei) + " km",
							tr.engineSeconds(imei) / 3600 + " h"});
				return table(new String[]{"Time", "Position", "Speed", "Altitude", "Angle", "Status", "Odometer",
						"Engine hours"}, rows);
			}
			case "travel_sheet":
				for (int[] d : sum.drives) {
					Track.S a = s.get(d[0]), b = s.get(d[1]);
					double f = (b.km - a.km) * per100 / 100;
					rows.add(new String[]{StandIns.fmt(a.t), where(a, r), StandIns.fmt(b.t), where(b, r), StandIns.dur(b.t - a.t),
							StandIns.num(b.km - a.km, 2) + " km", StandIns.num(f, 2) + " liters",
							StandIns.num(f * price, 2) + " " + currency});
				}
				return table(new String[]{"Time A", "Position A", "Time B", "Position B", "Duration", "Route length",
						"Fuel cons.", "Fuel cost"}, rows);
			case "mileage_daily":
				for (long d = from; d < to; d += StandIns.DAY) {
					Track.Sum x = Track.analyze(s, d, Math.min(to, d + StandIns.DAY) - 1, 1, limit);
					if (!x.s.isEmpty())
						rows.add(new String[]{StandIns.day(d), StandIns.fmt(x.s.get(0).t), StandIns.fmt(x.s.get(x.s.size() - 1).t),
								StandIns.num(x.km, 2) + " km", StandIns.num(x.km * per100 / 100, 2) + " liters",
								StandIns.num(x.km * per100 / 100 * price, 2) + " " + currency, StandIns.dur(x.engine)});
				}
				return table(new String[]{"Date", "Start", "End", "Route length", "Fuel cons.", "Fuel cost", "Engine work"}, rows);
			case "overspeed":
				for (int i = 0; i < s.size(); i++) {
					int j = i;
					while (j < s.size() && s.get(j).speed > limit) j++;
					if (j > i) {
						long[] p = Track.part(s, Math.max(0, i - 1), j - 1);
						rows.add(new String[]{StandIns.fmt(s.get(i).t), StandIns.fmt(s.get(j - 1).t),
								StandIns.dur(s.get(j - 1).t - s.get(i).t), p[0] + " kph", p[1] + " kph", where(s.get(i), r)});
					}
					i = j;
				}
				return table(new String[]{"Start", "End", "Duration", "Top speed", "Avg. speed", "Position"}, rows);
			case "events":
				for (JSONObject e : tr.events)
					if (e.getString("imei").equals(imei) && Tracking.time(e) >= from && Tracking.time(e) <= to) {
						Track.S at = tr.at(imei, Tracking.time(e));
						rows.add(new String[]{StandIns.fmt(Tracking.time(e)), e.getString("text"), at == null ? "" : where(at, r)});
					}
				return table(new String[]{"Time", "Event", "Position"}, rows);
			default:
				return NOTHING;
		}
	}

	private String general(String item, Track.Sum x, String imei, JSONObject o) {
		double per100 = o.optDouble("fuel_per_100km", 10), fuel = x.km * per100 / 100;
		switch (item) {
			case "route_start": return StandIns.fmt(x.s.get(0).t);
			case "route_end": return StandIns.fmt(x.s.get(x.s.size() - 1).t);
			case "route_length": return StandIns.num(x.km, 2) + " km";
			case "move_duration": return StandIns.dur(x.move);
			case "stop_duration": return StandIns.dur(x.stop);
			case "stop_count": return String.valueOf(x.stops.size());
			case "top_speed": return x.top + " kph";
			case "avg_speed": return x.avg + " kph";
			case "overspeed_count": return String.valueOf(x.over);
			case "fuel_consumption": return StandIns.num(fuel, 2) + " liters";
			case "avg_fuel_consumption": return StandIns.num(x.km > 0 ? per100 : 0, 2) + " liters";
			case "fuel_cost": return StandIns.num(fuel * o.optDouble("fuel_price", 100), 2) + " " + currency;
			case "engine_work": return StandIns.dur(x.engine);
			case "engine_idle": return StandIns.dur(x.idle);
			case "odometer": return tr.odometer(imei) + " km";
			case "engine_hours": return tr.engineSeconds(imei) / 3600 + " h";
			case "driver": return o.optString("driver", "n/a");
			default: return "n/a";
		}
	}

	private static String table(String[] head, List<String[]> rows) {
		if (rows.isEmpty()) return NOTHING;
		StringBuilder t = new StringBuilder("<table class=\"report\"><tr>");
		for (String h : head) t.append("<th>").append(h).append("</th>");
		t.append("</tr>");
		for (String[] row : rows) {
			t.append("<tr>");
			for (String v : row)
				t.append("<td>").append(StandIns.esc(v)).append("</td>");
			t.append("</tr>");
		}
		return t.append("</table>").toString();
	}
}
