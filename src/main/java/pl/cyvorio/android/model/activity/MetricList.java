/*
 * Holds one row of metric values as a String array returned by getValues.
 */
package pl.cyvorio.android.model.activity;

public final class MetricList {
    private String[] metrics;

    public final String[] getValues() {
        return metrics;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Each value gets a trailing comma, so the values a and b print as "a,b,", and a null
        // entry prints as null.
        for (String value : metrics) {
            sb.append(value).append(",");
        }
        return "ClassPojo [metrics = " + sb.toString() + "]";
    }
}
