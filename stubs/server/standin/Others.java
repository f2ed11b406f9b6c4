// Stand-ins of the CRM (referral data, point redeem, app content, payment page), the support-mail
// endpoint and the OpenWeatherMap API (weather by position, icon images), for the app's tests and
// the start command. They answer from stubs/server/data.json and keep what they are sent in memory.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandIns.Req;
import standin.StandIns.Res;

final class Others {
	private static final String JSON = "application/json; charset=UTF-8";
	private final JSONObject data;
	private final Tracking tracking;
	private final JSONArray clients, rewards, contents;
	final List<JSONObject> mails = new ArrayList<>();

	Others(JSONObject data, Tracking tracking) {
		this.data = data;
		this.tracking = tracking;
		JSONObject crm = data.optJSONObject("crm");
		try {
			clients = new JSONArray(crm.getJSONArray("clients").toString());
			rewards = new JSONArray();
			JSONArray rp = crm.getJSONArray("reward_points");
			for (int i = 0; i < rp.length(); i++) {
				JSONObject o = new JSONObject(rp.getJSONObject(i).toString());
				o.put("created_at", StandIns.fmt(tracking.loaded - o.getLong("days_ago") * StandIns.DAY));
				o.remove("days_ago");
				rewards.put(o);
			}
			contents = crm.getJSONArray("contents");
		} catch (JSONException e) {
			throw new IllegalStateException("bad data.json crm: " + e, e);
		}
	}

	static Res page(String title, String text) {
		return Res.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + StandIns.esc(title)
				+ "</title></head><body><h1>" + StandIns.esc(title) + "</h1><p>" + StandIns.esc(text) + "</p></body></html>");
	}

	// ---- CRM ----

	synchronized Res crm(Req r) throws JSONException {
		String path = r.path.endsWith("/") && r.path.length() > 1 ? r.path.substring(0, r.path.length() - 1) : r.path;
		switch (path) {
			case "/api/data": {
				String entity = r.p("entity_name");
				JSONArray all = entity.equals("client") ? clients : entity.equals("RewardPoint") ? rewards
						: entity.equals("MobileAppContent") ? contents : new JSONArray();
				JSONArray out = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					if (r.p("query_key").isEmpty() || o.optString(r.p("query_key")).equalsIgnoreCase(r.p("query_key_value")))
						out.put(o);
				}
				return Res.json(new JSONObject().put("status_code", "200").put("data", out), JSON);
			}
			case "/api/request-point-redeem": {
				JSONObject c = client("id", r.p("client_id"));
				int amount = r.i("redeem_amount", 0);
				if (c == null || amount <= 0 || amount > c.getInt("available_reward_points"))
					return Res.json(new JSONObject().put("status_code", "400")
							.put("message", c == null ? "Client not found" : "Not enough reward points"), JSON);
				c.put("available_reward_points", c.getInt("available_reward_points") - amount);
				return Res.json(new JSONObject().put("status_code", "200").put("message", "Redeem request received")
						.put("redeem_to", r.p("redeem_to")).put("available_reward_points", c.getInt("available_reward_points")), JSON);
			}
			case "/payment": {
				String user = r.p("platformUsername");
				JSONObject acc = null;
				for (JSONObject a : tracking.accounts.values())
					if (a.optString("email").equalsIgnoreCase(user) || a.optString("username").equalsIgnoreCase(user)) acc = a;
				if (acc == null) return page("Payment", "No account found for " + user + ".");
				StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Payment</title>"
						+ "</head><body><h1>Payment</h1><p>Account: " + StandIns.esc(user) + "</p><table><tr><th>Vehicle</th>"
						+ "<th>Expires on</th></tr>");
				for (String imei : tracking.imeis(acc))
					sb.append("<tr><td>").append(StandIns.esc(tracking.name(imei))).append("</td><td>")
							.append(StandIns.day(Tracking.now() + tracking.objects.get(imei).optLong("expire_days") * StandIns.DAY))
							.append("</td></tr>");
				sb.append("</table><h2>Plans</h2><ul>");
				JSONArray b = data.getJSONArray("billing");
				for (int i = 0; i < b.length(); i++)
					sb.append("<li>").append(StandIns.esc(b.getJSONArray(i).getString(1) + ", " + b.getJSONArray(i).getString(3)
							+ ": " + b.getJSONArray(i).getString(4))).append("</li>");
				return Res.html(sb.append("</ul></body></html>").toString());
			}
			default:
				return page(r.host, "Stand-in CRM");
		}
	}

	private JSONObject client(String key, String value) throws JSONException {
		for (int i = 0; i < clients.length(); i++)
			if (clients.getJSONObject(i).optString(key).equals(value)) return clients.getJSONObject(i);
		return null;
	}

	// ---- support mail ----

	synchronized Res mail(Req r) throws JSONException {
		if (!r.path.equals("/sendMailAutomass")) return page(r.host, "Stand-in support mail");
		if (r.p("problem").isBlank() || r.p("email_id").isBlank())
			return Res.json(new JSONObject().put("error", "email_id and problem are required"), JSON);
		JSONObject m = new JSONObject();
		for (String k : new String[]{"name", "phone", "email_id", "user_id", "problem"}) m.put(k, r.p(k));
		mails.add(m.put("received", StandIns.fmt(System.currentTimeMillis())));
		return Res.json(new JSONObject().put("success", "Your message has been sent").put("ticket", mails.size()), JSON);
	}

	// ---- weather ----

	Res weather(Req r) throws JSONException {
		// Unlike OpenWeatherMap, no appid is checked, so a missing key gets no 401. The reading is
		// not live: it comes from the data.json entry nearest the position by haversine distance.
		if (!r.path.equals("/data/2.5/weather")) return page(r.host, "Stand-in weather API");
		double lat, lon;
		try {
			lat = Double.parseDouble(r.p("lat"));
			lon = Double.parseDouble(r.p("lon"));
		} catch (NumberFormatException e) {
			return Res.json(new JSONObject().put("cod", "400").put("message", "wrong latitude or longitude"), JSON);
		}
		JSONArray w = data.getJSONArray("weather"), best = null;
		for (int i = 0; i < w.length(); i++) {
			JSONArray c = w.getJSONArray(i);
			if (best == null || StandIns.hav(lat, lon, c.getDouble(0), c.getDouble(1))
					< StandIns.hav(lat, lon, best.getDouble(0), best.getDouble(1))) best = c;
		}
		double t = best.getDouble(3);
		if (r.p("units").equals("imperial")) t = t * 9 / 5 + 32;
		else if (!r.p("units").equals("metric")) t += 273.15;
		t = Math.round(t * 100) / 100.0;
		// Only coord, weather, main (temp and humidity), name and cod are sent. The real reply
		// also carries fields such as wind, clouds, sys, dt and timezone.
		return Res.json(new JSONObject()
				.put("coord", new JSONObject().put("lon", lon).put("lat", lat))
				.put("weather", new JSONArray().put(new JSONObject().put("id", best.optInt(8, 800)).put("main", best.getString(5))
						.put("description", best.getString(6)).put("icon", best.getString(4))))
				.put("main", new JSONObject().put("temp", t).put("humidity", best.getInt(7)))
				.put("name", best.getString(2)).put("cod", 200), JSON);
	}

	/** W2: served as application/octet-stream, since the app casts URL.getContent() to InputStream. */
	Res icon(Req r) {
		String p = r.path;
		if (!p.startsWith("/img/w/") || !p.endsWith(".png")) return page(r.host, "Stand-in weather site");
		// Any icon name gives a flat 50x50 square instead of the real picture. The OR keeps each
		// colour channel at 0x40 or more, so a hash of 0 gives 0x404040.
		int h = p.hashCode();
		return new Res(200, "application/octet-stream", StandIns.png(50, 50, 0x404040 | (h & 0xbfbfbf)));
	}
}
