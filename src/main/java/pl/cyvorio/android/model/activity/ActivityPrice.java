/*
 * Holds a single String value, exposed only through its getter.
 */
package pl.cyvorio.android.model.activity;

public final class ActivityPrice {
    private String value;

    public final String getValue() {
        return value;
    }
}
