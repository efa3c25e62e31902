/*
 * Mutable bean that carries one GPS point to and from the webservice. Every field is a boxed type,
 * so null marks a value that was never set. Each constructor fills a wider subset of fields, and
 * the setters can fill the rest.
 */
package pl.cyvorio.android.webservice.model;

/**
 * Simple container for a GPS points used in webservice.
 *
 */
public class WsGpsPoint {
    private Double lon;
    private Double lat;
    private Double alt;
    private Double spd;
    private Double dist;
    /**
     * The code sets and returns date and time as given and never derives one from the other.
     */
    private Long date;
    private Long time;
    private Integer accu;
    private Integer hr;

    public WsGpsPoint() {
    }

    /**
     * Sets only position and date, so spd, dist, time, accu and hr stay null.
     */
    public WsGpsPoint(Double lon, Double lat, Double alt, Long date) {
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
        this.date = date;
    }

    /**
     * Takes date before dist, unlike the field order, so positional callers must keep that order;
     * hr stays null.
     */
    public WsGpsPoint(Double lon, Double lat, Double alt, Double spd,
                      Long date, Double dist, Long time, Integer accu) {
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
        this.spd = spd;
        this.dist = dist;
        this.date = date;
        this.time = time;
        this.accu = accu;
    }

    /**
     * Same argument order as the eight-argument constructor, with hr added as the last parameter.
     */
    public WsGpsPoint(Double lon, Double lat, Double alt, Double spd,
                      Long date, Double dist, Long time, Integer accu, Integer hr) {
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
        this.spd = spd;
        this.dist = dist;
        this.date = date;
        this.time = time;
        this.accu = accu;
        this.hr = hr;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getAlt() {
        return alt;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public Double getSpd() {
        return spd;
    }

    public void setSpd(Double spd) {
        this.spd = spd;
    }

    public Double getDist() {
        return dist;
    }

    public void setDist(Double dist) {
        this.dist = dist;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getAccu() {
        return accu;
    }

    public void setAccu(Integer accu) {
        this.accu = accu;
    }

    public Integer getHr() {
        return hr;
    }

    public void setHr(Integer hr) {
        this.hr = hr;
    }
}
