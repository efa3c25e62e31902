/*
 * Shows the preference screen built from R.xml.preferences and offers static getters that read
 * settings from the default SharedPreferences for the rest of the app. Each getter reads on every
 * call, so a change takes effect on the next read. List-style settings are stored as strings and
 * parsed each time, and each getter gives its own default when the key is absent.
 */
package pl.cyvorio.android.activity.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import pl.cyvorio.android.R;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.model.SyncMode;
import pl.cyvorio.android.tracking.AppLogger;

public class PreferencesApplicationActivity extends PreferenceActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(AppPreferences.getTheme(this));

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; every item, matched or not, is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public static boolean isPedometerEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_pedometera", true);
    }

    public static Float getPedometerSensitivity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives 10, and stored text that is not a number throws
        // NumberFormatException to the caller.
        return Float.valueOf(prefs.getString("preferences_pedometer_sensitivity", "10"));
    }

    public static boolean isStartLocationListeningAtStartup(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_start_location_listening_at_startup", false);
    }

    public static boolean usesAlternateUnits(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // True when the stored choice is "2", which is also the default, so an unset preference
        // counts as alternate units.
        return prefs.getString("preferences_units", "2").equals("2");
    }
    
    public static Double getSpeachDistance(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Values of 100 or more are divided by 1000 and smaller ones pass through: "500" gives
        // 0.5, "100" gives 0.1 and "1" stays 1.0. TrackStatsStore switches to tenths whenever the
        // result is below 1.
        Double value = Double.valueOf(prefs.getString("preferences_speach_distance", "1"));
        if (value >= 100) {
            value /= 1000;
        }
        return value;
    }

    public static Integer getSpeachTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Minutes between spoken updates; TrackStatsStore multiplies this by 60 and treats 0, the
        // default, as off.
        return Integer.valueOf(prefs.getString("preferences_speach_time", "0"));
    }

    public static Integer getUploadHiddenRange(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Parsed with Integer.valueOf like the other list values, with 0 when the key is absent.
        return Integer.valueOf(prefs.getString("preferences_upload_hidden_range", "0"));
    }

    public static boolean isGpsFiltering(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_gps_filtering", true);
    }

    public static Integer getGpsFilteringMinAccuracy(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 12 both when the key is missing and when the stored text is not an
        // integer, so non-numeric input does not throw here.
        Integer minAcceptableAccuracy = 12;
        try {
            minAcceptableAccuracy = Integer.valueOf(prefs.getString("preferences_gps_filtering_min_acceptable_accuracy", "12"));
        } catch (NumberFormatException e) {
            minAcceptableAccuracy = 12;
        }
        return minAcceptableAccuracy;
    }

    public static boolean isKeepScreenOn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_keep_screen_on", false);
    }

    public static boolean isSpeachContentsDistance(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_speach_contents_distance", true);
    }

    public static boolean isSpeachContentsDuration(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_speach_contents_duration", true);
    }

    public static boolean isSpeachContentsAveragePace(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_speach_contents_average_pace", true);
    }

    public static boolean isSpeachContentsCurrentPace(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_speach_contents_current_pace", false);
    }

    public static boolean isSpeachContentsLastKmPace(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_speach_contents_last_km_pace", false);
    }

    public static boolean isAllowContinueRecentTrack(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_allow_continue_recent_track", false);
    }

    public static boolean isAutoSync(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("preferences_auto_sync", true);
    }

    public static int getAutoSyncType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int syncMode = 0;
        // Maps stored "1", "2" and "3" to the SyncMode options; any other number leaves 0, and
        // non-numeric text throws NumberFormatException.
        switch(Integer.valueOf(prefs.getString("preferences_auto_sync_type", "1"))) {
            case 1:
                syncMode = SyncMode.FIRST_OPTION;
                break;

            case 2:
                syncMode = SyncMode.SECOND_OPTION;
                break;

            case 3:
                syncMode = SyncMode.THIRD_OPTION;
                break;
        }
        return syncMode;
    }

    @Override
    protected void onStart() {
        AppLogger.debug("PreferencesActivity", "onStart");
        // The analytics start is reported before super.onStart and the stop after super.onStop,
        // bracketing the visible period.
        AnalyticsTracker.getInstance(this).reportStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.debug("PreferencesActivity", "onStop");
        super.onStop();
        AnalyticsTracker.getInstance(this).reportStop(this);
    }
}
