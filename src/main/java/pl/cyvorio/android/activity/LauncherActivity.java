/*
 * Shows the splash layout and starts a LauncherInitThread handed this activity, while onResume and
 * onPause report app activation and deactivation to the Facebook AppEventsLogger.
 */
package pl.cyvorio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;

import pl.cyvorio.android.R;
import pl.cyvorio.android.service.GpsServiceConnector;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

/** 
 * Shows the splash screen and starts the initialization thread.
 */

public class LauncherActivity extends Activity {

	protected final String logTag = LauncherActivity.class.getSimpleName();

    protected int splashDelayMs = 500;
    MyApplication app;
    Activity context;
    GpsServiceConnector trackService;

    /**
     * Routes to the login screen when the application is flagged as logged out, clearing that flag
     * first so the next launch goes home. Otherwise it opens the home screen. In both cases the
     * splash activity finishes, so Back does not return to it.
     */
    void launchActivity() {
        AppLogger.debug(logTag, "launchActivity");
        if (app.isLoggedOut()) {
            app.clearLoggedOut();
            startActivity(new Intent(this, LoginRegisterActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        AppLogger.debug(logTag, "onCreate");
        setContentView(R.layout.splash);
        
        context = this;
        
        app = (MyApplication) getApplication();
        trackService = GpsServiceConnector.getInstance();
        
        LauncherInitThread preferencesInit = new LauncherInitThread(this);
        preferencesInit.start();
    }
    
    @Override
    protected void onResume() {
		super.onResume();
        AppEventsLogger.activateApp(this);
    }
    
    @Override
    protected void onPause() {
		super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
