/*
 * Base for AppCompat screens: applies the user's theme from AppPreferences and keeps the support
 * action bar, the activity itself and the application object in public fields for subclasses. It
 * also reports the start of each visible period to the analytics tracker.
 */
package pl.cyvorio.android.activity.helper;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

public class MyActionBarActivity extends AppCompatActivity {

    private static final String logTag = MyActionBarActivity.class.getSimpleName();

    public android.support.v7.app.ActionBar actionBar;
    public MyApplication app;
    public AppCompatActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(AppPreferences.getTheme(this));

        AppLogger.debug(logTag, "onCreate");

        self = this;

        // A NullPointerException while fetching the bar is printed and leaves actionBar null, so
        // subclasses should check it before use.
        try {
            actionBar = getSupportActionBar();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        app = (MyApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppLogger.debug(logTag, "onStart");
        AnalyticsTracker.getInstance(this).reportStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppLogger.debug(logTag, "onStop");
    }

}
