/*
 * Application object that holds app-wide state and fronts the GPS and BLE service managers.
 * onCreate sets up ACRA and works out loggedOut and usingDefaultSettings from stored preferences.
 * It then creates the connector singletons and resets the synchronizing preference flag. The
 * getters cache a service reference the first time GpsServiceConnector or BleServiceManager
 * returns a non-null one. stopServices stops both managers and clears these caches.
 */
package pl.cyvorio.android.singleton;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.SubMenu;

import org.acra.ACRA;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.service.BleServiceManager;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.service.GpsServiceConnector;
import pl.cyvorio.android.tracking.AppLogger;

public class MyApplication extends Application {
	
	protected final String tag = MyApplication.class.getSimpleName();
	
	public ActionBar actionBar;
	public Menu optionsMenu;
	public SubMenu subMenu;
	public static int themeResId = R.style.Theme_AppCompat;
	public android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	
	private GpsLoggingService gpsLoggingService;
	private BleService bleService;
	private boolean loggedOut;
	private boolean tracking;
	private boolean synchronizing;
	private boolean usingDefaultSettings;
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		 // Initialised first, so that crash reporting covers the rest of onCreate.
		 ACRA.init(this);
		
		AppLogger.debug(tag, "onCreate");
		
		// Set loggedOut
    	String cyvorioLogin = AppPreferences.getLogin(this);
    	String facebookId = AppPreferences.getFacebookId(this);
    	
    	AppLogger.debug(tag, "login: " + cyvorioLogin + ", facebookId: " + facebookId);
    	
    	// The user counts as logged out only when neither a login nor a Facebook id is stored.
    	if(cyvorioLogin == null && facebookId == null){
    		loggedOut = true;
    	}else{
    		loggedOut = false;
    	}
    	
		// Only the exact stored profile of weight 75, height 175, age 25 and male counts as the
		// defaults; changing any one of these values makes the flag false.
		if(AppPreferences.getWeight(this).doubleValue() == 75
				&& AppPreferences.getHeight(this).intValue() == 175
				&& AppPreferences.getAge(this).intValue() == 25
				&& AppPreferences.isGenderMale(this)){
			usingDefaultSettings = true;
		}else{
			usingDefaultSettings = false;
		}
		// Must run before any method here calls GpsServiceConnector.getInstance() or
		// BleServiceManager.getInstance(), because those return the objects created by the init
		// calls.
		initSingletons();
		
		synchronizing = false;
		tracking = false;
		
		// reset preferences
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("synchronizing_with_cyvorio.pl", false).commit();
	}
	
	public final void initSingletons(){
		AppLogger.debug(tag, "initSingletons");
		GpsServiceConnector.init(this);
		BleServiceManager.init(this);
	}
	
	public final void initGpsLoggingService(){
		AppLogger.debug(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		AppLogger.debug(tag, "initGpsLoggingService");
		// init does nothing when the connector already exists; it is called here so that
		// getInstance() cannot be null before start.
		GpsServiceConnector.init(this);
		GpsServiceConnector.getInstance().start();
		AppLogger.debug(tag, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}
	
	public final void initBleService(){
		// Guarded by the bleService cache, which only connectBleService and getBleService fill;
		// this method does not set it.
		if(bleService == null){
			AppLogger.debug(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			AppLogger.debug(tag, "initBleService");
			BleServiceManager.init(this);
			BleServiceManager.getInstance().start();
			AppLogger.debug(tag, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
	}
	
	public final boolean isLoggedOut(){
		return loggedOut;
	}
	
	public final void clearLoggedOut(){
		loggedOut = false;
	}
	
	public final GpsLoggingService getOrCreateGpsLoggingService(){
		// Once a non-null value is cached it is returned without asking the connector again. A
		// null result is not cached, so each later call asks again, and each such call schedules
		// another polling task in the connector.
		if(gpsLoggingService == null){
			gpsLoggingService = GpsServiceConnector.getInstance().getOrCreateGpsLoggingService();
		}
		
		AppLogger.debug(tag, "getOrCreateGpsLoggingService() - gpsLoggingService: " + gpsLoggingService);
		return gpsLoggingService;
	}
	
	public final GpsLoggingService getGpsLoggingService(){
		if(gpsLoggingService == null){
			gpsLoggingService = GpsServiceConnector.getInstance().getGpsLoggingService();
		}
		
		return gpsLoggingService;
	}
	
	/**
	 * Clears both the connector's reference and this cache, so the next getter reads a fresh
	 * value.
	 */
	public final void clearGpsLoggingService(){
		GpsServiceConnector.getInstance().clearService();
		gpsLoggingService = null;
	}
	
	/**
	 * stop must run before clearGpsLoggingService, because stop needs the connector's service
	 * reference to stop listening and unbind.
	 */
	public final void stopServices(){
		GpsServiceConnector.getInstance().stop();
		BleServiceManager.getInstance().stop();		
		clearGpsLoggingService();
		BleServiceManager.getInstance().clear();
		bleService = null;
	}
	
	public final BleService connectBleService(String mAddress){
		bleService = BleServiceManager.getInstance().connect(mAddress);
		AppLogger.debug(tag, "bleService: " + bleService);
		return bleService;
	}
	
	public final BleService getBleService(){
		if(bleService == null){
			bleService = BleServiceManager.getInstance().getBleService();
		}
		
		AppLogger.debug(tag, "getBleService(): " + bleService);
		return bleService;
	}
	
	public final boolean isTracking() {
		return tracking;
	}

	public final void setTracking(boolean tracking) {
		this.tracking = tracking;
	}
	
	public final boolean isUsingDefaultSettings(){
		return usingDefaultSettings;
	}
	
	public final void clearDefaultSettings(){
		usingDefaultSettings = false;
	}
}
