/*
 * Builds one KML document string from a list of locations, with one Placemark per location, named
 * by its list index ("Point 0", "Point 1", ...).
 */
package pl.cyvorio.android.export;

import android.location.Location;

import java.util.List;

public final class KmlBuilder implements PointsFormatter {

	/**
	 * Shared by every call, and format clears it first, so each returned string holds one
	 * document.
	 */
	private StringBuilder builder = new StringBuilder();

	@Override
	public final String format(final List<Location> locations) {
		// each call writes a new document
		builder.setLength(0);
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		builder.append("<kml xmlns=\"http://earth.google.com/kml/2.2\">");
		builder.append("<Document>");
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			builder.append("<Placemark>");
			builder.append("<name>" + "Point " + i + "</name>");
			builder.append("<Point>");
			builder.append("<coordinates>");
			// KML coordinates are written as longitude first, then latitude, with altitude fixed
			// at 0; longitude 21.0 and latitude 52.2 give "21.0,52.2,0".
			builder.append("" + location.getLongitude());
			builder.append(",");
			builder.append("" + location.getLatitude());
			builder.append(",0");
			builder.append("</coordinates>");
			builder.append("</Point>");
			builder.append("</Placemark>");
			builder.append("\n");
		}
		builder.append("</Document>");
		builder.append("</kml>");
		return builder.toString();
	}

}
