// Stand-in for a sun times library: official sunrise and sunset (sun's centre 0.833 degrees below the horizon)
// from the standard sunrise equation, as HH:mm in the given time zone; "--:--" when the sun does not rise or set.
package com.suntimes.calculator;

import com.suntimes.calculator.model.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunTimesCalculator {

	private static final double J2000 = 2451545.0;
	private static final double UNIX_EPOCH_JD = 2440587.5;
	private static final double MS_PER_DAY = 86400000.0;

	private final Location location;
	private final TimeZone timeZone;

	public SunTimesCalculator(Location location, String timeZoneId) {
		this.location = location;
		this.timeZone = TimeZone.getTimeZone(timeZoneId);
	}

	public String getSunrise(Calendar date) {
		return format(compute(date, true));
	}

	public String getSunset(Calendar date) {
		return format(compute(date, false));
	}

	private String format(Date time) {
		if (time == null) {
			return "--:--";
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(timeZone);
		return format.format(time);
	}

	/** The time of sunrise (or sunset) on the calendar's day, or null when there is none. */
	private Date compute(Calendar date, boolean sunrise) {
		Calendar noon = Calendar.getInstance(timeZone);
		noon.clear();
		noon.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
		double jdNoon = noon.getTimeInMillis() / MS_PER_DAY + UNIX_EPOCH_JD;
		double lon = location.getLongitude();
		double lat = Math.toRadians(location.getLatitude());

		// the solar noon nearest to the local noon
		double n = Math.round(jdNoon - J2000 + lon / 360.0);
		double meanNoon = n - lon / 360.0;
		double m = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360.0);
		double center = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = Math.toRadians((Math.toDegrees(m) + center + 180.0 + 102.9372) % 360.0);
		double transit = J2000 + meanNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double sinDeclination = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
		double cosDeclination = Math.cos(Math.asin(sinDeclination));
		double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * sinDeclination)
				/ (Math.cos(lat) * cosDeclination);
		if (cosHourAngle < -1 || cosHourAngle > 1) {
			return null;
		}
		double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
		double jd = sunrise ? transit - hourAngle / 360.0 : transit + hourAngle / 360.0;
		return new Date(Math.round((jd - UNIX_EPOCH_JD) * MS_PER_DAY));
	}
}
