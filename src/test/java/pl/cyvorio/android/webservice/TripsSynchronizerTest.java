package pl.cyvorio.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.SyncMode;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.model.WsTrip;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class TripsSynchronizerTest {

	private static final long DAY = 24L * 3600 * 1000;

	private static String trip(String title, String uuid, long start) {
		return "{\"title\":\"" + title + "\"," + (uuid == null ? "" : "\"uuid\":\"" + uuid + "\",")
				+ "\"activityKindId\":2,\"activityId\":1,\"activityKind\":\"trening\",\"activity\":\"bieg\""
				+ ",\"startPointTime\":" + start + ",\"distance\":5.0,\"duration\":1800,\"calories\":300"
				+ ",\"averageSpeed\":10.0,\"averageActiveSpeed\":10.0,\"status\":\"PUBLIC\""
				+ ",\"points\":[{\"lat\":52.0,\"lon\":21.0,\"alt\":90.0,\"date\":" + start + ",\"dist\":0.0,\"time\":0}"
				+ ",{\"lat\":52.01,\"lon\":21.0,\"alt\":95.0,\"date\":" + (start + 1800000) + ",\"dist\":1.1,\"time\":1800}]}";
	}

	/**
	 * J38: server trips no local track matches (by uuid, title or start time) are downloaded and
	 * given a uuid both copies share; local tracks no server trip matches are uploaded with their
	 * photos; matched ones stay where they are.
	 */
	@Test
	public void unmatchedTripsAreDownloadedAndUnmatchedTracksUploaded() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.addUser("jan", "tajne123", null);
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("preferences_login", "jan").putString("preferences_password", "tajne123")
				.putBoolean("preferences_sync_optimize_images", false).commit();
		TrackDatabase db = new TrackDatabase(context);
		long now = System.currentTimeMillis();

		// on the server: one trip only there (no uuid yet), one also kept locally under the same title
		String upload = "https://www.tripsync.example/seam/resource/restv1/trips/tripnew";
		ServerClient.uploadTrip(context, db, upload, new StringBuilder("{\"trip\":" + trip("Poranny bieg", null, now - 3 * DAY) + "}"), null, false);
		ServerClient.uploadTrip(context, db, upload, new StringBuilder("{\"trip\":" + trip("Wspólna trasa", "srv-2", now - 5 * DAY) + "}"), null, false);

		// locally: the shared one (other uuid, other time) and one only here, with a photo
		Gson gson = new Gson();
		db.importTrip(gson.fromJson(trip("Wspólna trasa", "loc-2", now - 10 * DAY), WsTrip.class));
		long walkId = db.importTrip(gson.fromJson(trip("Wieczorny spacer", "loc-1", now - DAY), WsTrip.class));
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[]{1, 2, 3});
		out.close();
		Location where = new Location("gps");
		where.setLatitude(52.5);
		where.setLongitude(21.5);
		db.insertImage(walkId, where, now - DAY, photo.getAbsolutePath(), photo.getName());

		new TripsSynchronizer(context, new Handler(Looper.getMainLooper()), SyncMode.BOTH, (TextView) null).synchronizeTracks();

		Map<String, Session2> local = new HashMap<String, Session2>();
		for (Session2 track : db.getAllTracks()) {
			assertTrue("no track twice: " + track.getName(), local.put(track.getName(), track) == null);
		}
		assertEquals(3, local.size());
		Session2 downloaded = local.get("Poranny bieg");
		assertNotNull(downloaded);
		assertEquals(5.0, downloaded.getMaxSpeed(), 1e-9);
		assertNotNull(downloaded.getWeatherSymbol());

		Map<String, JsonObject> server = new HashMap<String, JsonObject>();
		for (JsonElement e : JsonParser.parseString(StubServer.trips("jan")).getAsJsonArray()) {
			JsonObject t = e.getAsJsonObject().getAsJsonObject("trip");
			assertTrue("no trip twice: " + t, server.put(t.get("title").getAsString(), t) == null);
		}
		assertEquals(3, server.size());
		assertEquals("the server copy got the same uuid", downloaded.getWeatherSymbol(),
				server.get("Poranny bieg").get("uuid").getAsString());
		JsonObject uploaded = server.get("Wieczorny spacer");
		assertEquals("loc-1", uploaded.get("uuid").getAsString());
		assertEquals("[\"52.5:21.5.jpg\"]", uploaded.get("photos").toString());
		assertTrue(db.getTrack(walkId).getAutoPause());
		assertEquals("srv-2", server.get("Wspólna trasa").get("uuid").getAsString());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("synchronizing_with_cyvorio.pl", true));
	}
}
