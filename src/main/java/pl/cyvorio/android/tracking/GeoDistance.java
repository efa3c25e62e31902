package pl.cyvorio.android.tracking;

import android.location.Location;

/**
 * Geographical utility class for getting values out of coordinates
 * 
 */
public final class GeoDistance {

    /** converts metres per second to kilometres per hour */
    public static double toKmh(double speed) {
        double s = speed;
        // For example, 10 m/s times 3600 is 36000, and divided by 1000 gives 36 km/h.
        s *= 3600d;	// 3600 seconds = 1 hour
        s /= 1000d;	// 1000 metres = 1 kilometre
        return s;
    }


	/**
	 * distance of two given points according to the haversine formula
	 *
	 * @param lat1 start latitude
	 * @param lon1 start longitude
	 * @param lat2 end latitude
	 * @param lon2 end longitude
	 * @return distance in kilometres
	 */
	public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
		double deltaLat = Math.toRadians(lat2 - lat1);
		double deltaLong = Math.toRadians(lon2 - lon1);

		double a = Math.sin((deltaLat / 2)) * Math.sin((deltaLat / 2))
				+ Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2))
				* Math.sin((deltaLong / 2)) * Math.sin((deltaLong / 2));

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt((1 - a)));

		// Uses a sphere of 6400 km, so one degree of latitude comes to about 111.7 km.
		double earthRadius = 6400d; // in km
		return earthRadius * c;
	}


	/**
	 * distance between two locations
	 *
	 * @param from startLocation
	 * @param to endLocation
	 * @return distance between both locations in kilometres, 0 if either is null
	 */
	public static double distanceBetween(final Location from, final Location to) {

		double distance = 0;

		// A missing location gives 0 instead of throwing.
		if (from != null && to != null) {

			distance = (double) haversineDistance(
					from.getLatitude(), from.getLongitude(),
					to.getLatitude(), to.getLongitude());
		}

		return distance;
	}
}
