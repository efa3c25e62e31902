/*
 * Runs TripsSynchronizer and TripLiveUploaderThread under Robolectric against StubServer, which
 * stands in for the trips web service. The sync tests first put trips on the server through
 * ServerClient.uploadTrip and, where needed, put a track in the local TrackDatabase with
 * importTrip. They then run one BOTH-mode pass and compare the local tracks and the server trips
 * by title, failing on any duplicate. One test turns the network off through the Robolectric
 * connectivity shadow between two passes. Another points the live uploader at a closed port and
 * checks that its queued location survives the failed post.
 */
package pl.cyvorio.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import java.util.HashMap;
import java.util.Map;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.SyncMode;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.TrackStatistics;
import pl.cyvorio.android.webservice.model.WsTrip;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class TripsSynchronizerTest {

	/**
	 * One day in milliseconds, 86,400,000, used to give each trip a different start time in the
	 * past.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Builds one trip as JSON. A null uuid leaves the key out entirely, not set to null. The two
	 * points are 1,800,000 ms apart, which matches the 1800 s duration.
	 */
	private static String trip(String title, String uuid, long start) {
		return "{\"title\":\"" + title + "\"," + (uuid == null ? "" : "\"uuid\":\"" + uuid + "\",")
				+ "\"activityKindId\":2,\"activityId\":1,\"activityKind\":\"trening\",\"activity\":\"bieg\""
				+ ",\"startPointTime\":" + start + ",\"distance\":5.0,\"duration\":1800,\"calories\":300"
				+ ",\"averageSpeed\":10.0,\"averageActiveSpeed\":10.0,\"status\":\"PUBLIC\""
				+ ",\"points\":[{\"lat\":52.0,\"lon\":21.0,\"alt\":90.0,\"date\":" + start + ",\"dist\":0.0,\"time\":0}"
				+ ",{\"lat\":52.01,\"lon\":21.0,\"alt\":95.0,\"date\":" + (start + 1800000) + ",\"dist\":1.1,\"time\":1800}]}";
	}

	/** The server stand-in fresh, with user jan, who is signed in on the phone. */
	private static Context signedInJan() {
		StubServer.start();
		StubServer.reset();
		StubServer.addUser("jan", "tajne123", null);
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, not in the background as apply would, so the credentials are
		// stored before the synchronizer runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("preferences_login", "jan").putString("preferences_password", "tajne123").commit();
		return context;
	}

	/**
	 * The matching rules that the diary's synchronisation (J38) rests on and its test does not reach:
	 * a server trip without a uuid is downloaded and given a new uuid that both copies share; a local
	 * track with a server trip's title (other uuid, other start time) counts as synced, so it goes
	 * neither down nor up again.
	 */
	@Test
	public void tripWithoutUuidGetsOneBothShareAndATitleMatchCountsAsSynced() throws Exception {
		Context context = signedInJan();
		TrackDatabase db = new TrackDatabase(context);
		// Read once, so the 3, 5 and 10 day offsets all count back from the same instant.
		long now = System.currentTimeMillis();

		// on the server: one trip only there (no uuid yet), one also kept locally under the same title
		String upload = "https://www.tripsync.example/seam/resource/restv1/trips/tripnew";
		// This server trip has no uuid key, which is the case the first rule covers.
		ServerClient.uploadTrip(context, db, upload, new StringBuilder("{\"trip\":" + trip("Poranny bieg", null, now - 3 * DAY) + "}"), null, false);
		// Its local twin below has another uuid (loc-2) and starts 10 days back, not 5, so the two
		// can match only by title.
		ServerClient.uploadTrip(context, db, upload, new StringBuilder("{\"trip\":" + trip("Wspólna trasa", "srv-2", now - 5 * DAY) + "}"), null, false);

		// locally: the shared one, with another uuid and another start time
		db.importTrip(new Gson().fromJson(trip("Wspólna trasa", "loc-2", now - 10 * DAY), WsTrip.class));

		// Called directly, with no status view; the checks that follow assume the whole pass has
		// finished by the time this returns.
		new TripsSynchronizer(context, new Handler(Looper.getMainLooper()), SyncMode.BOTH, (TextView) null).synchronizeTracks();

		Map<String, Session2> local = new HashMap<String, Session2>();
		for (Session2 track : db.getAllTracks()) {
			// Map.put returns the earlier value for the same key, so anything but null means a
			// title came down twice.
			assertTrue("no track twice: " + track.getName(), local.put(track.getName(), track) == null);
		}
		// Two tracks: the downloaded Poranny bieg and the one local Wspólna trasa, which must not
		// have been downloaded a second time.
		assertEquals(2, local.size());
		Session2 downloaded = local.get("Poranny bieg");
		assertNotNull(downloaded);
		assertNotNull(downloaded.getUuid());

		Map<String, JsonObject> server = new HashMap<String, JsonObject>();
		// Each array element wraps its trip under a "trip" key, the same shape uploadTrip sent.
		for (JsonElement e : JsonParser.parseString(StubServer.trips("jan")).getAsJsonArray()) {
			JsonObject t = e.getAsJsonObject().getAsJsonObject("trip");
			assertTrue("no trip twice: " + t, server.put(t.get("title").getAsString(), t) == null);
		}
		// Two trips: the local Wspólna trasa was not uploaded as a new trip.
		assertEquals(2, server.size());
		assertEquals("the server copy got the same uuid", downloaded.getUuid(),
				server.get("Poranny bieg").get("uuid").getAsString());
		// The server copy keeps its own uuid; the local loc-2 does not replace it.
		assertEquals("srv-2", server.get("Wspólna trasa").get("uuid").getAsString());
	}

	/** A live post that fails (the server's port closed) keeps its points for the next post. */
	@Test
	public void livePointsStayWhenThePostFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TripLiveUploaderThread live = new TripLiveUploaderThread(context, "live-1", 2L, 1L);
		// URL is a public field, set before start so that the very first post goes to a port where
		// nothing answers.
		live.URL = "https://www.triptracker.example:9/seam/resource/restv1/live/stream";
		live.setStatsBuilder(new TrackStatistics(context));
		// A single location is queued; the final assertion checks it is still there after the post
		// fails.
		live.getLiveLocations().add(new Location("gps"));
		live.start();
		// Polls for up to 300 × 100 ms = 30 s. TIMED_WAITING means the thread is sleeping after
		// its post; if that state never comes, the loop simply ends and the assertion decides.
		for (int i = 0; i < 300 && live.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(100); // until the post is over and the sender waits for the next
		}
		// The flag stops the loop, interrupt wakes the sleeping thread, and join makes sure the
		// list is read only after the thread has ended.
		live.setWorking(false);
		live.interrupt();
		live.join();
		assertEquals(1, live.getLiveLocations().size());
	}

	/** The network lost in the middle of a pass: the pass stops after one trip, and the next pass takes the rest. */
	@Test
	public void aPassCutOffByTheNetworkLetsTheNextOneRun() throws Exception {
		Context context = signedInJan();
		TrackDatabase db = new TrackDatabase(context);
		long now = System.currentTimeMillis();
		String upload = "https://www.tripsync.example/seam/resource/restv1/trips/tripnew";
		// Both trips already have uuids, so this test is only about the pass being cut off, not
		// about giving out uuids.
		ServerClient.uploadTrip(context, db, upload, new StringBuilder("{\"trip\":" + trip("Rano", "srv-1", now - 3 * DAY) + "}"), null, false);
		ServerClient.uploadTrip(context, db, upload, new StringBuilder("{\"trip\":" + trip("Wieczorem", "srv-2", now - 2 * DAY) + "}"), null, false);

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be put back before the second pass.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the shadow reports the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		new TripsSynchronizer(context, new Handler(Looper.getMainLooper()), SyncMode.BOTH, (TextView) null).synchronizeTracks();
		// Only one of the two trips arrived before the pass stopped.
		assertEquals(1, db.getAllTracks().size());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// A new synchronizer must still run after the broken pass, add only the missing trip, and
		// not fetch the first trip again.
		new TripsSynchronizer(context, new Handler(Looper.getMainLooper()), SyncMode.BOTH, (TextView) null).synchronizeTracks();
		assertEquals(2, db.getAllTracks().size());
	}
}
