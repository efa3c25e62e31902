/*
 * A ContentProvider that stores GPS points through insert and reads them back through query.
 * insert acts only on URIs matched to code 1. It rebuilds a Location from the ContentValues keys
 * that ContentResolverPointWriter writes, then passes it with the tracking figures to
 * TrackDatabase. query instead runs against the gpspoint table through DatabaseHelper, so writes
 * and reads go through two helper objects that onCreate creates together. insert signals a change
 * on the request URI and query registers its cursor on that URI, so observers of a query are told
 * about later inserts.
 */
package pl.cyvorio.android.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.net.Uri;
import pl.cyvorio.android.tracking.AppLogger;

public class GpsLoggingProvider extends ContentProvider {
    /**
     * URIs that are not registered match NO_MATCH, and insert sends them to its default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        // The gpspoints path under this authority maps to code 1, the only code the insert switch
        // handles.
        URI_MATCHER.addURI("pl.cyvorio.android", "gpspoints", 1);
    }

    /**
     * Used only by query.
     */
    private DatabaseHelper dbHelper;
    /**
     * Used only by insert, through insertGpsPoint.
     */
    private TrackDatabase pointStore;

    protected final String tag = GpsLoggingProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // Both helpers are assigned together, so pointStore is never null once dbHelper is set,
        // and a repeated onCreate keeps the existing pair.
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(this.getContext());
            pointStore = new TrackDatabase(getContext());
        }
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An unmatched URI stores nothing but still reaches the notifyChange call below.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Each getAs* call returns null when its key is missing from values.
                Long trackID = values.getAsLong("track_id");
                // The placeholder provider name is replaced by the sensor value further down.
                final Location location = new Location("Location");
                Double lat = values.getAsDouble("latitude");
                Double longi = values.getAsDouble("longitude");
                // Missing time falls back to now, missing speed to -1
                Long locTime = values.getAsLong("time");
                if (locTime == null) locTime = System.currentTimeMillis();
                Float speed = values.getAsFloat("speed");
                if (speed == null) speed = -1F;

                // Latitude and longitude must both be present: unboxing a missing Double throws
                // NullPointerException here.
                location.setLatitude(lat);
                location.setLongitude(longi);
                location.setTime(locTime);
                location.setSpeed(speed);
                // Restores the provider name that ContentResolverPointWriter saved from
                // location.getProvider().
                location.setProvider(values.getAsString("sensor"));

                // These setters run only for keys the writer put, so hasAltitude, hasAccuracy and
                // hasBearing on the rebuilt Location match the checks made when the row was
                // written.
                if (values.containsKey("elevation")) {
                    location.setAltitude(values.getAsDouble("elevation"));
                }
                if (values.containsKey("accuracy")) {
                    location.setAccuracy(values.getAsFloat("accuracy"));
                }
                if (values.containsKey("bearing")) {
                    location.setBearing(values.getAsFloat("bearing"));
                }
                // These tracking figures pass through as boxed values and are null when their key
                // is absent.
                Long currentTime = values.getAsLong(
                        "currentTime");
                Long timeDiff = values.getAsLong(
                        "timeDiff");
                Long timeFromStart = values.getAsLong(
                        "timeFromStart");
                Double distanceDiff = values.getAsDouble(
                        "distanceDiff");
                Double distanceFromStart = values.getAsDouble(
                        "distanceFromStart");
                // getAsInteger narrows the long the writer stored.
                Integer heartrate = values.getAsInteger("heartrate");
                // Speed is not passed on its own: it travels inside location, set above from the
                // speed key or the -1 fallback.
                pointStore.insertGpsPoint(trackID, location, currentTime, timeDiff, timeFromStart, distanceDiff, distanceFromStart, heartrate);
                break;
            default:
                break;
        }
        // Passes syncToNetwork as true, and runs for every URI, matched or not.
        getContext().getContentResolver().notifyChange(uri, null, true);

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        AppLogger.debug(tag, "Query on Uri: " + uri);
        Cursor ret;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Every query reads the gpspoint table; beyond the notification URI, the uri does not
        // narrow the rows, and filtering comes only from selection and selectionArgs.
        builder.setTables("gpspoint");

        ret = builder.query(
                dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder
        );
        // Ties the cursor to the request URI so that the notifyChange in insert on the same URI
        // reaches its observers.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
