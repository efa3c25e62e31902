/*
 * Turns repeated identical fixes into autopause broadcasts. With autopause on in "SIMPLE" mode,
 * each pair of fixes whose latitude and longitude match exactly raises a counter, and any
 * difference resets it to zero. Every qualifying call broadcasts "pause" once the counter reaches
 * pausePointsThreshold, and "resume" otherwise.
 */
package pl.cyvorio.android.tracking;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import pl.cyvorio.android.activity.preferences.AppPreferences;

public final class PauseDetector {

    /**
     * Static and mutable, so changing it affects every detector at once.
     */
    public static int pausePointsThreshold = 3;

    private Context context;
    private int samePointCount = 0;

    public PauseDetector(Context context) {
        this.context = context;
        samePointCount = 0;
    }

    public final void detectPause(Location newLocation, Location oldLocation) {
        if ((!AppPreferences.isAutopause(context)) ||
                (!AppPreferences.getAutopauseMode(context).equals("SIMPLE")) ||
                (newLocation == null) || (oldLocation == null)) {
            return;
        }
        AppLogger.debug("PauseUtils", "autopause: detectPause => " + newLocation.getLatitude() +
            " : " + oldLocation.getLatitude());
        if ((newLocation.getLatitude() == oldLocation.getLatitude()) &&
                (newLocation.getLongitude() == oldLocation.getLongitude())) {
            samePointCount++;
        } else {
            samePointCount = 0;
        }
        AppLogger.debug("PauseUtils", "autopause: pausePoints => " + samePointCount);
        // With the threshold at 3, the first two repeated pairs still send "resume" and the third
        // consecutive one sends "pause".
        if (samePointCount < pausePointsThreshold) {
            sendAutopauseBroadcast("resume");
        } else {
            sendAutopauseBroadcast("pause");
        }
    }

    private void sendAutopauseBroadcast(String message) {
        Intent autopauseIntent = new Intent("pl.cyvorio.android.WorkoutActivity.AUTOPAUSE");
        autopauseIntent.putExtra("autopause", message);
        context.sendBroadcast(autopauseIntent);
    }

}
