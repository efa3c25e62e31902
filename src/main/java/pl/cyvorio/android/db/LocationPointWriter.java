/*
 * Single-method contract for storing one tracked point, a Location plus caller-computed time and
 * distance figures, returning the Uri the store reports.
 */
package pl.cyvorio.android.db;

import android.location.Location;
import android.net.Uri;

public interface LocationPointWriter {

    Uri insertPoint(long trackId, Location location, long currentTime, long timeDiff,
                    long timeFromStart, double distanceDiff, double distanceFromStart, double speed, long heartrate);
}
