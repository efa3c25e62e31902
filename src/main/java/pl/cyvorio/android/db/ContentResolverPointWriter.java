/*
 * Builds one row of ContentValues from a Location plus time, distance, speed and heart-rate
 * figures the caller has already worked out, and hands it to the ContentResolver for insertion at
 * GpsPointsContract.CONTENT_URI. Elevation, bearing and accuracy are written only when the
 * Location reports them, so readers of the row must treat those keys as possibly absent.
 */
package pl.cyvorio.android.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import pl.cyvorio.android.provider.GpsPointsContract;

import java.util.Date;

public class ContentResolverPointWriter implements LocationPointWriter {
    protected final String TAG = ContentResolverPointWriter.class.getSimpleName();

    /**
     * Set once by the constructor, and every insertPoint call goes through it.
     */
    private final ContentResolver resolver;

    public ContentResolverPointWriter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Uri insertPoint(long trackId, Location location, long currentTime, long timeDiff,
                                 long timeFromStart, double distanceDiff, double distanceFromStart, double speed, long heartrate) {
        // The keys used here are the same ones GpsLoggingProvider.insert reads back, so renaming
        // one on either side silently drops that value.
        ContentValues values = new ContentValues();
        values.put("track_id", trackId);
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        // A location without a timestamp gets the current time
        Long time = location.getTime() == 0 ? System.currentTimeMillis() : location.getTime();
        // The date column holds Date.toString text in the device's default time zone, while the
        // time column keeps the same instant as epoch milliseconds.
        values.put("date", new Date(time).toString());
        values.put("time", time);
        if (location.hasAltitude()) {
            values.put("elevation", location.getAltitude());
        }
        if (location.hasBearing()) {
            values.put("bearing", location.getBearing());
        }
        if (location.hasAccuracy()) {
            values.put("accuracy", location.getAccuracy());
        }
        // The speed stored is the caller's argument narrowed to float, not location.getSpeed(), so
        // the Location's own speed is ignored.
        values.put("speed", (float) speed);
        values.put("sensor", location.getProvider());
        values.put("currentTime", currentTime);
        values.put("timeDiff", timeDiff);
        values.put("timeFromStart", timeFromStart);
        values.put("distanceDiff", distanceDiff);
        values.put("distanceFromStart", distanceFromStart);
        // Stored as a long, although GpsLoggingProvider reads it back with getAsInteger.
        values.put("heartrate", heartrate);

        return resolver.insert(GpsPointsContract.CONTENT_URI, values);
    }
}
