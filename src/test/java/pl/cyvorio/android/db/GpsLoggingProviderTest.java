package pl.cyvorio.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.provider.GpsPointsContract;
import pl.cyvorio.android.webservice.model.WsGpsPoint;

@RunWith(AppTestRunner.class)
public class GpsLoggingProviderTest {

	@Test
	public void fixWrittenThroughTheProviderIsStoredWithItsTrack() {
		Robolectric.setupContentProvider(GpsLoggingProvider.class, "pl.cyvorio.android");
		Context context = RuntimeEnvironment.getApplication();
		Location location = new Location("gps");
		location.setLatitude(52.2297);
		location.setLongitude(21.0122);
		location.setAltitude(110.5);
		location.setAccuracy(6f);
		location.setSpeed(3f);
		location.setTime(1_700_000_000_000L);

		LocationPointWriterFactory.create(context).insertPoint(7L, location, 1_700_000_000_500L, 1000L,
				90_500L, 0.012, 1.5, 12.5, -72L);

		Cursor cursor = context.getContentResolver().query(GpsPointsContract.CONTENT_URI,
				new String[]{"track_id", "latitude", "longitude", "elevation", "speed", "heartrate", "time", "distance_from_start"},
				"track_id = ?", new String[]{"7"}, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getCount());
		assertEquals(52.2297, cursor.getDouble(1), 1e-9);
		assertEquals(21.0122, cursor.getDouble(2), 1e-9);
		assertEquals(110.5, cursor.getDouble(3), 1e-9);
		// the smoothed speed argument is stored, not the fix's own speed
		assertEquals(12.5, cursor.getDouble(4), 1e-6);
		assertEquals(72, cursor.getInt(5));
		assertEquals(1_700_000_000_500L, cursor.getLong(6));
		assertEquals(1.5, cursor.getDouble(7), 1e-9);
		cursor.close();

		List<WsGpsPoint> points = new TrackDatabase(context).getTrackWsGpsPoints(7L);
		assertEquals(1, points.size());
		assertEquals(Long.valueOf(90), points.get(0).getTime());
	}
}
