package pl.cyvorio.android.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.d.endomondo.EndomondoService;
import pl.cyvorio.android.d.garmin.GarminService;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.model.remote.ResultStatus;
import pl.cyvorio.android.webservice.model.WsGpsPoint;
import stubserver.StubServer;

/** Endomondo and Garmin Connect, signed in with the accounts of stubs/importer-accounts.json. */
@RunWith(AppTestRunner.class)
public class ImportersTest {

	private final TimeZone zone = TimeZone.getDefault();
	private final TrackDatabase db = new TrackDatabase(RuntimeEnvironment.getApplication());

	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
		// the data file's times are UTC; the phone is not
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The list as the importer screen shows it, then one workout built into a track. */
	@SuppressWarnings("unchecked")
	private Session2 listAndFetch(ApiService service, int count, String id, String date) {
		List<RemoteActivity> list = (List<RemoteActivity>) service.fetchAll().getData();
		assertEquals(count, list.size());
		RemoteActivity chosen = null;
		for (RemoteActivity activity : list) {
			chosen = activity.getId().equals(id) ? activity : chosen;
		}
		assertEquals(date, chosen.getDate());
		Session2 track = (Session2) service.fetch(id).getData();
		assertEquals(chosen.getScore(), track.getMaxSpeed(), 1e-6);
		return track;
	}

	private static void assertPoints(Session2 track, int count, double lat, double lon, String start, long seconds) {
		List<WsGpsPoint> points = track.getPoints();
		assertEquals(count, points.size());
		assertEquals(lat, points.get(0).getLat(), 1e-9);
		assertEquals(lon, points.get(0).getLon(), 1e-9);
		assertEquals(DateParser.parseDate(start), points.get(0).getDate());
		assertEquals(DateParser.parseDate(start) + seconds * 1000, (long) points.get(count - 1).getDate());
		assertEquals(Long.valueOf(seconds), points.get(count - 1).getTime());
		assertTrue(points.get(count - 1).getDist() > points.get(1).getDist());
	}

	@Test
	public void endomondoSignsInListsAndBuildsTheWorkoutWithItsPoints() {
		EndomondoService service = new EndomondoService(db);
		assertFalse(service.hasCredentials());
		assertEquals(ResultStatus.ERROR, service.login("anna@example.com", "anna-endo2").getStatus());
		assertNull(db.getImporter(DeviceType.ENDOMONDO.name()).getToken());
		assertEquals(ResultStatus.OK, service.login("anna@example.com", "anna-endo1").getStatus());

		// the importer screen opened again signs in with the stored login
		service = new EndomondoService(db);
		assertTrue(service.hasCredentials());
		Session2 track = listAndFetch(service, 3, "1001", "2024-05-04 06:30:00");
		assertEquals(Long.valueOf(1), track.getStartTime()); // sport 0: running
		assertEquals(Long.valueOf(2_598_000), track.getLastSync());
		assertEquals(Long.valueOf(412), track.getWeatherId());
		assertEquals(Long.valueOf(164), track.getLapCount());
		assertEquals(DateParser.parseDate("2024-05-04 06:30:00"), track.getFolderId());
		assertPoints(track, 16, 52.2297, 21.0122, "2024-05-04 06:30:00", 2598);
	}

	@Test
	public void garminSignsInListsAndBuildsTheActivityWithItsPoints() {
		GarminService service = new GarminService(db);
		assertEquals(ResultStatus.ERROR, service.login("marek.garmin", "marek-gc2").getStatus());
		assertNull(db.getImporter(DeviceType.GARMIN.name()).getToken());
		assertEquals(ResultStatus.OK, service.login("marek.garmin", "marek-gc1").getStatus());

		service = new GarminService(db);
		assertTrue(service.hasCredentials());
		Session2 track = listAndFetch(service, 3, "5003", "2024-09-07 08:00:00");
		assertEquals("Wędrówka w Tatrach", track.getName());
		assertEquals(Long.valueOf(26), track.getStartTime()); // hiking
		assertPoints(track, 18, 49.232, 19.9817, "2024-09-07 08:00:00", 15068);
		assertEquals(Integer.valueOf(132), track.getPoints().get(0).getHr());
	}
}
