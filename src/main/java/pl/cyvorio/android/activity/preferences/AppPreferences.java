/*
 * Typed static accessors over the app's default SharedPreferences. Each getter reads one key
 * through readString, readStringWithDefault or readBoolean, and each setter or clear goes through
 * writeString, which opens an editor and commits. Numeric settings are stored as strings and
 * parsed on every read. Each key has its own default, and some keys also fall back when the stored
 * string is empty. No state is kept between calls: every call fetches the preferences again from
 * the Context it is given.
 */
package pl.cyvorio.android.activity.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.cyvorio.android.R;

/**
 * Holds only static members. The key constants are public so screens can match preference keys
 * against them; PreferencesFragment compares with SPEECH_KEY and SENSOR_BLE_HEART_RATE_KEY, and
 * ProfilePreferenceChangeListener compares with LOGIN_KEY.
 */
public final class AppPreferences {

	public static final String FACEBOOK_ID_KEY = "preferences_facebookId";

	public static final String FACEBOOK_ID_TMP_KEY = "preferences_facebookId_tmp";

	public static final String FACEBOOK_USER_NAME_KEY = "preferences_facebookUserName";

	public static final String FACEBOOK_ACCESS_TOKEN_KEY = "preferences_facebook_access_token";

	public static final String LOGIN_KEY = "preferences_login";

	public static final String PASSWORD_KEY = "preferences_password";

	/**
	 * Private, unlike most keys: the recent coordinates are only reached through their string
	 * getters and setters below.
	 */
	private static final String RECENT_LATITUDE_KEY = "preferences_recent_latitude";

	private static final String RECENT_LONGITUDE_KEY = "preferences_recent_longitude";

	public static final String AUTOPAUSE_THRESHOLD_KEY = "preferences_autopause_threshold";

	public static final String AUTOPAUSE_MODE_KEY = "preferences_autopause_mode";

	public static final String AUTOPAUSE_KEY = "preferences_autopause";

	public static final String SIGNAL_ON_EVERY_KM_KEY = "preferences_signal_on_every_km";

	public static final String DELAYED_START_KEY = "preferences_delayed_starta";

	public static final String DELAYED_START_VALUE_KEY = "preferences_delayed_start_value";

	public static final String DELAYED_START_SPEAK_LAST_SEC_KEY = "preferences_delayed_start_speak_last_sec";

	public static final String SPEECH_KEY = "preferences_speach";

	public static final String GENDER_KEY = "preferences_gender";

	public static final String WEIGHT_KEY = "preferences_weight";

	public static final String HEIGHT_KEY = "preferences_height";

	public static final String AGE_KEY = "preferences_age";

	public static final String APP_THEME_KEY = "preferences_theme";

	public static final String GPS_SAMPLING_RATE_KEY = "preferences_gps_sampling_rate";

	public static final String MAP_ZOOM_KEY = "preferences_map_zoom";

	public static final String SYNC_OPTIMIZE_IMAGES_KEY = "preferences_sync_optimize_images";

	public static final String DONATED_VERSION_KEY = "donated_version";

	public static final String SENSOR_BLE_HEART_RATE_KEY = "preferences_sensor_ble_heartrate";

	public static final String SENSOR_BLE_HEART_RATE_ADDRESS_KEY = "sensor_ble_heartrate_address";

	public static final String SENSOR_ANT_HEART_RATE_KEY = "preferences_sensor_ant_heartrate";

	public static final String SENSOR_ANT_HEART_RATE_ADDRESS_KEY = "sensor_ant_heartrate_address";

	public static String getFacebookId(Context context) {
		return readString(context, FACEBOOK_ID_KEY);
	}

	public static void clearFacebookId(Context context) {
		// putString with null removes the key, so getFacebookId returns null afterwards.
		writeString(context, FACEBOOK_ID_KEY, null);
	}

	public static void clearFacebookIdTmp(Context context) {
		writeString(context, FACEBOOK_ID_TMP_KEY, null);
	}

	public static String getFacebookUserName(Context context) {
		return readString(context, FACEBOOK_USER_NAME_KEY);
	}

	public static void setFacebookUserName(Context context, String facebookUserName) {
		writeString(context, FACEBOOK_USER_NAME_KEY, facebookUserName);
	}

	public static String getLogin(Context context) {
		return readString(context, LOGIN_KEY);
	}

	public static void setLogin(Context context, String login) {
		writeString(context, LOGIN_KEY, login);
	}

	public static String getPassword(Context context) {
		return readString(context, PASSWORD_KEY);
	}

	public static void setPassword(Context context, String password) {
		writeString(context, PASSWORD_KEY, password);
	}

	public static String getRecentLatitude(Context context) {
		// Returns null until setRecentLatitude has stored a value; parsing the string is left to
		// the caller.
		return readString(context, RECENT_LATITUDE_KEY);
	}

	public static void setRecentLatitude(Context context, String recentLatitude) {
		writeString(context, RECENT_LATITUDE_KEY, recentLatitude);
	}

	public static String getRecentLongitude(Context context) {
		return readString(context, RECENT_LONGITUDE_KEY);
	}

	public static void setRecentLongitude(Context context, String recentLongitude) {
		writeString(context, RECENT_LONGITUDE_KEY, recentLongitude);
	}

	public static Integer getAutopauseThreshold(Context context) {
		// There is no empty-string fallback here. The stored string must be a plain integer: "2"
		// gives 2, while "" or "2.5" makes Integer.valueOf throw NumberFormatException.
		String v = readStringWithDefault(context, AUTOPAUSE_THRESHOLD_KEY, "2");
		return Integer.valueOf(v);
	}

	public static String getAutopauseMode(Context context) {
		return readStringWithDefault(context, AUTOPAUSE_MODE_KEY, "SIMPLE");
	}

	public static boolean isAutopause(Context context) {
		return readBoolean(context, AUTOPAUSE_KEY, true);
	}

	public static boolean isSignalOnEveryKm(Context context) {
		return readBoolean(context, SIGNAL_ON_EVERY_KM_KEY, false);
	}

	public static boolean isDelayedStart(Context context) {
		return readBoolean(context, DELAYED_START_KEY, false);
	}

	public static Integer getDelayedStartValue(Context context) {
		// Trimmed before the empty check, so " 30 " gives 30 and "   " becomes "" and then 20.
		// Non-numeric text still throws NumberFormatException.
		String v = readStringWithDefault(context, DELAYED_START_VALUE_KEY, "20").trim();
		return Integer.valueOf(v.length() == 0 ? "20" : v);
	}

	public static boolean isDelayedStartSpeakLastSec(Context context) {
		return readBoolean(context, DELAYED_START_SPEAK_LAST_SEC_KEY, false);
	}

	public static boolean isSpeechEnabled(Context context) {
		return readBoolean(context, SPEECH_KEY, false);
	}

	public static boolean isGenderMale(Context context) {
		// True only for the exact string "1". A missing key defaults to "1" and so reads as male;
		// any other stored value reads as false.
		return "1".equals(readStringWithDefault(context, GENDER_KEY, "1"));
	}

	public static Double getWeight(Context context) {
		String v = readStringWithDefault(context, WEIGHT_KEY, "75");
		// An empty string gives 75.0 and "80.5" gives 80.5. The value is not trimmed, so " 80" or
		// text throws NumberFormatException.
		return Double.valueOf(v.length() == 0 ? "75" : v);
	}

	public static Integer getHeight(Context context) {
		String v = readStringWithDefault(context, HEIGHT_KEY, "175");
		// Parsed as a double and then truncated, so "180.9" gives 180 and "" gives 175.
		return Double.valueOf(v.length() == 0 ? "175" : v).intValue();
	}

	public static Integer getAge(Context context) {
		String v = readStringWithDefault(context, AGE_KEY, "25");
		v = v.length() == 0 ? "25" : v;
		int result;
		try {
			// The only getter here that catches bad input: "30.7" gives 30, "abc" falls to the
			// catch and gives 25, and "" is replaced by "25" before parsing.
			result = Double.valueOf(v).intValue();
		} catch (NumberFormatException e) {
			result = 25;
		}
		return result;
	}

	public static Integer getTheme(Context context) {
		return "1".equals(readStringWithDefault(context, APP_THEME_KEY, "1")) ? R.style.AppTheme
				: R.style.AppTheme;
	}

	public static String getGpsSamplingRate(Context context) {
		String v = readStringWithDefault(context, GPS_SAMPLING_RATE_KEY, "2");
		// Returned as a string, not parsed; "" is replaced by "2".
		return v.length() == 0 ? "2" : v;
	}

	public static Integer getMapZoom(Context context) {
		String v = readStringWithDefault(context, MAP_ZOOM_KEY, "15");
		// Truncated like the height, so "14.6" gives 14. An empty string throws
		// NumberFormatException, because there is no fallback here.
		return Double.valueOf(v).intValue();
	}

	public static boolean isSyncOptimizeImages(Context context) {
		return readBoolean(context, SYNC_OPTIMIZE_IMAGES_KEY, true);
	}

	public static boolean isDonatedVersion(Context context) {
		return readBoolean(context, DONATED_VERSION_KEY, false);
	}

	public static boolean isSensorBleHeartrate(Context context) {
		return readBoolean(context, SENSOR_BLE_HEART_RATE_KEY, false);
	}

	public static String getSensorBleHeartrateAddress(Context context) {
		// Returns null when no address has been stored.
		return readStringWithDefault(context, SENSOR_BLE_HEART_RATE_ADDRESS_KEY, null);
	}

	public static void setSensorBleHeartrateAddress(Context context,
			String sensorBleHeartrateAddress) {
		writeString(context, SENSOR_BLE_HEART_RATE_ADDRESS_KEY, sensorBleHeartrateAddress);
	}

	public static boolean isSensorAntHeartrate(Context context) {
		return readBoolean(context, SENSOR_ANT_HEART_RATE_KEY, false);
	}

	public static Integer getSensorAntHeartrateAddress(Context context) {
		// Returns -1 when nothing is stored; any stored value must be an integer string.
		return Integer
				.valueOf(readStringWithDefault(context, SENSOR_ANT_HEART_RATE_ADDRESS_KEY, "-1"));
	}

	public static void setSensorAntHeartrateAddress(Context context,
			Integer sensorAntHeartrateAddress) {
		// The argument must not be null, since toString is called on it.
		writeString(context, SENSOR_ANT_HEART_RATE_ADDRESS_KEY,
				sensorAntHeartrateAddress.toString());
	}

	public static String getFacebookAccessToken(Context context) {
		return readString(context, FACEBOOK_ACCESS_TOKEN_KEY);
	}

	private static String readString(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null for a key that is absent.
		return sharedPreferences.getString(key, null);
	}

	private static String readStringWithDefault(Context context, String key,
			String defaultValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(key, defaultValue);
	}

	/**
	 * Returns a boxed Boolean, which the is... callers unbox into their boolean results.
	 */
	private static Boolean readBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	private static void writeString(Context context, String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and its boolean result is ignored, so a failed write goes
		// unreported to the setter's caller.
		editor.commit();
	}

}
