/*
 * Content provider over one SQLite table in weather.db. query matches the URI to one of five
 * shapes and picks a selection, grouping or raw SQL for it. insert accepts only the collection
 * URI, delete accepts the collection or one id, and each write notifies observers of the URI it
 * was given. Each cursor is tied to its query URI so those notifications reach it.
 */
package pl.cyvorio.android.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps the forecasts written by WeatherUpdater in table weather_forecast and serves them to the
 * weather screen and WeatherForecastDialog: one row by id, the forecasts of one day, the forecast
 * nearest an instant and one grouped row per day from today on.
 */
public class WeatherProvider extends ContentProvider {

	static final String TABLE = "weather_forecast";

	private static final int FORECASTS = 1;
	private static final int FORECAST_ID = 2;
	private static final int FORECASTS_FOR_DATE = 3;
	private static final int FORECAST_AT = 4;
	private static final int FORECAST_FOR_NEXT_DAYS = 5;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(WeatherContract.AUTHORITY, "forecasts", FORECASTS);
		// The date URI has three segments and forecasts/# two, so the two never compete; # matches
		// digits only, so an id must be numeric.
		URI_MATCHER.addURI(WeatherContract.AUTHORITY, "forecasts/weather_forecasts_for_date/*", FORECASTS_FOR_DATE);
		URI_MATCHER.addURI(WeatherContract.AUTHORITY, "forecasts/#", FORECAST_ID);
		URI_MATCHER.addURI(WeatherContract.AUTHORITY, "weather_forecast_at/#", FORECAST_AT);
		URI_MATCHER.addURI(WeatherContract.AUTHORITY, "weather_forecast_for_next_days", FORECAST_FOR_NEXT_DAYS);
	}

	private WeatherDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new WeatherDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		switch (URI_MATCHER.match(uri)) {
			case FORECASTS:
				cursor = db.query(TABLE, projection, selection, selectionArgs, null, null,
						sortOrder != null ? sortOrder : "from_date");
				break;
			case FORECAST_ID:
				cursor = db.query(TABLE, projection, WeatherContract._ID + " = ?",
						new String[]{uri.getLastPathSegment()}, null, null, null);
				break;
			case FORECASTS_FOR_DATE:
				cursor = db.query(TABLE, projection, "date = ?",
						new String[]{uri.getLastPathSegment()}, null, null, "from_date");
				break;
			// With rows at from_date 1000 and 4000, asking for 2000 gives the row at 1000, at
			// distance 1000 against 2000. Projection columns are joined into the SQL text as
			// given.
			case FORECAST_AT:
				// the stored forecast whose time lies nearest the asked instant
				cursor = db.rawQuery("select " + (projection != null ? TextUtils.join(", ", projection) : "*")
						+ " from " + TABLE + " order by abs(from_date - ?) limit 1",
						new String[]{uri.getLastPathSegment()});
				break;
			case FORECAST_FOR_NEXT_DAYS:
				// the projection holds aggregates (min, max, sum), so one row comes back per day
				String day = "date(to_date / 1000, 'unixepoch')";
				// to_date is in ms, so it is divided by 1000 before SQLite reads it as a Unix
				// time: 86400000 becomes 86400 s, one day after the epoch. date('now') is UTC as
				// well, so past days drop out and one row per day comes back in date order.
				cursor = db.query(TABLE, projection, day + " >= date('now')", null, day, null, day);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Tying the cursor to its URI lets notifyChange on that URI reach the cursor's observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != FORECASTS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and that id then ends
		// the returned URI.
		long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(WeatherContract.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (URI_MATCHER.match(uri)) {
			case FORECASTS:
				// A null selection deletes every stored forecast.
				count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
				break;
			case FORECAST_ID:
				count = dbHelper.getWritableDatabase().delete(TABLE, WeatherContract._ID + " = ?",
						new String[]{uri.getLastPathSegment()});
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The weather table lives in its own database file, apart from the tracks.
	 */
	static final class WeatherDatabaseHelper extends SQLiteOpenHelper {

		WeatherDatabaseHelper(Context context) {
			// Version 1: raising it runs onUpgrade.
			super(context, "weather.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " ("
					+ WeatherContract._ID + " integer primary key autoincrement, "
					+ "date text, from_date integer, from_date_str text, to_date integer, to_date_str text, "
					+ "temperature real, temperature_unit text, altitude real, cloudiness real, fog real, "
					+ "high_clouds real, humidity real, latitude real, longitude real, low_clouds real, "
					+ "medium_clouds real, precipitation real, precipitation_unit text, pressure real, "
					+ "pressure_unit text, type text, weather_source text, weather_symbol text, "
					+ "wind_direction text, wind_direction_degrees real, wind_speed real)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table with all stored forecasts and creates it again
			// empty.
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
