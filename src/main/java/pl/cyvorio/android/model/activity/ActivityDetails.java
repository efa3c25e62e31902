/*
 * Data holder for one activity's detail payload: an id, an array of Measurement descriptors and an
 * array of MetricList rows, plus count and availability fields kept as strings. Only the id,
 * measurements and metrics have getters; the count and flag fields appear only in toString.
 */
package pl.cyvorio.android.model.activity;

public final class ActivityDetails {
    private String activityId;
    private Measurement[] measurements;
    private MetricList[] metrics;
    private String metricsCount;
    private String measurementCount;
    private String detailsAvailable;
    private String detailsAvailableFlag;

    public final String getActivityId() {
        return activityId;
    }

    public final Measurement[] getMeasurements() {
        return measurements;
    }

    public final MetricList[] getMetrics() {
        return metrics;
    }

    @Override
    public final String toString() {
        // The arrays are concatenated directly, so they print as a type-and-hash string from
        // Object.toString rather than as their elements.
        return "ClassPojo [activityId = " + activityId + ", measurements = " + measurements + ", metrics = " + metrics + ", metricsCount = " + metricsCount
                + ", measurementCount = " + measurementCount + ", detailsAvailable = " + detailsAvailable + ", isDetailsAvailable = " + detailsAvailableFlag + "]";
    }
}
