/*
 * Value holder for one track photo, filled once by the constructor and never changed. Only path,
 * coordinates and time have getters, so id, title and fileName are stored but cannot be read back
 * by other classes.
 */
package pl.cyvorio.android.model;

import java.util.Date;

/**
 * One photo of a track, a row of the image table: id is the track's, then the file's path and name,
 * where (latitude, longitude) and when it was taken.
 */
public final class TrackImage {

	private Long id;
	private String title;
	private String path;
	private String fileName;
	private Double longitude;
	private Double latitude;
	private Date time;

	/**
	 * Latitude comes before longitude here, unlike the field order. Both are Double, so swapping
	 * them still compiles.
	 */
	public TrackImage(final Long id, final String title, final String path,
	final String fileName, final Double latitude, final Double longitude,
	final Date time) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.longitude = longitude;
		this.latitude = latitude;
		this.time = time;
		this.fileName = fileName;
	}

	public final String getPath() {

		return path;
	}

	public final Double getLongitude() {

		return longitude;
	}

	public final Double getLatitude() {
		return latitude;
	}

	public final Date getTime() {
		return time;
	}
}
