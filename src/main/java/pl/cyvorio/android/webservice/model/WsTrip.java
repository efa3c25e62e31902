/*
 * Read-only view of one server trip, filled from JSON. Every field is boxed and stays null when
 * absent, so unboxing without a check can throw. Besides the getters, it offers a settable uuid
 * and getFormattedDuration, which renders duration through TimeFormatter.
 */
package pl.cyvorio.android.webservice.model;

import java.util.List;

import pl.cyvorio.android.tracking.TimeFormatter;

/**
 * A trip as the server sends it in JSON; durations are in seconds, times in ms.
 */
public class WsTrip {

    private Long id;
    private String uuid;
    private String title;
    private Long startPointTime;
    private Double startPointLatitude;
    private Double startPointLongitude;
    private Long activityKindId;
    private Long activityId;
    private String activityKind;
    private String activity;
    private Double distance;
    private Long duration;
    private Long completeDuration;
    private Long activeDuration;
    private Long pauseDuration;
    private Double maxSpeed;
    private Double averageSpeed;
    private Double averageActiveSpeed;
    private Double maxAltitude;
    private Double minAltitude;
    private Long calories;
    /**
     * The trip's track points, null when the JSON carries none.
     */
    private List<WsGpsPoint> points;
    private String userName;
    private String avatarUrl;
    private String tripImageUrl;
    private String sourceId;

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The only setter, so uuid is the one field callers may replace after the JSON is read.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public Long getStartPointTime() {
        return startPointTime;
    }

    public Double getStartPointLatitude() {
        return startPointLatitude;
    }

    public Double getStartPointLongitude() {
        return startPointLongitude;
    }

    public Long getActivityKindId() {
        return activityKindId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getActivityKind() {
        return activityKind;
    }

    public String getActivity() {
        return activity;
    }

    public Double getDistance() {
        return distance;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getCompleteDuration() {
        return completeDuration;
    }

    public Long getActiveDuration() {
        return activeDuration;
    }

    public Long getPauseDuration() {
        return pauseDuration;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public Double getAverageActiveSpeed() {
        return averageActiveSpeed;
    }

    public Double getMaxAltitude() {
        return maxAltitude;
    }

    public Double getMinAltitude() {
        return minAltitude;
    }

    public Long getCalories() {
        return calories;
    }

    public List<WsGpsPoint> getPoints() {
        return points;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTripImageUrl() {
        return tripImageUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Formats duration, which is in seconds, with the two flags as given; a trip without a
     * duration passes null on to TimeFormatter.
     */
    public String getFormattedDuration() {
        return TimeFormatter.formatDuration(duration, false, true);
    }

}
