/*
 * Stores and reads GPS activity tracks in a local SQLite database. It creates and updates track
 * rows, records per-fix GPS points and geotagged images, computes aggregate summaries over tracks,
 * imports downloaded trips, and keeps importer login rows. Most methods open the database through
 * one lazily created helper, run one or a few statements, and close the database before returning,
 * so no connection is held between calls. Track rows are mapped column by column into Session2 in
 * several methods, and summaries fold one row of SQL aggregates into TrackSummary. Point rows are
 * rebuilt as Location, GeoPoint or WsGpsPoint lists depending on the caller.
 */
package pl.cyvorio.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.cyvorio.android.importer.ImporterData;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.TrackImage;
import pl.cyvorio.android.model.sample.Measurement;
import pl.cyvorio.android.model.sample.TrackSummary;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.TrackStatistics;
import pl.cyvorio.android.webservice.model.WsGpsPoint;
import pl.cyvorio.android.webservice.model.WsTrip;

public class TrackDatabase {

    /**
     * Log tag for AppLogger calls, taken from the simple class name.
     */
    private static final String TAG = TrackDatabase.class.getSimpleName();

    /**
     * Second-precision text form written to every "date" column. Its fixed-width,
     * most-significant-first layout makes text comparison chronological, which the day-window
     * summaries and the substr grouping in getDailySummaries rely on. It uses the default locale
     * and time zone.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Parses the ten-character day prefix that getDailySummaries groups by back into a Date at
     * midnight.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Used only to build the default title of a newly inserted track, to minute precision.
     */
    private static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Created on the first open call and then reused by every later call on this instance.
     * importTrip builds its own helper instead of using this one.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Kept only so the helper can be created lazily. The constructor does not touch the database.
     */
    private Context context;

    public TrackDatabase(Context context) {
        this.context = context;
    }

    /**
     * Shares the lazily created helper with openWritableDatabase, so both open the same named
     * database file. Each caller closes the returned handle when it finishes.
     */
    private SQLiteDatabase openReadableDatabase() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context, "cyvorioDB");
        }
        return dbHelper.getReadableDatabase();
    }

    /**
     * Same lazy creation as openReadableDatabase. Every writer here closes the handle itself after
     * its insert, update or delete.
     */
    private SQLiteDatabase openWritableDatabase() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context, "cyvorioDB");
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Starts a new track row when recording begins. The activity kind and activity are stored both
     * as ids and as names, so lists can show names without a join. Statistic columns are not
     * written here and stay at whatever the schema gives until updateTrackStatistics fills them.
     * Returns the new _id, or -1 if SQLiteDatabase.insert fails.
     */
    public final long insertTrack(final Label activityKind, final NamedRef activity, String uuid) {
        SQLiteDatabase db = openWritableDatabase();

        ContentValues contensValues = new ContentValues();
        contensValues.put("activitykind_id", activityKind.getId());
        contensValues.put("activity_id", activity.getId());
        contensValues.put("activitykind", activityKind.getName());
        contensValues.put("activity", activity.getName());
        // The text date and the millisecond time each call new Date() separately, so they can
        // differ by a few milliseconds. The text feeds the day-window and per-day grouping
        // queries, while the number feeds ordering and the getDailySummaries time filter.
        contensValues.put("date", DATE_TIME_FORMAT.format(new Date()));
        contensValues.put("time", new Date().getTime());
        // The default title is a fixed text prefix followed by the current time in yyyy-MM-dd
        // HH:mm form. updateTrack or updateTrackStatistics later overwrite it with the session's
        // name.
        String title = "Trasa z dnia " + DATE_MINUTE_FORMAT.format(new Date());
        contensValues.put("title", title);
        contensValues.put("uuid", uuid);

        // Passing "_id" as the null-column hack lets SQLite accept a row even if the values were
        // empty.
        long trackId = db.insert("track", "_id", contensValues);
        AppLogger.debug(TAG, "inserted track: " + trackId);
        db.close();
        return trackId;

    }

    /**
     * The id is concatenated into the SQL text, so a null id produces "where _id = null", which
     * matches no row. The loop keeps the last matching row, and the method returns null when
     * nothing matches. The constructor arguments must stay in exactly this column order, which
     * queryTracks and getTracks repeat.
     */
    public final Session2 getTrack(Long id) {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from track where _id = " + id, null);
        Session2 track = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                track = new Session2(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getLong(cursor.getColumnIndex("time")),
                        cursor.getLong(cursor.getColumnIndex("activitykind_id")),
                        cursor.getLong(cursor.getColumnIndex("activity_id")),
                        cursor.getString(cursor.getColumnIndex("activitykind")),
                        cursor.getString(cursor.getColumnIndex("activity")),
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        cursor.getLong(cursor.getColumnIndex("complete_duration")),
                        cursor.getLong(cursor.getColumnIndex("active_duration")),
                        cursor.getLong(cursor.getColumnIndex("pause_duration")),
                        cursor.getDouble(cursor.getColumnIndex("distance")),
                        cursor.getLong(cursor.getColumnIndex("points")),
                        cursor.getDouble(cursor.getColumnIndex("max_speed")),
                        cursor.getDouble(cursor.getColumnIndex("average_speed")),
                        cursor.getDouble(cursor.getColumnIndex("average_active_speed")),
                        cursor.getDouble(cursor.getColumnIndex("max_altitude")),
                        cursor.getDouble(cursor.getColumnIndex("min_altitude")),
                        cursor.getInt(cursor.getColumnIndex("uploaded")) > 0,
                        cursor.getLong(cursor.getColumnIndex("calories")),
                        cursor.getString(cursor.getColumnIndex("uuid")),
                        cursor.getLong(cursor.getColumnIndex("steps")),
                        cursor.getLong(cursor.getColumnIndex("min_heartrate")),
                        cursor.getLong(cursor.getColumnIndex("max_heartrate")),
                        cursor.getDouble(cursor.getColumnIndex("average_heartrate")));
            }
        }
        // Both the cursor and the database are closed before returning, so the Session2 holds
        // plain values and no open resources.
        cursor.close();
        db.close();
        return track;
    }

    /**
     * "Last" means the highest _id, that is, the most recently inserted row. An imported trip with
     * an older start time can still be last by this rule.
     */
    public final Session2 getLastTrack() {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from track order by _id desc limit 1 ", null);
        Session2 track = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                track = new Session2(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getLong(cursor.getColumnIndex("time")),
                        cursor.getLong(cursor.getColumnIndex("activitykind_id")),
                        cursor.getLong(cursor.getColumnIndex("activity_id")),
                        cursor.getString(cursor.getColumnIndex("activitykind")),
                        cursor.getString(cursor.getColumnIndex("activity")),
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        cursor.getLong(cursor.getColumnIndex("complete_duration")),
                        cursor.getLong(cursor.getColumnIndex("active_duration")),
                        cursor.getLong(cursor.getColumnIndex("pause_duration")),
                        cursor.getDouble(cursor.getColumnIndex("distance")),
                        cursor.getLong(cursor.getColumnIndex("points")),
                        cursor.getDouble(cursor.getColumnIndex("max_speed")),
                        cursor.getDouble(cursor.getColumnIndex("average_speed")),
                        cursor.getDouble(cursor.getColumnIndex("average_active_speed")),
                        cursor.getDouble(cursor.getColumnIndex("max_altitude")),
                        cursor.getDouble(cursor.getColumnIndex("min_altitude")),
                        cursor.getInt(cursor.getColumnIndex("uploaded")) > 0,
                        cursor.getLong(cursor.getColumnIndex("calories")),
                        cursor.getString(cursor.getColumnIndex("uuid")),
                        cursor.getLong(cursor.getColumnIndex("steps")),
                        cursor.getLong(cursor.getColumnIndex("min_heartrate")),
                        cursor.getLong(cursor.getColumnIndex("max_heartrate")),
                        cursor.getDouble(cursor.getColumnIndex("average_heartrate")));
            }
        }
        cursor.close();
        db.close();
        return track;
    }

    /**
     * Writes only the user-editable metadata: title, activity kind and activity (id and name), and
     * calories. Distance, durations and other statistics keep their stored values.
     */
    public final void updateTrack(Session2 trackData) {
        SQLiteDatabase db = openWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("title", trackData.getName());
        contentValues.put("activitykind_id", trackData.getActivityKindId());
        contentValues.put("activity_id", trackData.getActivityId());
        contentValues.put("activitykind", trackData.getActivityKind());
        contentValues.put("activity", trackData.getActivity());
        contentValues.put("calories", trackData.getCalories());

        // The where clause is built from the id, so an update for a track that no longer exists
        // changes zero rows without error.
        db.update("track", contentValues, "_id=" + trackData.getId(), null);
        db.close();
    }


    /**
     * Overwrites every statistic column with the current values from TrackStatistics, together
     * with the title from the session. Activity fields are not touched, so this and updateTrack
     * can be called in either order without undoing each other.
     */
    public final void updateTrackStatistics(Session2 trackData, TrackStatistics statistics) {
        SQLiteDatabase db = openWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("title", trackData.getName());
        contentValues.put("distance", statistics.getTotalDistance());
        contentValues.put("duration", statistics.getTotalDuration());
        contentValues.put("complete_duration", statistics.getCompleteDuration());
        contentValues.put("active_duration", statistics.getActiveDuration());
        contentValues.put("pause_duration", statistics.getPauseDuration());
        contentValues.put("max_speed", statistics.getMaxSpeed());
        contentValues.put("average_speed", statistics.getAvgSpeed());
        contentValues.put("average_active_speed", statistics.getMovingSpeed());
        contentValues.put("max_altitude", statistics.getMaxAltitude());
        contentValues.put("min_altitude", statistics.getMinAltitude());
        contentValues.put("points", statistics.getFixCount());
        contentValues.put("calories", statistics.getCalories());
        contentValues.put("steps", statistics.getSteps());
        contentValues.put("min_heartrate", statistics.getMinHeartRate());
        contentValues.put("max_heartrate", statistics.getMaxHeartRate());
        contentValues.put("average_heartrate", statistics.getAvgHeartRate());

        db.update("track", contentValues, "_id=" + trackData.getId(), null);
        db.close();
    }

    /**
     * ContentValues stores the boolean true as 1. Readers turn the column back into a flag with
     * getInt(...) > 0.
     */
    public final void markUploaded(Session2 trackData) {
        SQLiteDatabase db = openWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uploaded", true);

        db.update("track", contentValues, "_id=" + trackData.getId(), null);
        db.close();
    }

    /**
     * Deletes the track row first, then every gpspoint row that carries its id. The two deletes
     * run as separate statements on the same handle.
     */
    public final void removeTrack(Long data) {
        AppLogger.debug(TAG, "removeFromDatabase selected track: " + data);
        SQLiteDatabase db = openWritableDatabase();
        String sqlTrack = "delete from track where _id = " + data;
        String sqlPoint = "delete from gpspoint where track_id = " + data;
        db.execSQL(sqlTrack);
        db.execSQL(sqlPoint);
        db.close();
    }

    //summary
    public final TrackSummary getTotalSummary(Label activityKind, NamedRef activity) {
        // Null filters, or filters whose id is -1, mean "all tracks". The other summary methods
        // use the same rule.
        SQLiteDatabase db = openReadableDatabase();

        // Builds an optional WHERE clause. Kind 3 with activity -1 gives " where
        // activitykind_id=3". Kind -1 with activity 5 gives " where  activity_id=5". Both set give
        // " where activitykind_id=3 and  activity_id=5".
        String selectWhere = "";
        boolean condition = false;
        if (activityKind != null && activityKind.getId() != -1) {
            selectWhere += " where activitykind_id=" + activityKind.getId();
            condition = true;
        }
        if (activity != null && activity.getId() != -1) {
            if (condition)
                selectWhere += " and ";
            else
                selectWhere += " where ";
            selectWhere += " activity_id=" + activity.getId();
        }
        // An aggregate query without GROUP BY always returns exactly one row. When no track
        // matches, count(*) is 0 and the other aggregates are NULL, which the cursor getters below
        // read as 0. The column order 0 to 16 is what the index-based reads below depend on.
        String sql = "select sum(duration), sum(active_duration), sum(distance), avg(average_speed), avg(average_active_speed), count(*), sum(points), " +
                "sum(calories), avg(distance), max(distance), avg(calories), min(distance), " +
                "min(duration), max(duration), max(average_active_speed), min(average_speed), avg(duration)  " +
                "from track" + selectWhere;
        Cursor cursor = db.rawQuery(sql, null);
        TrackSummary summary = null;
        // The transaction begins after the query is prepared. It is marked successful in the
        // finally block, so endTransaction commits even if reading the row throws.
        db.beginTransaction();
        try {
            if (cursor != null) {
                // With a single-row result, moveToLast lands on that row. It only fails if the
                // cursor is empty.
                if (cursor.moveToLast()) {
                    Long sumTotalDuration = cursor.getLong(0);
                    // Active duration is read here, but it is not among the values passed to
                    // TrackSummary.
                    Long sumActiveDuration = cursor.getLong(1);
                    Double sumDistance = cursor.getDouble(2);
                    Double avgAverageSpeed = cursor.getDouble(3);
                    Double avgAverageActiveSpeed = cursor.getDouble(4);
                    Integer trackCount = cursor.getInt(5);
                    Long pointCount = cursor.getLong(6);
                    Long calories = cursor.getLong(7);

                    // Despite the Speed suffix, these locals hold distance, calorie and duration
                    // aggregates: average, maximum and minimum distance, average calories, minimum
                    // and maximum duration, then maximum active speed, minimum average speed and
                    // average duration.
                    Double avgDistanceSpeed = cursor.getDouble(8);
                    Double maxDistancekSpeed = cursor.getDouble(9);
                    Double avgCaloriesSpeed = cursor.getDouble(10);
                    Double minDistanceSpeed = cursor.getDouble(11);
                    Long minDurationSpeed = cursor.getLong(12);
                    Long maxDurationSpeed = cursor.getLong(13);
                    Double maxAverageActiveSpeed = cursor.getDouble(14);
                    Double minAverageSpeed = cursor.getDouble(15);
                    Long avgDurationSpeed = cursor.getLong(16);

                    // Arguments follow TrackSummary's constructor order, not the column order. For
                    // example, the point sum from column 6 goes third, ahead of the speed averages
                    // from columns 3 and 4.
                    summary = new TrackSummary(
                            sumTotalDuration,
                            sumDistance,
                            pointCount,
                            avgAverageSpeed,
                            avgAverageActiveSpeed,
                            trackCount,
                            calories,
                            avgDistanceSpeed,
                            maxDistancekSpeed,
                            avgCaloriesSpeed,
                            minDistanceSpeed,
                            minDurationSpeed,
                            maxDurationSpeed,
                            maxAverageActiveSpeed,
                            minAverageSpeed,
                            avgDurationSpeed);
                }
            }
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cursor.close();
        db.close();
        return summary;
    }

    public final TrackSummary getLast30DaysSummary(Label activityKind, NamedRef activity) {
        // Same aggregates as getTotalSummary, limited to rows whose date text is later than
        // SQLite's datetime('now', '-29 days'). The text comparison works because both sides use
        // the yyyy-MM-dd HH:mm:ss layout.
        SQLiteDatabase db = openReadableDatabase();
        // Unlike getTotalSummary, the transaction is opened before the query is built, and it is
        // committed in the finally block below.
        db.beginTransaction();
        String selectWhere = "";
        // The base query already has a WHERE for the date, so each optional filter is appended
        // with " and ". Kind 3 and activity 5 give "... and activitykind_id=3 and activity_id=5".
        if (activityKind != null && activityKind.getId() != -1) {
            selectWhere += " and activitykind_id=" + activityKind.getId();
        }
        if (activity != null && activity.getId() != -1) {
            selectWhere += " and activity_id=" + activity.getId();
        }
        String sql = "select " +
                "sum(duration), " + // 0
                "sum(active_duration), " + // 1
                "sum(distance), " + // 2
                "avg(average_speed), " + // 3
                "avg(average_active_speed), " + // 4
                "count(*), " + // 5
                "sum(points), " + // 6
                "sum(calories), " + // 7
                "avg(distance), " + // 8
                "max(distance), " + // 9
                "avg(calories), " + // 10
                "min(distance), " + // 11
                "min(duration), " + // 12
                "max(duration), " + // 13
                "max(average_active_speed), " + // 14
                "min(average_speed), " + // 15
                "avg(duration) " + // 16
                "from track where date > datetime('now', '-29 days')" + selectWhere;
        Cursor cursor = db.rawQuery(sql, null);

        TrackSummary summary = null;
        try {
            if (cursor != null) {
                // The aggregate result always has one row, so this branch is taken even when no
                // track falls in the window. trackCount is then 0 and the other values are 0.
                if (cursor.moveToLast()) {
                    Long sumTotalDuration = cursor.getLong(0);
                    Long sumActiveDuration = cursor.getLong(1);
                    Double sumDistance = cursor.getDouble(2);
                    Double avgAverageSpeed = cursor.getDouble(3);
                    Double avgAverageActiveSpeed = cursor.getDouble(4);
                    Integer trackCount = cursor.getInt(5);
                    Long pointCount = cursor.getLong(6);
                    Long calories = cursor.getLong(7);

                    Double avgDistanceSpeed = cursor.getDouble(8);
                    Double maxDistancekSpeed = cursor.getDouble(9);
                    Double avgCaloriesSpeed = cursor.getDouble(10);
                    Double minDistanceSpeed = cursor.getDouble(11);
                    Long minDurationSpeed = cursor.getLong(12);
                    Long maxDurationSpeed = cursor.getLong(13);
                    Double maxAverageActiveSpeed = cursor.getDouble(14);
                    Double minAverageSpeed = cursor.getDouble(15);
                    Long avgDurationSpeed = cursor.getLong(16);

                    // Same argument mapping as in getTotalSummary. The three summary methods must
                    // be kept in step when TrackSummary changes.
                    summary = new TrackSummary(
                            sumTotalDuration,
                            sumDistance,
                            pointCount,
                            avgAverageSpeed,
                            avgAverageActiveSpeed,
                            trackCount,
                            calories,
                            avgDistanceSpeed,
                            maxDistancekSpeed,
                            avgCaloriesSpeed,
                            minDistanceSpeed,
                            minDurationSpeed,
                            maxDurationSpeed,
                            maxAverageActiveSpeed,
                            minAverageSpeed,
                            avgDurationSpeed);
                }
            }
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cursor.close();
        db.close();

        return summary;
    }

    public final TrackSummary getLast7DaysSummary(Label activityKind, NamedRef activity) {
        // Same logic as getLast30DaysSummary with a '-6 days' offset on the date text, so only the
        // window length differs.
        SQLiteDatabase db = openReadableDatabase();
        // The transaction spans the query and the row read, and the finally block commits it.
        db.beginTransaction();
        String selectWhere = "";
        if (activityKind != null && activityKind.getId() != -1) {
            selectWhere += " and activitykind_id=" + activityKind.getId();
        }
        if (activity != null && activity.getId() != -1) {
            selectWhere += " and activity_id=" + activity.getId();
        }
        String sql = "select " +
                "sum(duration), " + // 0
                "sum(active_duration), " + // 1
                "sum(distance), " + // 2
                "avg(average_speed), " + // 3
                "avg(average_active_speed), " + // 4
                "count(*), " + // 5
                "sum(points), " + // 6
                "sum(calories), " + // 7
                "avg(distance), " + // 8
                "max(distance), " + // 9
                "avg(calories), " + // 10
                "min(distance), " + // 11
                "min(duration), " + // 12
                "max(duration), " + // 13
                "max(average_active_speed), " + // 14
                "min(average_speed), " + // 15
                "avg(duration) " + // 16
                "from track where date > datetime('now', '-6 days')" + selectWhere;
        Cursor cursor = db.rawQuery(sql, null);

        TrackSummary summary = null;
        try {
            if (cursor != null) {
                // One aggregate row is always present, and NULL aggregates for an empty window
                // come back as 0.
                if (cursor.moveToLast()) {
                    Long sumTotalDuration = cursor.getLong(0);
                    Long sumActiveDuration = cursor.getLong(1);
                    Double sumDistance = cursor.getDouble(2);
                    Double avgAverageSpeed = cursor.getDouble(3);
                    Double avgAverageActiveSpeed = cursor.getDouble(4);
                    Integer trackCount = cursor.getInt(5);
                    Long pointCount = cursor.getLong(6);
                    Long calories = cursor.getLong(7);

                    Double avgDistanceSpeed = cursor.getDouble(8);
                    Double maxDistancekSpeed = cursor.getDouble(9);
                    Double avgCaloriesSpeed = cursor.getDouble(10);
                    Double minDistanceSpeed = cursor.getDouble(11);
                    Long minDurationSpeed = cursor.getLong(12);
                    Long maxDurationSpeed = cursor.getLong(13);
                    Double maxAverageActiveSpeed = cursor.getDouble(14);
                    Double minAverageSpeed = cursor.getDouble(15);
                    Long avgDurationSpeed = cursor.getLong(16);

                    // The argument order matches the other two summary methods.
                    summary = new TrackSummary(
                            sumTotalDuration,
                            sumDistance,
                            pointCount,
                            avgAverageSpeed,
                            avgAverageActiveSpeed,
                            trackCount,
                            calories,
                            avgDistanceSpeed,
                            maxDistancekSpeed,
                            avgCaloriesSpeed,
                            minDistanceSpeed,
                            minDurationSpeed,
                            maxDurationSpeed,
                            maxAverageActiveSpeed,
                            minAverageSpeed,
                            avgDurationSpeed);
                }
            }
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cursor.close();
        db.close();

        return summary;
    }

    /**
     * Returns one Measurement per calendar day that has tracks, with the summed duration, summed
     * distance and track count for that day. Activity filters follow the same null-or-minus-one
     * rule as the summaries.
     */
    public final List<Measurement> getDailySummaries(Label activityKind, NamedRef activity, int lastDays) {
        SQLiteDatabase db = openReadableDatabase();
        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus lastDays days at the same time of day, compared against the
        // millisecond time column. For lastDays = 7, a track started exactly seven days and one
        // hour ago is excluded, while one started six days and 23 hours ago is included.
        calendar.add(Calendar.DAY_OF_YEAR, -lastDays);
        String selectWhere = "";
        if (activityKind != null && activityKind.getId() != -1) {
            selectWhere += " and activitykind_id=" + activityKind.getId();
        }
        if (activity != null && activity.getId() != -1) {
            selectWhere += " and activity_id=" + activity.getId();
        }

        // SQLite substr counts a start of 0 as one position before the first character, so
        // substr(date, 0, 11) returns the first 10 characters, the yyyy-MM-dd part. Rows are
        // grouped by that day text, while the filter uses the numeric time.
        String sql = "select " +
                "substr(date, 0, 11), " + //0
                "sum(duration),  " + //1
                "sum(distance), " + //2
                "count(*) " + //3
                "from track where time > " + calendar.getTimeInMillis() + selectWhere + " group by substr(date, 0, 11)";

        Cursor cursor = db.rawQuery(sql, null);


        List<Measurement> dateValues = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Date date = null;
                try {
                    // A day string that cannot be parsed is logged, and the Measurement is still
                    // added with a null date.
                    date = DATE_FORMAT.parse(cursor.getString(0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Long sumTotalDuration = cursor.getLong(1);
                Double sumDistance = cursor.getDouble(2);
                Integer countTracks = cursor.getInt(3);
                dateValues.add(new Measurement(date, sumTotalDuration, sumDistance, countTracks));
            }
        }

        cursor.close();
        db.close();

        return dateValues;
    }

    /**
     * Package-private writer for one recorded fix. The caller supplies the fix time and the time
     * and distance deltas, both since the previous point and since the start, and these are stored
     * beside the Location fields. The date text comes from timeNow, not from the Location's own
     * time. Returns the new row id, or -1 if the insert fails.
     */
    final long insertGpsPoint(Long trackId, Location location, long timeNow, long timeDiff, long timeFromStart, double distanceDiff,
                              double distanceFromStart, long heartrate) {

        SQLiteDatabase db = openWritableDatabase();

        ContentValues contendValues = new ContentValues();
        contendValues.put("track_id", trackId);
        contendValues.put("time", timeNow);
        contendValues.put("date", DATE_TIME_FORMAT.format(new Date(timeNow)));
        contendValues.put("latitude", location.getLatitude());
        contendValues.put("longitude", location.getLongitude());
        contendValues.put("accuracy", location.getAccuracy());
        contendValues.put("elevation", location.getAltitude());
        contendValues.put("bearing", location.getBearing());
        contendValues.put("time_diff", timeDiff);
        contendValues.put("time_from_start", timeFromStart);
        contendValues.put("distance_diff", distanceDiff);
        contendValues.put("distance_from_start", distanceFromStart);
        contendValues.put("speed", location.getSpeed());
        // Heart rate is stored as an absolute value, so -72 is stored as 72. getTrackWsGpsPoints
        // later reads this column for upload.
        contendValues.put("heartrate", Math.abs(heartrate));
        long id = db.insert("gpspoint", "_id", contendValues);

        db.close();
        return id;
    }

    /**
     * Rebuilds the recorded points of one track as Location objects with the fixed provider name
     * "Location". Latitude, longitude, elevation, speed, time and bearing are restored. No ORDER
     * BY is given, so the list follows whatever order SQLite returns.
     */
    public final List<Location> getTrackLocations(Long dbTrackId) {
        AppLogger.debug(TAG, "getTrackLocations(" + dbTrackId + ")");

        SQLiteDatabase db = openReadableDatabase();
        db.beginTransaction();
        String sql = "select latitude, longitude, elevation, speed, time, bearing from gpspoint where track_id = " + dbTrackId;
        Cursor cursor = db.rawQuery(sql, null);
        // Column positions are looked up once before the loop rather than once per row.
        int LATITUDE_INDEX = cursor.getColumnIndex("latitude");
        int LONGITUDE_INDEX = cursor.getColumnIndex("longitude");
        int ELEVATION_INDEX = cursor.getColumnIndex("elevation");
        int SPEED_INDEX = cursor.getColumnIndex("speed");
        int TIME_INDEX = cursor.getColumnIndex("time");
        int BEARING_INDEX = cursor.getColumnIndex("bearing");
        List<Location> route = null;
        try {
            if (cursor != null) {
                // The list is presized to the row count plus a small margin, so adding every row
                // needs no growth.
                route = new ArrayList<>(cursor.getCount() + 10);
                while (cursor.moveToNext()) {
                    Double latitude = cursor.getDouble(LATITUDE_INDEX);
                    Double longitude = cursor.getDouble(LONGITUDE_INDEX);
                    Long time = cursor.getLong(TIME_INDEX);
                    Float speed = cursor.getFloat(SPEED_INDEX);
                    Float bearing = cursor.getFloat(BEARING_INDEX);
                    Double elevation = cursor.getDouble(ELEVATION_INDEX);
                    // getLong and getFloat return primitives that are boxed here, so these
                    // fallbacks apply only when boxing yields null.
                    if (time == null) {
                        time = System.currentTimeMillis();
                    }
                    if (speed == null) {
                        speed = 0.0f;
                    }
                    Location location = new Location("Location");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    location.setTime(time);
                    location.setSpeed(speed);
                    location.setBearing(bearing);
                    location.setAltitude(elevation);
                    route.add(location);
                }
            }
        } finally {
            // The read-only transaction is marked successful in the finally block, so
            // endTransaction always commits rather than rolls back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cursor.close();
        db.close();
        AppLogger.debug(TAG, "route >>>>>: " + route.size());
        return route;
    }

    /**
     * Returns the track's points as map GeoPoints, which take integer microdegrees. No transaction
     * is used, unlike the other point readers.
     */
    public final List<GeoPoint> getTrackGeoPoints(final Long dbTrackId) {
        AppLogger.debug(TAG, "getTrackGeoPoints()");

        SQLiteDatabase db = openReadableDatabase();
        String sql = "select latitude, longitude from gpspoint where track_id = " + dbTrackId;
        Cursor cursor = db.rawQuery(sql, null);
        int LATITUDE_INDEX = cursor.getColumnIndex("latitude");
        int LONGITUDE_INDEX = cursor.getColumnIndex("longitude");
        List<GeoPoint> route = null;
        if (cursor != null) {
            route = new ArrayList<>(cursor.getCount() + 10);
            while (cursor.moveToNext()) {
                Double latitude = cursor.getDouble(LATITUDE_INDEX);
                Double longitude = cursor.getDouble(LONGITUDE_INDEX);
                // Degrees are scaled by 1e6 and truncated toward zero. For example, 21.5 becomes
                // 21500000, and -1.5e-6 becomes -1.
                route.add(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
            }
        }
        AppLogger.debug(TAG, "route >>>>>: " + route.size());
        cursor.close();
        db.close();
        return route;
    }

    /**
     * Builds the point list used for web-service upload from gpspoint rows, including accuracy and
     * heart rate, which getTrackLocations does not read.
     */
    public final List<WsGpsPoint> getTrackWsGpsPoints(final Long dbTrackId) {
        AppLogger.debug(TAG, "getTrackWsGpsPoints(" + dbTrackId + ")");

        SQLiteDatabase db = openReadableDatabase();

        // The transaction wraps the query and the loop, and the finally block commits it.
        db.beginTransaction();
        AppLogger.debug(TAG, "after connect to db");

        String sql = "select latitude, longitude, elevation, speed, time, distance_from_start, time_from_start, accuracy, heartrate from gpspoint where track_id = " + dbTrackId;
        Cursor cursor = db.rawQuery(sql, null);
        AppLogger.debug(TAG, "after create cursor");
        int LATITUDE_INDEX = cursor.getColumnIndex("latitude");
        int LONGITUDE_INDEX = cursor.getColumnIndex("longitude");
        int ALTITUDE_INDEX = cursor.getColumnIndex("elevation");
        int SPEED_INDEX = cursor.getColumnIndex("speed");
        int TIME_INDEX = cursor.getColumnIndex("time");
        int DISTANCE_FROM_START_INDEX = cursor.getColumnIndex("distance_from_start");
        int TIME_FROM_START_INDEX = cursor.getColumnIndex("time_from_start");
        int ACCURACY_INDEX = cursor.getColumnIndex("accuracy");
        int HEART_RATE_INDEX = cursor.getColumnIndex("heartrate");

        List<WsGpsPoint> wsGpsPoints = null;

        try {
            if (cursor != null) {
                wsGpsPoints = new ArrayList<>(cursor.getCount() + 10);
                Double latitude;
                Double longitude;
                Double altitude;
                Double speed;
                Long time;
                Double distanceFromStart;
                Integer accuracy;
                Integer heartRate;
                Long timeFromStart;
                Long intervalId;
                while (cursor.moveToNext()) {
                    latitude = cursor.getDouble(LATITUDE_INDEX);
                    longitude = cursor.getDouble(LONGITUDE_INDEX);
                    altitude = cursor.getDouble(ALTITUDE_INDEX);
                    speed = cursor.getDouble(SPEED_INDEX);
                    time = cursor.getLong(TIME_INDEX);
                    distanceFromStart = cursor.getDouble(DISTANCE_FROM_START_INDEX);
                    // Accuracy is stored as a float but read with getInt, so a stored 4.8 arrives
                    // as 4.
                    accuracy = cursor.getInt(ACCURACY_INDEX);
                    heartRate = cursor.getInt(HEART_RATE_INDEX);
                    timeFromStart = cursor.getLong(TIME_FROM_START_INDEX);
                    // The interval id is whole seconds since the start. For example, 12345 ms
                    // gives 12. Zero, negative and missing values all give 0, because a NULL
                    // time_from_start reads as 0.
                    if (timeFromStart > 0) {
                        intervalId = timeFromStart / 1000L;
                    } else {
                        intervalId = 0L;
                    }

                    // WsGpsPoint takes longitude before latitude, the reverse of the column order
                    // above.
                    WsGpsPoint point = new WsGpsPoint(
                            longitude,
                            latitude,
                            altitude,
                            speed,
                            time,
                            distanceFromStart,
                            intervalId,
                            accuracy,
                            heartRate
                    );
                    wsGpsPoints.add(point);
                }
            }
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cursor.close();
        db.close();
        AppLogger.debug(TAG, "return data");
        return wsGpsPoints;
    }


    /**
     * Lists the locally recorded tracks, newest first by their millisecond start time.
     */
    public final List<Session2> getAllTracks() {
        return queryTracks("time desc", false);
    }


    /**
     * orderCondition is appended as raw SQL after "order by", so it must be a valid ORDER BY
     * expression such as "time desc". With joinDownload set, rows come from downloaded_track
     * instead, which must expose the same column names because every index below is looked up by
     * name.
     */
    public final List<Session2> queryTracks(final String orderCondition, boolean joinDownload) {
        SQLiteDatabase db = openReadableDatabase();

        String trackTableName = "track";
        if (joinDownload) {
            trackTableName = "downloaded_track";
        }
        String sql = "select * from " + trackTableName + " order by " + orderCondition;
        Cursor cursor = db.rawQuery(sql, null);
        // Each column position is resolved once per query. The _id column is still looked up
        // inside the loop for every row.
        int TITLE_INDEX = cursor.getColumnIndex("title");
        int DESC_INDEX = cursor.getColumnIndex("description");
        int DATE_INDEX = cursor.getColumnIndex("date");
        int MILLIS_INDEX = cursor.getColumnIndex("time");
        int ACTIVITYKIND_ID_INDEX = cursor.getColumnIndex("activitykind_id");
        int ACTIVITY_ID_INDEX = cursor.getColumnIndex("activity_id");
        int ACTIVITYKIND_NAME_INDEX = cursor.getColumnIndex("activitykind");
        int ACTIVITY_NAME_INDEX = cursor.getColumnIndex("activity");

        int TOTAL_DURATION_INDEX = cursor.getColumnIndex("duration");
        int TOTAL_COMPLETE_DURATION_INDEX = cursor.getColumnIndex("complete_duration");
        int TOTAL_ACTIVE_DURATION_INDEX = cursor.getColumnIndex("active_duration");
        int TOTAL_PAUSE_DURATION_INDEX = cursor.getColumnIndex("pause_duration");
        int TOTAL_DISTANCE_INDEX = cursor.getColumnIndex("distance");
        int TOTAL_POINT_INDEX = cursor.getColumnIndex("points");
        int MAX_SPEED_INDEX = cursor.getColumnIndex("max_speed");
        int TOTAL_AVERAGE_SPEED_INDEX = cursor.getColumnIndex("average_speed");
        int TOTAL_ACTIVE_AVERAGE_SPEED_INDEX = cursor.getColumnIndex("average_active_speed");
        int MAX_ALTITUDE_INDEX = cursor.getColumnIndex("max_altitude");
        int MIN_ALTITUDE_INDEX = cursor.getColumnIndex("min_altitude");

        int UPLOADED_INDEX = cursor.getColumnIndex("uploaded");
        int CALORIES_INDEX = cursor.getColumnIndex("calories");

        int UUID_INDEX = cursor.getColumnIndex("uuid");
        int STEPS_INDEX = cursor.getColumnIndex("steps");
        int MIN_HR_INDEX = cursor.getColumnIndex("min_heartrate");
        int MAX_HR_INDEX = cursor.getColumnIndex("max_heartrate");
        int AVERAGE_HR_INDEX = cursor.getColumnIndex("average_heartrate");
        List<Session2> trackDataList = null;
        if (cursor != null) {
            // The capacity is the row count plus a margin, so the list never has to grow while
            // rows are added.
            trackDataList = new ArrayList<>(cursor.getCount() + 10);
            while (cursor.moveToNext()) {
                // The argument order must match getTrack and getLastTrack. The uploaded column
                // becomes true for any positive value.
                trackDataList.add(new Session2(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(TITLE_INDEX),
                        cursor.getString(DESC_INDEX),
                        cursor.getString(DATE_INDEX),
                        cursor.getLong(MILLIS_INDEX),
                        cursor.getLong(ACTIVITYKIND_ID_INDEX),
                        cursor.getLong(ACTIVITY_ID_INDEX),
                        cursor.getString(ACTIVITYKIND_NAME_INDEX),
                        cursor.getString(ACTIVITY_NAME_INDEX),
                        cursor.getLong(TOTAL_DURATION_INDEX),
                        cursor.getLong(TOTAL_COMPLETE_DURATION_INDEX),
                        cursor.getLong(TOTAL_ACTIVE_DURATION_INDEX),
                        cursor.getLong(TOTAL_PAUSE_DURATION_INDEX),
                        cursor.getDouble(TOTAL_DISTANCE_INDEX),
                        cursor.getLong(TOTAL_POINT_INDEX),
                        cursor.getDouble(MAX_SPEED_INDEX),
                        cursor.getDouble(TOTAL_AVERAGE_SPEED_INDEX),
                        cursor.getDouble(TOTAL_ACTIVE_AVERAGE_SPEED_INDEX),
                        cursor.getDouble(MAX_ALTITUDE_INDEX),
                        cursor.getDouble(MIN_ALTITUDE_INDEX),
                        cursor.getInt(UPLOADED_INDEX) > 0,
                        cursor.getLong(CALORIES_INDEX),
                        cursor.getString(UUID_INDEX),
                        cursor.getLong(STEPS_INDEX),
                        cursor.getLong(MIN_HR_INDEX),
                        cursor.getLong(MAX_HR_INDEX),
                        cursor.getDouble(AVERAGE_HR_INDEX))
                );
            }
        }

        cursor.close();
        db.close();
        return trackDataList;
    }

    /**
     * Filters differ from the summaries: only null means "no filter". An id of -1 is compared
     * literally, so kind -1 yields "where activitykind_id = -1". When both filters are given, both
     * must match.
     */
    public final List<Session2> getTracks(Label activityKind, NamedRef activity) {
        SQLiteDatabase db = openReadableDatabase();
        String sql = "select * from track";
        if (activityKind != null && activity != null) {
            sql = "select * from track where activitykind_id = " + activityKind.getId() + " and activity_id = " + activity.getId();
        } else if (activityKind != null) {
            sql = "select * from track where activitykind_id = " + activityKind.getId();
        } else if (activity != null) {
            sql = "select * from track where activity_id = " + activity.getId();
        }
        // The ORDER BY is appended to whichever of the four statements was chosen, so results are
        // always newest first by time.
        Cursor cursor = db.rawQuery(sql + " order by time desc", null);
        int TITLE_INDEX = cursor.getColumnIndex("title");
        int DESC_INDEX = cursor.getColumnIndex("description");
        int DATE_INDEX = cursor.getColumnIndex("date");
        int MILLIS_INDEX = cursor.getColumnIndex("time");
        int ACTIVITYKIND_ID_INDEX = cursor.getColumnIndex("activitykind_id");
        int ACTIVITY_ID_INDEX = cursor.getColumnIndex("activity_id");
        int ACTIVITYKIND_NAME_INDEX = cursor.getColumnIndex("activitykind");
        int ACTIVITY_NAME_INDEX = cursor.getColumnIndex("activity");

        int TOTAL_DURATION_INDEX = cursor.getColumnIndex("duration");
        int TOTAL_COMPLETE_DURATION_INDEX = cursor.getColumnIndex("complete_duration");
        int TOTAL_ACTIVE_DURATION_INDEX = cursor.getColumnIndex("active_duration");
        int TOTAL_PAUSE_DURATION_INDEX = cursor.getColumnIndex("pause_duration");
        int TOTAL_DISTANCE_INDEX = cursor.getColumnIndex("distance");
        int TOTAL_POINT_INDEX = cursor.getColumnIndex("points");
        int MAX_SPEED_INDEX = cursor.getColumnIndex("max_speed");
        int TOTAL_AVERAGE_SPEED_INDEX = cursor.getColumnIndex("average_speed");
        int TOTAL_ACTIVE_AVERAGE_SPEED_INDEX = cursor.getColumnIndex("average_active_speed");
        int MAX_ALTITUDE_INDEX = cursor.getColumnIndex("max_altitude");
        int MIN_ALTITUDE_INDEX = cursor.getColumnIndex("min_altitude");

        int UPLOADED_INDEX = cursor.getColumnIndex("uploaded");
        int CALORIES_INDEX = cursor.getColumnIndex("calories");

        int UUID_INDEX = cursor.getColumnIndex("uuid");
        int STEPS_INDEX = cursor.getColumnIndex("steps");
        int MIN_HR_INDEX = cursor.getColumnIndex("min_heartrate");
        int MAX_HR_INDEX = cursor.getColumnIndex("max_heartrate");
        int AVERAGE_HR_INDEX = cursor.getColumnIndex("average_heartrate");

        List<Session2> trackDataList = null;
        if (cursor != null) {
            // The rows are mapped with the same constructor call as in queryTracks, and the two
            // must change together.
            trackDataList = new ArrayList<>(cursor.getCount() + 10);
            while (cursor.moveToNext()) {
                trackDataList.add(new Session2(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(TITLE_INDEX),
                        cursor.getString(DESC_INDEX),
                        cursor.getString(DATE_INDEX),
                        cursor.getLong(MILLIS_INDEX),
                        cursor.getLong(ACTIVITYKIND_ID_INDEX),
                        cursor.getLong(ACTIVITY_ID_INDEX),
                        cursor.getString(ACTIVITYKIND_NAME_INDEX),
                        cursor.getString(ACTIVITY_NAME_INDEX),
                        cursor.getLong(TOTAL_DURATION_INDEX),
                        cursor.getLong(TOTAL_COMPLETE_DURATION_INDEX),
                        cursor.getLong(TOTAL_ACTIVE_DURATION_INDEX),
                        cursor.getLong(TOTAL_PAUSE_DURATION_INDEX),
                        cursor.getDouble(TOTAL_DISTANCE_INDEX),
                        cursor.getLong(TOTAL_POINT_INDEX),
                        cursor.getDouble(MAX_SPEED_INDEX),
                        cursor.getDouble(TOTAL_AVERAGE_SPEED_INDEX),
                        cursor.getDouble(TOTAL_ACTIVE_AVERAGE_SPEED_INDEX),
                        cursor.getDouble(MAX_ALTITUDE_INDEX),
                        cursor.getDouble(MIN_ALTITUDE_INDEX),
                        cursor.getInt(UPLOADED_INDEX) > 0,
                        cursor.getLong(CALORIES_INDEX),
                        cursor.getString(UUID_INDEX),
                        cursor.getLong(STEPS_INDEX),
                        cursor.getLong(MIN_HR_INDEX),
                        cursor.getLong(MAX_HR_INDEX),
                        cursor.getDouble(AVERAGE_HR_INDEX))
                );
            }
        }

        cursor.close();
        db.close();
        return trackDataList;
    }

    /**
     * Returns every activity sorted by name, each with its max_allowed_speed. The result is an
     * empty list, not null, when the table is empty.
     */
    public final List<NamedRef> getActivities() {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from activity order by name", null);

        List<NamedRef> listItems = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                listItems.add(new NamedRef(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getDouble(cursor.getColumnIndex("max_allowed_speed"))));
            }
        }
        cursor.close();
        db.close();
        return listItems;
    }

    /**
     * Returns the first activity with this id, or null when there is none. The id is concatenated
     * into the SQL text.
     */
    public final NamedRef getActivity(Long id) {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from activity where _id = " + id, null);
        NamedRef activity = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                activity = new NamedRef(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getDouble(cursor.getColumnIndex("max_allowed_speed")));
            }
        }
        cursor.close();
        db.close();
        return activity;
    }

    /**
     * The name is bound as a parameter. String.valueOf turns a null name into the text "null", so
     * a null argument searches for that literal name and normally returns null.
     */
    public final NamedRef getActivityByName(String name) {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from activity where name = ?", new String[]{String.valueOf(name)});
        NamedRef activity = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                activity = new NamedRef(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getDouble(cursor.getColumnIndex("max_allowed_speed")));
            }
        }
        cursor.close();
        db.close();
        return activity;
    }

    /**
     * Returns every activity kind sorted by name, as id and name only.
     */
    public final List<Label> getActivityKinds() {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from activitykind order by name", null);

        List<Label> listItems = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                listItems.add(new Label(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name"))));
            }
        }
        cursor.close();
        db.close();
        return listItems;
    }

    /**
     * Returns the first activity kind with this id, or null when no row matches.
     */
    public final Label getActivityKind(Long id) {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from activitykind where _id = " + id, null);
        Label activityKind = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                activityKind = new Label(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        cursor.close();
        db.close();
        return activityKind;
    }

    /**
     * Same null-to-"null" behaviour as getActivityByName. The first matching row wins.
     */
    public final Label getActivityKindByName(String name) {
        SQLiteDatabase db = openReadableDatabase();
        Cursor cursor = db.rawQuery("select * from activitykind where name = ?", new String[]{String.valueOf(name)});
        Label activityKind = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                activityKind = new Label(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        cursor.close();
        db.close();
        return activityKind;
    }


    /**
     * Writes a downloaded trip and all its points inside one transaction on a helper created just
     * for this call. The track is marked as uploaded, and its date and time come from the trip's
     * first point time.
     */
    public final long importTrip(WsTrip wsTrip) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "cyvorioDB");
        long trackId = 0L;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues contensValues = new ContentValues();
            contensValues.put("activitykind_id", wsTrip.getActivityKindId());
            contensValues.put("activity_id", wsTrip.getActivityId());
            contensValues.put("activitykind", wsTrip.getActivityKind());
            contensValues.put("activity", wsTrip.getActivity());
            contensValues.put("date", DATE_TIME_FORMAT.format(new Date(wsTrip.getStartPointTime())));
            contensValues.put("time", wsTrip.getStartPointTime());
            contensValues.put("title", wsTrip.getTitle());
            contensValues.put("uploaded", true);
            contensValues.put("uuid", wsTrip.getUuid());

            contensValues.put("distance", wsTrip.getDistance());

            // Durations arrive in seconds and are stored in milliseconds. For example, 1800
            // becomes 1800000. The three nullable durations below keep null, which stores NULL in
            // the column.
            contensValues.put("duration", wsTrip.getDuration() * 1000);

            Long completeDuration = wsTrip.getCompleteDuration();
            if (completeDuration != null) {
                completeDuration = completeDuration * 1000;
            }
            contensValues.put("complete_duration", completeDuration);

            Long activeDuration = wsTrip.getActiveDuration();
            if (activeDuration != null) {
                activeDuration = activeDuration * 1000;
            }
            contensValues.put("active_duration", activeDuration);

            Long pauseDuration = wsTrip.getPauseDuration();
            if (pauseDuration != null) {
                pauseDuration = pauseDuration * 1000;
            }
            contensValues.put("pause_duration", pauseDuration);

            contensValues.put("max_speed", wsTrip.getMaxSpeed());
            contensValues.put("average_speed", wsTrip.getAverageSpeed());
            contensValues.put("average_active_speed", wsTrip.getAverageActiveSpeed());

            contensValues.put("max_altitude", wsTrip.getMaxAltitude());
            contensValues.put("min_altitude", wsTrip.getMinAltitude());
            // The point count is the size of the downloaded list, not a value sent with the trip.
            contensValues.put("points", wsTrip.getPoints().size());
            contensValues.put("calories", wsTrip.getCalories());

            trackId = db.insert("track", "_id", contensValues);

            // Each point passes through a Location only to carry its values. Accuracy and bearing
            // are never set on it, so the stored values are Location's defaults of 0.
            for (WsGpsPoint point : wsTrip.getPoints()) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(point.getLat());
                location.setLongitude(point.getLon());

                location.setAltitude(point.getAlt());

                // A missing speed leaves Location's default speed of 0, and that value is what
                // gets stored.
                if (point.getSpd() != null) {
                    location.setSpeed(point.getSpd().floatValue());
                }

                location.setTime(point.getDate());
                ContentValues contendValues = new ContentValues();
                contendValues.put("track_id", trackId);
                contendValues.put("time", point.getDate());
                contendValues.put("date", DATE_TIME_FORMAT.format(new Date(point.getDate())));

                contendValues.put("latitude", location.getLatitude());
                contendValues.put("longitude", location.getLongitude());
                contendValues.put("accuracy", location.getAccuracy());
                contendValues.put("elevation", location.getAltitude());
                contendValues.put("bearing", location.getBearing());
                // Per-point deltas are not available for downloaded points, so the time and
                // distance differences are stored as 0.
                contendValues.put("time_diff", 0);

                // time_from_start arrives in seconds and is stored in milliseconds, for example 90
                // becomes 90000. Without it the column is not written, and getTrackWsGpsPoints
                // reads it as interval 0.
                if (point.getTime() != null) {
                    contendValues.put("time_from_start", point.getTime() * 1000);
                }
                contendValues.put("distance_diff", 0);

                contendValues.put("distance_from_start", point.getDist());
                contendValues.put("speed", location.getSpeed());
                db.insert("gpspoint", "_id", contendValues);
            }
            // This is reached only after the track and every point have been inserted. If any step
            // throws, the catch skips it and endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // db is null only when opening the database itself threw, in which case there is no
            // transaction to end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        // The result is 0 if an exception occurs before the track row is inserted, and -1 if the
        // insert itself fails. Otherwise it is the new row id, even if a later point insert threw
        // and the whole import was rolled back.
        return trackId;
    }

    /**
     * Records a photo's file location, the track it belongs to, and where and when it was taken.
     * The title column is not written here. Returns the new row id, or -1 if the insert fails.
     */
    public final long insertImage(Long trackId, Location location, long timeNow, String filePath, String fileName) {

        SQLiteDatabase db = openWritableDatabase();

        ContentValues contendValues = new ContentValues();
        contendValues.put("track_id", trackId);
        contendValues.put("time", timeNow);
        contendValues.put("date", DATE_TIME_FORMAT.format(new Date(timeNow)));
        contendValues.put("latitude", location.getLatitude());
        contendValues.put("longitude", location.getLongitude());

        contendValues.put("path", filePath);
        contendValues.put("file_name", fileName);
        long id = db.insert("image", "_id", contendValues);

        db.close();
        return id;
    }

    /**
     * Returns the track's images with their stored title, file path, name and coordinates. The
     * millisecond time column is wrapped in a Date.
     */
    public final List<TrackImage> getTrackImages(Long dbTrackId) {
        SQLiteDatabase db = openReadableDatabase();
        String sql = "select title, path, file_name, time, latitude, longitude from image where track_id = " + dbTrackId;
        Cursor cursor = db.rawQuery(sql, null);
        int TITLE_INDEX = cursor.getColumnIndex("title");
        int FILE_PATH_INDEX = cursor.getColumnIndex("path");
        int FILE_NAME_INDEX = cursor.getColumnIndex("file_name");
        int TIME_INDEX = cursor.getColumnIndex("time");
        int LATITUDE_INDEX = cursor.getColumnIndex("latitude");
        int LONGITUDE_INDEX = cursor.getColumnIndex("longitude");
        List<TrackImage> images = null;
        if (cursor != null) {
            images = new ArrayList<>();
            while (cursor.moveToNext()) {
                Double latitude = cursor.getDouble(LATITUDE_INDEX);
                Double longitude = cursor.getDouble(LONGITUDE_INDEX);
                String title = cursor.getString(TITLE_INDEX);
                String filePath = cursor.getString(FILE_PATH_INDEX);
                String fileName = cursor.getString(FILE_NAME_INDEX);
                // time holds epoch milliseconds as written by insertImage, so it converts directly
                // to a Date.
                Date date = new Date(cursor.getLong(TIME_INDEX));

                images.add(new TrackImage(dbTrackId, title, filePath, fileName, latitude, longitude, date));
            }
        }
        AppLogger.debug(TAG, "images >>>>>: " + images.size());
        cursor.close();
        db.close();
        return images;
    }

    /**
     * Adds one importer row with the given fields exactly as passed. Nothing here removes an
     * earlier row for the same sourceType, so duplicates remain unless deleteImporter is called
     * first.
     */
    public final void insertImporter(String sourceType, String title, String authType, String login, String password) {
        SQLiteDatabase db = openWritableDatabase();
        ContentValues contendValues = new ContentValues();

        contendValues.put("login", login);
        contendValues.put("password", password);
        contendValues.put("source_type", sourceType);
        contendValues.put("auth_type", authType);
        contendValues.put("title", title);

        db.insert("importer", "_id", contendValues);

        db.close();
    }

    /**
     * Removes every importer row with this sourceType. The value is bound as a parameter, and a
     * null becomes the text "null".
     */
    public final void deleteImporter(String sourceType) {
        SQLiteDatabase db = openWritableDatabase();

        String sql = "delete from importer where source_type = ?";
        db.execSQL(sql, new Object[]{String.valueOf(sourceType)});
        db.close();
    }

    /**
     * Returns a non-null ImporterData whenever a cursor is obtained, even when no row matches, in
     * which case its fields are never set. With several matching rows, each row overwrites the
     * previous one, so the last row read wins.
     */
    public final ImporterData getImporter(String sourceType) {
        SQLiteDatabase db = openReadableDatabase();

        String sql = "select _id, title, source_type, auth_type, login, password from importer where source_type = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sourceType)});
        int ID_INDEX = cursor.getColumnIndex("_id");
        int TITLE_INDEX = cursor.getColumnIndex("title");
        int SOURCE_TYPE_INDEX = cursor.getColumnIndex("source_type");
        int LOGIN_INDEX = cursor.getColumnIndex("login");
        int PASSWORD_INDEX = cursor.getColumnIndex("password");
        int AUTH_TYPE_INDEX = cursor.getColumnIndex("auth_type");

        ImporterData importerData = null;

        if (cursor != null) {
            importerData = new ImporterData();
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(ID_INDEX);
                // The value handed to setToken comes from the login column. The password column
                // becomes the secret, and _id becomes the user id.
                String title = cursor.getString(LOGIN_INDEX);
                String password = cursor.getString(PASSWORD_INDEX);

                importerData.setUserId(id);
                importerData.setToken(title);
                importerData.setSecret(password);
            }
        }


        cursor.close();
        db.close();
        AppLogger.debug(TAG, "importerData source: " + sourceType + ", id: " + importerData.getUserId());
        return importerData;
    }
}
