/*
 * Holds one sample's date, time, value and count; only the value and a millisecond time are
 * readable.
 */
package pl.cyvorio.android.model.sample;

import java.util.Date;

public final class Measurement {

	private Date date;
	private Long timeMillis;
	private Double value;
	private Integer count;

	public Measurement(final Date date, final Long timeMillis,
	final Double value, final Integer count) {
		this.date = date;
		this.timeMillis = timeMillis;
		this.value = value;
		this.count = count;

	}

	/**
	 * @return the value
	 */
	public final Double getValue() {

		return value;
	}

	/**
	 * @return the date in milliseconds
	 */
	public final Long getTimeMillis() {

		// Computed from date, not from the stored timeMillis, so a null date throws
		// NullPointerException here.
		return date.getTime();
	}

}
