/*
 * Tests TrackStatistics over sixteen fixes under the ADVANCED autopause mode. The run moves ten
 * steps, stays still for four fixes and takes one more step. The test checks total distance,
 * durations, pause time, average and moving speed, maximum speed, the kilometre split, and heart
 * rate min, max and average. The expected values follow from 30 s per fix and 0.001 degree per
 * step.
 */
package pl.cyvorio.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;

@RunWith(AppTestRunner.class)
public class TrackStatisticsTest {

	private static Location fix(double lat, long time) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(21.0);
		location.setTime(time);
		return location;
	}

	@Test
	public void distanceSpeedsPausesAndKilometreSplits() {
		Context context = RuntimeEnvironment.getApplication();
		// The pause mode goes into preferences before the statistics object is built.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("preferences_autopause_mode", "ADVANCED").commit();
		TrackStatistics stats = new TrackStatistics(context);
		// 0.001 degree of latitude on the code's 6400 km sphere
		double step = 6400 * Math.toRadians(0.001);
		double lat = 52.0;
		long time = 1_000_000L;
		int fixType = 1;

		stats.setHeartRate(100);
		stats.addSpeedSample(15.0);
		// The first fix carries heart rate 100 and speed 15; fixType rises by one per call.
		stats.updateStats(true, fix(lat, time), null, null, null, "bieg", fixType++, 0);
		// ten moving fixes 30 s apart, then four at the same spot, then one more step
		for (int i = 0; i < 15; i++) {
			// 120 only on the first loop step; the zeros after it are left out of the heart-rate
			// figures.
			stats.setHeartRate(i == 0 ? 120 : 0);
			boolean moving = i < 10 || i == 14;
			if (moving) {
				lat += 0.001;
			}
			time += 30_000L;
			stats.addSpeedSample(moving ? 15.0 : 0.0);
			stats.updateStats(true, fix(lat, time), null, null, null, "bieg", fixType++, 0);
		}

		// Eleven steps: the ten at i < 10 plus the one at i == 14.
		assertEquals(11 * step, stats.getTotalDistance(), 1e-6);
		// 15 intervals of 30 s after the first fix: 450000 ms.
		assertEquals(450_000L, stats.getTotalDuration());
		// the first two still fixes still count as moving, the next two as pause
		assertEquals(60_000L, stats.getPauseDuration());
		// 450000 minus the 60000 ms of pause.
		assertEquals(390_000L, stats.getActiveDuration());
		// Kilometres per millisecond times 3,600,000 gives km/h.
		assertEquals(11 * step / 450_000L * 3_600_000L, stats.getAvgSpeed(), 1e-6);
		assertEquals(11 * step / 390_000L * 3_600_000L, stats.getMovingSpeed(), 1e-6);
		assertEquals(15.0, stats.getMaxSpeed(), 1e-9);
		// the first kilometre was passed at the ninth step, 4.5 minutes in
		assertEquals("04:30", stats.getLastKmDurationText());
		assertEquals(1, stats.getSections().size());
		assertEquals("1", stats.getSections().get(0).getName());
		// heart rate (speed delta) from the readings above zero
		assertEquals(100, stats.getMinHeartRate());
		assertEquals(120, stats.getMaxHeartRate());
		// (100 + 120) / 2 = 110.
		assertEquals(110, stats.getAvgHeartRate());
		assertTrue(stats.getCalories() > 0);
	}
}
