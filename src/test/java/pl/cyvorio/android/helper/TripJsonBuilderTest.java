/*
 * Round-trips a trip through the formats: server JSON is imported into the local database,
 * TripJsonBuilder rebuilds it as upload JSON with the trip under a "trip" key, and that JSON is
 * parsed as WsTripData and imported again. Every field compared must come back unchanged, with
 * durations turned from seconds to ms on import and point times kept in seconds.
 */
package pl.cyvorio.android.helper;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.webservice.model.WsGpsPoint;
import pl.cyvorio.android.webservice.model.WsTrip;
import pl.cyvorio.android.webservice.model.WsTripData;

@RunWith(AppTestRunner.class)
public class TripJsonBuilderTest {

	@Test
	public void uploadedTripComesBackFromTheServerFormatUnchanged() {
		TrackDatabase db = new TrackDatabase(RuntimeEnvironment.getApplication());
		Gson gson = new Gson();
		String server = "{\"title\":\"Trasa z dnia 2024-05-01 10:00\",\"uuid\":\"abc\",\"activityKindId\":2,\"activityId\":1,"
				+ "\"activityKind\":\"trening\",\"activity\":\"bieg\",\"startPointTime\":1714557600000,\"distance\":5.2,"
				+ "\"duration\":1800,\"activeDuration\":1700,\"pauseDuration\":100,\"maxSpeed\":14.1,\"averageSpeed\":10.4,"
				+ "\"averageActiveSpeed\":11.0,\"maxAltitude\":120.0,\"minAltitude\":95.0,\"calories\":410,\"points\":["
				+ "{\"lat\":52.0,\"lon\":21.0,\"alt\":95.0,\"spd\":0.0,\"date\":1714557600000,\"dist\":0.0,\"time\":0,\"accu\":5,\"hr\":120},"
				+ "{\"lat\":52.01,\"lon\":21.0,\"alt\":120.0,\"spd\":11.0,\"date\":1714559400000,\"dist\":5.2,\"time\":1800,\"accu\":5,\"hr\":150}]}";
		// importTrip returns the new row's id, and getTrack reads the row back as a Session2.
		Session2 local = db.getTrack(db.importTrip(gson.fromJson(server, WsTrip.class)));

		// The status and hidden range passed in appear inside the trip object, next to the start
		// latitude taken from the first point.
		String json = TripJsonBuilder.buildTripJson(db, local, "PUBLIC", 200).toString();
		JsonObject trip = gson.fromJson(json, JsonObject.class).getAsJsonObject("trip");
		assertEquals("PUBLIC", trip.get("status").getAsString());
		assertEquals(200, trip.get("hiddenRange").getAsInt());
		assertEquals(52.0, trip.get("startPointLatitude").getAsDouble(), 1e-9);

		// The second import reads from the same builder output, so it proves the uploaded form can
		// be read back.
		Session2 back = db.getTrack(db.importTrip(gson.fromJson(json, WsTripData.class).getTrip()));
		assertEquals(local.getName(), back.getName());
		assertEquals("abc", back.getUuid());
		assertEquals(local.getActivityKindId(), back.getActivityKindId());
		assertEquals(local.getActivityId(), back.getActivityId());
		assertEquals(local.getStartTime(), back.getStartTime());
		// 1800, 1700 and 100 seconds become 1800000, 1700000 and 100000 ms.
		assertEquals(Long.valueOf(1_800_000L), back.getDuration());
		assertEquals(Long.valueOf(1_700_000L), back.getActiveDuration());
		assertEquals(Long.valueOf(100_000L), back.getPauseDuration());
		assertEquals(5.2, back.getDistance(), 1e-9);
		assertEquals(14.1, back.getMaxSpeed(), 1e-9);
		assertEquals(10.4, back.getAverageSpeed(), 1e-9);
		assertEquals(11.0, back.getAverageActiveSpeed(), 1e-9);
		assertEquals(95.0, back.getMinAltitude(), 1e-9);
		assertEquals(Long.valueOf(410), back.getCalories());
		List<WsGpsPoint> points = db.getTrackWsGpsPoints(back.getId());
		assertEquals(2, points.size());
		// Point times stay in seconds: the second point is 1800 s from the start.
		assertEquals(Long.valueOf(1800), points.get(1).getTime());
		assertEquals(5.2, points.get(1).getDist(), 1e-9);
	}
}
