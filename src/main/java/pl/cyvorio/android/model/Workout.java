package pl.cyvorio.android.model;

import java.util.Date;

public final class Workout {

	private Long id;
	private String title;
	private String type;
	private String notes;
	private Double distance;
	private Double calories;
	private Date startTime;

	/**
	 * Calories comes before distance here, unlike the field order. Both are Double, so swapping
	 * them still compiles.
	 */
	public Workout(final Long id, final String title, final String type,
	final String notes, final Double calories, final Double distance,
	final Date startTime) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.distance = distance;
		this.calories = calories;
		this.startTime = startTime;
		this.notes = notes;
	}

	public final String getType() {

		return type;
	}

	public final Double getDistance() {

		return distance;
	}

	public final Double getCalories() {
		return calories;
	}

	public final Date getStartTime() {
		return startTime;
	}
}
