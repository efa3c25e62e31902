/*
 * Runs the workout recording screen. It swaps three layouts inside one root view (start view,
 * recording pager and summary) and connects each to the GPS logging service held by the
 * application object. onStart registers broadcast receivers for location, service start and auto
 * pause. onResume registers the BLE GATT receiver. These receivers stay registered while the
 * service is recording. A self-reposting task refreshes the stat boxes about once a second, and
 * BLE heart-rate values are written into the shared track recorder. Static state in
 * WorkoutSharedData (map, track, last location, countdown timer) is shared with the other
 * recording classes, and the numbered dialogs from createDialog lead into the start, resume, stop,
 * save and delete flows.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.adapter.SectionListAdapter;
import pl.cyvorio.android.activity.BleHeartRateActivity;
import pl.cyvorio.android.activity.helper.BaseFragment;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.activity.recording.ChronometerController;
import pl.cyvorio.android.activity.recording.GoalChartController;
import pl.cyvorio.android.activity.recording.TrackBoxController;
import pl.cyvorio.android.activity.recording.TrackPagerAdapter;
import pl.cyvorio.android.activity.recording.TrackStatsStore;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.Waypoint;
import pl.cyvorio.android.helper.ActivityIcons;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.helper.CustomTypefaceSpan;
import pl.cyvorio.android.helper.RobotoTextView;
import pl.cyvorio.android.helper.TrackMapHelper;
import pl.cyvorio.android.sensors.ant.SensorTracker;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.sensors.ble.adapter.GattServiceAdapter;
import pl.cyvorio.android.sensors.ble.sensor.BleException;
import pl.cyvorio.android.sensors.ble.sensor.BleSensorType;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensor;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensorFactory;
import pl.cyvorio.android.service.ForecastUpdateService;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.service.SynchronizationService;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.DeviceUtils;
import pl.cyvorio.android.tracking.ViewHelper;
import pl.cyvorio.android.webservice.ShareOnFacebookThread;
import pl.cyvorio.android.webservice.TripLiveUploaderThread;
import pl.cyvorio.android.webservice.TripUploaderThread;

/**
 * Receives the Google map through onMapAvailable and keeps it in WorkoutSharedData.map.
 * startRecording and initRecordingMenu read it from there, so recording cannot start before the
 * map has arrived.
 */
public class WorkoutActivityFragment extends BaseFragment implements MapReadyListener {

	/**
	 * One static formatter shared by every instance. It gives a saved track's default name a
	 * minute-precision timestamp and is used only from the save button's click handler, which runs
	 * on the main thread.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
	/**
	 * Log tag for every AppLogger call in this fragment.
	 */
	final protected String tag = WorkoutActivityFragment.class.getSimpleName();

	/**
	 * Application object that exposes the GPS logging service, the BLE service, the action bar,
	 * the drawer toggle, the options menu and its submenu. onCreateView sets it, and
	 * initRecordingMenu and bindGpsLoggingService set it again from the activity before they use
	 * it.
	 */
	protected MyApplication app;

	/* Model */
	public Label selectedActivityKind;
	/**
	 * Selection shown on the start view. onStart loads it from the activity's private preferences
	 * (keys selectedActivityKind and selectedActivity, default ids 7 and 2). Dialogs 2 and 1
	 * replace it and write the new ids back. startNewTrack, the live uploader, the section markers
	 * and the summary's steps row all read it.
	 */
	public NamedRef selectedActivity;

	/* Views */
	View rootView;
	/**
	 * Send options on the summary layout. sendOptionListener unchecks the other box whenever one
	 * is checked, and the save handler reads both to pick the upload thread.
	 */
	CheckBox sendToCyvorioCheckBox;
	CheckBox sendToFacebookCheckBox;
	/**
	 * Rebuilt by initData for the current GPS logging service instance, so they always point at
	 * the service that was live when the start or recording view was last built.
	 */
	public ChronometerController recordingTimers;
	public TrackBoxController statsBoxes;
	public TrackMapHelper mapHelper;
	public GoalChartController goalManager;
	/**
	 * Found again each time initRecordingViewPager inflates the recording layout. References from
	 * an earlier layout become stale once the view is swapped.
	 */
	public ViewPager recordingPager;
	public TabLayout scrollingTabs;
	/**
	 * The stop and pause buttons come from the recording layout. delayedStartButton comes from the
	 * start layout and is also handed to each RecordingCountDownTimer.
	 */
	private CardViewButton stopButton;
	CardViewButton pauseButton;
	CardViewButton delayedStartButton;
	/**
	 * Bound by bindSectionViews only when the current layout has a section list. updateTrackList
	 * tolerates all three being null.
	 */
	private LinearLayout sectionEmptyView;
	private LinearLayout sectionCardView;
	private ListView sectionTrackListView;
	
	/* Controllers */
	TripLiveUploaderThread liveUploaderThread;
	/**
	 * A null field means "not registered". onStart and registerLocationReceiver register only when
	 * the field is null, and onStop unregisters and nulls the field again.
	 */
	public LocationReceiver locationChangeReceiver;
	private GpsServiceReceiver gpsServiceInitReceiver;
	public AutoPauseReceiver autoPauseReceiver;
	/**
	 * Opened in onCreateView and used for activity lookups, the last track, saving, removing and
	 * the track lists in dialog 11.
	 */
	TrackDatabase trackDatabase;
	/**
	 * Set by showTrackSummary and cleared by initData and resetToStartView. onStart uses it to
	 * show the summary again instead of building the start view.
	 */
	private boolean isSummaryScreen = false;
	/**
	 * Cleared the first time updateDataFromGpsLoggingService shows dialog 10.
	 * checkGpsProviderEnabled does not look at it.
	 */
	private boolean gpsPromptPending = true; //to show Dialog only once
	/**
	 * Page the pager reopens on after each rebuild. It starts at 1 (the second page) and is
	 * updated on every tab selection.
	 */
	Integer savedPagerPage = 1;
	/**
	 * Cleared in onStart and set in onStop unless a delayed start is pending.
	 */
	public boolean stopped = false;
	
	// BLE
	BleService bleService;
	/**
	 * Built from the BLE service's supported GATT services on the first services-discovered event
	 * and then reused, so later discoveries read from that first service list.
	 */
	GattServiceAdapter gattServiceAdapter;
    /**
     * Sensor last enabled through the BLE service. It is compared by reference with what
     * HeartRateSensorFactory returns, and onStart clears it.
     */
    HeartRateSensor<?> heartRateSensor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts with the start layout. initData later fills it, or the pager and summary layouts
		// replace its content through ViewHelper.inflateLayoutInto.
		this.rootView = inflater.inflate(R.layout.workout_main, container, false);
		
		AppLogger.debug(tag, "WorkoutActivityFragment onCreate");
		
		// The theme from preferences is applied here and again in onStart, so a theme changed
		// while the fragment was stopped takes effect.
		activity.setTheme(AppPreferences.getTheme(activity).intValue());
		
		// The database and application object must exist before onStart, which reads the
		// selections through trackDatabase and the service through app.
		trackDatabase = new TrackDatabase(activity);
		
		app = (MyApplication) activity.getApplication();

        mapHelper = new TrackMapHelper(activity);
        // Drops map container and map view references left in WorkoutSharedData from an earlier
        // view before initData sets up the map for this one.
        WorkoutSharedData.mapContainer = null;
		WorkoutSharedData.mapView = null;

        setTitle("Trening");
		
		// Reports that the workout screen was opened, once per view creation.
		AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.fragment.WorkoutActivityFragment", "Workout", null);
		
        return this.rootView;
	}
	
	@Override
	public void onStart() {
		
		// onStart registers receivers, loads the selection and then picks which screen to build
		// from the service state.
		activity.setTheme(AppPreferences.getTheme(activity).intValue());
		
		AppLogger.debug(tag, "WorkoutActivityFragment onStart");
		AnalyticsTracker.getInstance(activity).reportStart(activity);
		// Reset on every start. onStop sets it again only when no delayed start is pending.
		stopped = false;

		AppLogger.debug(tag, "WorkoutActivityFragment onStart workoutMapHelper: " + mapHelper);
		AppLogger.debug(tag, "WorkoutActivityFragment onStart WorkoutSharedData.mapContainer: " + WorkoutSharedData.mapContainer);
		AppLogger.debug(tag, "WorkoutActivityFragment onStart WorkoutSharedData.mapView: " + WorkoutSharedData.mapView);

		// Forgets the sensor enabled during an earlier start. The next services-discovered event
		// then sees any recognized sensor as new and enables it.
		heartRateSensor = null;
		
		AppLogger.debug(tag, "registerReceivers");
        // Registered only when the field is null. The field survives onStop while the service is
        // recording, so no second registration is made on return.
        if (gpsServiceInitReceiver == null) {
        	AppLogger.debug(tag, "register gpsServiceInitedReceiver");
            this.gpsServiceInitReceiver = new GpsServiceReceiver(this);
            // Action broadcast under the name
            // pl.cyvorio.android.WorkoutActivity.GPS_LOGGING_SERVICE_INITED, handled by
            // GpsServiceReceiver.
            IntentFilter l_intentFilter = new IntentFilter("pl.cyvorio.android.WorkoutActivity.GPS_LOGGING_SERVICE_INITED");
            activity.registerReceiver(gpsServiceInitReceiver, l_intentFilter);
        } else {
        	AppLogger.debug(tag, "gpsServiceInitedReceiver: " + gpsServiceInitReceiver);
        }

		// The location receiver is registered here for every start, not only when recording, so
		// the start view also gets new locations.
		registerLocationReceiver();

        // Same null-guarded registration as above, for the auto pause action.
        if (autoPauseReceiver == null) {
        	AppLogger.debug(tag, "register autoPauseReceiver");
            this.autoPauseReceiver = new AutoPauseReceiver(this);
            IntentFilter l_intentFilter = new IntentFilter("pl.cyvorio.android.WorkoutActivity.AUTOPAUSE");
            activity.registerReceiver(autoPauseReceiver, l_intentFilter);
        } else {
        	AppLogger.debug(tag, "autoPauseReceiver: " + autoPauseReceiver);
        }
		
		// Activity.getPreferences reads a preference file private to the hosting activity. When no
		// value was saved, the fixed default ids are looked up in the database.
		selectedActivityKind = trackDatabase.getActivityKind(activity.getPreferences(Context.MODE_PRIVATE).getLong("selectedActivityKind", 7));
		selectedActivity = trackDatabase.getActivity(activity.getPreferences(Context.MODE_PRIVATE).getLong("selectedActivity", 2));
				
		// Created before the branch below, because both initData (through
		// updateDataFromGpsLoggingService) and the refresh loop call statsBoxes.
		statsBoxes = new TrackBoxController(this);

		// Logged together with isSummaryScreen because these two values choose the branch below.
		AppLogger.debug(tag, "app.getGpsLoggingService(): " + app.getGpsLoggingService() + ", isSummaryScreen: " + isSummaryScreen);
		// Three outcomes. With no service yet, it is only bound and no view is built here. A
		// service that is not recording but still holds points, or a summary already on screen,
		// shows the summary again; since && binds tighter than ||, isSummaryScreen alone is
		// enough. Otherwise initData builds the start view, or the recording view when the service
		// is recording.
		if (app.getGpsLoggingService() == null) {
			Toast.makeText(activity, "Trwa inicjalizacja aplikacji...", Toast.LENGTH_SHORT);
			bindGpsLoggingService();
		}else if(!app.getGpsLoggingService().isRecording() && app.getGpsLoggingService().getPoints() != null && !app.getGpsLoggingService().getPoints().isEmpty() || isSummaryScreen){
			AppLogger.debug(tag, "app.getGpsLoggingService().isRecording(): " + app.getGpsLoggingService().isRecording()+", app.getGpsLoggingService().getPoints(): " + app.getGpsLoggingService().getPoints());
	    	showTrackSummary();
		}else{
			AppLogger.debug(tag, "onStart initData()");
		    initData();
		}

		// BLE is connected only when the preference is on and an address is stored. The bleService
		// returned here is what connectBleSensor, stopRecording and onDestroy act on, and it stays
		// null otherwise.
		if(AppPreferences.isSensorBleHeartrate(activity)){
			String deviceAddress = AppPreferences.getSensorBleHeartrateAddress(activity);
			if(deviceAddress != null){
				app.initBleService();
				bleService = app.connectBleService(deviceAddress);
			}
		}
		
		// The base class onStart runs only after receivers and views are set up.
		super.onStart();
	}
	
	@Override
	public void onPause() {
		AppLogger.debug(tag, "WorkoutActivityFragment onPause");

		super.onPause();
	}

	@Override
	public void onResume() {

		AppLogger.debug(tag, "WorkoutActivityFragment onResume");

		super.onResume();

		// Returns the camera to the last known location, which the location receiver may have
		// updated while the fragment was paused.
		if (WorkoutSharedData.lastLocation != null) {
			mapHelper.moveCameraTo(WorkoutSharedData.lastLocation, true);
		}

		// A new SensorTracker is created on every resume while the ANT heart-rate preference is
		// on, replacing the one stored before. onStop stops only the stored instance.
		if (AppPreferences.isSensorAntHeartrate(activity)) {
			WorkoutSharedData.sensorTracker = new SensorTracker(activity);
		}

		// Registered on every resume while BLE is enabled, once: a registration kept from before
		// (onStop keeps it while recording) is dropped first. Otherwise it is unregistered. The
		// exception thrown when it was not registered is ignored.
		if (AppPreferences.isSensorBleHeartrate(activity)) {
			try{
				activity.unregisterReceiver(gattUpdateReceiver);
			}catch (Exception e) {}
			activity.registerReceiver(gattUpdateReceiver, BleHeartRateActivity.buildBleIntentFilter());
		}else{
			try{
				if(gattUpdateReceiver != null){
					activity.unregisterReceiver(gattUpdateReceiver);
				}
			}catch (Exception e) {}
		}
		
	}

	@Override
	public void onStop() {

		AppLogger.debug(tag, "WorkoutActivityFragment onStop");
		AnalyticsTracker.getInstance(activity).reportStop(activity);
		
		super.onStop();

		// While a delayed start countdown is pending nothing is torn down, and stopped stays
		// false.
		if (!WorkoutSharedData.delayedStartSet) {
			stopped  = true;
			// Receivers stay registered while the service records, so location, auto pause and BLE
			// events keep reaching the fragment in the background. With no service, or a stopped
			// one, all of them are removed.
			if (app.getGpsLoggingService() == null || (app.getGpsLoggingService() != null
					&& !app.getGpsLoggingService().isRecording())) {
				AppLogger.debug(tag, "unregisterReceivers");
				// Each unregister has its own try, so a receiver that is already gone only logs
				// and the rest are still removed.
				try{
					if(locationChangeReceiver != null){
						activity.unregisterReceiver(locationChangeReceiver);
						locationChangeReceiver = null;
					}
				}catch (Exception e) {
			    	AppLogger.debug(tag, "locationChangeReceiver zostal juz wczesniej wyrejestrowany");
				}
				try{
					if(gpsServiceInitReceiver != null){
						activity.unregisterReceiver(this.gpsServiceInitReceiver);
						gpsServiceInitReceiver = null;
					}
				}catch (Exception e) {
			    	AppLogger.debug(tag, "gpsServiceInitedReceiver zostal juz wczesniej wyrejestrowany");
				}
				try{
					// gattUpdateReceiver is final, so it is not nulled. onResume's
					// unregister-then-register keeps it to one registration.
					if(gattUpdateReceiver != null){
						activity.unregisterReceiver(gattUpdateReceiver);
					}
				}catch (Exception e) {
					AppLogger.debug(tag, "gattUpdateReceiver zostal juz wczesniej wyrejestrowany");
				}
				try{
					if(autoPauseReceiver != null){
						activity.unregisterReceiver(this.autoPauseReceiver);
						autoPauseReceiver = null;
					}
				}catch (Exception e) {
			    	AppLogger.debug(tag, "autoPauseReceiver zostal juz wczesniej wyrejestrowany");
				}
				// Stops the ANT tracker created by onResume, only in this non-recording teardown.
				if (WorkoutSharedData.sensorTracker != null) {
					WorkoutSharedData.sensorTracker.stop();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		AppLogger.debug(tag, "WorkoutActivityFragment onDestroy");
		
		try {
			// The live uploader exists only after a recording started with sending enabled. When
			// it is null the call throws, and the catch logs that the thread was not running.
			liveUploaderThread.setWorking(false);
			liveUploaderThread.interrupt();
		} catch (Exception ex) {
			AppLogger.debug(tag, "tripLiveUploaderThread nie byl uruchomiony");
		}
		
		// close is kept for onDestroy. stopRecording only disconnects so that a later recording
		// can connect again.
		if(bleService != null){
			bleService.close();
		}
		
		// The one-second refresh loop and the sensor steps still waiting end with the fragment;
		// initData starts the loop again for a recording shown anew.
		refreshHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}

	/**
	 * Idempotent while locationChangeReceiver is non-null. It is called from onStart,
	 * startRecording and resumeRecording, and onStop nulls the field so the next call registers
	 * again.
	 */
	final void registerLocationReceiver() {
        if (locationChangeReceiver == null) {
            AppLogger.debug(tag, "locationChangeReceiver: " + locationChangeReceiver);
        	this.locationChangeReceiver = new LocationReceiver(this);
            // Action broadcast under the name pl.cyvorio.android.WorkoutActivity.NEW_LOCATION,
            // handled by LocationReceiver.
            IntentFilter l_intentFilter = new IntentFilter("pl.cyvorio.android.WorkoutActivity.NEW_LOCATION");
            activity.registerReceiver(locationChangeReceiver, l_intentFilter);
        } else {
        	AppLogger.debug(tag, "locationChangeReceiver: " + locationChangeReceiver);
        }
	}
	
    @Override
    public void onLowMemory() {
    	AppLogger.debug(tag, "onLowMemory()");
    	super.onLowMemory();
		// Forwards the low-memory signal to the map fragment, which needs such lifecycle calls
		// passed on by its host.
		if(mapHelper != null && mapHelper.getMapFragment() != null){
			AppLogger.debug(tag, "mapHelper.getGoogleMapFragment().onLowMemory()");
			mapHelper.getMapFragment().onLowMemory();
		}
    	System.gc();
    }
	
	/**
	 * Requires a non-null GPS logging service, because the first statement dereferences it. It
	 * also needs statsBoxes (created in onStart) and goalManager (created in initData before this
	 * call).
	 */
	final void updateDataFromGpsLoggingService() {
    	AppLogger.debug(tag, "updateDataFromGpsLoggingService()");
		// Points WorkoutSharedData.track at the service's recorder, so the summary, the save
		// handler and the BLE heart-rate writes in this fragment all use that recorder.
		WorkoutSharedData.track = app.getGpsLoggingService().getTrackRecorder();
    	
        // Show a dialog reminding user to turn on GPS, if GPS is off
        if (gpsPromptPending
            && app.getGpsLoggingService() != null
            && app.getGpsLoggingService().getLocationManager() != null
            && !app.getGpsLoggingService().getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)
            && app.getGpsLoggingService().isGpsPromptEnabled()) {

            // Shown at most once per fragment instance because the flag is cleared right after.
            // Either button of dialog 10 also calls disableGpsPrompt on the service.
            createDialog(10);
            gpsPromptPending = false;
        }

    	// Boxes first, then the goal chart, then the expected results, all from the recorder that
    	// was just attached.
    	statsBoxes.refreshBoxValues();

    	goalManager.updateChart();
    	statsBoxes.updateExpectedResults(null);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Printed to standard output rather than through AppLogger.
	    System.out.println("requestCode: " + requestCode + ", resultCode: " + resultCode);
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) { 
	        // 12345 is the request code that dialog 10 and this method use when opening the
	        // location settings screen.
	        case (12345) : {
	            // Only a cancelled return is examined. Any other result code ends here.
	            if (resultCode == Activity.RESULT_CANCELED) { 
	            	String settingValue = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	            	// A non-null provider list is only logged. A null one opens the settings
	            	// screen again with the same code, so this repeats until the screen returns
	            	// with a value or a result other than cancelled.
	            	if(settingValue != null){
	            		AppLogger.debug(tag, " Location providers: " + settingValue);
	            	}else{
		            	Intent locationSettingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		            	startActivityForResult(locationSettingsIntent, 12345);
		            }
	            }
	            break;
	        } 
	        default:{
	            break;
	        }
	    }
	}

	/**
	 * Acts only when the current layout has the section list. updateTrackList(true) forces the
	 * first fill even when there are no sections yet.
	 */
	public final void bindSectionViews(View rootView) {
		if (rootView.findViewById(R.id.track_recording_section_list) != null) {

			sectionEmptyView = (LinearLayout) rootView.findViewById(R.id.track_recording_section_list_empty);
			sectionCardView = (LinearLayout) rootView.findViewById(R.id.track_recording_section_cardview);
			sectionTrackListView = (ListView) rootView.findViewById(R.id.track_recording_section_list);
			AppLogger.debug(tag, "recentSize sectionTrackListView: "+ sectionTrackListView);

			if (sectionTrackListView != null) {
				LayoutInflater l_inflater = activity.getLayoutInflater();
				@SuppressLint("InflateParams")
				View headerView = l_inflater.inflate(R.layout.section_track_list_header, null, false);
				// The header goes on before the adapter is set inside updateTrackList.
				sectionTrackListView.addHeaderView(headerView);
				updateTrackList(true);
			}
		}
    }
	
    /**
     * Called from the start button and from the negative button of dialog 13. It starts a new
     * track unless the service is already recording, in which case only the loop, the receiver and
     * the camera are set up.
     */
    public void startRecording() {
		AppLogger.debug(tag, "************************");
		AppLogger.debug(tag, "*** startRecording() ***");
		AppLogger.debug(tag, "************************");
    	
    	// Runs before the map check, so the BLE connect is attempted even when recording cannot
    	// start.
    	connectBleSensor();

    	// Without a map nothing else is started and only the toast is shown.
    	if (WorkoutSharedData.map == null) {
			Toast.makeText(activity,
					"Aby m\u00f3c nagrywa\u0107, musisz najpierw zainstalowa\u0107 Us\u0142ugi Google Play", Toast.LENGTH_LONG).show();
		}else{
	    	
	    	if(WorkoutSharedData.lastLocation != null){
	        	mapHelper.moveCameraTo(WorkoutSharedData.lastLocation, true);
	    	}
	
	    	// Shows dialog 10 on every start while GPS is off, regardless of gpsPromptPending.
	    	checkGpsProviderEnabled();
	    	// Each call starts another self-reposting chain. removeCallbacks in stopRecording
	    	// drops all of them.
	    	startBoxStatsUpdates();
	
	    	// Covers the case where onStop removed the receiver while nothing was recording.
	    	registerLocationReceiver();
	    	
	        // An already recording service keeps its track. Resetting data, starting the track,
	        // building the pager and starting the live uploader happen only for a new track.
	        if (!app.getGpsLoggingService().isRecording()) {
	            // Clears the recorder and the stored statistics before startNewTrack, so the new
	            // track starts from zero.
	            resetTrackData();
	            TrackStatsStore.reset();
	            
	    		app.getGpsLoggingService().startNewTrack(selectedActivityKind, selectedActivity);
	    		
	    		// The chronometers start only after the service has begun the new track.
	    		recordingTimers.startIfRunning();
	
	    		statsBoxes.refreshBoxValues();
	    		// Goal alerts are reset before the chart is drawn for the new track.
	    		goalManager.resetAlerts();
	    		goalManager.updateChart();
	        	statsBoxes.updateExpectedResults(null);
	
	            // Switches the root view to the recording pager. From here stopButton and
	            // pauseButton refer to this layout.
	            initRecordingViewPager();

	            // Start the thread to upload location
	            if (app.getGpsLoggingService().isSendingEnabled()) {
	            	AppLogger.debug(tag, "uruchamia nowy watek wysylajacy dane live");
	            	liveUploaderThread = new TripLiveUploaderThread(activity,
	            			app.getGpsLoggingService().getTrackUuid(), selectedActivityKind.getId(), selectedActivity.getId());
	            	liveUploaderThread.start();
	            }
	        }
	
	        AppLogger.debug(tag, "show_workout_tips: " + (activity.getPreferences(Context.MODE_PRIVATE).getBoolean("show_workout_tips", true)) );
	        // The flag is written false with a synchronous commit before the dialog is shown, so
	        // the tips appear once per activity preference file.
	        if (activity.getPreferences(Context.MODE_PRIVATE).getBoolean("show_workout_tips", true)) {
	        	activity.getPreferences(Context.MODE_PRIVATE)
				.edit()
				.putBoolean("show_workout_tips", false)
				.commit();
	        	
		        final Dialog dialog = new Dialog(activity);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        
		        dialog.setContentView(R.layout.workout_tips);
		        // The dialog closes on a touch outside it or a tap on its content view.
		        dialog.setCanceledOnTouchOutside(true);
		        
		        dialog.findViewById(R.id.workout_tips_view)
		        	.setOnClickListener(new View.OnClickListener() {		        		
		        		@Override
		        		public void onClick(View arg0) {
		        			dialog.dismiss();
		        		}
		        	});
		        
		        dialog.show();

	        }
		}
	}

	/**
	 * Continues the last track: binds the service, connects BLE, registers the location receiver
	 * and starts the refresh loop. The session is reset before the service continues recording and
	 * the stored points are redrawn.
	 */
	public final void resumeRecording() {
		// Binding comes first because every later step calls app.getGpsLoggingService().
		bindGpsLoggingService();

		AppLogger.debug(tag, "***************************");
		AppLogger.debug(tag, "*** continueRecording() ***");
		AppLogger.debug(tag, "***************************");
		connectBleSensor();
		registerLocationReceiver();
		startBoxStatsUpdates();
		checkGpsProviderEnabled();

		resetTrackData();
		TrackStatsStore.reset();

		// The service continues the stored track, and its points are then drawn as the path so
		// far.
		app.getGpsLoggingService().continueRecentTrack();
		mapHelper.drawPath(app.getGpsLoggingService().getPoints());

		// Resumes the chronometers rather than starting them, unlike startRecording.
		recordingTimers.resumeChronometers();
		statsBoxes.refreshBoxValues();
		goalManager.updateChart();
		statsBoxes.updateExpectedResults(null);

		initRecordingViewPager();

		if(app.getGpsLoggingService() != null){
			updateDataFromGpsLoggingService();
		}

		AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Continue workout", null);
	}

    /**
     * Used by dialog 5 when the track has at least one fix.
     */
    public final void stopRecordingAndShowSummary() {
        stopRecording(true);
    }

    /**
     * showSummary false is used when a track with no fixes is discarded, so the caller can go
     * straight back to the start view.
     */
    public final void stopRecording(boolean showSummary) {
		AppLogger.debug(tag, "***********************");
		AppLogger.debug(tag, "*** stopRecording() ***");
		AppLogger.debug(tag, "***********************");

		// Stop the service if we were actively recording
		if (app.getGpsLoggingService() != null) {
		    // The service track is stopped first, so nothing more is recorded while the rest is
		    // torn down.
		    app.getGpsLoggingService().stopTrack();
		}

		if(bleService != null){
			bleService.disconnect();
		}
		
		// Removes the pending repost of boxStatsTask, which also ends any duplicate chains. A
		// refresh message already queued is still handled once.
		refreshHandler.removeCallbacks(boxStatsTask);
		
    	recordingTimers.stopChronometers();

        // Cleared so that onStop tears down receivers again after this recording.
        WorkoutSharedData.delayedStartSet = false;

		try {
			AppLogger.debug(tag, "zatrzymuje watek wysylajacy dane live...");
			// Throws when the uploader was never started, and the catch only logs that case.
			liveUploaderThread.setWorking(false);
			liveUploaderThread.interrupt();
		} catch (Exception ex) {
			AppLogger.debug(tag, "tripLiveUploaderThread nie byl uruchomiony");
		}
		
    	// The summary reads WorkoutSharedData.track, which still holds the finished track's
    	// recorder.
    	if (showSummary) {
			showTrackSummary();
		}
    }

	/**
	 * Reconnects to the stored address. It does nothing when onStart did not create bleService
	 * (BLE off or no address). The connect result is only logged.
	 */
	final void connectBleSensor() {

		if (bleService != null){

			String deviceAddress = AppPreferences.getSensorBleHeartrateAddress(activity);
			boolean result = bleService.connect(deviceAddress);
	        AppLogger.debug(tag, "Connect request result="+result);
		}
	}

	/**
	 * Brings the fragment back to the start view after a save, a discard or a cancelled countdown.
	 * It requires a live service because the points are cleared directly.
	 */
	final void resetToStartView() {
    	ViewHelper.inflateLayoutInto(activity, rootView, R.layout.workout_main);

        // Clearing the points makes onStart's summary test (not recording and points non-empty)
        // fail, so the summary is not shown again.
        app.getGpsLoggingService().getPoints().clear();
		initData();

        setTitle("Trening");
        // Restores the up button and drawer indicator that initRecordingMenu disabled.
        app.actionBar.setDisplayHomeAsUpEnabled(true);
        app.drawerToggle.setDrawerIndicatorEnabled(true);
        
        isSummaryScreen = false;

        Menu m_menu = app.optionsMenu;
        // Items with the two titles used by the summary's delete item and by a camera item are
        // hidden, and every other item is shown again, which undoes showTrackSummary's hiding.
        for (int i = 0; i < m_menu.size(); i++) {
            MenuItem item = m_menu.getItem(i);
            if (item.getTitle().equals("Usu\u0144") || item.getTitle().equals("Aparat")){
                item.setVisible(false);
            }else{
                item.setVisible(true);
        	}
        }
        
        // Shows again the submenu item that initRecordingMenu hid.
        if (app.subMenu != null) app.subMenu.getItem().setVisible(true);
	}
	
	/**
	 * Builds the recording layout. It requires a live service, which supplies the goal type, the
	 * adapter data and the pause state.
	 */
	final void initRecordingViewPager() {

        ViewHelper.inflateLayoutInto(activity, rootView, R.layout.workout);

        initRecordingMenu(false);
		
		AppLogger.debug(tag, "initRecordingViewPager");
		
		recordingPager =  (ViewPager) rootView.findViewById(R.id.track_recording_pager);
		
		// A goal adds one page. Goal type 0 gives 5 pages and any positive type gives 6.
		int pageNumber = app.getGpsLoggingService().getGoalType() > 0 ? 6 : 5;
		
		TrackPagerAdapter adapter = new TrackPagerAdapter(this, app.getGpsLoggingService(), pageNumber);
		recordingPager.setAdapter(adapter);
		// One page on each side of the current page is kept alive.
		recordingPager.setOffscreenPageLimit(1);
		// Restores the last selected tab. On the first build this is page 1.
		recordingPager.setCurrentItem(savedPagerPage);
		
        scrollingTabs = (TabLayout) rootView.findViewById(R.id.scrolling_tabs);

        scrollingTabs.setupWithViewPager(recordingPager);
        // The listener selects the page itself and stores the position in savedPagerPage, so a
        // rebuilt pager reopens on the same tab.
        scrollingTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            	recordingPager.setCurrentItem(tab.getPosition());
                savedPagerPage = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
			
        stopButton = (CardViewButton) rootView
				.findViewById(R.id.btn_track_recording_stop);
        ViewHelper.addCardViewTouchListener(stopButton);
        stopButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The stop button only asks. Dialog 5 does the stopping.
						createDialog(5);
						AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Stop workout", null);
					}
				});
        AppLogger.debug(tag, "gpsLoggingService.isPaused(): " + app.getGpsLoggingService().isPaused());
        pauseButton = (CardViewButton) rootView
				.findViewById(R.id.btn_track_recording_pause);
        ViewHelper.addCardViewTouchListener(pauseButton);
        pauseButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Pressing pause does nothing to the track unless the service is
						// recording, though the analytics event is still sent.
						if (app.getGpsLoggingService().isRecording()) {
							if (app.getGpsLoggingService().isPaused()) {
								pauseButton.setLabel("PAUZA");
								app.getGpsLoggingService().resumeTrack(false);
								recordingTimers.resumeChronometers();
							} else {
								pauseButton.setLabel("WZN\u00d3W");
								app.getGpsLoggingService().pauseTrack(false);
								
								// Base comes from the first non-null of chronoBox1, chronoBox5,
								// chronoBox13 and chronoBox15, and stays 0 when none exists.
								long base = 0;
								if (recordingTimers.chronoBox1 != null) {
									base = recordingTimers.chronoBox1.getBase();
								} else if (recordingTimers.chronoBox5 != null) {
									base = recordingTimers.chronoBox5.getBase();
								} else if (recordingTimers.chronoBox13 != null) {
									base = recordingTimers.chronoBox13.getBase();
								} else if (recordingTimers.chronoBox15 != null) {
									base = recordingTimers.chronoBox15.getBase();
								}
								
								// Stores base minus the current uptime. For example, a base of 100
								// 000 ms at an uptime of 160 000 ms stores -60 000.
								app.getGpsLoggingService().setElapsedTime(base - SystemClock.elapsedRealtime());
								recordingTimers.stopChronometers();
							}
						}
						AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Pause workout", null);
					}
				});
        // The label matches the service state when the pager is rebuilt, for example after
        // returning to a paused recording.
        if (app.getGpsLoggingService().isPaused()) {
			pauseButton.setLabel("WZN\u00d3W");
        } else {
			pauseButton.setLabel("PAUZA");
        }
        // Enabled and shown once a GPS fix exists. Otherwise it stays as the layout defines it.
        if(app.getGpsLoggingService().isGpsFixFound()){
        	pauseButton.setEnabled(true);
        	pauseButton.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * With a countdown running, only the title and the disabled drawer are set. Otherwise the
	 * first options item is shown, map gestures are locked and the submenu item is hidden.
	 */
	final void initRecordingMenu(boolean delayedStartCountdown) {
		AppLogger.debug(tag, "initRecordingMenu(): " + delayedStartCountdown);
		
		// Re-read from the activity so the menu fields come from the current application object.
		app = (MyApplication) activity.getApplication();
		
        setTitle("Trening");
        
        app.actionBar.setDisplayHomeAsUpEnabled(false);
        app.drawerToggle.setDrawerIndicatorEnabled(false);
        
		if(!delayedStartCountdown){

	        // Guards against an options menu that is not created yet or is empty.
	        if(app.optionsMenu != null && app.optionsMenu.size() > 0){
	        	MenuItem item0 = app.optionsMenu.getItem(0);
		        item0.setVisible(true);
	        }
	        
	        if (WorkoutSharedData.map != null) {
				// Locks the map so it cannot be panned or zoomed while recording. Dialog 11's
				// preview-off item calls this method to restore this state.
				WorkoutSharedData.map.getUiSettings().setAllGesturesEnabled(false);
			}

			if(app.subMenu != null)
	            app.subMenu.getItem().setVisible(false);
		}
	}
	
	/**
	 * Unlike updateDataFromGpsLoggingService, it shows dialog 10 on every call and ignores both
	 * gpsPromptPending and the service's prompt flag.
	 */
	final void checkGpsProviderEnabled() {
		AppLogger.debug(tag, "checkIsGpsProviderEnabled");
        // Show a dialog reminding user to turn on GPS, if GPS is off
        if(app.getGpsLoggingService() != null && app.getGpsLoggingService().getLocationManager() != null && !app.getGpsLoggingService().getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {

        	createDialog(10);
        }
	}
	
	/**
	 * Runs the task at once, so one refresh happens now and the next one a second later.
	 */
	final void startBoxStatsUpdates() {
        boxStatsTask.run();
	}

	/**
	 * Replaces the root content with the summary layout and rebuilds its menu and buttons.
	 */
	private void showTrackSummary() {
		ViewHelper.inflateLayoutInto(activity, rootView, R.layout.workout_summary);

		isSummaryScreen = true;
		Menu m_menu = app.optionsMenu;
		// Hides every existing item, then adds a delete item that leads to the same confirmation
		// as the discard button.
		for (int i = 0; i < m_menu.size(); i++) {
			MenuItem item = m_menu.getItem(i);
			item.setVisible(false);
		}

		MenuItem delMenuI;
        delMenuI = m_menu.add("Usu\u0144").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				createDialog(6);
				return false;
			}
		}).setIcon(R.drawable.ic_delete_forever_white_24dp);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the delete icon in the action bar.
        MenuItemCompat.setShowAsAction(delMenuI, 2);

        sendToCyvorioCheckBox = (CheckBox) rootView.findViewById(R.id.chb_track_recording_send_to_cyvorio);
        sendToFacebookCheckBox = (CheckBox) rootView.findViewById(R.id.chb_track_recording_send_to_facebook);
        
		sendToCyvorioCheckBox.setOnCheckedChangeListener(sendOptionListener);
		sendToFacebookCheckBox.setOnCheckedChangeListener(sendOptionListener);
        
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// Both values come from the default shared preferences. A missing key gives null and hides
		// the matching option below.
		String login = defaultSharedPreferences.getString(
				"preferences_login", null);
		String facebookId = defaultSharedPreferences.getString(
				"preferences_facebookId", null);
		
		// The Cyvorio option needs a stored login or Facebook id. The Facebook option needs a
		// Facebook id.
		if (login == null && facebookId == null) {
			sendToCyvorioCheckBox.setVisibility(View.GONE);
		}
		if(facebookId == null){
			sendToFacebookCheckBox.setVisibility(View.GONE);
		}
		
        CardViewButton saveBtn = (CardViewButton) rootView
				.findViewById(R.id.btn_track_recording_save);
        ViewHelper.addCardViewTouchListener(saveBtn);
        saveBtn
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Save workout", null);
						
						// Loads the stored track by the service's current track id.
						Session2 currentTrack = trackDatabase
								.getTrack(app.getGpsLoggingService().getTrackId());
						// When no stored track exists only a log line is written, and the view
						// still returns to the start view.
						if (currentTrack != null) {
							AppLogger.debug(tag, "saving track: "
									+ currentTrack.getId() + ", "
									+ currentTrack.getName());
							// The default name is a fixed prefix plus the current time at minute
							// precision.
							currentTrack.setName("Trasa z dnia "
									+ dateFormat
									.format(new Date()));
							// Statistics are written to the database from the shared recorder. The
							// setters that follow fill the same object that the upload threads
							// receive.
							trackDatabase
									.updateTrackStatistics(currentTrack,
											WorkoutSharedData.track);
							currentTrack.setDistance(WorkoutSharedData.track.getTotalDistance());
							currentTrack.setDuration(WorkoutSharedData.track.getTotalDuration());
							currentTrack.setAverageSpeed(WorkoutSharedData.track.getAvgSpeed());
							currentTrack.setMaxSpeed(WorkoutSharedData.track.getMaxSpeed());
							currentTrack.setMinAltitude(WorkoutSharedData.track.getMinAltitude());
							currentTrack.setMaxAltitude(WorkoutSharedData.track.getMaxAltitude());
							currentTrack.setCalories(Long.valueOf(WorkoutSharedData.track.getCalories()));
							// Active time, pause time and moving speed are copied only in the
							// ADVANCED autopause mode.
							if (AppPreferences.getAutopauseMode(activity)
									.equals("ADVANCED")) {
								currentTrack.setActiveDuration(WorkoutSharedData.track.getActiveDuration());
								currentTrack.setPauseDuration(WorkoutSharedData.track.getPauseDuration());
								currentTrack.setAverageActiveSpeed(WorkoutSharedData.track.getMovingSpeed());
							}
							// The Cyvorio upload takes precedence when both boxes are checked.
							if (sendToCyvorioCheckBox.isChecked()) {
								ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Trwa przesy\u0142anie trasy do www.cyvorio.pl...", true, false);
								TripUploaderThread tripUploaderThread = new TripUploaderThread(activity, progressDialog, currentTrack, true);
								tripUploaderThread.start();
							} else if(sendToFacebookCheckBox.isChecked()){
								ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Trwa przesy\u0142anie trasy na www.cyvorio.pl i publikowanie na Facebooku...", true, false);
								// The Facebook path uses a horizontal progress bar with a maximum
								// of 100 and passes shareHandler to its thread.
								progressDialog.setMax(100);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								ShareOnFacebookThread shareOnFacebookThread = new ShareOnFacebookThread(activity, progressDialog, currentTrack, shareHandler);
								shareOnFacebookThread.start();
							}
						} else {
							AppLogger.debug(tag, "saving track: "
									+ currentTrack);
						}
						// Runs right after the thread starts, or after the log line when no track
						// was found. Each thread carries its own progress dialog.
						resetToStartView();
					}
				});

		// Discarding the track
		CardViewButton discardBtn = (CardViewButton) rootView
				.findViewById(R.id.btn_track_recording_cancel);
        ViewHelper.addCardViewTouchListener(discardBtn);
        // The discard button opens the same confirmation (dialog 6) as the delete menu item.
        discardBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Cancel workout", null);
						createDialog(6);
					}
				});

		// Populate the stats
		try {
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_distance))
					.setText(WorkoutSharedData.track.getDistanceText());
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_duration))
					.setText(WorkoutSharedData.track.getDurationText());
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_max_speed))
					.setText(WorkoutSharedData.track.getMaxSpeedText()
							+ " km/h");
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_average_speed))
					.setText(WorkoutSharedData.track.getAvgSpeedText()
							+ " km/h");
			// Moving speed, active pace, active time and pause time are written only when they are
			// above 0. Otherwise their views keep the layout's text.
			if (WorkoutSharedData.track.getMovingSpeed() > 0) {
				((TextView) rootView
						.findViewById(R.id.track_summary_stats_average_active_speed))
						.setText(WorkoutSharedData.track
								.getMovingSpeedText() + " km/h");
			}
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_average_pace))
					.setText(WorkoutSharedData.track.getAvgPaceText());
			if (WorkoutSharedData.track.getPace() > 0) {
				((TextView) rootView
						.findViewById(R.id.track_summary_stats_average_active_pace))
						.setText(WorkoutSharedData.track
								.getPaceText() + " min/km");
			}
			((TextView) rootView.findViewById(R.id.track_summary_stats_points))
					.setText(WorkoutSharedData.track.getFixCountText());
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_min_altitude))
					.setText(WorkoutSharedData.track.getMinAltitudeText()
							+ " m");
			((TextView) rootView
					.findViewById(R.id.track_summary_stats_max_altitude))
					.setText(WorkoutSharedData.track.getMaxAltitudeText()
							+ " m");

			if (WorkoutSharedData.track.getActiveDuration() > 0) {
				((TextView) rootView
						.findViewById(R.id.track_summary_stats_active_duration))
						.setText(WorkoutSharedData.track
								.getActiveDurationText());
			}

			if (WorkoutSharedData.track.getPauseDuration() > 0) {
				((TextView) rootView
						.findViewById(R.id.track_summary_stats_pause_duration))
						.setText(WorkoutSharedData.track
								.getPauseDurationText());
			}
			((TextView) rootView.findViewById(R.id.track_summary_stats_calories))
					.setText(WorkoutSharedData.track.getCaloriesText());
			((TextView) rootView.findViewById(R.id.track_summary_stats_steps)).setText(String.valueOf(WorkoutSharedData.track.getSteps()));
			
			// The steps row is shown only for the listed activity names and only when the step
			// count is non-zero. Names must match exactly, including case.
			String activityName = selectedActivity.getName();
			TableRow trSteps = (TableRow) rootView.findViewById(R.id.track_summary_stats_steps_row);
			if(("bieg".equals(activityName) || "bieganie".equals(activityName)
					|| "marsz".equals(activityName) || "spacer".equals(activityName) || "w\u0119dr\u00f3wka".equals(activityName) || "\u0142y\u017cwy".equals(activityName) || "rolki".equals(activityName)
					|| "nartorolki".equals(activityName) || "narty biegowe".equals(activityName))
					&& WorkoutSharedData.track.getSteps() != 0)
			{
				trSteps.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the service if needed, then clears its track recorder, which WorkoutSharedData.track
	 * then refers to.
	 */
	final void resetTrackData() {
		AppLogger.debug(tag, "resetTrackData()");
		bindGpsLoggingService();
		WorkoutSharedData.track = app.getGpsLoggingService().getTrackRecorder();

		// Both lines reset the object obtained from getTrackRecorder, once through the service and
		// once through the shared field.
		app.getGpsLoggingService().getTrackRecorder().reset();
		WorkoutSharedData.track.reset();

	}

    /**
     * Called with true from bindSectionViews and with false from refreshTrackList. Any exception
     * is only printed.
     */
    private void updateTrackList(boolean firstRun) {
        try {
			List<Waypoint> waypoints = WorkoutSharedData.track.getSections();
			
            int nwp = waypoints.size();
            // A forced first run always redraws. Otherwise the list redraws only when it is
            // non-empty and its size changed; for example, going from 3 to 4 sections redraws,
            // while 4 to 4 skips.
            if (firstRun || nwp > 0 && nwp != lastTrackPointCount) {
            	lastTrackPointCount = nwp;

	    		// The minimum starts high and the maximum starts at 0. Altitudes 120, 85 and 140
	    		// give 85 and 140, and an empty list leaves 999999 and 0.
	    		Double minElevation = 999999d;
				Double maxElevation = 0d;
				for(Waypoint waypoint : waypoints){
					minElevation = Math.min(minElevation, waypoint.getAltitude());
					maxElevation = Math.max(maxElevation, waypoint.getAltitude());
				}
	
	            SectionListAdapter sla = new SectionListAdapter(activity, waypoints, minElevation, maxElevation);
            	
    			// With zero sections the adapter and card are left alone, and only the markers are
    			// redrawn from the empty list.
    			if (nwp > 0) {
	                if (sectionTrackListView != null) {
	    				sectionTrackListView.setAdapter(sla);
					}

					// The card and empty views are null when bindSectionViews did not find the
					// section list, and the exception is ignored.
					try {
						sectionCardView.setVisibility(View.VISIBLE);
						sectionEmptyView.setVisibility(View.GONE);
					} catch (NullPointerException e) {
					}
                }
                
				// Markers use the selected activity's name along with the sections.
				mapHelper.createSectionMarkers(selectedActivity.getName(), waypoints);
            }
            
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
	

	/**
	 * Called from shareHandler's update message, which redraws only when the section count
	 * changed.
	 */
	public final void refreshTrackList() {
		updateTrackList(false);
	}
	
    /**
     * Any message refreshes the stat boxes. The BLE receiver's delayed steps are posted here too.
     */
    Handler refreshHandler = new Handler() {
        // Bound to the looper of the thread that constructed the fragment. Because the message
        // code is ignored, every message, including the one-second 9999 message, refreshes the
        // boxes.
        @Override
        public void handleMessage(Message msg) {
        	statsBoxes.refreshBoxValues();
        }
    };

    /**
     * A resource id of 0 or below leaves the image unchanged, as happens when ActivityIcons
     * returns no icon.
     */
    public final void setActivityIcon(ImageView imageView, int resource) {
		Drawable d;
		if (resource > 0) {
			d = ResourcesCompat.getDrawable(this.getResources(), resource, null);
			imageView.setImageDrawable(d);
		}
	}

	/**
	 * Makes the two send boxes exclusive. Calling setChecked on a box already in that state fires
	 * nothing, and the unchecked box's callback arrives with false and is ignored, so the calls do
	 * not loop.
	 */
	private CompoundButton.OnCheckedChangeListener sendOptionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, 
                boolean isChecked) {
               
        	// Unchecking is ignored, so both boxes may end up unchecked.
        	if(isChecked){
   				switch (buttonView.getId()) {
				case R.id.chb_track_recording_send_to_cyvorio:
					sendToCyvorioCheckBox.setChecked(true);
					sendToFacebookCheckBox.setChecked(false);
					break;
				case R.id.chb_track_recording_send_to_facebook:
					sendToCyvorioCheckBox.setChecked(false);
					sendToFacebookCheckBox.setChecked(true);
					break;

				default:
					break;
				}
            }
        }
    };

    /**
     * refreshHandler ignores the message code. The task reposts itself until stopRecording or
     * onDestroy removes it.
     */
    Runnable boxStatsTask = new Runnable() {
        // The refresh is requested before the repost, so a chain removed right after a run still
        // leaves one refresh queued.
        public final void run() {
        	refreshHandler.sendEmptyMessage(9999);
        	
        	refreshHandler.postDelayed(boxStatsTask, 1000);
        }
    };
    
	/**
	 * Given to ShareOnFacebookThread. Message 1 refreshes the boxes, goal chart and section list,
	 * announces stats, draws the path and feeds the live uploader.
	 */
	Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				AppLogger.debug(tag, ">>> MSG_UPDATE_BOX_STATS <<<");
				// Nothing is updated until a location is known.
				if (WorkoutSharedData.lastLocation != null) {
					try {
						// Each step has its own try, so one failing step does not stop the rest.
						statsBoxes.refreshBoxValues();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						statsBoxes.updateExpectedResults(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						goalManager.updateChart();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						refreshTrackList();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						TrackStatsStore.announce(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The path is extended to the last location only while the service records and
					// is not paused.
					if (app.getGpsLoggingService().isRecording()) {
	        			if(!app.getGpsLoggingService().isPaused()){
	        				mapHelper.drawPathTo(app.getGpsLoggingService().getPoints(), WorkoutSharedData.lastLocation);
	        			}
	        		}
					
					// Throws when no uploader thread exists, and the catch prints the exception.
					if (app.getGpsLoggingService().isSendingEnabled()) {
						try {
							liveUploaderThread.getLiveLocations().add(WorkoutSharedData.lastLocation);
							liveUploaderThread.setStatsBuilder(WorkoutSharedData.track);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					Toast.makeText(activity, "workoutactivity - currentLocation is null", Toast.LENGTH_LONG);
				}
				break;
			}
			default: {
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Section count seen at the last redraw of updateTrackList.
	 */
	int lastTrackPointCount = 0;
	/**
	 * Countdown length in seconds, 10 by default. initData overwrites it from preferences, and it
	 * is multiplied by 1000 for each RecordingCountDownTimer, so 10 gives 10 000 ms.
	 */
	int delayedStartSeconds = 10;

    /* Bluetooth stuff */
    boolean bleConnected = false;

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
        	// The address is read on every broadcast and captured by the reconnect step below.
        	String deviceAddress = AppPreferences.getSensorBleHeartrateAddress(activity);
            final String action = intent.getAction();
            if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
                bleConnected = true;
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Only this receiver sets or clears the flag.
                bleConnected = false;
            	if(bleService != null){
            		// Disconnects after 2 s and connects again 2 s later, posted so that the main
            		// thread is not held meanwhile.
            		refreshHandler.postDelayed(new Runnable() {
            			public final void run() {
            				bleService.disconnect();
            			}
            		}, 2000);
            		// Both steps go on refreshHandler, so onDestroy's removeCallbacksAndMessages
            		// also cancels them.
            		refreshHandler.postDelayed(new Runnable() {
            			public final void run() {
            				bleService.connect(deviceAddress);
            			}
            		}, 4000);
            	}
            	if (WorkoutSharedData.track != null) {
					// A lost sensor sets the recorded heart rate to 0 rather than keeping the last
					// value.
					WorkoutSharedData.track.setHeartRate(0);
				}
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            	// The service is taken from the application, because the event can arrive when
            	// onStart did not create bleService.
            	bleService = app.getBleService();
            	if(bleService != null){
            		// The service list is read 2 s later, posted so that the main thread is not held
            		// meanwhile.
            		refreshHandler.postDelayed(new Runnable() {
            			public final void run() {
		            		try {
		            			// Built once. Later discoveries reuse the first service list.
		            			if(gattServiceAdapter == null){
		            				System.out.println("gattServiceAdapter == null");
		            				gattServiceAdapter = new GattServiceAdapter(bleService.getSupportedGattServices());
		            			}
		            			System.out.println("gattServiceAdapter: " + gattServiceAdapter);
								BluetoothGattCharacteristic characteristic = gattServiceAdapter.getCharacteristic();
			            		System.out.println("characteristic: " + characteristic);
			            		// The factory chooses a sensor by the characteristic's service
			            		// UUID. A null result is treated as an unknown service.
			            		HeartRateSensor<?> sensor = HeartRateSensorFactory.forServiceUuid(characteristic.getService().getUuid().toString());
	            		
		            			System.out.println("heartRateSensor: " + heartRateSensor);
			            		// The previously enabled sensor is enabled again first. After that, an
			            		// unknown service or the same sensor object only triggers a characteristic
			            		// read, for the same sensor only when its characteristic can be read (a
			            		// refused read would disconnect it; the heart rate measurement only
			            		// notifies). A different sensor replaces heartRateSensor and is enabled.
			            		// Sensors are compared by reference.
			            		if(heartRateSensor != null){
				            		bleService.enableSensor(heartRateSensor, true);
			            		}
			            		System.out.println("sensor: " + sensor);
			            		if (sensor == null) {
									bleService.readCharacteristic(characteristic);
								}else if(sensor == heartRateSensor){
									if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
					            		bleService.readCharacteristic(characteristic);
									}
			            		}else{
				            		heartRateSensor = sensor;
				            		bleService.enableSensor(heartRateSensor, true);
			            		}
							} catch (BleException e) {
								e.printStackTrace();
			            		bleService.disconnect();
							}
            			}
            		}, 2000);
            	}
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
            	String sensor = intent.getStringExtra(BleService.EXTRA_SENSOR);
            	String value = intent.getStringExtra(BleService.EXTRA_VALUE);
            		// A null value is ignored. Only the heart-rate sensor id is used.
            		if(value != null){
	            		if(sensor.equals(BleSensorType.getHeartRateSensorId())){
	            			if(WorkoutSharedData.track != null){
	                			// The value is parsed as a double and truncated, so "72.0" stores
	                			// 72. Text that Double.valueOf cannot parse throws
	                			// NumberFormatException.
	                			WorkoutSharedData.track.setHeartRate(Double.valueOf(value).intValue());
	                		}
	            		}
            		}
            }
        }
    };
	
    /**
     * Builds and shows the dialog for an id, and returns it. Ids without a case, such as 12,
     * return null and show nothing.
     */
    public final Dialog createDialog(int dialogID) {
    	Dialog dialog = null;
        // A loop index shared by cases 1, 2 and 11.
        int i = 0;
        switch (dialogID) {
            case 1:
                // Names are listed in database order, and the selected name is looked up again by
                // name.
                final List<NamedRef> activities = trackDatabase.getActivities();
                final String[] activitiesNames = new String[activities.size()];
                for (i = 0; i < activities.size(); i++) {
                	activitiesNames[i] = activities.get(i).getName();
                }
                dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Wybierz aktywno\u015b\u0107")
                        .items(activitiesNames)
                        .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                            @Override
							public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
                            	String activityName = activitiesNames[which].toString();
								selectedActivity = trackDatabase.getActivityByName(activityName);
    							((TextView)rootView.findViewById(R.id.track_recording_activity)).setText(selectedActivity.getName());
    							ImageView activityIco = (ImageView) rootView.findViewById(R.id.track_recording_activity_ico);
    							setActivityIcon(activityIco, ActivityIcons.getTypeIcon(selectedActivity.getId().intValue()));
    							// Saved under the same key that onStart reads.
    							activity.getPreferences(Context.MODE_PRIVATE).edit().putLong("selectedActivity", selectedActivity.getId()).commit();
                            }
                        }).show();
                break;
            case 2:
                // The same flow as case 1, for the activity kind.
                final List<Label> activityKinds = trackDatabase.getActivityKinds();
                final String[] activityKindsNames = new String[activityKinds.size()];
                for (i = 0; i < activityKinds.size(); i++) {
                	activityKindsNames[i] = activityKinds.get(i).getName();
                }
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Wybierz rodzaj aktywno\u015bci")
                        .items(activityKindsNames)
                        .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
								selectedActivityKind = trackDatabase.getActivityKindByName(activityKindsNames[which].toString());
                                ((TextView)rootView.findViewById(R.id.track_recording_activity_kind)).setText(selectedActivityKind.getName());
    							ImageView activityKindIco = (ImageView) rootView.findViewById(R.id.track_recording_activity_kind_ico);
    							setActivityIcon(activityKindIco, ActivityIcons.getCategoryIcon(selectedActivityKind.getId().intValue()));
                            	activity.getPreferences(Context.MODE_PRIVATE).edit().putLong("selectedActivityKind", selectedActivityKind.getId()).commit();
                            }
                        }).show();
                break;
            case 3:
            	// The list index becomes the goal type first. Then 0 clears the goal time and
            	// distance, while 1, 2 and 3 open dialogs 7, 8 and 9 for the value.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Wybierz cel treningowy")
                        .items(R.array.workoutGoals)
                        .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
                            	AppLogger.debug(tag, "which: " + which);
                            	app.getGpsLoggingService().setGoalType(which);
                                
        						ImageView goalIco = (ImageView) rootView.findViewById(R.id.track_recording_goal_ico);
        						setActivityIcon(goalIco, ActivityIcons.getActionIcon(which));

                            	switch (which) {
                				case 0:
                					app.getGpsLoggingService().setGoalType(0);
                					app.getGpsLoggingService().setGoalTime(0l);
                					app.getGpsLoggingService().setGoalDistance(0d);
                                	((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText("brak");
                					break;
                				case 1:
                					createDialog(7);
                					break;
                				case 2:
                					createDialog(8);
                					break;
                				case 3:
                					createDialog(9);
                					break;
                				}
                            }
                        }).show();
                break;
            case 4:
            	// The chosen stat index is shown, saved and then refreshed into the boxes.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Statystyki")
                        .items(R.array.statsParam)
                        .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
            					statsBoxes.showStat(which);
            					
            					statsBoxes.saveStat(which);
            					
            					statsBoxes.refreshBoxValues();
                            }
                        }).show();
                break;
            case 7:
            	// Goal in minutes, stored in seconds. Typing 25 stores 1500. Empty text leaves the
            	// goal unchanged.
            	final View goalTimeView = LayoutInflater.from(activity).inflate(R.layout.workout_dialog_goal_time, null);
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Zdefiniuj cel")
                        .customView(goalTimeView, false)
                        .positiveText("OK")
                        .negativeText("Anuluj")
                        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                                EditText minutes = (EditText)goalTimeView.findViewById(R.id.dialog_goal_time_value);
                                if(minutes.getText().toString().length() != 0){
	            	                // Text that Double.valueOf cannot parse throws
	            	                // NumberFormatException.
	            	                Double seconds = Double.valueOf(minutes.getText().toString()) * 60;
									app.getGpsLoggingService().setGoalTime(seconds.longValue());
	                                ((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText(minutes.getText() + "min");
                                }
                            }

                            @Override
                            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
								// Cancel resets the goal type to 0, the type that case 3's first
								// option also sets.
								app.getGpsLoggingService().setGoalType(0);
                            	((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText("brak");
                            }
                        }).show();
                break;
            case 8:
            	// Goal distance in kilometres. Typing 5 stores 5.0 and shows "5km".
            	final View goalDistanceView = LayoutInflater.from(activity).inflate(R.layout.workout_dialog_goal_distance, null);
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Zdefiniuj cel")
                        .customView(goalDistanceView, false)
                        .positiveText("OK")
                        .negativeText("Anuluj")
                        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                                EditText distance = (EditText)goalDistanceView.findViewById(R.id.dialog_goal_distance_value);
                                if(distance.getText().toString().length() != 0){
                                	app.getGpsLoggingService().setGoalDistance(Double.valueOf(distance.getText().toString()));
                                    ((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText(distance.getText() + "km");
                                }
                            }

                            @Override
                            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
								app.getGpsLoggingService().setGoalType(0);
                            	((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText("brak");
                            }
                        }).show();
                break;
            case 9:
            	// Positive only updates the label. Negative resets the goal type to 0.
            	final View goalIntervalView = LayoutInflater.from(activity).inflate(R.layout.workout_dialog_goal_interval, null);
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Zdefiniuj interwa\u0142y")
                        .customView(goalIntervalView, false)
                        .positiveText("OK")
                        .negativeText("Anuluj")
                        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                                ((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText("interwa\u0142y");
                            }

                            @Override
                            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
								app.getGpsLoggingService().setGoalType(0);
                            	((RobotoTextView)rootView.findViewById(R.id.track_recording_goal)).setText("brak");
                            }
                        }).show();
            	break;
            case 10:
            	// Either answer calls disableGpsPrompt. Yes opens location settings with request
            	// code 12345, which onActivityResult handles.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .content("Gps jest wy\u0142\u0105czony, czy chcesz go teraz uruchomi\u0107?")
                        .positiveText("Tak")
                        .negativeText("Nie")
				        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
				            @Override
				            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
		            	        Intent gpsOptionsIntent = new Intent(
		            	                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		            	        startActivityForResult(gpsOptionsIntent, 12345);
		            	        app.getGpsLoggingService().disableGpsPrompt();
				            }
	
				            @Override
				            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
				            	app.getGpsLoggingService().disableGpsPrompt();
				            }
				        }).show();
            	break;
            case 11:
            	// Recent tracks come first, then all tracks. With 2 recent and 3 total the array
            	// has 5 entries, and choosing index 3 loads tracks_list.get(1).
            	final List<Session2> tracks_list = trackDatabase.getAllTracks();
            	final List<Session2> recentTracks = trackDatabase.queryTracks("time desc", true);
                final String[] tracks_array = new String[recentTracks.size() + tracks_list.size()];
                for (int recentIndex = 0; recentIndex < recentTracks.size(); recentIndex++) {
                	Session2 trackRecord = recentTracks.get(recentIndex);
                	tracks_array[recentIndex] = trackRecord.getLabel() + " - " + trackRecord.getName();
                }
                // the user's own tracks follow the recent ones
                for (i = recentTracks.size(); i < tracks_array.length; i++) {
                	tracks_array[i] = tracks_list.get(i - recentTracks.size()).getName();
                }
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title("Wybierz tras\u0119")
                        .items(tracks_array)
                        .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
                            	Long trackId = (which < recentTracks.size() ? recentTracks.get(which)
                            			: tracks_list.get(which - recentTracks.size())).getId();
                            	mapHelper.loadSecondPath(trackDatabase, trackId);
                            	
            					// The submenu is replaced by a single item that removes the
            					// preview path and restores the recording menu.
            					SubMenu subMenu = app.subMenu;
            					subMenu.clear();
            					subMenu.add("wy\u0142\u0105cz podgl\u0105d").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            						@Override
            						public boolean onMenuItemClick(MenuItem item) {
            			            	mapHelper.removeSecondPath();
            			                initRecordingMenu(false);
            							
            							return false;
            						}
            					});
                            }
                        }).show();
                break;
            case 13:
            	// Yes continues the last track through resumeRecording. No starts a new one.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .content("Czy chcesz kontynuowa\u0107 ostatni\u0105 tras\u0119?")
                        .positiveText("Tak")
                        .negativeText("Nie")
                        .limitIconToDefaultSize()
				        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
				            @Override
				            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
				            	resumeRecording();
				            }
				
				            @Override
				            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
				            	startRecording();
				            }
				        }).show();
            	break;
            case 16:
            	// The same question for a delayed start. Both answers start the countdown, and the
            	// last argument is true only for continuing.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .content("Czy chcesz kontynuowa\u0107 ostatni\u0105 tras\u0119?")
                        .positiveText("Tak")
                        .negativeText("Nie")
                        .limitIconToDefaultSize()
				        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
				            @Override
				            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
					            WorkoutSharedData.delayedCountDownTimer = new RecordingCountDownTimer(
					                        WorkoutActivityFragment.this, 
					                        delayedStartSeconds * 1000, 
					                        true
					                        );
					            WorkoutSharedData.delayedCountDownTimer.setButton(delayedStartButton);
					            WorkoutSharedData.delayedCountDownTimer.start();
		            	        initRecordingMenu(true);
				            }
				
				            @Override
				            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
				            	WorkoutSharedData.delayedCountDownTimer = new RecordingCountDownTimer(
					                        WorkoutActivityFragment.this, 
					                        delayedStartSeconds * 1000, 
					                        false
					                        );
					            WorkoutSharedData.delayedCountDownTimer.setButton(delayedStartButton);
					            WorkoutSharedData.delayedCountDownTimer.start();
		            	        initRecordingMenu(true);
				            }
				        }).show();
            	break;
            case 6:
            	// Removes the stored track, stops any live uploader and returns to the start view.
            	// It is reached from the summary's delete and discard actions.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
				        .content("Czy napewno usun\u0105\u0107 nagran\u0105 tras\u0119? (dane zostan\u0105 utracone)")
				        .positiveText("Tak")
				        .negativeText("Nie")
				        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
				            @Override
				            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
				                trackDatabase.removeTrack(app.getGpsLoggingService().getTrackId());
				                try {
				                	liveUploaderThread.setWorking(false);
				                	liveUploaderThread.interrupt();
				        		} catch (Exception ex) {
				        			AppLogger.debug(tag, "tripLiveUploaderThread nie byl uruchomiony");
				        		}
				                resetToStartView();
				            }
				
				            @Override
				            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
				            }
				        }).show();
                break;
            case 5:
            	// Stop confirmation for the recording's stop button.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .content("Czy napewno zako\u0144czy\u0107 nagrywanie trasy?")
                        .positiveText("Tak")
                        .negativeText("Nie")
                        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
								// A track with no fixes is stopped, removed from the database and
								// dropped without a summary. Otherwise the summary is shown.
								if(WorkoutSharedData.track.getFixCount() == 0){
                                    app.getGpsLoggingService().stopTrack();
			                        trackDatabase.removeTrack(app.getGpsLoggingService().getTrackId());
			                        stopRecording(false);
			                        resetToStartView();
								}else{
									stopRecordingAndShowSummary();
								}
                            }

                            @Override
                            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {}
                        }).show();
            	break;
            case 17:
            	// Reached when startListening throws SecurityException in initData. Granting asks
            	// for ACCESS_FINE_LOCATION with request code 12346, and closing leads to dialog
            	// 18.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
        		        .content("Aplikacja nie ma uprawnie\u0144 do korzystania z gps")
        		        .positiveText("Nadaj uprawnienia")
        		        .negativeText("Zamknij")
        		        .limitIconToDefaultSize()
        		        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
        		            @Override
        		            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
    		            	Intent settingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    		                        ActivityCompat.requestPermissions(activity,
        		                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
        		                        12346);
        		            }
        		            @Override
        		            public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
								createDialog(18);
        		            }
        		        }).show();
            	break;
            case 18:
            	// Stops the application's services and the four service classes, then sends the
            	// task to the background.
            	dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
				        .content("Aplikacja nie dzia\u0142a bez dost\u0119pu do gps")
				        .positiveText("Zamknij")
				        .limitIconToDefaultSize()
				        .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
				            @Override
				            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
							    
							    app.stopServices();
							    
							    AppLogger.debug(tag, "stopServices()");
						        activity.stopService(new Intent(activity, GpsLoggingService.class));
						        activity.stopService(new Intent(activity, SynchronizationService.class));
						        activity.stopService(new Intent(activity, ForecastUpdateService.class));
						        activity.stopService(new Intent(activity, BleService.class));
				            	
			            	    activity.moveTaskToBack(true);
				            }
				        }).show();
            	break;
            // Ids with no case return null.
            default: 
            	dialog = null;
        }
        return dialog;
    }
	
	/**
	 * Creates the service only when the application has none, and does nothing otherwise.
	 */
	final void bindGpsLoggingService() {
		AppLogger.debug(tag, "bindGpsLoggingService(): " + app.getGpsLoggingService());
		
		app = (MyApplication) activity.getApplication();
		
		if (app.getGpsLoggingService() == null) {
			app.initGpsLoggingService();
			app.getOrCreateGpsLoggingService();
		}
	}
    
    /**
     * Rebuilds the start view, or the recording view when the service is recording. It requires a
     * live service.
     */
    final void initData() {
		AppLogger.debug(tag, "initData()");

		isSummaryScreen = false;
		
        recordingTimers = new ChronometerController(app.getGpsLoggingService());
            
        // goalManager must exist before updateDataFromGpsLoggingService, which calls updateChart
        // on it.
        goalManager = new GoalChartController(activity, app.getGpsLoggingService());
    	goalManager.setLabels(getResources().getStringArray(R.array.workoutGoals));
        
        updateDataFromGpsLoggingService();
        
        // Connect to GPS service
        try{
        	// Without location permission, dialog 17 is shown and the rest of the view setup is
        	// skipped.
        	app.getGpsLoggingService().startListening();
		}catch(SecurityException e){
			createDialog(17);
			return;
		}
        
		AppLogger.debug(tag, "sqlManager.getLastTrack(): "
				+ trackDatabase.getLastTrack());
		
        if (app.getGpsLoggingService().isRecording()) {
        	
			mapHelper.drawPath(app.getGpsLoggingService().getPoints());
			
            initRecordingViewPager();
            
            // Removes any running chain before starting one, so exactly one refresh loop runs.
            refreshHandler.removeCallbacks(boxStatsTask);
            startBoxStatsUpdates();
            
        } else {
				AppLogger.debug(tag, "prepareMainView()");

		        AppLogger.debug(tag, "bindMainListeners(), rootView: " + rootView);
		        CardViewButton startBtn = (CardViewButton)rootView.findViewById(R.id.btn_track_recording_start);
		        AppLogger.debug(tag, "bindMainListeners(), btnStart: " + startBtn);
		        if (startBtn != null) {
				    ViewHelper.addCardViewTouchListener(startBtn);
			        startBtn
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mapHelper.getMapFragment();

                                // Requires Google Play services. Depending on the continue
                                // preference, the service state and whether a last track exists,
                                // it either starts at once or asks with dialog 13.
                                if (MapFragment.isGooglePlayServicesAvailable()) {
									if (PreferencesApplicationActivity.isAllowContinueRecentTrack(activity)) {
										if(app.getGpsLoggingService() != null
												&& (app.getGpsLoggingService() == null
													|| app.getGpsLoggingService().isRecording())
											|| trackDatabase.getLastTrack() == null
										){
											startRecording();
										}else {
											createDialog(13);
										}
									}else{
										startRecording();
									}
									
									// Detaches the shared map view from its container after
									// recording has been started or asked about.
									WorkoutSharedData.mapContainer.removeView(WorkoutSharedData.mapView);
									
		                            // A countdown still pending is cancelled, so it cannot start a
		                            // second recording.
		                            if (WorkoutSharedData.delayedCountDownTimer != null) {
		                                WorkoutSharedData.delayedCountDownTimer.cancel();
		                            }
		                            WorkoutSharedData.delayedStartSet = false;
		                            
									AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Start workout", null);
									
                            	}else {
									Toast.makeText(activity,
											"Aby m\u00f3c nagrywa\u0107, musisz najpierw zainstalowa\u0107 Us\u0142ugi Google " +
													"Play", Toast.LENGTH_LONG).show();
								}
							}
						});
		        }
		        
                // The delayed start button toggles. The first press starts a countdown and the
                // second cancels it.
                delayedStartButton = (CardViewButton) rootView.findViewById(R.id.btn_track_recording_delayed_start);
                if (delayedStartButton != null) {
	                ViewHelper.addCardViewTouchListener(delayedStartButton);

					if (AppPreferences
							.isDelayedStart(activity)) {
						delayedStartButton.setVisibility(View.VISIBLE);
					}
					if (WorkoutSharedData.delayedCountDownTimer != null) {
						WorkoutSharedData.delayedCountDownTimer.setButton(delayedStartButton);
					}
	
	                if (AppPreferences
							.getDelayedStartValue(activity) != null) {
						try {
		                    // The preference value becomes both the countdown length and the
		                    // label; 15 shows "15s". An exception leaves the default of 10 and the
		                    // layout's label.
		                    delayedStartSeconds = Integer.valueOf(AppPreferences
													.getDelayedStartValue(activity).intValue());
		                    delayedStartButton.setLabel(delayedStartSeconds + "s");
	                    } catch (Exception e) {
		                	e.printStackTrace();
	                    }
	                }
	                
                    delayedStartButton.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
                            
		                	// With no delayed start set, this press starts one. Otherwise it
		                	// cancels.
		                	if (!WorkoutSharedData.delayedStartSet) {
                                checkGpsProviderEnabled();

                                /* Show confirmation dialog */
								if (PreferencesApplicationActivity.isAllowContinueRecentTrack(activity)) {
									// Asks with dialog 16 only when no recording is running and a
									// last track exists. Otherwise the countdown starts right away
									// without continuing.
									if((app.getGpsLoggingService() == null
												|| (app.getGpsLoggingService() != null
													&& !app.getGpsLoggingService().isRecording())
											)
											&& trackDatabase.getLastTrack() != null
										){
										createDialog(16);
									}else{
			                            WorkoutSharedData.delayedCountDownTimer = new RecordingCountDownTimer(
								                    WorkoutActivityFragment.this, 
								                    delayedStartSeconds*1000, 
								                    false
													);
			                            WorkoutSharedData.delayedCountDownTimer.setButton(delayedStartButton);
			                            WorkoutSharedData.delayedCountDownTimer.start();
			                            initRecordingMenu(true);
									}
								}else{
		                            WorkoutSharedData.delayedCountDownTimer = new RecordingCountDownTimer(
						                    WorkoutActivityFragment.this, 
						                    delayedStartSeconds*1000, 
						                    false
											);
		                            WorkoutSharedData.delayedCountDownTimer.setButton(delayedStartButton);
		                            WorkoutSharedData.delayedCountDownTimer.start();
		                            initRecordingMenu(true);
								}

                                AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Start delayed workout", null);
		                        // Set after the countdown starts, so onStop keeps receivers and
		                        // state while waiting.
		                        WorkoutSharedData.delayedStartSet = true;
		
		                	} else {
		                        // Cancel the scheduled start and go back to the start view
		                        if (WorkoutSharedData.delayedCountDownTimer != null) {
		                            WorkoutSharedData.delayedCountDownTimer.cancel();

                                }
		                        WorkoutSharedData.delayedStartSet = false;
		                        // Cancelling clears the flag and rebuilds the start view, which
		                        // also restores the action bar and menu.
		                        resetToStartView();
		                	}
		                }
		            });
                }


                // activity categories
                ((TextView) rootView.findViewById(R.id.track_recording_activity_kind)).setText(selectedActivityKind.getName());
                // The kind's name and icon come from selectedActivityKind, which onStart loaded.
                // Tapping the row opens dialog 2.
                ImageView activityKindIco = (ImageView) rootView.findViewById(R.id.track_recording_activity_kind_ico);
				setActivityIcon(activityKindIco, ActivityIcons.getCategoryIcon(selectedActivityKind.getId().intValue()));
                RelativeLayout buttonSelectActivityKind = (RelativeLayout) rootView.findViewById(R.id.buttonSelectActivityKind);
                buttonSelectActivityKind.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Change activitykind", null);
						
						createDialog(2);
					}
    			});
                buttonSelectActivityKind.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ViewHelper.setTouchBackground(v, event);
						return false;
					}
				});
                
                // activities
                ((TextView) rootView.findViewById(R.id.track_recording_activity)).setText(selectedActivity.getName());
                // The same for the activity. Tapping opens dialog 1.
                ImageView activityIco = (ImageView) rootView.findViewById(R.id.track_recording_activity_ico);
				setActivityIcon(activityIco, ActivityIcons.getTypeIcon(selectedActivity.getId().intValue()));
                RelativeLayout buttonSelectActivity = (RelativeLayout) rootView.findViewById(R.id.buttonSelectActivity);
                buttonSelectActivity.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Change activity", null);
						
						createDialog(1);
					}
    			});
                buttonSelectActivity.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ViewHelper.setTouchBackground(v, event);
						return false;
					}
				});
                
                // goals
                TextView goalTxtTv = (TextView) rootView.findViewById(R.id.track_recording_goal);
                // Type 1 shows minutes using integer division, so 1530 s shows "25min". Type 2
                // shows kilometres. Every other type, 0 included, shows the no-goal label.
                if(app.getGpsLoggingService().getGoalType() != 0){
					if (app.getGpsLoggingService().getGoalType() == 1) {
                		goalTxtTv.setText(app.getGpsLoggingService().getGoalTime()/60 + "min");
					} else if (app.getGpsLoggingService().getGoalType() == 2) {
                		goalTxtTv.setText(app.getGpsLoggingService().getGoalDistance() + "km");
					} else {
                		goalTxtTv.setText("brak");
					}
                }else{
            		goalTxtTv.setText("brak");
                }
                ImageView goalIco = (ImageView) rootView.findViewById(R.id.track_recording_goal_ico);
                // The icon follows the same goal type, through ActivityIcons.
                int actionIcon = ActivityIcons.getActionIcon(app.getGpsLoggingService().getGoalType());
				setActivityIcon(goalIco,actionIcon);
                RelativeLayout buttonSelectGoal = (RelativeLayout) rootView.findViewById(R.id.buttonSelectGoal);
                buttonSelectGoal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.WorkoutActivity", "Change goal", null);
						
						createDialog(3);
					}
    			});
                buttonSelectGoal.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ViewHelper.setTouchBackground(v, event);
						return false;
					}
				});
				
				// Some devices hide the top bar entirely.
				if (DeviceUtils.shouldHideTopBar(activity)) {
	                View topbar = rootView.findViewById(R.id.top_bar);
	                topbar.setVisibility(View.GONE);
				}
				
		        TextView satellites = (TextView)rootView.findViewById(R.id.top_bar_gps_satellites);
		        // The service writes satellite status into this view.
		        app.getGpsLoggingService().setStatusView(satellites);
		        
				// Setup Google Maps
				TrackMapHelper.removeSharedMapView();
		        
	        	// The shared map view is detached first, then the map is set up inside this
	        	// layout's card. centerCamera moves it to the last location.
	        	CardView cardView = (CardView) rootView.findViewById(R.id.track_recording_map);
        		mapHelper.setupMapView(cardView, true, false);
        		TrackMapHelper.centerCamera(WorkoutSharedData.lastLocation);
		    }
    }

	@Override
	public final void onMapAvailable(GoogleMap googleMap) {
		AppLogger.debug(tag, "onMapReady: " + googleMap);
		
		if (googleMap != null) {
			WorkoutSharedData.map = googleMap;
			googleMap.setMyLocationEnabled(true);
			
			WorkoutSharedData.map.setBuildingsEnabled(false);
			
			// Starts from a fixed camera position at zoom 5 until moveCameraTo or centerCamera
			// moves it.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52, 19.6), 5));
			
			// A red polyline 4 px wide is added empty and kept in WorkoutSharedData for path
			// drawing.
			WorkoutSharedData.polylineOptions = new PolylineOptions();
			WorkoutSharedData.polylineOptions.color(Color.RED);
			WorkoutSharedData.polylineOptions.width(4);
			WorkoutSharedData.polyline = WorkoutSharedData.map.addPolyline(WorkoutSharedData.polylineOptions);
		}
	}
	
    /**
     * The Roboto Light span covers the whole title, from 0 to its length.
     */
    private void setTitle(CharSequence title) {
    	SpannableString s = new SpannableString(title);
    	s.setSpan(new CustomTypefaceSpan(activity, "fonts/Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        app.actionBar.setTitle(s);
    }

	/**
	 * Lets other recording classes tell whether the summary is on screen.
	 */
	public final boolean isSummaryScreen() {
		return isSummaryScreen;
	}

}
