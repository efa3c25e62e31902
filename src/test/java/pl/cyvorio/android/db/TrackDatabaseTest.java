/*
 * Exercises TrackDatabase under Robolectric, with a new instance for each test. The first test
 * stores a track the way recording does: insert the row, feed two fixes through TrackStatistics
 * and store the points, then write the statistics back and read everything in its several forms.
 * The second imports trips built as JSON by importTrip and checks the totals and the filters by
 * activity, kind and time window. The third shows that an import failing partway leaves no track.
 */
package pl.cyvorio.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.sample.Measurement;
import pl.cyvorio.android.model.sample.TrackSummary;
import pl.cyvorio.android.tracking.TrackStatistics;
import pl.cyvorio.android.webservice.model.WsGpsPoint;
import pl.cyvorio.android.webservice.model.WsTrip;

@RunWith(AppTestRunner.class)
public class TrackDatabaseTest {

	private Context context;
	private TrackDatabase db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = new TrackDatabase(context);
	}

	/**
	 * Every fix has altitude 100, so altitude plays no part in these checks.
	 */
	private static Location fix(double lat, double lon, long time) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(100);
		location.setTime(time);
		return location;
	}

	@Test
	public void recordedTrackKeepsItsStatisticsAndPoints() {
		// Kind 2 and activity 1 are rows the database already holds; the asserts below read them
		// back as "trening" and "bieg".
		Label training = db.getActivityKind(2L);
		NamedRef run = db.getActivity(1L);
		long trackId = db.insertTrack(training, run, "uuid-1");

		TrackStatistics stats = new TrackStatistics(context);
		Location first = fix(52.0, 21.0, 1_000_000L);
		Location second = fix(52.01, 21.0, 1_600_000L);
		stats.setHeartRate(130);
		// The two fixes are 0.01° of latitude apart (about 1.1 km) and 600000 ms apart. Their
		// statistics come from TrackStatistics, and the test reads them back from it rather than
		// computing them itself.
		stats.updateStats(false, first, null, null, null, "bieg", 1, 0);
		stats.updateStats(false, second, null, null, null, "bieg", 2, 0);
		db.insertGpsPoint(trackId, first, 1_000_000L, 0, 0, 0, 0, 130);
		// The second point is stored with a duration and active duration of 600000 ms and with the
		// distance that the statistics reached.
		db.insertGpsPoint(trackId, second, 1_600_000L, 600_000L, 600_000L, stats.getTotalDistance(), stats.getTotalDistance(), 130);

		Session2 track = db.getTrack(trackId);
		// The name is set on the fetched object; updateTrackStatistics then writes it together
		// with the statistics.
		track.setName("Wieczorny bieg");
		db.updateTrackStatistics(track, stats);

		Session2 saved = db.getLastTrack();
		assertEquals(Long.valueOf(trackId), saved.getId());
		assertEquals("Wieczorny bieg", saved.getName());
		assertEquals("uuid-1", saved.getUuid());
		assertEquals("trening", saved.getActivityKind());
		assertEquals("bieg", saved.getActivity());
		assertEquals(Long.valueOf(2), saved.getActivityKindId());
		assertEquals(Long.valueOf(1), saved.getActivityId());
		// distance, duration, max/average speed, calories and heart rate land in their columns
		assertEquals(stats.getTotalDistance(), saved.getDistance(), 1e-9);
		// The duration is the time between the fixes: 1600000 - 1000000 = 600000 ms.
		assertEquals(Long.valueOf(600_000L), saved.getDuration());
		assertEquals(stats.getMaxSpeed(), saved.getMaxSpeed(), 1e-9);
		assertEquals(stats.getAvgSpeed(), saved.getAverageSpeed(), 1e-9);
		assertEquals(Long.valueOf(stats.getCalories()), saved.getCalories());
		// With a single heart-rate value of 130, the minimum, maximum and average are all equal.
		assertEquals(Long.valueOf(130), saved.getMinHeartRate());
		assertEquals(Long.valueOf(130), saved.getMaxHeartRate());
		assertEquals(130.0, saved.getAverageHeartRate(), 1e-9);

		List<Location> locations = db.getTrackLocations(trackId);
		assertEquals(2, locations.size());
		assertEquals(52.01, locations.get(1).getLatitude(), 1e-9);
		List<WsGpsPoint> points = db.getTrackWsGpsPoints(trackId);
		// The point's time comes back in seconds, counted from the start: 600000 ms becomes 600.
		assertEquals(Long.valueOf(600), points.get(1).getTime());
		assertEquals(Integer.valueOf(130), points.get(1).getHr());
		assertEquals(2, db.getTrackGeoPoints(trackId).size());

		// Removing the track also removes its points, as the empty location list shows.
		db.removeTrack(trackId);
		assertNull(db.getTrack(trackId));
		assertEquals(0, db.getTrackLocations(trackId).size());
	}

	/**
	 * Builds a one-point trip in the server's JSON form. The uuid carries the start time so each
	 * import is distinct, and the duration is given in seconds.
	 */
	private long importTrip(String activity, long activityId, long kindId, long startTime, double distance, long duration, long calories) {
		String json = "{\"title\":\"t\",\"uuid\":\"u" + startTime + "\",\"activityKindId\":" + kindId
				+ ",\"activityId\":" + activityId + ",\"activityKind\":\"k\",\"activity\":\"" + activity
				+ "\",\"startPointTime\":" + startTime + ",\"distance\":" + distance + ",\"duration\":" + duration
				+ ",\"calories\":" + calories + ",\"averageSpeed\":10.0,\"averageActiveSpeed\":12.0"
				+ ",\"points\":[{\"lat\":52.0,\"lon\":21.0,\"alt\":90.0,\"date\":" + startTime + ",\"dist\":0.0,\"time\":0}]}";
		return db.importTrip(new Gson().fromJson(json, WsTrip.class));
	}

	@Test
	public void summariesAndFiltersCountOnlyMatchingTracks() {
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		importTrip("bieg", 1, 2, now - day, 5.0, 1800, 300);
		importTrip("rower górski", 2, 1, now - 2 * day, 20.0, 3600, 600);
		// At 40 days old, this run falls outside the 30- and 7-day windows but still counts in the
		// totals.
		importTrip("bieg", 1, 2, now - 40 * day, 10.0, 3000, 500);
		NamedRef run = db.getActivity(1L);
		Label trip = db.getActivityKind(1L);

		TrackSummary all = db.getTotalSummary(null, null);
		assertEquals(Integer.valueOf(3), all.getTrackCount());
		// The durations arrive in seconds and are summed in ms: 1800 + 3600 + 3000 = 8400 s, or
		// 8400000 ms.
		assertEquals(Long.valueOf((1800 + 3600 + 3000) * 1000L), all.getDuration());
		assertEquals(35.0, all.getDistance(), 1e-9);
		// 300 + 600 + 500 = 1400.
		assertEquals(Long.valueOf(1400), all.getCalories());

		// A kind label with id -1 does not narrow the kind; only the run filter applies, which
		// leaves the 5 km and 10 km runs.
		TrackSummary runs = db.getTotalSummary(new Label(-1L, "wszystkie"), run);
		assertEquals(Integer.valueOf(2), runs.getTrackCount());
		assertEquals(15.0, runs.getDistance(), 1e-9);
		assertEquals(10.0, runs.getMaxDistance(), 1e-9);

		// The last 30 days hold only the two recent trips: 5 + 20 = 25 km.
		TrackSummary month = db.getLast30DaysSummary(null, null);
		assertEquals(Integer.valueOf(2), month.getTrackCount());
		assertEquals(25.0, month.getDistance(), 1e-9);
		// Within 7 days, only the mountain-bike trip has kind 1.
		assertEquals(Integer.valueOf(1), db.getLast7DaysSummary(trip, null).getTrackCount());

		assertEquals(2, db.getTracks(null, run).size());
		assertEquals(1, db.getTracks(trip, null).size());
		// Over 7 days, runs appear on one day only, with that day's 5 km.
		List<Measurement> days = db.getDailySummaries(null, run, 7);
		assertEquals(1, days.size());
		assertEquals(5.0, days.get(0).getValue(), 1e-9);
	}

	@Test
	public void importThatFailsPartwayLeavesNoTrack() {
		// the second point has no time: the import stops there and nothing of the trip is kept
		String json = "{\"title\":\"t\",\"uuid\":\"u1\",\"activityKindId\":2,\"activityId\":1,\"activity\":\"bieg\""
				+ ",\"startPointTime\":1714550000000,\"distance\":1.0,\"duration\":600,\"points\":["
				+ "{\"lat\":52.0,\"lon\":21.0,\"alt\":90.0,\"date\":1714550000000,\"dist\":0.0,\"time\":0},"
				+ "{\"lat\":52.01,\"lon\":21.0,\"alt\":90.0,\"dist\":1.0,\"time\":600}]}";
		// The second point has no date, so the import stops there, and the query below shows that
		// the track row was not kept either.
		db.importTrip(new Gson().fromJson(json, WsTrip.class));
		assertEquals(0, db.getTracks(null, null).size());
	}
}
