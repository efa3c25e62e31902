/*
 * Writes the locations as a GPX 1.1 string built by hand: one track, one segment and one trkpt per
 * location with lat and lon attributes, an ele only when the location has an altitude, and a UTC
 * time. An empty list gives an empty trkseg.
 */
package pl.cyvorio.android.export;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GPX 1.1 document with one track segment holding the locations in list order.
 */
public final class GpxWriter implements PointsFormatter {

	@Override
	public final String format(final List<Location> locations) {
		// Created per call, so no formatter instance is shared between calls; with UTC and
		// Locale.US, time 0 becomes 1970-01-01T00:00:00Z.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		builder.append("<gpx version=\"1.1\" creator=\"Cyvorio\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
		builder.append("<trk>\n");
		builder.append("<trkseg>\n");
		for (Location location : locations) {
			// Coordinates are written by Double.toString, so a value below 0.001 in size appears
			// in exponent form, e.g. 1.0E-5.
			builder.append("<trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">");
			if (location.hasAltitude()) {
				builder.append("<ele>" + location.getAltitude() + "</ele>");
			}
			builder.append("<time>" + timeFormat.format(new Date(location.getTime())) + "</time>");
			builder.append("</trkpt>\n");
		}
		builder.append("</trkseg>\n");
		builder.append("</trk>\n");
		builder.append("</gpx>\n");
		return builder.toString();
	}

}
