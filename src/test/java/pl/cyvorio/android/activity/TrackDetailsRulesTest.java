/*
 * Checks the track details screen on tracks built in the test itself: details() writes a trip as
 * JSON, imports it through TrackDatabase and opens TrackDetailsActivity on the id returned. The
 * tests then read the activity's laps, its average view and its chart data directly.
 */
package pl.cyvorio.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.webservice.model.WsTrip;

/** Rules of the track details screen: splits and the average pace or speed. */
@RunWith(AppTestRunner.class)
public class TrackDetailsRulesTest {

	/** A stored track with points given as {km from start, seconds from start} (and a height, 90 m without one). */
	private static TrackDetailsActivity details(String activity, double averageSpeed, double[][] points) {
		// Every point gets the same place, its height or 90, a date of the start time plus its
		// seconds in ms, and its distance and seconds; {0.6, 180} becomes dist 0.6, time 180 and
		// date start + 180000.
		StringBuilder json = new StringBuilder("{\"title\":\"T\",\"activityKindId\":2,\"activity\":\"" + activity
				+ "\",\"startPointTime\":1700000000000,\"distance\":3.05,\"duration\":1200,\"averageSpeed\":" + averageSpeed + ",\"points\":[");
		for (int i = 0; i < points.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"lat\":52.0,\"lon\":21.0,\"alt\":").append(points[i].length > 2 ? points[i][2] : 90.0).append(",\"date\":")
					.append(1700000000000L + (long) points[i][1] * 1000).append(",\"dist\":").append(points[i][0])
					.append(",\"time\":").append((long) points[i][1]).append("}");
		}
		// importTrip returns the new track's id, which the activity reads from the "trackId"
		// extra.
		long id = new TrackDatabase(RuntimeEnvironment.getApplication()).importTrip(new Gson().fromJson(json + "]}", WsTrip.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackDetailsActivity.class).putExtra("trackId", id);
		return Robolectric.buildActivity(TrackDetailsActivity.class, intent).setup().get();
	}

	/** A GPS gap that skips a whole kilometre gives a split where it lands, and the later ones still come. */
	@Test
	public void splitsGoOnAfterAGapThatSkipsAKilometre() {
		TrackDetailsActivity details = details("bieg", 9.15, new double[][] { { 0, 0 }, { 0.6, 180 }, { 0.95, 300 }, { 2.3, 900 }, { 3.05, 1200 } });
		// The gap from 0.95 to 2.3 km crosses both km 1 and km 2, yet only the splits "2" and "3"
		// come. The expected 9.2 equals 2.3 km over 900 s in km/h, and 9.0 equals the 0.75 km from
		// 2.3 to 3.05 over its 300 s.
		assertEquals(2, details.laps.size());
		assertEquals("2", details.laps.get(0).getName());
		assertEquals(9.2, details.laps.get(0).getAltitude(), 1e-9);
		assertEquals("3", details.laps.get(1).getName());
		assertEquals(9.0, details.laps.get(1).getAltitude(), 1e-9);
	}

	/** Running shows the average pace (min:s a km); cycling shows the average speed with its unit. */
	@Test
	public void outdoorActivitiesShowPaceOthersSpeed() {
		TrackDetailsActivity run = details("bieg", 12.0, new double[][] { { 0, 0 }, { 1, 300 } });
		assertEquals("śr. tempo", ((TextView) run.findViewById(R.id.track_details_average_sp_title)).getText().toString());
		// 12 km/h is 60 / 12 = 5 minutes a km, shown as "05:00".
		assertEquals("05:00", ((TextView) run.findViewById(R.id.track_details_average_sp_value)).getText().toString());
		TrackDetailsActivity ride = details("rower szosowy", 24.5, new double[][] { { 0, 0 }, { 1, 150 } });
		assertEquals("śr. prędkość", ((TextView) ride.findViewById(R.id.track_details_average_sp_title)).getText().toString());
		// The points give 1 km in 150 s, which is 24 km/h, so the "24.5" shown comes from the
		// stored average speed.
		assertEquals("24.5", ((TextView) ride.findViewById(R.id.track_details_average_sp_value)).getText().toString());
	}

	/** A track recorded without heights (all 0 m): the chart's altitude line lies at 0, not at NaN. */
	@Test
	public void chartOfATrackWithoutHeightsHasNoNaN() {
		TrackDetailsActivity details = details("bieg", 12.0, new double[][] { { 0, 0, 0 }, { 0.3, 90, 0 }, { 0.6, 180, 0 }, { 0.9, 270, 0 }, { 1.2, 360, 0 } });
		details.drawCharts();
		// The altitude line is the chart's third; a NaN value would fail the exact comparison with
		// 0.
		List<PointValue> altitudes = details.chartData.getLines().get(2).getValues();
		assertEquals(2, altitudes.size());
		for (PointValue altitude : altitudes) {
			assertEquals(0, altitude.getY(), 0);
		}
	}
}
