/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate for a new file and onUpgrade when a stored schema version is below 14. onCreate builds
 * the recorded and downloaded track and point tables, the image, interval and importer tables, and
 * two lookup tables seeded with fixed ids. onUpgrade drops the lookup tables, adds any track and
 * gpspoint columns an older file lacks (checked through hasColumn and getColumnNames), adds a
 * point index, then calls onCreate. Every table is created with if not exists, so running onCreate
 * over an existing file only rebuilds and reseeds the two dropped lookup tables.
 */
package pl.cyvorio.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.cyvorio.android.tracking.AppLogger;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Opens a database under the given file name, so the same schema can back a separate file.
	 * Version 14 is passed here and in the default constructor, and raising both is what sends
	 * existing files through onUpgrade.
	 */
	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 14);
	}
	
	public DatabaseHelper(Context context) {
		super(context, "cyvorioDB", null, 14);
	}

	/**
	 * Tag for the AppLogger debug lines, taken from the simple class name.
	 */
	private final static String logTag = DatabaseHelper.class.getSimpleName();
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		AppLogger.debug(logTag, "CREATE DATABASE = " + db.getVersion());
		// One row per recorded track: summary statistics, best durations over fixed distances
		// (one_km_duration through marathon_duration) and distances covered in fixed times. The
		// upload, step and heart rate fields at the end are the ones onUpgrade also adds to older
		// files.
		db.execSQL("create table if not exists track (_id integer primary key autoincrement, activitykind_id integer, activitykind varchar, "
					         +"activity_id integer, activity varchar, "
							 +"title character varchar, description varchar, date varchar,"
							 +"time integer,distance real, duration integer, complete_duration integer, active_duration integer, pause_duration integer, points integer, "
							 +"max_speed real, average_speed real, average_active_speed real, average_altitude real, max_altitude real, min_altitude real, uploaded boolean, "
							 +"calories integer, one_km_duration integer, one_and_half_km_duration integer, two_km_duration integer, three_km_duration integer, five_km_duration integer, "
							 +"ten_km_duration integer, twenty_km_duration integer, half_marathon_duration integer, marathon_duration integer, "
							 +"cooper_distance real, five_minutes_distance real, ten_minutes_distance real, "
				             +"fifteen_minutes_distance real, thirty_minutes_distance real, one_hour_distance real,"
							 +"uuid varchar, downloaded boolean, track_type varchar, "
							 +"steps integer, cadence real, average_heartrate real, min_heartrate integer, max_heartrate integer, resting_heartrate integer);");
		// Each gpspoint row belongs to a track through track_id and carries one sample's position,
		// timing and distance deltas. onUpgrade indexes track_id so points can be found by track.
		db.execSQL("create table if not exists gpspoint (_id integer primary key autoincrement, track_id integer, date varchar, time integer, time_diff integer, time_from_start integer, latitude real, longitude real, speed real, elevation real, accuracy real, sensor varchar, "
				+"distance_from_start real, distance_diff real, bearing varchar, cadence real, steps integer, heartrate integer);");
		// Repeats the track columns and adds username, keeping fetched tracks apart from ones
		// recorded on the device.
		db.execSQL("create table if not exists downloaded_track (_id integer primary key autoincrement, activitykind_id integer, activitykind varchar, "
				 +"activity_id integer, activity varchar, "
				 +"title character varchar, description varchar, date varchar,"
				 +"time integer,distance real, duration integer, complete_duration integer, active_duration integer, pause_duration integer, points integer, "
				 +"max_speed real, average_speed real, average_active_speed real, average_altitude real, max_altitude real, min_altitude real, uploaded boolean, "
				 +"calories integer, one_km_duration integer, one_and_half_km_duration integer, two_km_duration integer, three_km_duration integer, five_km_duration integer, "
				 +"ten_km_duration integer, twenty_km_duration integer, half_marathon_duration integer, marathon_duration integer, "
				 +"cooper_distance real, five_minutes_distance real, ten_minutes_distance real, "
		         +"fifteen_minutes_distance real, thirty_minutes_distance real, one_hour_distance real,"
				 +"uuid varchar, downloaded boolean, username varchar, track_type varchar, "
				 +"steps integer, cadence real, average_heartrate real, min_heartrate integer, max_heartrate integer, resting_heartrate integer);");

		// Points of downloaded tracks link by downloaded_track_id instead of track_id.
		db.execSQL("create table if not exists downloaded_gpspoint (_id integer primary key autoincrement, downloaded_track_id integer, date varchar, time integer, time_diff integer, time_from_start integer, "
				+"latitude real, longitude real, speed real, elevation real, accuracy real, sensor varchar, distance_from_start real, "
				+"distance_diff real, bearing varchar, cadence real, steps integer, heartrate integer);");
		
		// The activity and activitykind tables use plain integer primary keys without
		// autoincrement, so the seeded ids below are stored exactly as given.
		db.execSQL("create table if not exists activity (_id integer primary key, name varchar,"
				+"disabled boolean, max_allowed_speed real);");
		
		db.execSQL("create table if not exists activitykind (_id integer primary key, name varchar, disabled boolean);");
		
		// Seeds 29 activities, with ids 1 to 4 and 6 to 30, each with a max_allowed_speed.
		// disabled is written as the text 'false', which the boolean-declared column keeps as
		// text, so readers get a string rather than 0. Running these inserts on a table that
		// already holds these ids fails on the primary key, which is why onUpgrade drops the table
		// before calling onCreate.
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (1, 'bieg', 40, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (2, 'rower górski', 80, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (3, 'marsz', 25, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (4, 'samochód', 200, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (6, 'motocykl', 250, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (7, 'samolot', 2000, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (8, 'łódź', 100, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (9, 'narty', 120, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (10, 'inna', 200, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (11, 'rolki', 60, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (12, 'rower szosowy', 100, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (13, 'spacer', 20, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (14, 'pociąg', 200, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (15, 'skuter', 150, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (16, 'quad', 150, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (17, 'łyżwy', 60, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (18, 'narty biegowe', 60, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (19, 'snowboard', 100, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (20, 'nartorolki', 60, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (21, 'rower trekkingowy', 80, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (22, 'nordic walking', 25, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (23, 'jazda konna', 80, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (24, 'rower miejski', 80, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (25, 'kajak', 40, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (26, 'wędrówka', 25, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (27, 'lotnia', 200, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (28, 'paralotnia', 200, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (29, 'motolotnia', 200, 'false'); ");
		db.execSQL("INSERT INTO activity (_id, name, max_allowed_speed, disabled) VALUES (30, 'szybowiec', 300, 'false'); ");
		
		// Seeds seven activity kinds with ids 1 to 7, under the same rules as the activity rows.
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (1, 'wycieczka', 'false'); ");
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (2, 'trening', 'false'); ");
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (3, 'inna', 'false'); ");
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (4, 'wyścig', 'false'); ");
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (5, 'transport', 'false'); ");
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (6, 'wydarzenie specjalne', 'false'); ");
		db.execSQL("INSERT INTO activitykind (_id, name, disabled) VALUES (7, 'rekreacja', 'false'); ");
		
		// path and file_name have no declared type, so SQLite stores whatever value is given
		// without converting it.
		db.execSQL("create table if not exists image (_id integer primary key autoincrement, track_id integer, date varchar, time integer, title varchar, latitude real, longitude real, path, file_name);");
		// The interval and importer tables hold user-defined entries and start empty.
		db.execSQL("create table if not exists interval (_id integer primary key autoincrement, title varchar, repeat integer, interval_type varchar, "
				+"training_type varchar, training_value real, rest_type varchar, rest_value real, reverse boolean);");
		db.execSQL("create table if not exists importer (_id integer primary key autoincrement, title varchar, source_type varchar, auth_type varchar,"
				+" login varchar, password varchar);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The target 14 is written into the message rather than read from newVersion. Neither
		// version argument steers the steps below, so every upgrade runs the same sequence
		// whatever the starting version.
		AppLogger.debug(logTag, "Upgrading database: " + db.getVersion() + " to: 14");
		// Dropping the lookup tables lets the closing onCreate recreate and reseed them. Without
		// the drops the seed inserts would hit existing ids and the upgrade would throw.
		db.execSQL("drop table if exists activity");
		db.execSQL("drop table if exists activitykind");
		// Each column is added only when it is missing, because ALTER TABLE ADD on an existing
		// column fails. These checks let files from any earlier version end with the same columns.
		// Example: a file that already has calories and uuid skips the first two blocks and adds
		// each later column it lacks, such as the four heart rate fields.
		if(!hasColumn(db, "track", "calories")) {
			AppLogger.debug(logTag, "nie ma kolumny calories w track - dodaje");
			db.execSQL("alter table track add calories integer;");
		}
		if(!hasColumn(db, "track", "uuid")) {
			AppLogger.debug(logTag, "nie ma kolumny uuid w track - dodaje");			
			db.execSQL("alter table track add uuid varchar;");
		}
		if(!hasColumn(db, "track", "downloaded")) {
			AppLogger.debug(logTag, "nie ma kolumny downloaded w track - dodaje");
			db.execSQL("alter table track add downloaded boolean;");
		}
		if(!hasColumn(db, "track", "track_type")) {
			AppLogger.debug(logTag, "nie ma kolumny track_type w track - dodaje");
			db.execSQL("alter table track add track_type varchar;");
		}
		if(!hasColumn(db, "track", "steps")) {
			AppLogger.debug(logTag, "nie ma kolumny steps w track - dodaje");
			db.execSQL("alter table track add steps integer;");
		}
		if(!hasColumn(db, "track", "cadence")) {
			AppLogger.debug(logTag, "nie ma kolumny cadence w track - dodaje");
			db.execSQL("alter table track add cadence real;");
		}
		// gpspoint gets the same sensor fields, stored per sample.
		if(!hasColumn(db, "gpspoint", "cadence")) {
			AppLogger.debug(logTag, "nie ma kolumny cadence w gpspoint - dodaje");
			db.execSQL("alter table gpspoint add cadence real;");
		}
		if(!hasColumn(db, "gpspoint", "steps")) {
			AppLogger.debug(logTag, "nie ma kolumny steps w gpspoint - dodaje");
			db.execSQL("alter table gpspoint add steps integer;");
		}
		if(!hasColumn(db, "gpspoint", "heartrate")) {
			AppLogger.debug(logTag, "nie ma kolumny heartrate w gpspoint - dodaje");
			db.execSQL("alter table gpspoint add heartrate integer;");
		}
		if(!hasColumn(db, "track", "average_heartrate")) {
			AppLogger.debug(logTag, "nie ma kolumny average_heartrate w track - dodaje");
			db.execSQL("alter table track add average_heartrate real;");
		}
		if(!hasColumn(db, "track", "min_heartrate")) {
			AppLogger.debug(logTag, "nie ma kolumny min_heartrate w track - dodaje");
			db.execSQL("alter table track add min_heartrate integer;");
		}
		if(!hasColumn(db, "track", "max_heartrate")) {
			AppLogger.debug(logTag, "nie ma kolumny max_heartrate w track - dodaje");
			db.execSQL("alter table track add max_heartrate integer;");
		}
		if(!hasColumn(db, "track", "resting_heartrate")) {
			AppLogger.debug(logTag, "nie ma kolumny resting_heartrate w track - dodaje");
			db.execSQL("alter table track add resting_heartrate integer;");
		}
		AppLogger.debug(logTag, "creating database indexes");
		// if not exists lets this statement run again on a file that already has the index.
		db.execSQL("CREATE INDEX if not exists gpspoint_track_id_index ON gpspoint(track_id);");
		AppLogger.debug(logTag, "after creating database indexes");
		// This call must come after the column additions. onCreate skips track and gpspoint
		// because they already exist, so old files get the new columns only through the alter
		// steps, while the two dropped lookup tables are rebuilt here.
		onCreate(db);
	}
	
	/**
	 * Returns true when columnToCheck appears among the names from getColumnNames, using
	 * case-sensitive equals. It needs that list to be non-null, so the table must be readable.
	 */
	private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnToCheck) {
		AppLogger.debug(logTag, "get all columns from table: " + tableName);
        for (String column : getColumnNames(db, tableName)) {
        	AppLogger.debug(logTag, "columns: " + column);
            if (column.equals(columnToCheck)) {
            	AppLogger.debug(logTag, "column: " + column + " already exists");
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the column list from a one-row query. The cursor reports column names even when the
     * table has no rows, so an empty table still yields its full list.
     */
    private static List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> dbcolumnNames = null;
        Cursor c = null;
        try {
            // Identifiers cannot be bound as ? arguments, so the table name is joined into the
            // statement text.
            c = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null) {
            	dbcolumnNames = new ArrayList<String>(Arrays.asList(c.getColumnNames()));

            }
        }
        catch (Exception e) {
            // Any failure, such as a missing table, is logged with the table name as the tag and
            // leaves the result null.
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        }
        finally {
            // The cursor is closed on both the success path and the failure path.
            if (c != null) c.close();
        }
        return dbcolumnNames;
    }

}
