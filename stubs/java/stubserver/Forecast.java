// Stand-in for the yr.no forecast (api.yr.no/weatherapi/locationforecastlts/1.2/?lat=..;lon=..).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The forecast XML computed from the asked latitude and longitude and the current time: from this
 * hour on, hourly for two days, then every six hours up to nine days. For each step a point element
 * (temperature, wind, humidity, pressure, clouds, fog) and an interval element (precipitation,
 * symbol), as yr.no wrote them. Temperature follows latitude, season and local solar hour; clouds,
 * pressure and wind drift slowly with time and place.
 */
final class Forecast {

	private static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

	void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		double lat, lon;
		try {
			lat = Double.parseDouble(q.get("lat"));
			lon = Double.parseDouble(q.get("lon"));
		} catch (RuntimeException e) {
			StubServer.send(ex, 400, "text/plain", "lat and lon are required");
			return;
		}
		StubServer.send(ex, 200, "application/xml", xml(lat, lon, System.currentTimeMillis()));
	}

	static String xml(double lat, double lon, long now) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The altitude is a made-up function of latitude and longitude, not the terrain height
		// that yr.no gives.
		String loc = String.format(Locale.US, "altitude=\"%d\" latitude=\"%.4f\" longitude=\"%.4f\"",
				Math.round(100 + 300 * Math.abs(Math.sin(Math.toRadians(lat) * 7) * Math.cos(Math.toRadians(lon) * 5))), lat, lon);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		x.append("<weatherdata created=\"").append(iso.format(now)).append("\">\n<product class=\"pointData\">\n");
		long hour = 3600000L, t = now - now % hour, end = t + 9 * 24 * hour;
		while (t < end) {
			int step = t < now + 48 * hour ? 1 : 6;
			if (step == 6 && (t / hour) % 6 != 0) {
				t += hour;
				continue;
			}
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(t);
			double hours = t / (double) hour;
			double solarHour = (c.get(Calendar.HOUR_OF_DAY) + lon / 15 + 24) % 24;
			double season = Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) - 200) / 365.0) * Math.signum(lat);
			double temp = 30 - 0.42 * Math.abs(lat) + 0.2 * Math.abs(lat) * season + 4 * Math.sin(2 * Math.PI * (solarHour - 9) / 24);
			double clouds = clamp(50 + 50 * Math.sin(hours / 17 + lat + lon));
			double humidity = clamp(55 + 20 * Math.cos(2 * Math.PI * (solarHour - 4) / 24) + 0.25 * clouds);
			double fog = clamp((humidity - 85) * 4 * (clouds / 100));
			double pressure = 1013 + 12 * Math.sin(hours / 40 + lon / 10);
			double wind = 1 + 5 * Math.abs(Math.sin(hours / 11 + lat));
			double deg = ((hours * 7 + lon * 3) % 360 + 360) % 360;
			double rain = clouds > 70 ? (clouds - 70) / 10 * step : 0;
			String from = iso.format(t);
			x.append(String.format(Locale.US, "<time datatype=\"forecast\" from=\"%s\" to=\"%s\">\n<location %s>\n"
					+ "<temperature id=\"TTT\" unit=\"celsius\" value=\"%.1f\"/>\n"
					+ "<windDirection id=\"dd\" deg=\"%.1f\" name=\"%s\"/>\n"
					+ "<windSpeed id=\"ff\" mps=\"%.1f\"/>\n"
					+ "<humidity value=\"%.1f\" unit=\"percent\"/>\n"
					+ "<pressure id=\"pr\" unit=\"hPa\" value=\"%.1f\"/>\n"
					+ "<cloudiness id=\"NN\" percent=\"%.1f\"/>\n"
					+ "<fog id=\"FOG\" percent=\"%.1f\"/>\n"
					+ "<lowClouds id=\"LOW\" percent=\"%.1f\"/>\n"
					+ "<mediumClouds id=\"MEDIUM\" percent=\"%.1f\"/>\n"
					+ "<highClouds id=\"HIGH\" percent=\"%.1f\"/>\n"
					+ "</location>\n</time>\n",
					from, from, loc, temp, deg, DIRECTIONS[(int) Math.round(deg / 45) % 8], wind, humidity, pressure,
					clouds, fog, clamp(clouds * 1.1 - 20), clamp(clouds * 0.8), clamp(clouds * 0.5 + 10)));
			// Each time step gets only one interval, as long as the step. yr.no gives several
			// overlapping intervals per time, and its symbol element also carries a number.
			x.append(String.format(Locale.US, "<time datatype=\"forecast\" from=\"%s\" to=\"%s\">\n<location %s>\n"
					+ "<precipitation unit=\"mm\" value=\"%.1f\"/>\n<symbol id=\"%s\"/>\n</location>\n</time>\n",
					from, iso.format(t + step * hour), loc, rain, symbol(temp, clouds, fog, rain / step)));
			t += step * hour;
		}
		return x.append("</product>\n</weatherdata>\n").toString();
	}

	/** The yr.no symbol name for the conditions (rain in mm per hour). */
	static String symbol(double temp, double clouds, double fog, double rain) {
		if (rain > 0) {
			if (temp < 0) {
				return rain > 1.5 ? "Snow" : "LightSnow";
			}
			if (temp < 2) {
				return "Sleet";
			}
			return rain > 1.5 ? "Rain" : clouds < 85 ? "LightRainSun" : "LightRain";
		}
		if (fog > 10) {
			return "Fog";
		}
		return clouds < 15 ? "Sun" : clouds < 40 ? "LightCloud" : clouds < 70 ? "PartlyCloud" : "Cloud";
	}

	private static double clamp(double percent) {
		return Math.max(0, Math.min(100, percent));
	}
}
