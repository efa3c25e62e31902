// Stand-in for Endomondo's mobile API (api.mobile.endomondo.com) and Garmin Connect (sso.garmin.com, connect.garmin.com).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Accounts and workouts come from the data file (system property stubserver.accounts, default
 * stubs/importer-accounts.json); each point there is [lat, lon, alt m, seconds from start, heart rate],
 * and distances (km), speeds (km/h), durations and the other summaries are computed from the points.
 * Endomondo: pairing gives an auth token, which the workout calls carry in the query. Garmin: the SSO
 * login page sets a flow cookie and an "lt" field, the form post answers with a service ticket, and
 * the ticket is exchanged for a SESSIONID cookie that the activity calls carry. Each session sees only
 * its own account's workouts.
 */
final class Importers {

	private JsonObject data;
	/** Endomondo auth tokens, Garmin SSO flows (cookie to lt), tickets and sessions, each to its account. */
	private final Map<String, JsonObject> endomondoTokens = new HashMap<String, JsonObject>();
	private final Map<String, String> garminFlows = new HashMap<String, String>();
	private final Map<String, JsonObject> garminTickets = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> garminSessions = new HashMap<String, JsonObject>();

	Importers() {
		reset();
	}

	synchronized void reset() {
		try {
			String file = System.getProperty("stubserver.accounts", "stubs/importer-accounts.json");
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("importer accounts not readable: " + e, e);
		}
		// Only here are tokens, flows, tickets and sessions dropped, so none of them ever expires,
		// while logins on the real services time out.
		endomondoTokens.clear();
		garminFlows.clear();
		garminTickets.clear();
		garminSessions.clear();
	}

	// ---- Endomondo ----

	synchronized void endomondo(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		if (path.equals("/mobile/auth")) {
			Map<String, String> form = StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8));
			JsonObject account = account("endomondo", form.get("email"));
			if (account == null) {
				StubServer.send(ex, 200, "text/plain", "USER_UNKNOWN\n");
			} else if (!account.get("password").getAsString().equals(form.get("password"))) {
				StubServer.send(ex, 200, "text/plain", "PASSWORD_INCORRECT\n");
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				endomondoTokens.put(token, account);
				StubServer.send(ex, 200, "text/plain", "OK\naction=PAIRED\nauthToken=" + token + "\nmeasure=METRIC\ndisplayName="
						+ account.get("name").getAsString() + "\n");
			}
			return;
		}
		JsonObject account = endomondoTokens.get(q.get("authToken"));
		if (account == null) {
			StubServer.send(ex, 401, "application/json", "{\"error\":{\"type\":\"AUTH_FAILED\"}}");
		} else if (path.equals("/mobile/api/workouts")) {
			int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 20;
			JsonArray list = new JsonArray();
			for (JsonElement e : account.getAsJsonArray("workouts")) {
				if (list.size() < max) {
					JsonObject w = e.getAsJsonObject(), item = new JsonObject();
					item.add("id", w.get("id"));
					item.add("start_time", w.get("start"));
					item.addProperty("distance", summary(w).distance);
					item.add("sport", w.get("sport"));
					list.add(item);
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("workouts", list);
			StubServer.send(ex, 200, "application/json", reply.toString());
		} else if (path.equals("/mobile/api/workout/get") && workout(account, q.get("workoutId")) != null) {
			JsonObject w = workout(account, q.get("workoutId"));
			Summary s = summary(w);
			JsonObject d = new JsonObject();
			d.add("id", w.get("id"));
			d.add("sport", w.get("sport"));
			d.add("start_time", w.get("start"));
			d.addProperty("distance", s.distance);
			d.addProperty("duration", s.duration);
			d.add("calories", w.get("calories"));
			d.addProperty("speed_avg", s.avgSpeed);
			d.addProperty("speed_max", s.maxSpeed);
			d.addProperty("altitude_min", s.minAlt);
			d.addProperty("altitude_max", s.maxAlt);
			if (s.maxHr > 0) {
				d.addProperty("heart_rate_avg", Math.round(s.avgHr));
				d.addProperty("heart_rate_max", s.maxHr);
			}
			JsonArray points = new JsonArray();
			for (int i = 0; i < s.points.size(); i++) {
				JsonArray p = s.points.get(i).getAsJsonArray();
				JsonObject tp = new JsonObject();
				tp.add("lat", p.get(0));
				tp.add("lng", p.get(1));
				tp.add("alt", p.get(2));
				tp.addProperty("dist", s.dist[i]);
				tp.addProperty("speed", s.speed[i]);
				tp.addProperty("time", time(s.start + p.get(3).getAsLong() * 1000));
				if (p.size() > 4) {
					tp.add("hr", p.get(4));
				}
				points.add(tp);
			}
			d.add("points", points);
			StubServer.send(ex, 200, "application/json", d.toString());
		} else {
			StubServer.send(ex, 404, "application/json", "{\"error\":{\"type\":\"NOT_FOUND\"}}");
		}
	}

	// ---- Garmin Connect ----

	synchronized void garmin(HttpExchange ex, String path) throws IOException {
		if (path.equals("/sso/login") && ex.getRequestMethod().equals("GET")) {
			String flow = UUID.randomUUID().toString(), lt = "LT-" + UUID.randomUUID();
			garminFlows.put(flow, lt);
			ex.getResponseHeaders().add("Set-Cookie", "GARMIN-SSO-FLOW=" + flow + "; Path=/sso; Secure");
			StubServer.send(ex, 200, "text/html", loginPage(lt, ""));
		} else if (path.equals("/sso/login")) {
			Map<String, String> form = StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8));
			boolean flowOk = false;
			for (String flow : StubServer.cookies(ex, "GARMIN-SSO-FLOW")) {
				flowOk |= form.get("lt") != null && form.get("lt").equals(garminFlows.remove(flow));
			}
			JsonObject account = account("garmin", form.get("username"));
			if (!flowOk) {
				StubServer.send(ex, 200, "text/html", loginPage("", "Sesja logowania wygasła, spróbuj ponownie."));
			} else if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
				String lt = "LT-" + UUID.randomUUID(), flow = UUID.randomUUID().toString();
				garminFlows.put(flow, lt);
				ex.getResponseHeaders().add("Set-Cookie", "GARMIN-SSO-FLOW=" + flow + "; Path=/sso; Secure");
				StubServer.send(ex, 200, "text/html", loginPage(lt, "Nieprawidłowa nazwa użytkownika lub hasło."));
			} else {
				String ticket = "ST-" + UUID.randomUUID();
				garminTickets.put(ticket, account);
				// The ticket URL here is fixed to Garmin Connect, whereas Garmin's SSO builds it
				// from the service parameter of the login request, which this stub ignores.
				StubServer.send(ex, 200, "text/html", "<html><body><script type=\"text/javascript\">\n"
						+ "var response_url = 'https://connect.garmin.com/modern/?ticket=" + ticket + "';\n"
						+ "</script></body></html>");
			}
		} else if (path.equals("/post-auth/login")) {
			JsonObject account = garminTickets.remove(StubServer.query(ex).get("ticket"));
			if (account == null) {
				StubServer.send(ex, 403, "text/plain", "invalid ticket");
			} else {
				String session = UUID.randomUUID().toString();
				garminSessions.put(session, account);
				ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + session + "; Path=/; Secure; HttpOnly");
				ex.getResponseHeaders().add("Location", "https://connect.garmin.com/modern/");
				StubServer.send(ex, 302, "text/plain", "");
			}
		} else {
			JsonObject account = null;
			for (String session : StubServer.cookies(ex, "SESSIONID")) {
				account = account != null ? account : garminSessions.get(session);
			}
			if (account == null) {
				StubServer.send(ex, 403, "application/json", "{\"error\":\"not signed in\"}");
			} else if (path.startsWith("/modern/proxy/activity-service-1.3/json/activityDetails/")) {
				JsonObject w = workout(account, path.substring(path.lastIndexOf('/') + 1));
				if (w == null) {
					StubServer.send(ex, 404, "application/json", "{\"error\":\"not found\"}");
				} else {
					StubServer.send(ex, 200, "application/json", garminDetails(w));
				}
			} else if (path.equals("/proxy/activity-search-service-1.0/json/activities")) {
				Map<String, String> q = StubServer.query(ex);
				int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
				int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
				JsonArray list = new JsonArray();
				JsonArray workouts = account.getAsJsonArray("workouts");
				for (int i = start; i < workouts.size() && i < start + limit; i++) {
					JsonObject wrapper = new JsonObject();
					wrapper.add("activity", garminActivity(workouts.get(i).getAsJsonObject()));
					list.add(wrapper);
				}
				JsonObject results = new JsonObject(), reply = new JsonObject();
				results.add("activities", list);
				results.addProperty("totalFound", workouts.size());
				reply.add("list", results);
				StubServer.send(ex, 200, "application/json", reply.toString());
			} else if (path.startsWith("/modern")) {
				StubServer.send(ex, 200, "text/html", "<html><body>Garmin Connect: " + account.get("name").getAsString() + "</body></html>");
			} else {
				StubServer.send(ex, 404, "application/json", "{\"error\":\"not found\"}");
			}
		}
	}

	private static String loginPage(String lt, String message) {
		return "<html><body><form method=\"post\" id=\"login-form\"><p>" + message + "</p>\n"
				+ "<input type=\"text\" name=\"username\" value=\"\">\n"
				+ "<input type=\"password\" name=\"password\" value=\"\">\n"
				+ "<input type=\"hidden\" name=\"embed\" value=\"true\">\n"
				+ "<input type=\"hidden\" name=\"lt\" value=\"" + lt + "\">\n"
				+ "<input type=\"hidden\" name=\"_eventId\" value=\"submit\">\n"
				+ "</form></body></html>";
	}

	private static JsonObject value(Object v) {
		JsonObject o = new JsonObject();
		o.addProperty("value", String.valueOf(v));
		return o;
	}

	/** One activity of the search list: every field a {"value": text} object. */
	private static JsonObject garminActivity(JsonObject w) {
		Summary s = summary(w);
		JsonObject a = new JsonObject();
		a.addProperty("activityId", w.get("id").getAsString());
		a.add("activityName", value(w.get("name").getAsString()));
		a.add("activityType", value(w.get("type").getAsString()));
		a.add("startTime", value(w.get("start").getAsString()));
		a.add("distance", value(s.distance));
		a.add("duration", value(s.duration));
		a.add("calories", value(w.get("calories").getAsInt()));
		a.add("maxSpeed", value(s.maxSpeed));
		a.add("averageSpeed", value(s.avgSpeed));
		a.add("averageMovingSpeed", value(s.movingSpeed));
		a.add("maxElevation", value(s.maxAlt));
		a.add("minElevation", value(s.minAlt));
		if (s.maxHr > 0) {
			a.add("lapEnd", value(s.minHr)); // the app reads the minimum heart rate under this key
			a.add("maxHeartRate", value(s.maxHr));
			a.add("averageHeartRate", value(Math.round(s.avgHr)));
		}
		return a;
	}

	/** Details: a column per measurement key, a row of metric values per point. */
	private static String garminDetails(JsonObject w) {
		Summary s = summary(w);
		String[] keys = { "directTimestamp", "sumDuration", "directLatitude", "directLongitude", "directElevation",
				"sumDistance", "directSpeed", "directHeartRate" };
		String[] units = { "gmt", "s", "dd", "dd", "m", "km", "kph", "bpm" };
		JsonArray measurements = new JsonArray();
		for (int i = 0; i < keys.length; i++) {
			JsonObject m = new JsonObject();
			m.addProperty("key", keys[i]);
			m.addProperty("metricsIndex", String.valueOf(i));
			m.addProperty("unit", units[i]);
			m.addProperty("display", keys[i]);
			m.addProperty("unitDisplay", units[i]);
			m.addProperty("unitAbbr", units[i]);
			measurements.add(m);
		}
		JsonArray metrics = new JsonArray();
		for (int i = 0; i < s.points.size(); i++) {
			JsonArray p = s.points.get(i).getAsJsonArray(), row = new JsonArray();
			row.add(s.start + p.get(3).getAsLong() * 1000);
			row.add(p.get(3).getAsDouble());
			row.add(p.get(0));
			row.add(p.get(1));
			row.add(p.get(2));
			row.add(s.dist[i]);
			row.add(s.speed[i]);
			row.add(p.size() > 4 ? p.get(4) : null);
			JsonObject metricList = new JsonObject();
			metricList.add("metrics", row);
			metrics.add(metricList);
		}
		JsonObject details = new JsonObject(), reply = new JsonObject();
		details.addProperty("activityId", w.get("id").getAsString());
		details.add("measurements", measurements);
		details.add("metrics", metrics);
		details.addProperty("metricsCount", String.valueOf(metrics.size()));
		details.addProperty("measurementCount", String.valueOf(keys.length));
		details.addProperty("isDetailsAvailable", "true");
		reply.add("com.garmin.activity.details.json.ActivityDetails", details);
		return reply.toString();
	}

	// ---- accounts and computed summaries ----

	private JsonObject account(String service, String login) {
		for (JsonElement e : data.getAsJsonArray(service)) {
			if (e.getAsJsonObject().get("login").getAsString().equals(login)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject workout(JsonObject account, String id) {
		for (JsonElement e : account.getAsJsonArray("workouts")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static final class Summary {
		JsonArray points;
		long start;
		double[] dist, speed;
		double distance, avgSpeed, maxSpeed, movingSpeed, minAlt = Double.MAX_VALUE, maxAlt = -Double.MAX_VALUE, avgHr;
		long duration;
		int minHr = Integer.MAX_VALUE, maxHr;
	}

	static Summary summary(JsonObject w) {
		Summary s = new Summary();
		s.points = w.getAsJsonArray("points");
		s.start = parse(w.get("start").getAsString());
		int n = s.points.size();
		s.dist = new double[n];
		s.speed = new double[n];
		double movingKm = 0, movingS = 0, hrSum = 0;
		int hrCount = 0;
		for (int i = 0; i < n; i++) {
			JsonArray p = s.points.get(i).getAsJsonArray();
			if (i > 0) {
				JsonArray q = s.points.get(i - 1).getAsJsonArray();
				double km = km(q.get(0).getAsDouble(), q.get(1).getAsDouble(), p.get(0).getAsDouble(), p.get(1).getAsDouble());
				double seconds = p.get(3).getAsDouble() - q.get(3).getAsDouble();
				s.dist[i] = s.dist[i - 1] + km;
				s.speed[i] = seconds > 0 ? km * 3600 / seconds : 0;
				if (s.speed[i] > 1) {
					movingKm += km;
					movingS += seconds;
				}
			}
			s.maxSpeed = Math.max(s.maxSpeed, s.speed[i]);
			s.minAlt = Math.min(s.minAlt, p.get(2).getAsDouble());
			s.maxAlt = Math.max(s.maxAlt, p.get(2).getAsDouble());
			if (p.size() > 4) {
				int hr = p.get(4).getAsInt();
				hrSum += hr;
				hrCount++;
				s.minHr = Math.min(s.minHr, hr);
				s.maxHr = Math.max(s.maxHr, hr);
			}
		}
		s.distance = n > 0 ? s.dist[n - 1] : 0;
		s.duration = n > 0 ? s.points.get(n - 1).getAsJsonArray().get(3).getAsLong() : 0;
		s.avgSpeed = s.duration > 0 ? s.distance * 3600 / s.duration : 0;
		s.movingSpeed = movingS > 0 ? movingKm * 3600 / movingS : 0;
		s.avgHr = hrCount > 0 ? hrSum / hrCount : 0;
		return s;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static SimpleDateFormat utc() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static long parse(String time) {
		try {
			return utc().parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time in importer accounts: " + time);
		}
	}

	static String time(long millis) {
		return utc().format(new java.util.Date(millis));
	}
}
