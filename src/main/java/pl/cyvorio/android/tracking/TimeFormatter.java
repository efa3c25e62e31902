package pl.cyvorio.android.tracking;

/**
 * Class having static functions that format times to several representable formats.
 * 
 */
public final class TimeFormatter {

    /**
     * Formats a duration in seconds as hours:min:sec.
     * 
     * @param duration the duration in seconds
     * @param showNegativeDuration whether negative durations are formatted with a leading minus sign
     * @param fillLeadingZeros whether the hours are padded to two digits
     * @return the formatted duration.
     */
    public static String formatDuration(Long duration, boolean showNegativeDuration, boolean fillLeadingZeros)
    {
        String retVal = null;
        if (duration == null)
        {
            // Null and, unless allowed, negative durations give an all-zero result in the
            // requested padding.
            retVal = fillLeadingZeros ? "00:00:00" : "0:00:00";
        }
        else
        {
            if (duration < 0 && !showNegativeDuration)
            {
                retVal = fillLeadingZeros ? "00:00:00" : "0:00:00";
            }
            else
            {
                boolean isNegative = false;
                if (duration < 0)
                {
                    isNegative = true;
                }

                // Integer division truncates toward zero, so every part of a negative duration is
                // negative. Example: -75 gives hours 0, minutes -1, seconds -15.
                int dHour = (int) (duration / 3600);
                int dMin = (int) ((duration - dHour * 3600) / 60);
                int dSec = (int) (duration - (dHour * 3600 + dMin * 60));

                // Hours beyond two digits are kept whole. Example: 360000 gives "100:00:00".
                String sDuration = new StringBuilder().append(dHour).toString();
                String sWayPointDuration = new StringBuilder().append(dMin).toString();
                String sWayPointSec = new StringBuilder().append(dSec).toString();

                // add one zero if only one digit
                if (fillLeadingZeros && (sDuration.length() == 1 || sWayPointDuration.startsWith("-")
                        && sWayPointDuration.length() == 2))
                {
                    // Only applied when fillLeadingZeros is set. Example: 3725 gives "01:02:05"
                    // with padding and "1:02:05" without.
                    sDuration = "0" + sDuration;
                }

                // add one zero if only one digit
                if (sWayPointDuration.length() == 1 || sWayPointDuration.startsWith("-")
                        && sWayPointDuration.length() == 2)
                {
                    // A single-digit negative part such as "-1" becomes "0-1". The minus is
                    // stripped below, leaving "01".
                    sWayPointDuration = "0" + sWayPointDuration;
                }

                // add one zero if only one digit
                if (sWayPointSec.length() == 1 || sWayPointSec.startsWith("-") && sWayPointSec.length() == 2)
                {
                    sWayPointSec = "0" + sWayPointSec;
                }

                // remove minus sign for addition in front of the string
                sDuration = sDuration.replace("-", "");
                sWayPointDuration = sWayPointDuration.replace("-", "");
                sWayPointSec = sWayPointSec.replace("-", "");

                retVal = isNegative ? "-" + sDuration + ":" + sWayPointDuration + ":" + sWayPointSec : sDuration + ":"
                        + sWayPointDuration + ":" + sWayPointSec;
            }
        }
        return retVal;
    }

    /**
     * Formats the given value to the representable format in unit min/sec. Important will only be the
     * rounds.
     * 
     * @param pace the pace to format
     * @return the given value as pace formatted to min/sec.
     */
    public static String formatMinSec(float pace)
    {
        // pace is in fractional minutes and seconds are truncated. Example: 5.5 gives "05:30" and
        // 5.999 gives "05:59". Zero, negative and NaN give "00:00".
        String retVal = "00:00";
        if (pace > 0)
        {
            int dMin = (int) pace;
            int dSec = (int) ((pace - dMin) * 60);

            String sWayPointDuration = new StringBuilder().append(dMin).toString();
            String sWayPointSec = new StringBuilder().append(dSec).toString();

            // add one zero if only one digit
            if (sWayPointDuration.length() == 1)
            {
                // Minutes above 99 keep all their digits, so 125.0 gives "125:00".
                sWayPointDuration = "0" + sWayPointDuration;
            }

            // add one zero if only one digit
            if (sWayPointSec.length() == 1)
            {
                sWayPointSec = "0" + sWayPointSec;
            }

            retVal = sWayPointDuration + ":" + sWayPointSec;
        }
        return retVal;
    }

    /**
     * Formats the given value to the representable format in unit hrs:min:sec.
     * 
     * @param duration the timespan to format
     * @return the given timespan formatted to hours:min:sec.
     */
    public static String formatHms(float duration)
    {
        // duration is in fractional hours. Example: 1.5 gives "01:30:00". Zero or negative gives
        // "00:00:00".
        String retVal = "00:00:00";
        if (duration > 0)
        {
            int dHour = (int) duration;
            int dMin = (int) ((duration - dHour) * 60);
            // Seconds come from the leftover fraction of a minute and are truncated, not rounded.
            int dSec = (int) (((duration - dHour) * 60 - dMin) * 60);

            String sWayPointDuration = new StringBuilder().append(dHour).toString();
            String sWayPointMin = new StringBuilder().append(dMin).toString();
            String sWayPointSec = new StringBuilder().append(dSec).toString();

            // add one zero if only one digit
            if (sWayPointDuration.length() == 1)
            {
                sWayPointDuration = "0" + sWayPointDuration;
            }

            // add one zero if only one digit
            if (sWayPointMin.length() == 1)
            {
                sWayPointMin = "0" + sWayPointMin;
            }

            // add one zero if only one digit
            if (sWayPointSec.length() == 1)
            {
                sWayPointSec = "0" + sWayPointSec;
            }

            retVal = sWayPointDuration + ":" + sWayPointMin + ":" + sWayPointSec;
        }
        return retVal;
    }

    /**
     * Unlike formatMinSec there is no positive check: zero gives "00:00". Example: -1.5 gives
     * minutes -1 and seconds -30, shown as "-01:30".
     */
    public static String formatSignedMinSec(double pace)
    {
        boolean isNegative = false;
        if (pace < 0)
        {
            isNegative = true;
        }

        int dMin = (int) pace;
        int dSec = (int) ((pace - dMin) * 60);

        String sWayPointDuration = new StringBuilder().append(dMin).toString();
        String sWayPointSec = new StringBuilder().append(dSec).toString();

        // add one zero if only one digit
        if (sWayPointDuration.length() == 1 || sWayPointDuration.startsWith("-") && sWayPointDuration.length() == 2)
        {
            sWayPointDuration = "0" + sWayPointDuration;
        }

        // add one zero if only one digit
        if (sWayPointSec.length() == 1 || sWayPointSec.startsWith("-") && sWayPointSec.length() == 2)
        {
            sWayPointSec = "0" + sWayPointSec;
        }

        // remove minus sign for addition in front of string
        sWayPointDuration = sWayPointDuration.replace("-", "");
        sWayPointSec = sWayPointSec.replace("-", "");

        // isNegative comes from the input, not from dMin, so -0.5 still prints "-00:30".
        String retVal = isNegative ? "-" + sWayPointDuration + ":" + sWayPointSec : sWayPointDuration + ":"
                + sWayPointSec;

        return retVal;
    }
}
