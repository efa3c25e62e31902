/*
 * Checks two things the weather screens rest on: how XmlForecastSource reads a forecast document
 * from a temporary file, and how WeatherIconMapper turns symbol names into glyph strings. Each
 * parse test writes point times (a single instant) and an interval time (12:00 to 13:00), then
 * reads them through a file: URL as if it were the remote address. The interval's symbol and
 * precipitation must join the point forecast with the same start, and the results must come out
 * one per start time, in time order. The first test changes the JVM's default time zone, so an
 * @After method puts it back for the tests that follow.
 */
package pl.cyvorio.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.weather.model.WeatherData;
import pl.cyvorio.android.weather.source.XmlForecastSource;
import pl.cyvorio.android.weather.util.WeatherIconMapper;

/** The yr.no forecast document as WeatherUpdater reads it, and the icons the lists show. */
@RunWith(AppTestRunner.class)
public class WeatherForecastTest {

	/**
	 * Gives each test a new directory that is deleted afterwards, so both parse tests can create a
	 * file named forecast.xml without a clash.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit 4 makes a new instance for each test method, so this holds the zone in force before
	 * the test body changes it.
	 */
	private final TimeZone defaultZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// TimeZone.setDefault is global to the JVM; without this line, every later test in the
		// same run would see Warsaw time.
		TimeZone.setDefault(defaultZone);
	}

	@Test
	public void forecastsAreMergedByStartTimeSortedAndReadAsUtc() throws Exception {
		// the times carry a Z: they must not move with the phone's zone
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		// Repeated inside every time element; its latitude is what getLatitude later reads back as
		// 52.2.
		String location = "<location altitude=\"110\" latitude=\"52.2000\" longitude=\"21.0000\">";
		// The 13:00 point comes first in the document, so the order of the results can only come
		// from sorting by start time and not from document order.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><weatherdata><product class=\"pointData\">"
				+ "<time datatype=\"forecast\" from=\"2026-06-01T13:00:00Z\" to=\"2026-06-01T13:00:00Z\">" + location
				+ "<temperature id=\"TTT\" unit=\"celsius\" value=\"18.5\"/></location></time>"
				+ "<time datatype=\"forecast\" from=\"2026-06-01T12:00:00Z\" to=\"2026-06-01T12:00:00Z\">" + location
				+ "<temperature id=\"TTT\" unit=\"celsius\" value=\"17.0\"/><pressure id=\"pr\" unit=\"hPa\" value=\"1010.5\"/>"
				+ "<windSpeed id=\"ff\" mps=\"3.2\" beaufort=\"2\" name=\"Svak vind\"/></location></time>"
				+ "<time datatype=\"forecast\" from=\"2026-06-01T12:00:00Z\" to=\"2026-06-01T13:00:00Z\">" + location
				+ "<precipitation unit=\"mm\" value=\"0.4\"/><symbol id=\"LIGHTRAIN\" number=\"46\"/></location></time>"
				+ "</product></weatherdata>";
		File file = folder.newFile("forecast.xml");
		FileOutputStream out = new FileOutputStream(file);
		// Encoded as UTF-8 to match both the XML declaration and the charset passed to the source.
		out.write(xml.getBytes("UTF-8"));
		out.close();

		// The source takes a URL string and a charset name, so a file: URL stands where the
		// network address would be.
		List<WeatherData> forecasts = new XmlForecastSource(file.toURI().toURL().toString(), "utf-8").getForecasts();

		// Three time elements but two results, because the 12:00 to 13:00 interval shares its
		// start with the 12:00 point and is merged into it.
		assertEquals(2, forecasts.size());
		WeatherData noon = forecasts.get(0);
		// Worked case: in Warsaw summer time (UTC+2), reading "12:00" as local time would give
		// 10:00Z, 7,200,000 ms too early, and this comparison would fail.
		assertEquals(Instant.parse("2026-06-01T12:00:00Z").toEpochMilli(), noon.getFromDate().getTime());
		assertEquals(17.0, noon.getTemperature(), 0.001);
		assertEquals(1010.5, noon.getPressure(), 0.001);
		assertEquals(3.2, noon.getWindSpeed(), 0.001);
		assertEquals(52.2, noon.getLatitude(), 0.001);
		// the symbol of the hour that starts then joins the point forecast
		assertEquals("LIGHTRAIN", noon.getSymbol());
		// Every forecast read from this source is tagged with this provider name.
		assertEquals("YR_NO", noon.getProvider());
		WeatherData one = forecasts.get(1);
		assertEquals(Instant.parse("2026-06-01T13:00:00Z").toEpochMilli(), one.getFromDate().getTime());
		assertEquals(18.5, one.getTemperature(), 0.001);
		// No interval starts at 13:00, so this point gets no symbol.
		assertNull(one.getSymbol());
	}

	@Test
	public void symbolsMapToGlyphsWithoutRegardToCase() {
		// The Robolectric application supplies the resources, so the expected glyphs are read from
		// the same strings the mapper uses.
		Context context = RuntimeEnvironment.getApplication();
		// Lower-case "sun" still matches, which is the case-insensitivity the test name refers to.
		assertEquals(context.getString(R.string.icon_sun_2), WeatherIconMapper.getWeatherIcon(context, "sun"));
		assertEquals(context.getString(R.string.icon_rain), WeatherIconMapper.getWeatherIcon(context, "LIGHTRAINTHUNDER"));
		// A null symbol gives the general weather glyph instead of throwing.
		assertEquals(context.getString(R.string.icon_weather), WeatherIconMapper.getWeatherIcon(context, null));
		// An unknown name gets the cloud-and-sun glyph, not the general one, so null input and
		// unknown input take different fallbacks.
		assertEquals(context.getString(R.string.icon_cloud_sun), WeatherIconMapper.getWeatherIcon(context, "VOLCANO"));
	}

	@Test
	public void eachTimeKeepsOnlyItsOwnValues() throws Exception {
		String location = "<location altitude=\"110\" latitude=\"52.2000\" longitude=\"21.0000\">";
		// The interval sits between the two points in the document, so a value carried from one
		// time element into the next would show up at 13:00.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><weatherdata><product class=\"pointData\">"
				+ "<time datatype=\"forecast\" from=\"2026-06-01T12:00:00Z\" to=\"2026-06-01T12:00:00Z\">" + location
				+ "<temperature id=\"TTT\" unit=\"celsius\" value=\"17.0\"/></location></time>"
				+ "<time datatype=\"forecast\" from=\"2026-06-01T12:00:00Z\" to=\"2026-06-01T13:00:00Z\">" + location
				+ "<precipitation unit=\"mm\" value=\"0.4\"/><symbol id=\"LIGHTRAIN\" number=\"46\"/></location></time>"
				+ "<time datatype=\"forecast\" from=\"2026-06-01T13:00:00Z\" to=\"2026-06-01T13:00:00Z\">" + location
				+ "<temperature id=\"TTT\" unit=\"celsius\" value=\"18.5\"/></location></time>"
				+ "</product></weatherdata>";
		File file = folder.newFile("forecast.xml");
		// Writes the bytes in one call, the same result as the stream in the first test.
		Files.write(file.toPath(), xml.getBytes("UTF-8"));

		List<WeatherData> forecasts = new XmlForecastSource(file.toURI().toURL().toString(), "utf-8").getForecasts();

		// the hour's rain joins the noon forecast with its symbol; 13:00 has neither
		assertEquals(0.4, forecasts.get(0).getPrecipitation(), 0.001);
		// The 13:00 point keeps nothing from the interval that came before it in the document.
		assertNull(forecasts.get(1).getSymbol());
		// The assertion can pass only because getPrecipitation returns an object; a time with no
		// precipitation element leaves it null rather than 0.
		assertNull(forecasts.get(1).getPrecipitation());
	}
}
