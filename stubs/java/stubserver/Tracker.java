// Stand-in for the app's own web service (the *.example hosts: /seam/resource/restv1/... and /restMultipartTripServlet/upload).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Users (register, log in, Facebook pairing), trips (multipart upload, lists, one trip, search by
 * area, uuid update), the live stream, body params, the donation check (unpaid unless a test marks the
 * user), the current version, news and help. State lives in memory.
 * The caller is known by the login and password headers, else by a paired facebookId header.
 * Rules: register checks an empty login (REGISTER_ERROR), a taken login, the two passwords, then a
 * length of at least 6; a log-in sent with a facebookId pairs that id with the user. An upload stores
 * the trip (a trip of the same user and uuid is replaced) and adds id, userName, start point,
 * activity names, formattedDuration, avatarUrl and tripImageUrl; a Facebook share needs the token the
 * user's Facebook id last showed at checkfacebooklogin, not expired by a test, and publishes only a
 * PUBLIC trip. A trip is seen by its owner, by everyone when PUBLIC, by friends when FRIENDS.
 */
final class Tracker {

	/** Names of the activities and activity kinds by id, as the app's database numbers them. */
	static final String[] ACTIVITIES = { null, "bieg", "rower górski", "marsz", "samochód", null, "motocykl",
			"samolot", "łódź", "narty", "inna", "rolki", "rower szosowy", "spacer", "pociąg", "skuter", "quad",
			"łyżwy", "narty biegowe", "snowboard", "nartorolki", "rower trekkingowy", "nordic walking",
			"jazda konna", "rower miejski", "kajak", "wędrówka", "lotnia", "paralotnia", "motolotnia", "szybowiec" };
	static final String[] KINDS = { null, "wycieczka", "trening", "inna", "wyścig", "transport",
			"wydarzenie specjalne", "rekreacja" };
	static final String RESTV1 = "/seam/resource/restv1";

	static final class User {
		String login, password, email, facebookId, facebookName;
		boolean donated;
		JsonObject bodyParam;
		final Set<String> friends = new HashSet<String>();
	}

	static final class Trip {
		long id;
		String owner;
		JsonObject json;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<Trip> trips = new ArrayList<Trip>();
	/** Facebook access token last shown by each Facebook id, and tokens a test declared expired. */
	final Map<String, String> facebookTokens = new HashMap<String, String>();
	final Set<String> expiredTokens = new HashSet<String>();
	/** Live trips by uuid, their points gathered. */
	final Map<String, JsonObject> live = new HashMap<String, JsonObject>();
	final Date started = new Date();
	long nextId = 1, nextBodyParamId = 1;
	int currentVersion = Integer.getInteger("stubserver.currentVersion", 1);

	synchronized void reset() {
		users.clear();
		trips.clear();
		facebookTokens.clear();
		expiredTokens.clear();
		live.clear();
		nextId = 1;
		nextBodyParamId = 1;
		currentVersion = Integer.getInteger("stubserver.currentVersion", 1);
	}

	synchronized void handle(HttpExchange ex, String path) throws IOException {
		String p = path.startsWith(RESTV1) ? path.substring(RESTV1.length()) : path;
		String[] seg = p.split("/");
		if (p.equals("/restMultipartTripServlet/upload") || p.equals("/trips/tripnew")) {
			StubServer.send(ex, 200, "text/plain", upload(ex));
		} else if (p.equals("/users/register")) {
			StubServer.send(ex, 200, "text/plain", register(json(StubServer.body(ex))));
		} else if (p.equals("/users/checklogin")) {
			StubServer.send(ex, 200, "text/plain", checkLogin(ex));
		} else if (p.equals("/users/checkfacebooklogin")) {
			StubServer.send(ex, 200, "text/plain", checkFacebookLogin(ex));
		} else if (p.equals("/users/avatar")) {
			StubServer.send(ex, 200, "image/png", avatar(StubServer.query(ex).get("login")));
		} else if (p.equals("/bodyparams/recent")) {
			User u = auth(ex);
			JsonElement bp = u == null || u.bodyParam == null ? JsonNull.INSTANCE : u.bodyParam;
			// the app cuts the 13 characters of {"bodyParam": and the closing brace
			StubServer.send(ex, 200, "application/json", "{\"bodyParam\":" + bp + "}");
		} else if (p.equals("/donate/check")) {
			User u = auth(ex);
			StubServer.send(ex, 200, "text/plain", String.valueOf(u != null && u.donated));
		} else if (p.equals("/version/getcurrent")) {
			StubServer.send(ex, 200, "text/plain", String.valueOf(currentVersion));
		} else if (p.equals("/trips/mytripslist")) {
			User u = auth(ex);
			if (u == null) {
				StubServer.send(ex, 401, "text/plain", "INCORRECT_LOGIN_OR_PASSWORD");
			} else {
				StubServer.send(ex, 200, "application/json", list(u, u.login, false, 0, null));
			}
		} else if (p.equals("/trips/friendstripslist")) {
			User u = auth(ex);
			if (u == null) {
				StubServer.send(ex, 401, "text/plain", "INCORRECT_LOGIN_OR_PASSWORD");
			} else {
				StubServer.send(ex, 200, "application/json", list(u, null, true, 0, null));
			}
		} else if (p.equals("/trips/recentlyadded")) {
			// public trips only, whoever asks
			StubServer.send(ex, 200, "application/json", list(null, null, false, 20, null));
		} else if (seg.length == 7 && p.startsWith("/trips/forarea/")) {
			double[] b = new double[4];
			for (int i = 0; i < 4; i++) {
				b[i] = Double.parseDouble(seg[3 + i]);
			}
			StubServer.send(ex, 200, "application/json", list(auth(ex), null, false, 0, b));
		} else if (seg.length == 4 && p.startsWith("/trips/trip/")) {
			Trip t = find(seg[3]);
			if (t == null || !visible(t, auth(ex))) {
				StubServer.send(ex, 404, "text/plain", "NOT_FOUND");
			} else {
				// one line: the app cuts {"trip": and the closing brace with the line end it adds
				StubServer.send(ex, 200, "application/json", "{\"trip\":" + t.json + "}");
			}
		} else if (seg.length == 5 && p.startsWith("/trips/updateuuid/")) {
			Trip t = find(seg[3]);
			User u = auth(ex);
			if (t == null || u == null || !t.owner.equals(u.login)) {
				StubServer.send(ex, 404, "text/plain", "NOT_FOUND");
			} else {
				t.json.addProperty("uuid", seg[4]);
				StubServer.send(ex, 200, "text/plain", "OK");
			}
		} else if (p.equals("/trips/tripimage")) {
			Map<String, String> q = StubServer.query(ex);
			Trip t = find(q.get("id"));
			if (t == null) {
				StubServer.send(ex, 404, "text/plain", "NOT_FOUND");
			} else {
				StubServer.send(ex, 200, "image/png", tripImage(t, intOr(q.get("w"), 400), intOr(q.get("h"), 150)));
			}
		} else if (p.equals("/live/stream")) {
			StubServer.send(ex, 200, "text/plain", liveStream(ex));
		} else if (p.equals("/news/android")) {
			StubServer.send(ex, 200, "text/plain", "{\"newsItems\":" + news(ex) + "}");
		} else if (p.equals("/help/android")) {
			StubServer.send(ex, 200, "text/plain", "{\"helpItems\":" + help(ex) + "}");
		} else if (p.equals("/tracksite")) {
			StringBuilder page = new StringBuilder("<html><body><h1>Tracksite</h1><ul>");
			for (Trip t : recent(null, 10)) {
				page.append("<li>").append(str(t.json, "title")).append(" (").append(t.owner).append(")</li>");
			}
			StubServer.send(ex, 200, "text/html", page.append("</ul></body></html>").toString());
		} else {
			StubServer.send(ex, 404, "text/plain", "no such resource: " + path);
		}
	}

	// ---- users ----

	synchronized void addUser(String login, String password, String facebookId) {
		User u = new User();
		u.login = login;
		u.password = password;
		users.put(login, u);
		pairFacebook(u, facebookId);
	}

	synchronized void setDonated(String login) {
		user(login).donated = true;
	}

	synchronized void setBodyParams(String login, double weight, int height, int age, String gender) {
		JsonObject bp = new JsonObject();
		bp.addProperty("id", nextBodyParamId++);
		bp.addProperty("date", System.currentTimeMillis());
		bp.addProperty("weight", weight);
		bp.addProperty("height", height);
		bp.addProperty("age", age);
		bp.addProperty("gender", gender);
		user(login).bodyParam = bp;
	}

	synchronized void makeFriends(String login1, String login2) {
		user(login1).friends.add(login2);
		user(login2).friends.add(login1);
	}

	synchronized void expireFacebookToken(String facebookId) {
		if (facebookTokens.get(facebookId) != null) {
			expiredTokens.add(facebookTokens.get(facebookId));
		}
	}

	private User user(String login) {
		User u = users.get(login);
		if (u == null) {
			throw new IllegalArgumentException("no user " + login);
		}
		return u;
	}

	/** The caller: login and password headers that match, else a paired Facebook id; null for none. */
	User auth(HttpExchange ex) {
		String login = StubServer.header(ex, "login");
		User u = login == null ? null : users.get(login);
		if (u != null && u.password != null && u.password.equals(StubServer.header(ex, "password"))) {
			return u;
		}
		return byFacebookId(StubServer.header(ex, "facebookId"));
	}

	private User byFacebookId(String facebookId) {
		for (User u : users.values()) {
			if (facebookId != null && facebookId.equals(u.facebookId)) {
				return u;
			}
		}
		return null;
	}

	private void pairFacebook(User u, String facebookId) {
		if (facebookId != null && !facebookId.isEmpty()) {
			User other = byFacebookId(facebookId);
			if (other != null) {
				other.facebookId = null;
			}
			u.facebookId = facebookId;
		}
	}

	private String register(JsonObject body) {
		JsonObject form = body != null && body.has("user") ? body.getAsJsonObject("user") : body;
		String login = form == null ? null : str(form, "userName");
		String password = form == null ? null : str(form, "password");
		if (login == null || login.trim().isEmpty() || password == null) {
			return "REGISTER_ERROR";
		}
		if (users.containsKey(login)) {
			return "LOGIN_EXISTS";
		}
		if (!password.equals(str(form, "password2"))) {
			return "PASSWORDS_MISMATCH";
		}
		if (password.length() < 6) {
			return "PASSWORD_TO_SHORT";
		}
		addUser(login, password, str(form, "facebookId"));
		users.get(login).email = str(form, "email");
		return "REGISTER_OK";
	}

	private String checkLogin(HttpExchange ex) {
		String login = StubServer.header(ex, "login");
		User u = login == null ? null : users.get(login);
		if (u == null || u.password == null || !u.password.equals(StubServer.header(ex, "password"))) {
			return "INVALID_LOGIN_OR_PASSWORD";
		}
		// a login sent with a Facebook id pairs the two
		pairFacebook(u, StubServer.header(ex, "facebookId"));
		return "LOGIN_OK";
	}

	private String checkFacebookLogin(HttpExchange ex) {
		String facebookId = StubServer.header(ex, "facebookId");
		if (facebookId == null) {
			return "INVALID_LOGIN_OR_PASSWORD";
		}
		String token = StubServer.header(ex, "facebook_access_token");
		if (token != null) {
			facebookTokens.put(facebookId, token);
		}
		User u = byFacebookId(facebookId);
		if (u == null) {
			return "INVALID_LOGIN_OR_PASSWORD";
		}
		u.facebookName = StubServer.header(ex, "facebookUserName");
		return "LOGIN_OK";
	}

	// ---- trips ----

	private String upload(HttpExchange ex) throws IOException {
		User u = auth(ex);
		if (u == null) {
			return "INCORRECT_LOGIN_OR_PASSWORD";
		}
		boolean share = "true".equalsIgnoreCase(StubServer.header(ex, "share_on_facebook"));
		Map<String, byte[]> parts = multipart(ex);
		JsonObject body = parts.containsKey("track") ? json(parts.remove("track")) : null;
		JsonObject trip = body != null && body.has("trip") ? body.getAsJsonObject("trip") : body;
		if (trip == null) {
			return share ? "FACEBOOK_PUBLISH_FAILED" : "UPLOAD_ERROR";
		}
		String token = StubServer.header(ex, "facebook_access_token");
		if (share && (u.facebookId == null || token == null || !token.equals(facebookTokens.get(u.facebookId))
				|| expiredTokens.contains(token))) {
			return "FACEBOOK_ACCESS_TOKEN_EXPIRED";
		}
		JsonArray photos = new JsonArray();
		for (String name : parts.keySet()) {
			photos.add(name);
		}
		trip.add("photos", photos);
		store(u, trip, StubServer.host(ex));
		if (!share) {
			return "UPLOAD_OK";
		}
		// only a public trip may be published on the user's Facebook wall
		return "PUBLIC".equals(str(trip, "status")) ? "FACEBOOK_PUBLISH_OK" : "UPLOAD_OK_AND_FACEBOOK_PUBLISH_FAILED";
	}

	/** Stores a trip as sent, with the fields the server adds; a trip of the same user and uuid is replaced. */
	private void store(User u, JsonObject trip, String host) {
		Trip t = null;
		String uuid = str(trip, "uuid");
		for (Trip old : trips) {
			if (uuid != null && old.owner.equals(u.login) && uuid.equals(str(old.json, "uuid"))) {
				t = old;
			}
		}
		if (t == null) {
			t = new Trip();
			t.id = nextId++;
			t.owner = u.login;
			trips.add(t);
		}
		t.json = trip;
		// the app reads these as whole numbers
		for (String name : new String[] { "activityId", "activityKindId", "startPointTime", "duration", "completeDuration",
				"activeDuration", "pauseDuration", "calories" }) {
			if (!missing(trip, name)) {
				trip.addProperty(name, Math.round(num(trip, name)));
			}
		}
		trip.addProperty("id", t.id);
		trip.addProperty("userName", u.login);
		JsonArray points = trip.has("points") && trip.get("points").isJsonArray() ? trip.getAsJsonArray("points") : new JsonArray();
		trip.add("points", points);
		JsonObject first = points.size() > 0 ? points.get(0).getAsJsonObject() : null;
		JsonObject last = points.size() > 0 ? points.get(points.size() - 1).getAsJsonObject() : null;
		if (missing(trip, "startPointTime")) {
			trip.addProperty("startPointTime", first != null && !missing(first, "date") ? first.get("date").getAsLong() : System.currentTimeMillis());
		}
		if (first != null && missing(trip, "startPointLatitude")) {
			trip.addProperty("startPointLatitude", first.get("lat").getAsDouble());
			trip.addProperty("startPointLongitude", first.get("lon").getAsDouble());
		}
		if (missing(trip, "distance")) {
			double km = 0;
			for (int i = 1; i < points.size(); i++) {
				JsonObject a = points.get(i - 1).getAsJsonObject(), b = points.get(i).getAsJsonObject();
				km += Importers.km(a.get("lat").getAsDouble(), a.get("lon").getAsDouble(), b.get("lat").getAsDouble(), b.get("lon").getAsDouble());
			}
			trip.addProperty("distance", km);
		}
		if (missing(trip, "duration")) {
			trip.addProperty("duration", first != null && !missing(first, "date") && !missing(last, "date")
					? (last.get("date").getAsLong() - first.get("date").getAsLong()) / 1000 : 0);
		}
		long seconds = (long) num(trip, "duration");
		trip.addProperty("formattedDuration", String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		if (missing(trip, "activity")) {
			trip.addProperty("activity", name(ACTIVITIES, trip, "activityId"));
		}
		if (missing(trip, "activityKind")) {
			trip.addProperty("activityKind", name(KINDS, trip, "activityKindId"));
		}
		if (missing(trip, "status")) {
			trip.addProperty("status", "PUBLIC");
		}
		trip.addProperty("avatarUrl", "http://" + host + RESTV1 + "/users/avatar?login=" + u.login);
		trip.addProperty("tripImageUrl", "http://" + host + RESTV1 + "/trips/tripimage?id=" + t.id);
	}

	private Trip find(String id) {
		for (Trip t : trips) {
			if (String.valueOf(t.id).equals(id)) {
				return t;
			}
		}
		return null;
	}

	private boolean visible(Trip t, User viewer) {
		String status = str(t.json, "status");
		return "PUBLIC".equals(status) || viewer != null && (t.owner.equals(viewer.login)
				|| "FRIENDS".equals(status) && viewer.friends.contains(t.owner));
	}

	/** Visible trips, newest first, without points: of one owner, of the viewer's friends, or starting in bounds. */
	private String list(User viewer, String owner, boolean friends, int limit, double[] bounds) {
		JsonArray out = new JsonArray();
		for (Trip t : recent(viewer, 0)) {
			if (owner != null && !t.owner.equals(owner) || friends && !viewer.friends.contains(t.owner)) {
				continue;
			}
			if (bounds != null) {
				if (missing(t.json, "startPointLatitude")) {
					continue;
				}
				double lat = num(t.json, "startPointLatitude"), lon = num(t.json, "startPointLongitude");
				if (lat > Math.max(bounds[0], bounds[2]) || lat < Math.min(bounds[0], bounds[2])
						|| lon > Math.max(bounds[1], bounds[3]) || lon < Math.min(bounds[1], bounds[3])) {
					continue;
				}
			}
			JsonObject trip = t.json.deepCopy();
			trip.remove("points");
			JsonObject data = new JsonObject();
			data.add("trip", trip);
			out.add(data);
			if (limit > 0 && out.size() == limit) {
				break;
			}
		}
		return out.toString();
	}

	private List<Trip> recent(User viewer, int limit) {
		List<Trip> out = new ArrayList<Trip>();
		for (int i = trips.size() - 1; i >= 0 && (limit == 0 || out.size() < limit); i--) {
			if (visible(trips.get(i), viewer)) {
				out.add(trips.get(i));
			}
		}
		return out;
	}

	synchronized String tripsOf(String login) {
		return list(user(login), login, false, 0, null);
	}

	private String liveStream(HttpExchange ex) throws IOException {
		User u = auth(ex);
		if (u == null) {
			return "INCORRECT_LOGIN_OR_PASSWORD";
		}
		JsonObject body = json(StubServer.body(ex));
		JsonObject trip = body != null && body.has("trip") ? body.getAsJsonObject("trip") : null;
		if (trip == null) {
			return "ERROR";
		}
		String uuid = str(trip, "uuid");
		JsonObject stream = live.get(uuid);
		JsonArray points = stream == null ? new JsonArray() : stream.getAsJsonArray("points");
		if (trip.has("points") && trip.get("points").isJsonArray()) {
			points.addAll(trip.getAsJsonArray("points"));
		}
		trip.add("points", points);
		trip.addProperty("userName", u.login);
		live.put(uuid, trip);
		return "OK";
	}

	synchronized int livePointCount(String uuid) {
		return live.containsKey(uuid) ? live.get(uuid).getAsJsonArray("points").size() : 0;
	}

	// ---- news, help, images ----

	private String news(HttpExchange ex) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder html = new StringBuilder("<h3>Komunikaty</h3>");
		html.append("<p>").append(f.format(started)).append(": serwis działa.</p>");
		html.append("<p>Zarejestrowanych użytkowników: ").append(users.size()).append(", tras: ").append(trips.size()).append(".</p>");
		List<Trip> latest = recent(null, 1);
		if (!latest.isEmpty()) {
			JsonObject t = latest.get(0).json;
			html.append(String.format("<p>Ostatnio dodana trasa: <b>%s</b> (%s, %.2f km).</p>",
					str(t, "title"), str(t, "userName"), num(t, "distance")));
		}
		if (StubServer.header(ex, "param4") != null) {
			html.append("<p>Twoja wersja aplikacji: ").append(StubServer.header(ex, "param4")).append(".</p>");
		}
		return html.toString();
	}

	private String help(HttpExchange ex) {
		return "<h3>Pomoc</h3>"
				+ "<p><b>Trening</b>: wybierz aktywność i cel, a potem naciśnij start. Pauza i stop są na tym samym ekranie.</p>"
				+ "<p><b>Dziennik</b>: zapisane trasy. Przytrzymaj trasę, aby ją wysłać na serwer, edytować lub usunąć.</p>"
				+ "<p><b>Synchronizacja</b>: trasy z serwera są pobierane, a nowe trasy z telefonu wysyłane.</p>"
				+ "<p><b>Import</b>: aktywności z Garmin Connect i Endomondo po zalogowaniu.</p>"
				+ "<p>Telefon: " + StubServer.header(ex, "phone") + ", wersja: " + StubServer.header(ex, "param4") + ".</p>";
	}

	private static byte[] avatar(String login) throws IOException {
		BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((login == null ? 0 : login.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, 80, 80);
		g.setColor(Color.WHITE);
		g.fillOval(25, 12, 30, 30);
		g.fillOval(12, 48, 56, 50);
		g.dispose();
		return png(img);
	}

	/** The trip's path drawn into w x h: blue line, green start, red end. */
	private static byte[] tripImage(Trip t, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xEEF2E6));
		g.fillRect(0, 0, w, h);
		JsonArray pts = t.json.getAsJsonArray("points");
		if (pts.size() > 0) {
			double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
			for (JsonElement e : pts) {
				double lat = num(e.getAsJsonObject(), "lat"), lon = num(e.getAsJsonObject(), "lon");
				minLat = Math.min(minLat, lat);
				maxLat = Math.max(maxLat, lat);
				minLon = Math.min(minLon, lon);
				maxLon = Math.max(maxLon, lon);
			}
			// a degree of longitude is shorter by the cosine of the latitude; the path is centred
			double kx = Math.cos(Math.toRadians((minLat + maxLat) / 2)), width = Math.max((maxLon - minLon) * kx, 1e-6);
			double height = Math.max(maxLat - minLat, 1e-6), scale = Math.min((w - 20) / width, (h - 20) / height);
			int[] xs = new int[pts.size()], ys = new int[pts.size()];
			for (int i = 0; i < pts.size(); i++) {
				JsonObject p = pts.get(i).getAsJsonObject();
				xs[i] = (int) ((w - width * scale) / 2 + (num(p, "lon") - minLon) * kx * scale);
				ys[i] = (int) (h - (h - height * scale) / 2 - (num(p, "lat") - minLat) * scale);
			}
			g.setColor(Color.BLUE);
			g.setStroke(new BasicStroke(3));
			g.drawPolyline(xs, ys, xs.length);
			g.setColor(new Color(0x2E7D32));
			g.fillOval(xs[0] - 5, ys[0] - 5, 10, 10);
			g.setColor(Color.RED);
			g.fillOval(xs[xs.length - 1] - 5, ys[ys.length - 1] - 5, 10, 10);
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- parsing ----

	/** Parses JSON strictly, as a server does; null when it is no object. */
	static JsonObject json(byte[] data) {
		try {
			JsonReader reader = new JsonReader(new StringReader(new String(data, StandardCharsets.UTF_8)));
			JsonElement e = new Gson().getAdapter(JsonElement.class).read(reader);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException | IOException e) {
			return null;
		}
	}

	/** The parts of a multipart/form-data body by name, in order. */
	static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = StubServer.body(ex);
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll("[\";].*$|\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd > 0) {
				String headers = part.substring(0, headersEnd);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (m.find()) {
					int from = start + headersEnd + 4;
					int to = next - 2; // the CRLF before the delimiter
					byte[] content = new byte[Math.max(0, to - from)];
					System.arraycopy(body, from, content, 0, content.length);
					parts.put(new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), content);
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double num(JsonObject o, String name) {
		JsonElement e = o.get(name);
		try {
			return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
		} catch (RuntimeException notANumber) {
			return 0;
		}
	}

	static boolean missing(JsonObject o, String name) {
		return !o.has(name) || o.get(name).isJsonNull();
	}

	private static String name(String[] names, JsonObject o, String idField) {
		int id = (int) num(o, idField);
		return id > 0 && id < names.length ? names[id] : null;
	}

	private static int intOr(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}
}
