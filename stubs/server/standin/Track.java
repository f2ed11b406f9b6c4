// Part of the stand-in GPS tracking server (for the app's tests and the start command): turns the
// key points of one vehicle in data.json ([minutes ago, place index(, "i" = engine on)]) into
// position samples relative to "now", and computes stops, drives and totals for a period.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Track {
	/** One position sample; speed is from the previous sample, km is cumulative. */
	static final class S {
		long t;
		double lat, lng, km;
		int alt, angle, speed, fuel;
		boolean acc;
	}

	/** Totals for a period; stops and drives are [first index, last index] into s. */
	static final class Sum {
		final List<S> s = new ArrayList<>();
		final List<int[]> stops = new ArrayList<>(), drives = new ArrayList<>();
		double km;
		long move, stop, engine, idle;
		int top, avg, over;
	}

	private final int[][] kp;
	private final boolean[] idle;
	private final double[][] places;
	private double fuel;

	Track(JSONArray track, double[][] places) {
		this.places = places;
		kp = new int[track.length()][];
		idle = new boolean[track.length()];
		for (int i = 0; i < kp.length; i++) {
			JSONArray k = track.optJSONArray(i);
			kp[i] = new int[]{k.optInt(0), k.optInt(1)};
			idle[i] = "i".equals(k.optString(2));
		}
	}

	/** Samples up to now: every minute while driving, every 5 minutes while parked. */
	List<S> samples(long now) {
		List<S> out = new ArrayList<>();
		fuel = 900;
		for (int i = 0; i + 1 < kp.length; i++) {
			long ta = now - kp[i][0] * StandIns.MIN, tb = now - kp[i + 1][0] * StandIns.MIN;
			double[] a = places[kp[i][1]], b = places[kp[i + 1][1]];
			if (kp[i][1] == kp[i + 1][1]) {
				for (long t = ta; t < tb && t <= now; t += 5 * StandIns.MIN) add(out, t, a[0], a[1], idle[i]);
			} else {
				int n = kp[i][0] - kp[i + 1][0];
				for (int k = 0; k < n && ta + k * StandIns.MIN <= now; k++) {
					double u = k / (double) n, f = u - 0.7 * Math.sin(2 * Math.PI * u) / (2 * Math.PI);
					add(out, ta + k * StandIns.MIN, a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f, true);
				}
			}
		}
		int l = kp.length - 1;
		long tl = now - kp[l][0] * StandIns.MIN;
		if (tl <= now) add(out, tl, places[kp[l][1]][0], places[kp[l][1]][1], idle[l]);
		return out;
	}

	private void add(List<S> out, long t, double lat, double lng, boolean acc) {
		S s = new S();
		s.t = t;
		s.lat = lat;
		s.lng = lng;
		s.acc = acc;
		s.alt = 6 + (int) Math.abs(lat * 1e4 % 9);
		if (!out.isEmpty()) {
			S p = out.get(out.size() - 1);
			double d = StandIns.hav(p.lat, p.lng, lat, lng);
			s.km = p.km + d;
			s.speed = (int) Math.round(d / ((t - p.t) / 3_600_000.0));
			s.angle = d > 0 ? (int) ((Math.toDegrees(Math.atan2(lng - p.lng, lat - p.lat)) + 360) % 360) : p.angle;
			fuel -= d * 2.2;
			if (fuel < 120) fuel = 950;
		}
		s.fuel = (int) fuel;
		out.add(s);
	}

	/** Params object of a sample; keys are the sensors' param names in data.json. */
	static JSONObject params(S s, JSONObject o) {
		JSONObject p = new JSONObject();
		try {
			p.put("acc", s.acc ? "1" : "0");
			p.put("fuel", String.valueOf(s.fuel));
			p.put("batt", s.acc ? "13.9" : o.optString("batt", "12.6"));
			p.put("temp", String.valueOf(o.optInt("temp", 300) + (s.acc ? 40 : 0)));
			p.put("door", o.optString("door", "0"));
			p.put("gsmlev", s.speed > 50 ? "3" : "4");
		} catch (org.json.JSONException ignored) {
		}
		return p;
	}

	/** Stops at least minStop minutes long, the drives between them and the period's totals. */
	static Sum analyze(List<S> all, long from, long to, int minStop, int limit) {
		Sum r = new Sum();
		for (S x : all) if (x.t >= from && x.t <= to) r.s.add(x);
		List<S> s = r.s;
		int n = s.size();
		if (n == 0) return r;
		for (int i = 0; i < n; ) {
			if (s.get(i).speed > 0) {
				i++;
				continue;
			}
			int j = i;
			while (j + 1 < n && s.get(j + 1).speed == 0) j++;
			int a = i > 0 ? i - 1 : i;
			if (j > a && s.get(j).t - s.get(a).t >= minStop * StandIns.MIN) r.stops.add(new int[]{a, j});
			i = j + 1;
		}
		int prev = 0;
		for (int[] st : r.stops) {
			if (st[0] > prev) r.drives.add(new int[]{prev, st[0]});
			prev = st[1];
		}
		if (prev < n - 1) r.drives.add(new int[]{prev, n - 1});
		r.drives.removeIf(d -> s.get(d[1]).km - s.get(d[0]).km <= 0);
		for (int[] d : r.drives) r.move += s.get(d[1]).t - s.get(d[0]).t;
		for (int[] st : r.stops) r.stop += s.get(st[1]).t - s.get(st[0]).t;
		r.km = s.get(n - 1).km - s.get(0).km;
		long sum = 0, cnt = 0;
		for (int i = 0; i < n; i++) {
			S x = s.get(i);
			r.top = Math.max(r.top, x.speed);
			if (x.speed > 0) {
				sum += x.speed;
				cnt++;
			}
			if (x.speed > limit && (i == 0 || s.get(i - 1).speed <= limit)) r.over++;
			if (i > 0 && s.get(i - 1).acc) {
				r.engine += x.t - s.get(i - 1).t;
				if (x.speed == 0) r.idle += x.t - s.get(i - 1).t;
			}
		}
		r.avg = cnt == 0 ? 0 : (int) Math.round(sum / (double) cnt);
		return r;
	}

	/** Top speed, average speed and engine time of samples a..b. */
	static long[] part(List<S> s, int a, int b) {
		long top = 0, sum = 0, cnt = 0, eng = 0;
		for (int i = a + 1; i <= b; i++) {
			top = Math.max(top, s.get(i).speed);
			if (s.get(i).speed > 0) {
				sum += s.get(i).speed;
				cnt++;
			}
			if (s.get(i - 1).acc) eng += s.get(i).t - s.get(i - 1).t;
		}
		return new long[]{top, cnt == 0 ? 0 : Math.round(sum / (double) cnt), eng};
	}
}
