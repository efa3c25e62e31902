/*
 * Holds the content URI for GPS points, and through BaseColumns the _ID and _COUNT column names.
 */
package pl.cyvorio.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GpsPointsContract extends BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://pl.cyvorio.android/gpspoints");

}
