// Stand-in for a sun times library: a place in degrees (north and east positive).
package com.suntimes.calculator.model;

public class Location {

	private final double latitude;
	private final double longitude;

	public Location(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Location(String latitude, String longitude) {
		this(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
