/*
 * Carries one recorded session's identity, activity, timing, speed, altitude, calorie, step,
 * heart-rate and point data between whatever fills it and whatever reads it. The long constructor
 * fills most fields in one call, and the setters change single fields afterwards. Every getter
 * returns the stored value as it is, with no checks, conversions or derived totals. Some fields
 * can be filled by only one of these paths, so which constructor was used decides which getters
 * can return non-null.
 */
package pl.cyvorio.android.model;

import java.util.List;

import pl.cyvorio.android.webservice.model.WsGpsPoint;

/**
 * Mutable holder of one session's totals, steps, heart rates and points. Every boxed field may be null;
 * finished and paused are plain booleans and start false.
 */
public final class Session2 {

	/**
	 * Boxed types let each value be absent, so a caller that reads a Long or Double getter into a
	 * primitive must check for null first.
	 */
	private Long id;
	private Long completeDuration;
	private String name;
	private String description;
	private String date;

	private Long activityId;
	private Long activityKindId;
	private Long duration;
	private Long sampleCount;
	private Double averageSpeed;
	private Double minAltitude;
	private Double averageActiveSpeed;
	private Double distance;
	private Double maxSpeed;
	private Double maxAltitude;
	private Long pauseDuration;
	private String activityKind;
	private String activity;
	private Long startTime;
	private Long activeDuration;
	
	/**
	 * The false default matters only for the no-argument constructor, since the long constructor
	 * always assigns this field from its argument.
	 */
	private Boolean uploaded = false;
	private Long calories;
	private String uuid;

	/**
	 * Primitive flags, so they are never null; no constructor takes them, and only setFinished and
	 * setPaused change them.
	 */
	private boolean finished;
	private boolean paused;
	private String label;
	
	//steps and heart rates
	private Long steps;
	/**
	 * Heart-rate bounds are whole numbers while the average is a Double, so an average such as
	 * 72.5 keeps its fraction.
	 */
	private Long minHeartRate;
	private Long maxHeartRate;
	
	private Double averageHeartRate;
		
	/**
	 * No constructor fills the point list, so it stays null until setPoints is called.
	 */
	private List<WsGpsPoint> points;
	private String deviceType;
	private String sourceId;

	/**
	 * Leaves every field null except uploaded, which is false, and finished and paused, which are
	 * false.
	 */
	public Session2() {
		
	}


	/**
	 * Argument order differs from field order: activityKindId comes before activityId, and long runs of
	 * Long and Double sit side by side. A call with two arguments swapped still compiles.
	 */
	public Session2(final Long id, final String name, final String description,
		final String date, final Long startTime, final Long activityKindId, final Long activityId,
		final String activityKind, final String activity, final Long duration,
		final Long completeDuration, final Long activeDuration, final Long pauseDuration,
		final Double distance, final Long sampleCount, final Double maxSpeed,
		final Double averageSpeed, final Double averageActiveSpeed, final Double maxAltitude,
		final Double minAltitude, final Boolean uploaded, final Long calories,
		final String uuid,
		// steps and heart rates
		final Long steps, final Long minHeartRate, final Long maxHeartRate,
		final Double averageHeartRate) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.date = date;
         
		this.startTime = startTime;
		this.activityKindId = activityKindId;
		this.activityId = activityId;
		this.activityKind = activityKind;
		this.activity = activity;
		// Duration, complete duration, active duration and pause duration are stored separately;
		// nothing here checks or computes any one from the others.
		this.duration = duration;
		this.completeDuration = completeDuration;
                 
		this.activeDuration = activeDuration;
		this.pauseDuration = pauseDuration;
		this.distance = distance;
		this.sampleCount = sampleCount;
		// Speeds are stored exactly as passed, with no unit conversion in this class.
		this.maxSpeed = maxSpeed;
		this.averageSpeed = averageSpeed;
		this.averageActiveSpeed = averageActiveSpeed;
		this.maxAltitude = maxAltitude;
		this.minAltitude = minAltitude;
		// A null argument is kept here and replaces the false default, so getUploaded can then
		// return null.
		this.uploaded = uploaded;
		this.calories = calories;
		this.uuid = uuid;
		// Both flags are set false explicitly, so a session built this way starts neither finished
		// nor paused.
		this.finished = false;
		this.paused = false;

		// steps and heart rates
		this.steps = steps;
		this.minHeartRate = minHeartRate;
		this.maxHeartRate = maxHeartRate;
		this.averageHeartRate = averageHeartRate;
	}

	public final Long getId() {
		return id;
	}

	public final void setId(final Long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * date has no setter; only the long constructor gives it a value, and after the no-argument
	 * constructor it stays null.
	 */
	public final String getDate() {
		return date;
	}

	public final Long getActivityKindId() {
		return activityKindId;
	}

	public final void setActivityKindId(final Long activityKindId) {
		this.activityKindId = activityKindId;
	}

	public final Long getActivityId() {
		return activityId;
	}

	public final void setActivityId(final Long activityId) {
		this.activityId = activityId;
	}

	public final Long getDuration() {
		return duration;
	}

	public final void setDuration(final Long duration) {
		this.duration = duration;
	}

	
	public final Double getDistance() {
		return distance;
	}

	public final void setDistance(final Double distance) {
		this.distance = distance;
	}

	/**
	 * sampleCount, like date and steps, has no setter and keeps the value passed to the long
	 * constructor.
	 */
	public final Long getSampleCount() {
		return sampleCount;
	}

	public final Double getMaxSpeed() {
		return maxSpeed;
	}

	public final void setMaxSpeed(final Double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public final Double getAverageSpeed() {
		return averageSpeed;
	}

	public final void setAverageSpeed(final Double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public final Double getAverageActiveSpeed() {
		return averageActiveSpeed;
	}

	public final void setAverageActiveSpeed(final Double averageActiveSpeed) {
		this.averageActiveSpeed = averageActiveSpeed;
	}

	public final Double getMaxAltitude() {
		return maxAltitude;
	}

	public final void setMaxAltitude(final Double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public final Double getMinAltitude() {
		return minAltitude;
	}

	public final void setMinAltitude(final Double minAltitude) {
		this.minAltitude = minAltitude;
	}

	public final Long getActiveDuration() {
		return activeDuration;
	}

	public final void setActiveDuration(final Long activeDuration) {
		this.activeDuration = activeDuration;
	}

	/**
	 * Returns a Boolean, so using the result directly in a condition while the field is null
	 * throws NullPointerException on unboxing.
	 */
	public final Boolean getUploaded() {
		return uploaded;
	}

	public final void setUploaded(final Boolean uploaded) {
		this.uploaded = uploaded;
	}

	public final Long getPauseDuration() {
		return pauseDuration;
	}

	public final void setPauseDuration(final Long pauseDuration) {
		this.pauseDuration = pauseDuration;
	}

	public final String getActivityKind() {
		return activityKind;
	}

	public final void setActivityKind(final String activityKind) {
		this.activityKind = activityKind;
	}

	public final String getActivity() {
		return activity;
	}
	
	public final void setActivity(final String activity) {
		this.activity = activity;
	}

	public final Long getCalories() {
		return calories;
	}

	public final void setCalories(final Long calories) {
		this.calories = calories;
	}

	public final String getUuid() {
		return uuid;
	}

	public final void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public final Long getStartTime() {
		return startTime;
	}

	public final void setStartTime(final Long startTime) {
		this.startTime = startTime;
	}

	public final boolean isFinished() {
		return finished;
	}
	
	public final void setFinished(final boolean finished) {
		this.finished = finished;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final void setPaused(final boolean paused) {
		this.paused = paused;
	}

	public final String getLabel() {
		return label;
	}
	
	// steps and heart rates

	public final Long getSteps() {
		return steps;
	}

	public final Long getMinHeartRate() {
		return minHeartRate;
	}

	/**
	 * steps has no setter, so of these only the heart rates can change after construction.
	 */
	public final void setMinHeartRate(Long minHeartRate) {
		this.minHeartRate = minHeartRate;
	}

	public final Long getMaxHeartRate() {
		return maxHeartRate;
	}
	
	public final void setMaxHeartRate(Long maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public final Double getAverageHeartRate() {
		return averageHeartRate;
	}

	public final void setAverageHeartRate(Double averageHeartRate) {
		this.averageHeartRate = averageHeartRate;
	}


	public final List<WsGpsPoint> getPoints() {
		return points;
	}

	/**
	 * Stores the caller's list object itself, so later changes to that list show through
	 * getPoints, and the other way round.
	 */
	public final void setPoints(final List<WsGpsPoint> points) {
		this.points = points;
	}

	public final String getDeviceType() {
		return deviceType;
	}

	/**
	 * deviceType and sourceId, like points, come only from their setters and start null under
	 * either constructor.
	 */
	public final void setDeviceType(final String deviceType) {
		this.deviceType = deviceType;
	}

	public final String getSourceId() {
		return sourceId;
	}

	public final void setSourceId(final String sourceId) {
		this.sourceId = sourceId;
	}
}
