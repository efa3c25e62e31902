/*
 * Tests ServerClient's web service calls against StubServer: headers sent, gzip replies unpacked,
 * the Facebook-id login fallback and the trip upload. signedIn starts and resets the server and
 * stores one user's credentials before every test. The test then switches the stored login to a
 * second user, uploads a track that recordedTrack built through the database and points provider,
 * and switches back. That makes the friends list hold exactly one trip.
 */
package pl.cyvorio.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.db.GpsLoggingProvider;
import pl.cyvorio.android.db.LocationPointWriterFactory;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.helper.TripJsonBuilder;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.webservice.model.WsBodyParam;
import pl.cyvorio.android.webservice.model.WsTripData;
import stubserver.StubServer;

/** The app's own web service calls against the server stand-in: what is sent, what is read back. */
@RunWith(AppTestRunner.class)
public class ServerClientTest {

	/**
	 * StubServer.requestHeaders is looked up by this path alone, while the URLs use several host
	 * names.
	 */
	private static final String REST = "/seam/resource/restv1/";
	private final Context context = RuntimeEnvironment.getApplication();
	private final Gson gson = new GsonBuilder().setVersion(1.0).create();

	@Before
	public void signedIn() {
		StubServer.start();
		// Clears users and data from earlier tests; start comes first so there is a server to
		// reset.
		StubServer.reset();
		StubServer.addUser("jan", "tajne123", "fb-77");
		AppPreferences.setLogin(context, "jan");
		AppPreferences.setPassword(context, "tajne123");
		// The Facebook id is written straight to default preferences under the app's key.
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(AppPreferences.FACEBOOK_ID_KEY, "fb-77").commit();
	}

	private List<WsTripData> trips(String json) {
		return gson.fromJson(json, new TypeToken<List<WsTripData>>() {
		}.getType());
	}

	@Test
	public void requestsCarryTheUserAndTheDeviceAndGzipRepliesAreRead() {
		// body params, as BodyParamFetchTask asks for them and reads the unwrapped object
		StubServer.setBodyParams("jan", 72.5, 180, 41, "male");
		String text = ServerClient.fetchWithDeviceInfo(context, "http://www.service.example" + REST + "bodyparams/recent");
		WsBodyParam body = gson.fromJson(text, WsBodyParam.class);
		assertEquals(72.5, body.getWeight(), 1e-9);
		assertEquals(Integer.valueOf(180), body.getHeight());
		assertEquals("male", body.getGender());
		Headers sent = StubServer.requestHeaders(REST + "bodyparams/recent");
		// The password, Facebook id, device model, login (param5) and version text (param4) all
		// ride as headers on the body-params request.
		assertEquals("tajne123", sent.getFirst("password"));
		assertEquals("fb-77", sent.getFirst("facebookId"));
		assertEquals(Build.MODEL, sent.getFirst("phone"));
		assertEquals("jan", sent.getFirst("param5"));
		assertEquals("1.0 (1)", sent.getFirst("param4"));

		// the friends' list (fetchText) and my list (fetchTextWithLogin) come gzipped and are unpacked
		StubServer.addUser("ewa", "haslo456", null);
		StubServer.makeFriends("jan", "ewa");
		// The upload runs as the second user with status FRIENDS; the first user's credentials are
		// restored before reading the friends list.
		AppPreferences.setLogin(context, "ewa");
		AppPreferences.setPassword(context, "haslo456");
		assertEquals("UPLOAD_OK", upload(recordedTrack(new TrackDatabase(context)), "FRIENDS"));
		AppPreferences.setLogin(context, "jan");
		AppPreferences.setPassword(context, "tajne123");

		List<WsTripData> friends = trips(ServerClient.fetchText(context, "http://www.tracker.example" + REST + "trips/friendstripslist"));
		assertEquals(1, friends.size());
		assertEquals("ewa", friends.get(0).getTrip().getUserName());
		sent = StubServer.requestHeaders(REST + "trips/friendstripslist");
		// The request advertises gzip, so the reply comes packed and fetchText has to unpack it
		// before Gson can read it.
		assertTrue(sent.getFirst("Accept-Encoding").contains("gzip"));
		assertEquals("jan", sent.getFirst("login"));
		assertEquals("1.0", sent.getFirst("version"));

		// a wrong password: the Facebook id paired with jan still names him
		AppPreferences.setPassword(context, "zle");
		// A wrong password still returns a list, empty here, because the Facebook id sent with it
		// names the user.
		assertEquals(0, trips(ServerClient.fetchTextWithLogin(context, "https://www.tripsync.example" + REST + "trips/mytripslist").toString()).size());
		assertEquals("fb-77", StubServer.requestHeaders(REST + "trips/mytripslist").getFirst("facebookId"));
		AppPreferences.clearFacebookId(context);
		// With the id cleared nothing names the user, and the reply text is the error code.
		assertEquals("INCORRECT_LOGIN_OR_PASSWORD", ServerClient.fetchTextWithLogin(context,
				"https://www.tripsync.example" + REST + "trips/mytripslist").toString().trim());
	}

	/** A track as the recorder stores it: a row, fixes through the points provider, statistics from them. */
	private Session2 recordedTrack(TrackDatabase db) {
		// Registers the points provider under the app's authority so insertPoint through
		// LocationPointWriterFactory reaches it.
		Robolectric.setupContentProvider(GpsLoggingProvider.class, "pl.cyvorio.android");
		// nanoTime keeps each call's track UUID unique.
		long id = db.insertTrack(db.getActivityKind(2L), db.getActivity(1L), "uuid-" + System.nanoTime());
		long start = 1_714_550_000_000L;
		for (int i = 0; i < 5; i++) {
			Location fix = new Location("gps");
			// Five fixes 0.002 degree of latitude and one minute apart.
			fix.setLatitude(52.2297 + i * 0.002);
			fix.setLongitude(21.0122);
			fix.setAltitude(100 + i);
			fix.setTime(start + i * 60_000L);
			LocationPointWriterFactory.create(context).insertPoint(id, fix, fix.getTime(), 60_000L, i * 60_000L,
					0.22, i * 0.22, 13.3, 0);
		}
		Session2 track = db.getTrack(id);
		TrackStatistics stats = new TrackStatistics(context);
		// Statistics are rebuilt from the stored locations and saved; the track is then read again
		// so the returned object carries them.
		for (Location location : db.getTrackLocations(id)) {
			stats.updateStats(false, location, null, null, null, track.getActivity(), 0, 0);
		}
		db.updateTrackStatistics(track, stats);
		return db.getTrack(id);
	}

	private String upload(Session2 track, String status) {
		TrackDatabase db = new TrackDatabase(context);
		try {
			return ServerClient.uploadTrip(context, db, "https://www.tracks.example/restMultipartTripServlet/upload",
					TripJsonBuilder.buildTripJson(db, track, status, 0), track.getId(), false);
		} catch (java.io.IOException e) {
			// Wraps the IOException so the test fails with it as the cause.
			throw new AssertionError(e);
		}
	}
}
