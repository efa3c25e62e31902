package pl.cyvorio.android.model;

import com.google.android.gms.maps.model.LatLng;

public final class Waypoint {

	private String name;
	private String code;
	private String symbol;
	private String description;
	private LatLng position;
	private Double altitude;

	/**
	 * Symbol comes before code here, unlike the field order. All four text arguments are String,
	 * so a swap compiles.
	 */
	public Waypoint(final String name, final String symbol,
	final String code, final String description,
	final LatLng position, final Double altitude) {
		this.name = name;
		this.code = code;
		this.symbol = symbol;
		this.description = description;
		this.position = position;
		this.altitude = altitude;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the code without its first three characters
	 */
	public final String getCode() {
		// Drops the first three characters, so "ABC123" gives "123". Throws
		// StringIndexOutOfBoundsException when code is shorter than three characters, and
		// NullPointerException when code is null.
		return code.substring(3);
	}

	/**
	 * @return the position
	 */
	public final LatLng getPosition() {
		return position;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return the symbol
	 */
	public final String getSymbol() {
		return symbol;
	}

	/**
	 * @return the altitude
	 */
	public final Double getAltitude() {
		return altitude;
	}

}
