/*
 * Holds one entry of the workout-list reply, with id, start time text and distance, each null when
 * missing; EndomondoService.fetchAll turns it into a RemoteActivity.
 */
package pl.cyvorio.android.importer.endomondo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class WorkoutItem {

    @SerializedName("distance")
    @Expose
    private Double distance;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    /**
     * Turned into a string to serve as the id later passed to fetch.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * @return the distance
     */
    public Double getDistance() {
        return distance;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }
}
