/*
 * Integer codes for the sync direction; each option alias maps a setting position to a mode, so
 * setting value "2" selects DOWNLOAD.
 */
package pl.cyvorio.android.model;

/**
 * What a synchronisation with the server does. The *_OPTION names are the values of the
 * "preferences_auto_sync_type" setting ("1", "2", "3").
 */
public final class SyncMode {
	public static final int BOTH = 1;
	public static final int DOWNLOAD = 2;
	public static final int UPLOAD = 3;

	public static final int FIRST_OPTION = BOTH;
	public static final int SECOND_OPTION = DOWNLOAD;
	public static final int THIRD_OPTION = UPLOAD;
}
