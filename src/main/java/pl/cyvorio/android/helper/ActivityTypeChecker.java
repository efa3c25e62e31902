/*
 * Tells whether an activity type name is one of nine fixed names, matched exactly and
 * case-sensitively.
 */
package pl.cyvorio.android.helper;

public final class ActivityTypeChecker {
    public static boolean isOutdoorActivity(String activityType) {
        if (findinArray(activityType, "bieganie", "bieg", "marsz", "spacer", "w\u0119dr\u00f3wka", "\u0142y\u017cwy", "rolki", "nartorolki", "narty biegowe")) return true;
        return false;
    }

    /**
     * Scans every option without stopping at a match; a null str matches nothing because
     * equals(null) is false, so the result is false.
     */
    private static boolean findinArray(String str, String... opt) {
        boolean found = false;
        for (String v : opt) {
            if (v.equals(str)) {
                found=true;
            }
        }
        return found;
    }

}
