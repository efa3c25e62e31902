/*
 * Constants shared by WeatherProvider's URI matcher and its clients; AUTHORITY must equal the
 * authority the provider is registered under.
 */
package pl.cyvorio.android.weather;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider addresses for the stored weather forecasts (WeatherProvider); rows also carry
 * BaseColumns' _ID column.
 */
public interface WeatherContract extends BaseColumns {
	public static final String AUTHORITY = "pl.cyvorio.android.weather";

	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * WeatherProvider also serves single ids and dates under this path.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "forecasts");

}
