/*
 * Describes one measurement with six String fields: index, unit, display texts, abbreviation and
 * key. Only metricsIndex and key have getters; the other four fields appear only in toString.
 */
package pl.cyvorio.android.model.activity;

public final class Measurement {
    private String metricsIndex;
    private String unit;
    private String display;
    private String unitDisplay;
    private String unitAbbr;
    private String key;

    public final String getMetricsIndex() {
        return metricsIndex;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final String toString() {
        return "ClassPojo [metricsIndex = " + metricsIndex + ", unit = " + unit + ", display = " + display + ", unitDisplay = " + unitDisplay
                + ", unitAbbr = " + unitAbbr + ", key = " + key + "]";
    }
}
