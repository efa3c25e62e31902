package pl.cyvorio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;

import pl.cyvorio.android.R;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

/** 
 * Shows the splash screen and starts the initialization thread.
 */

public class LauncherActivity extends Activity {

	protected final String tag = LauncherActivity.class.getSimpleName();

    protected int splashDelayMs = 500;
    MyApplication app;
    Activity activity;

    /**
     * Opens the login screen when login is required, otherwise the home screen. Finishing removes
     * the splash from the back stack.
     */
    private void launchActivity() {
        AppLogger.debug(tag, "launchActivity");
        if (app.isLoginRequired()) {
            app.prepareLogin();
            startActivity(new Intent(this, LoginRegisterActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        AppLogger.debug(tag, "onCreate");
        setContentView(R.layout.splash);
        
        activity = this;
        
        app = (MyApplication) getApplication();
        
        // Initialization runs on its own thread so the splash layout can show without blocking the
        // UI thread.
        LauncherInitThread preferencesInit = new LauncherInitThread();
        preferencesInit.start();
    }
    
    @Override
    protected void onResume() {
		super.onResume();
        // activateApp and deactivateApp are paired in onResume and onPause so each visible period
        // is counted.
        AppEventsLogger.activateApp(this);
    }
    
    @Override
    protected void onPause() {
		super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
