package pl.cyvorio.android.adapter;

import pl.cyvorio.android.tracking.DoubleRounder;
import pl.cyvorio.android.tracking.TimeFormatter;

public final class TrackGroup {

    private String title;
    private Integer count;
    private Long duration;
    private Double distance;

    /**
     * Totals start at zero so the formatted getters can unbox them. Passing null to a setter makes
     * those getters throw NullPointerException.
     */
    public TrackGroup(String title) {
        this.title = title;
        count = 0;
        duration = 0L;
        distance = 0.0;
    }
    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return the count
     */
    public final Integer getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public final void setCount(Integer count) {
        this.count = count;
    }

    /**
     * @return the duration
     */
    public final Long getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public final void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * @return the distance
     */
    public final Double getDistance() {
        return distance;
    }

    /**
     * @param distance the distance to set
     */
    public final void setDistance(Double distance) {
        this.distance = distance;
    }

    public final String getFormattedDuration() {
        // Long division by 1000 drops the remainder, so 90500 becomes 90.
        return TimeFormatter.formatDuration(duration / 1000, false, true);
    }
    
    public final String getFormattedDistance() {
        return DoubleRounder.roundToTwoDecimals(distance).toString();
    }
}
