/*
 * Receives the JSON of one workout read by EndomondoService.fetch, which copies its totals into a
 * Session2 and its points into WsGpsPoint objects. Gson fills the fields by their @SerializedName
 * keys. @Expose changes nothing here, because the Gson built in EndomondoService does not turn on
 * expose-only filtering.
 */
package pl.cyvorio.android.importer.endomondo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkoutDetails {

    @SerializedName("altitude_max")
    @Expose
    private Double altitudeMax;
    /**
     * Boxed so that an absent key stays null; fetch checks this field and heartRateMax before
     * unboxing.
     */
    @SerializedName("heart_rate_avg")
    @Expose
    private Integer heartRateAvg;
    @SerializedName("distance")
    @Expose
    private Double distance;
    @SerializedName("speed_avg")
    @Expose
    private Double speedAvg;
    /**
     * In seconds; fetch multiplies it by 1000.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("heart_rate_max")
    @Expose
    private Integer heartRateMax;
    /**
     * Appears in the track name as Workout followed by this id.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("calories")
    @Expose
    private Integer calories;
    @SerializedName("altitude_min")
    @Expose
    private Double altitudeMin;
    /**
     * Text in yyyy-MM-dd HH:mm:ss form, parsed as UTC by fetch.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("speed_max")
    @Expose
    private Double speedMax;
    /**
     * Numeric sport id that fetch maps through its switch onto a local activity id.
     */
    @SerializedName("sport")
    @Expose
    private Integer sport;
    /**
     * Starts as an empty list, and Gson builds the object through its no-argument constructor, so
     * a reply without a points key gives an empty list rather than null.
     */
    @Expose
    @SerializedName("points")
    private List<TrackPoint> points = new ArrayList<TrackPoint>();

    public final Double getAltitudeMax() {
        return altitudeMax;
    }

    /**
     * @return the heartRateAvg
     */
    public final Integer getHeartRateAvg() {
        return heartRateAvg;
    }

    /**
     * @return the distance
     */
    public final Double getDistance() {
        return distance;
    }

    /**
     * @return the speedAvg
     */
    public final Double getSpeedAvg() {
        return speedAvg;
    }

    /**
     * @return the points
     */
    public final List<TrackPoint> getPoints() {
        return points;
    }

    /**
     * @return the duration
     */
    public final Integer getDuration() {
        return duration;
    }

    /**
     * @return the heartRateMax
     */
    public final Integer getHeartRateMax() {
        return heartRateMax;
    }

    /**
     * @return the id
     */
    public final Integer getId() {
        return id;
    }

    /**
     * @return the calories
     */
    public final Integer getCalories() {
        return calories;
    }

    /**
     * @return the altitudeMin
     */
    public final Double getAltitudeMin() {
        return altitudeMin;
    }

    /**
     * @return the startTime
     */
    public final String getStartTime() {
        return startTime;
    }

    /**
     * @return the speedMax
     */
    public final Double getSpeedMax() {
        return speedMax;
    }

    /**
     * @return the sport
     */
    public final Integer getSport() {
        return sport;
    }
}
