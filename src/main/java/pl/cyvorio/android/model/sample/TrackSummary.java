/*
 * Holds sixteen boxed statistics of a set of tracks, assigned once in the constructor and read
 * through getters. Every value is boxed, so arithmetic or comparison on a getter's result unboxes
 * it and throws NullPointerException when the value is null.
 */
package pl.cyvorio.android.model.sample;

/**
 * Read-only track statistics summary (TrackDatabase fills it in the order of its ctor) with no
 * setters. Any value may be null.
 */
public final class TrackSummary {

	/**
	 * The field order differs from the constructor's parameter order; only the parameter order
	 * matters to callers.
	 */
	private Long duration;
	private Double distance;
	private Double avgSpeed;
	private Double avgPaceSpeed;
	private Integer trackCount;
	private Long calories;
	private Double avgDistance;
	private Double maxDistance;
	private Double avgCalories;
	/**
	 * Stored but with no getter, so no other class can read it.
	 */
	private Double minDistance;
	private Long minDuration;
	private Long maxDuration;
	private Double maxSpeed;
	private Double minSpeed;
	private Long avgDuration;
	/**
	 * Stored but with no getter, like minDistance.
	 */
	private Long pointCount;

	/**
	 * pointCount is the third argument, between distance and avgSpeed. With this many Double and
	 * Long arguments, a misordered call still compiles.
	 */
	public TrackSummary(final Long duration, final Double distance, Long pointCount,
	final Double avgSpeed, final Double avgPaceSpeed, final Integer trackCount,
	final Long calories, final Double avgDistance, final Double maxDistance,
	final Double avgCalories, final Double minDistance, final Long minDuration,
	final Long maxDuration, final Double maxSpeed, final Double minSpeed,
	final Long avgDuration) {
		this.duration = duration;
		this.distance = distance;
		this.pointCount = pointCount;
		this.avgSpeed = avgSpeed;
		this.avgPaceSpeed = avgPaceSpeed;
		this.trackCount = trackCount;
		this.calories = calories;
		this.avgDistance = avgDistance;
		this.maxDistance = maxDistance;
		this.avgCalories = avgCalories;
		this.minDistance = minDistance;
		this.minDuration = minDuration;
		this.maxDuration = maxDuration;
		this.maxSpeed = maxSpeed;
		this.minSpeed = minSpeed;
		this.avgDuration = avgDuration;
	}

	public final Long getDuration() {
		return this.duration;
	}

	public final Double getDistance() {
		return distance;
	}

	public final Double getAvgSpeed() {
		return avgSpeed;
	}

	public final Double getAvgPaceSpeed() {
		return avgPaceSpeed;
	}

	/**
	 * May be null. Unboxing it to int then throws NullPointerException.
	 */
	public final Integer getTrackCount() {
		return trackCount;
	}

	public final Long getCalories() {
		return calories;
	}

	public final Double getAvgDistance() {
		return avgDistance;
	}

	public final Double getMaxDistance() {
		return maxDistance;
	}

	public final Double getAvgCalories() {
		return avgCalories;
	}

	public final Long getMinDuration() {
		return minDuration;
	}

	public final Long getMaxDuration() {
		return maxDuration;
	}

	public final Double getMaxSpeed() {
		return maxSpeed;
	}

	public final Double getMinSpeed() {
		return minSpeed;
	}

	public final Long getAvgDuration() {
		return avgDuration;
	}
}
