/*
 * Holds one sample of a workout's point list as Gson reads it, mapping the short JSON keys lng,
 * lat, alt and dist onto named fields; a field stays null when its key is missing.
 */
package pl.cyvorio.android.importer.endomondo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TrackPoint {

    @SerializedName("lng")
    @Expose
    private Double longitude;
    @SerializedName("dist")
    @Expose
    private Double distance;
    /**
     * Kept as text and turned into epoch milliseconds by DateParser.parseDate in
     * EndomondoService.fetch.
     */
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("lat")
    @Expose
    private Double latitude;
    @SerializedName("alt")
    @Expose
    private Double altitude;
    /**
     * A null speed makes EndomondoService.fetch skip the whole point.
     */
    @SerializedName("speed")
    @Expose
    private Double speed;

    /**
     * @return the longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @return the distance
     */
    public Double getDistance() {
        return distance;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @return the latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @return the altitude
     */
    public Double getAltitude() {
        return altitude;
    }

    /**
     * @return the speed
     */
    public Double getSpeed() {
        return speed;
    }
}
