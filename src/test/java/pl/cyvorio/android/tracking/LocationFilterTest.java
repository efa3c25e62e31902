package pl.cyvorio.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.model.NamedRef;

@RunWith(AppTestRunner.class)
public class LocationFilterTest {

	/**
	 * Longitude is fixed at 21.0, so distances come only from latitude; times are in milliseconds.
	 */
	private static Location fix(double lat, long time, double altitude, float accuracy) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(21.0);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	private static LocationFilter filter(String activity) {
		// The activity name picks the limits: "bieg" and "samolot" answer differently for the same
		// fixes.
		return new LocationFilter(RuntimeEnvironment.getApplication(), new NamedRef(1L, activity, 40));
	}

	@Test
	public void dropsTooEarlyTooFastAndTooHighFixes() {
		LocationFilter filter = filter("bieg");
		Location first = fix(52.0, 10_000L, 100, 5);
		// The first fix, with no previous one, comes back as the same object.
		assertSame(first, filter.filter(first, null, 1000));
		// less than the sampling time minus 300 ms after the last fix
		assertNull(filter.filter(fix(52.0, 10_500L, 100, 5), first, 1000));
		// 11 km in 2 s
		assertNull(filter.filter(fix(52.1, 12_000L, 100, 5), first, 1000));
		// 2 s after the first fix and only about 11 m away, yet dropped for "bieg" because of the
		// 3500 m altitude; the next line keeps the same fix for "samolot".
		assertNull(filter.filter(fix(52.0001, 14_000L, 3500, 5), first, 1000));
		assertNotNull(filter("samolot").filter(fix(52.0001, 14_000L, 3500, 5), first, 1000));
	}

	@Test
	public void inaccurateFixesWaitForTheBestOfThree() {
		LocationFilter filter = filter("bieg");
		// Accuracies 40 and then 25 are held back (null); the third call releases the most
		// accurate of the three, 25, not the latest one at 30.
		assertNull(filter.filter(fix(52.0, 10_000L, 100, 40), null, 1000));
		assertNull(filter.filter(fix(52.0001, 11_000L, 100, 25), null, 1000));
		Location best = filter.filter(fix(52.0002, 12_000L, 100, 30), null, 1000);
		assertNotNull(best);
		assertEquals(25f, best.getAccuracy(), 0f);
	}

	@Test
	public void altitudeJumpIsRemoved() {
		LocationFilter filter = filter("bieg");
		filter.filter(fix(52.0, 10_000L, 100, 5), null, 1000);
		filter.filter(fix(52.0001, 11_000L, 100, 5), null, 1000);
		// A 300 m altitude jump after two fixes at 100 m keeps the fix but strips its altitude.
		Location jump = filter.filter(fix(52.0002, 12_000L, 400, 5), null, 1000);
		assertNotNull(jump);
		assertFalse(jump.hasAltitude());
	}

	@Test
	public void speedCountsTheFractionOfASecond() {
		// 3 m in 0.9 s is a walk, not an infinite speed
		LocationFilter walk = filter("bieg");
		Location first = fix(52.0, 10_000L, 100, 5);
		walk.filter(first, null, 1000);
		// 0.000027 degree of latitude is about 3 m, and 900 ms is past the 700 ms minimum gap.
		assertNotNull(walk.filter(fix(52.000027, 10_900L, 100, 5), first, 1000));
		// 500 m in 1.9 s is 947 km/h, under the limit; cut to 1 s it would be 1800 km/h
		LocationFilter plane = filter("samolot");
		plane.filter(first, null, 1000);
		// 0.0045 degree is about 500 m, and 1900 ms is the time taken.
		assertNotNull(plane.filter(fix(52.0045, 11_900L, 100, 5), first, 1000));
	}
}
