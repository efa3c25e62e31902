package pl.cyvorio.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.singleton.WeatherUpdater;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class WeatherProviderTest {

	/** J45: the forecast fetched by WeatherUpdater is stored and read back per day, as the weather screen and its day dialog ask. */
	@Test
	public void fetchedForecastIsServedPerDay() throws Exception {
		StubServer.start();
		Robolectric.setupContentProvider(WeatherProvider.class, WeatherContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		WeatherUpdater.updated = false;
		WeatherUpdater.getInstance(RuntimeEnvironment.getApplication()).update();
		for (int i = 0; i < 200 && !WeatherUpdater.updated; i++) {
			Thread.sleep(50);
		}
		assertTrue("forecast stored", WeatherUpdater.updated);

		Cursor now = resolver.query(Uri.withAppendedPath(Uri.withAppendedPath(WeatherContract.BASE_URI,
				"weather_forecast_at"), Long.toString(System.currentTimeMillis())),
				new String[]{BaseColumns._ID, "temperature", "pressure", "weather_symbol", "precipitation", "pressure_unit"},
				null, null, null);
		assertTrue(now.moveToFirst());
		assertEquals("hPa", now.getString(5));
		now.close();

		Cursor days = resolver.query(Uri.withAppendedPath(WeatherContract.BASE_URI, "weather_forecast_for_next_days"),
				new String[]{BaseColumns._ID, "date(to_date / 1000, 'unixepoch')", "min(temperature)",
						"max(temperature)", "sum(precipitation)", "weather_symbol"}, null, null, null);
		assertTrue("several days", days.getCount() > 1);
		String previousDay = "";
		while (days.moveToNext()) {
			assertTrue("one row a day, in order", days.getString(1).compareTo(previousDay) > 0);
			assertTrue(days.getDouble(2) <= days.getDouble(3));
			previousDay = days.getString(1);
		}

		// a day row opens the forecasts of its date
		days.moveToFirst();
		Cursor row = resolver.query(Uri.withAppendedPath(WeatherContract.CONTENT_URI, days.getString(0)),
				new String[]{"_id", "date"}, null, null, null);
		assertTrue(row.moveToFirst());
		Cursor hours = resolver.query(Uri.withAppendedPath(Uri.withAppendedPath(WeatherContract.CONTENT_URI,
				"weather_forecasts_for_date"), row.getString(1)),
				new String[]{"_id", "from_date", "temperature", "precipitation", "pressure", "weather_symbol"}, null, null, null);
		assertTrue(hours.getCount() > 1);
		long previous = 0;
		while (hours.moveToNext()) {
			assertTrue("hours in order", hours.getLong(1) > previous);
			previous = hours.getLong(1);
		}
		days.close();
		row.close();
		hours.close();
	}
}
