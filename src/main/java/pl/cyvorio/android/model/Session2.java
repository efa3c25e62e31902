package pl.cyvorio.android.model;

import java.util.List;

import pl.cyvorio.android.webservice.model.WsGpsPoint;

/**
 * Mutable holder of one session's totals, lap values and points. Every boxed field may be null;
 * finished and paused are plain booleans and start false.
 */
public final class Session2 {

	private Long id;
	private Long remoteId;
	private String name;
	private String description;
	private String unit;

	private Long startTime;
	private Long endTime;
	private Long lastSync;
	private Long sampleCount;
	private Double totalDistance;
	private Double calories;
	private Double averageSpeed;
	private Double maxSpeed;
	private Double elevationGain;
	private Double maxAltitude;
	private Long groupId;
	private String sport;
	private String category;
	private Long folderId;
	private Long routeId;
	
	/**
	 * This default applies only to the no-argument constructor. The full constructor overwrites it
	 * with its argument, which may be null.
	 */
	private Boolean autoPause = false;
	private Long weatherId;
	private String weatherSymbol;

	private boolean finished;
	private boolean paused;
	private String label;
	
	//lap values
	private Long lapStart;
	private Long lapEnd;
	private Long lapCount;
	
	private Double heartRate;
		
	private List<WsGpsPoint> points;
	private String comment;
	private String tag;

	/**
	 * Leaves every field null except autoPause, which is false, and finished and paused, which are
	 * false.
	 */
	public Session2() {
		
	}


	/**
	 * Argument order differs from field order: endTime comes before startTime, and long runs of
	 * Long and Double sit side by side. A call with two arguments swapped still compiles.
	 */
	public Session2(final Long id, final String name, final String description,
		final String unit, final Long folderId, final Long endTime, final Long startTime,
		final String sport, final String category, final Long lastSync,
		final Long remoteId, final Long routeId, final Long groupId,
		final Double maxSpeed, final Long sampleCount, final Double elevationGain,
		final Double totalDistance, final Double averageSpeed, final Double maxAltitude,
		final Double calories, final Boolean autoPause, final Long weatherId,
		final String weatherSymbol,
		// lap values
		final Long lapStart, final Long lapEnd, final Long lapCount,
		final Double heartRate) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.unit = unit;
         
		this.folderId = folderId;
		this.endTime = endTime;
		this.startTime = startTime;
		this.sport = sport;
		this.category = category;
		this.lastSync = lastSync;
		this.remoteId = remoteId;
                 
		this.routeId = routeId;
		this.groupId = groupId;
		this.maxSpeed = maxSpeed;
		this.sampleCount = sampleCount;
		this.elevationGain = elevationGain;
		this.totalDistance = totalDistance;
		this.averageSpeed = averageSpeed;
		this.maxAltitude = maxAltitude;
		this.calories = calories;
		this.autoPause = autoPause;
		this.weatherId = weatherId;
		this.weatherSymbol = weatherSymbol;
		// A session built here always starts neither finished nor paused, whatever its stored
		// times say.
		this.finished = false;
		this.paused = false;

		// lap values
		this.lapStart = lapStart;
		this.lapEnd = lapEnd;
		this.lapCount = lapCount;
		this.heartRate = heartRate;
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

	public final String getUnit() {
		return unit;
	}

	public final Long getEndTime() {
		return endTime;
	}

	public final void setEndTime(final Long endTime) {
		this.endTime = endTime;
	}

	public final Long getStartTime() {
		return startTime;
	}

	public final void setStartTime(final Long startTime) {
		this.startTime = startTime;
	}

	public final Long getLastSync() {
		return lastSync;
	}

	public final void setLastSync(final Long lastSync) {
		this.lastSync = lastSync;
	}

	
	public final Double getMaxSpeed() {
		return maxSpeed;
	}

	public final void setMaxSpeed(final Double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public final Long getSampleCount() {
		return sampleCount;
	}

	public final Double getElevationGain() {
		return elevationGain;
	}

	public final void setElevationGain(final Double elevationGain) {
		this.elevationGain = elevationGain;
	}

	public final Double getTotalDistance() {
		return totalDistance;
	}

	public final void setTotalDistance(final Double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public final Double getAverageSpeed() {
		return averageSpeed;
	}

	public final void setAverageSpeed(final Double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public final Double getMaxAltitude() {
		return maxAltitude;
	}

	public final void setMaxAltitude(final Double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public final Double getCalories() {
		return calories;
	}

	public final void setCalories(final Double calories) {
		this.calories = calories;
	}

	public final Long getRouteId() {
		return routeId;
	}

	public final void setRouteId(final Long routeId) {
		this.routeId = routeId;
	}

	/**
	 * Returns null if the constructor received null. Unboxing it into a boolean then throws
	 * NullPointerException.
	 */
	public final Boolean getAutoPause() {
		return autoPause;
	}

	public final void setAutoPause(final Boolean autoPause) {
		this.autoPause = autoPause;
	}

	public final Long getGroupId() {
		return groupId;
	}

	public final void setGroupId(final Long groupId) {
		this.groupId = groupId;
	}

	public final String getSport() {
		return sport;
	}

	public final void setSport(final String sport) {
		this.sport = sport;
	}

	public final String getCategory() {
		return category;
	}
	
	public final void setCategory(final String category) {
		this.category = category;
	}

	public final Long getWeatherId() {
		return weatherId;
	}

	public final void setWeatherId(final Long weatherId) {
		this.weatherId = weatherId;
	}

	public final String getWeatherSymbol() {
		return weatherSymbol;
	}

	public final void setWeatherSymbol(final String weatherSymbol) {
		this.weatherSymbol = weatherSymbol;
	}

	public final Long getFolderId() {
		return folderId;
	}

	public final void setFolderId(final Long folderId) {
		this.folderId = folderId;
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
	
	// lap values

	public final Long getLapStart() {
		return lapStart;
	}

	public final Long getLapEnd() {
		return lapEnd;
	}

	/**
	 * lapStart has no setter, so only the lap end and lap count can change after construction.
	 */
	public final void setLapEnd(Long lapEnd) {
		this.lapEnd = lapEnd;
	}

	public final Long getLapCount() {
		return lapCount;
	}
	
	public final void setLapCount(Long lapCount) {
		this.lapCount = lapCount;
	}

	public final Double getHeartRate() {
		return heartRate;
	}

	public final void setHeartRate(Double heartRate) {
		this.heartRate = heartRate;
	}


	/**
	 * Returns the stored list itself, so changes made through it change this session.
	 */
	public final List<WsGpsPoint> getPoints() {
		return points;
	}

	/**
	 * Keeps the caller's list reference, so later changes by the caller show up here.
	 */
	public final void setPoints(final List<WsGpsPoint> points) {
		this.points = points;
	}

	public final String getComment() {
		return comment;
	}

	public final void setComment(final String comment) {
		this.comment = comment;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(final String tag) {
		this.tag = tag;
	}
}
