/*
 * Rounds a Double to two decimals and passes null through: 3.14159 becomes 314.159, Math.round
 * gives 314, and dividing back gives 3.14.
 */
package pl.cyvorio.android.tracking;

public final class DoubleRounder {

    public static Double roundToTwoDecimals(Double d) {
        if (d == null)
            return null;
        int places = 2;
        long factor = (long)Math.pow(10.0D, places);
        long rounded = Math.round(Double.valueOf(d.doubleValue() * factor).doubleValue());
        return Double.valueOf((double) rounded / factor);
    }

}
