/*
 * Runs GPS track recording as an Android foreground service and holds the recording state that its
 * listener classes read and write directly through package-visible fields. onCreate loads the
 * sampling settings and opens the track and point stores. onStartCommand posts the notification,
 * may start listening, builds fresh statistics, filter and pause objects, and schedules a periodic
 * check task. startNewTrack or continueRecentTrack take a wake lock, reset per-track state with
 * recording switched on, then insert or load the track and may register an accelerometer listener.
 * pauseTrack, resumeTrack and stopTrack only change the flags that the location listener consults
 * for each fix.
 */
package pl.cyvorio.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.db.LocationPointWriter;
import pl.cyvorio.android.db.LocationPointWriterFactory;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.LocationFilter;
import pl.cyvorio.android.tracking.PauseDetector;
import pl.cyvorio.android.tracking.TrackStatistics;

public class GpsLoggingService extends Service {

	/**
	 * Log tag, also used by the listener classes through their service reference.
	 */
	protected final String tag = GpsLoggingService.class.getSimpleName();

	private final IBinder binder = new GpsLoggingBinder(this);

	private LocationManager locationManager;

	/**
	 * Set to true by the location listener on the first fix and cleared by resetState. It chooses
	 * between the "recording" and "waiting for GPS" messages.
	 */
	boolean gpsFixFound = false;
	private boolean recording = false;
	private boolean paused;
	/**
	 * Set by pauseTrack(true) and cleared by resumeTrack(true), resetState and stopTrack. While
	 * recording is off or paused, the location listener still passes fixes to the pause detector
	 * only while this is true.
	 */
	boolean pauseRequested = false;
	private int satelliteCount = 0;

	private long locationCheckInterval = 120;

	private double speedScale = 1.0;

	private boolean autoPause;
	private CheckTimerTask checkTask;
	/**
	 * A cancelled Timer can't take new tasks, and both stopListening and onDestroy cancel this
	 * one, so onStartCommand replaces it when a schedule fails.
	 */
	private Timer checkTimer = new Timer();

	final Handler uiHandler = new Handler();

	private PowerManager.WakeLock wakeLock;

	Context context;
	/**
	 * Set from insertTrack's result for a new track, or to the last stored track's id when
	 * continuing. It is the id the listener writes points under.
	 */
	long trackId;
	private String trackUuid;
	private boolean continuedTrack = false;
	private boolean sendingEnabled = false;
	/**
	 * Starts true and only clearFirstRun sets it to false.
	 */
	private boolean firstRun = true;

	// Distance below which a new point counts as the same location during
	// autopause.
	float distanceThreshold;

	/**
	 * The latest raw fix, stored before filtering. previousLocation is the last fix that survived
	 * the filter, and previousLocationTime is that fix's wall-clock time.
	 */
	Location currentLocation;
	Location previousLocation;

	/**
	 * Set by onStartCommand. The next fix that passes the latitude check is written to preferences
	 * as the recent position, and then this is cleared.
	 */
	boolean saveStartPosition;

	TrackStatistics trackRecorder;
	NamedRef activityType;
	private Label sportProfile;
	LocationFilter locationFilter;
	/**
	 * Display path in microdegree GeoPoints, appended to by the location listener. A continued
	 * track starts with at most 500 stored points.
	 */
	ArrayList<GeoPoint> points;
	/**
	 * Reset to 0 at each track start and passed to updateStats together with each fix.
	 */
	int stepCount = 0;

	LocationPointWriter trackPointDao;
	/**
	 * The pause detector; detectPause receives each stored fix and, while pauseRequested is set,
	 * the fixes that arrive outside recording.
	 */
	PauseDetector gpxWriter;
	private TrackDatabase trackDao;

	/**
	 * Wall-clock milliseconds, taken from new Date() at resetState and at each fix rather than
	 * from the fix itself.
	 */
	long currentLocationTime;
	long previousLocationTime;
	/**
	 * Requested milliseconds between GPS updates, derived from the sampling preference. It is also
	 * passed to LocationFilter.filter.
	 */
	long minTime;

	float minDistance;
	/**
	 * Counts consecutive fixes judged stationary under autopause. At 0, the current fix is stored
	 * as it is; above 0, the previous fix is stored again.
	 */
	int sameLocationCounter;

	private Notification notification;
	private NotificationManager notificationManager;

	/**
	 * Written only through setPauseTime and reset to null by resetState and stopTrack.
	 */
	private Long pauseTime = null;
	/**
	 * Zeroed when a track starts or stops. continueRecentTrack sets it to the stored duration
	 * negated.
	 */
	private long elapsedTime = 0L;
	private boolean chronometerRunning = false;
	private boolean gpsPromptEnabled = true;
	/** 0 none, 1 time, 2 distance, 3 intervals */
	private int goalType = 0;
	/** seconds */
	private long goalTime = 0L;
	/** kilometres */
	private double goalDistance = 0d;

	/**
	 * The same listener instance is passed to requestLocationUpdates and removeUpdates; removal
	 * only matches the instance that was registered.
	 */
	private final LocationListener locationListener = new LocationUpdateListener(
			this);

	private final BaseGpsStatusListener gpsStatusListener = new SatelliteStatusListener(
			this);

	/**
	 * When non-null, both the location and the GPS-status listener overwrite its text with
	 * getSatelliteInfo on each callback.
	 */
	TextView statusView;

	private SensorManager sensorManager;
	private Sensor stepSensor;
	private SensorEventHandler sensorListener;

	/**
	 * Runs once, before any onStartCommand. Sampling settings are read here so minTime and
	 * distanceThreshold hold values before the first request for updates.
	 */
	@Override
	public void onCreate() {
		AppLogger.debug(tag, "GpsLoggingService onCreate");

		sameLocationCounter = 0;

		updateLocationSettings();

		context = this.getApplicationContext();

		trackDao = new TrackDatabase(context);
		trackPointDao = LocationPointWriterFactory.create(this);

	}

	/**
	 * Runs on every start request, so each call rebuilds the statistics, filter, pause detector
	 * and path and schedules another check task. START_STICKY asks the system to restart the
	 * service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		AppLogger.debug(tag, "GpsLoggingService onStartCommand");

		AppLogger.debug(tag, "startServiceForeground");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(getApplicationContext(),
				HomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		showNotification(notificationIntent, "Jest uruchomiony");
		// Id 1 is also used by updateNotification, so later status changes replace this
		// notification rather than adding new ones.
		startForeground(1, this.notification);

		// Must be set before startListening below, which calls methods on locationManager.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (PreferencesApplicationActivity.isStartLocationListeningAtStartup(this)) {
			startListening();
		}

		saveStartPosition = true;

		boolean gpsProviderEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsProviderEnabled) {
			Settings.System.putString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
			sendBroadcast(new Intent("android.intent.action.PROVIDER_CHANGED"));
		}

		gpxWriter = new PauseDetector(context);
		trackRecorder = new TrackStatistics(context);
		trackRecorder.reset();
		// activityType is whatever the last track set, or null before any track has started.
		locationFilter = new LocationFilter(context, activityType);
		points = new ArrayList<GeoPoint>();

		elapsedTime = 0L;

		checkTask = new CheckTimerTask(this);
		try {
			// The first check runs after three minutes, then every minute after that. Scheduling
			// on a Timer cancelled by stopListening or onDestroy throws IllegalStateException, so
			// a fresh Timer is created and the schedule is retried once.
			checkTimer.schedule(checkTask, 1000L * 60 * 3, 1000L * 60);
		} catch (IllegalStateException e) {
			try {
				checkTimer = new Timer();
				checkTimer.schedule(checkTask, 1000L * 60 * 3, 1000L * 60);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return START_STICKY;
	}

	/**
	 * Steps inside the try stop at the first exception, but the finally block still removes the
	 * foreground state. The sensor listener is unregistered after the try, so that step runs
	 * either way.
	 */
	@Override
	public void onDestroy() {
		AppLogger.debug(tag, "GpsLoggingService onDestroy()");

		try {
			releaseWakeLock();

			checkTimer.cancel();

			// Removes location updates whether or not a track is recording; stopListening below
			// only removes them when not recording.
			locationManager.removeUpdates(locationListener);
			AppLogger.debug(tag, "stopServiceForeground");
			stopForeground(true);
			stopListening(true);

            ((MyApplication) getApplication()).clearGpsLoggingService();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stopForeground(true);
		}

		// Unregister
		if (sensorManager != null && sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		AppLogger.debug(tag, "GpsLoggingService onLowMemory()");

		super.onLowMemory();
	}

	/**
	 * Returns at once while recording, because updates are already active. Otherwise it re-reads
	 * preferences so a changed sampling rate applies, requests GPS fixes every minTime ms, and
	 * re-registers the status listener.
	 */
	public final void startListening() {
		if (!recording) {
			AppLogger.debug(tag, "requestLocationListening");

			updateLocationSettings();

			locationManager.getAllProviders();

			// Outside the try below, so a SecurityException raised here reaches the caller.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, this.minTime, this.minDistance,
					locationListener);

			try {
				try {
					// Removing first keeps the status listener from being registered twice when
					// listening is started repeatedly.
					locationManager.removeGpsStatusListener(gpsStatusListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				locationManager.addGpsStatusListener(gpsStatusListener);
			} catch (SecurityException se) {
				Toast.makeText(context, "Brak uprawnień do odczytu lokalizacji",
						Toast.LENGTH_LONG)
						.show();
			}

		}

	}

	/**
	 * Gets the LocationManager again before startListening. Because startListening returns early
	 * while recording, updates are only re-requested when no track is recording.
	 */
	public final void restartListening() {
		AppLogger.debug(tag, "restartLocationListening");
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		startListening();
	}

	/**
	 * When not recording, updates are removed unless the start-at-startup preference is set and
	 * force is false, and the check timer is always cancelled. While recording, it only shows a
	 * toast.
	 */
	public final void stopListening(boolean force) {
		AppLogger.debug(tag, "stopListening(force: " + force
				+ "), isRecording(): " + recording);
		if (!recording) {
			AppLogger.debug(tag,
					"PreferencesActivity.getStartLocationListeningAtStartup(this): "
							+ PreferencesApplicationActivity.isStartLocationListeningAtStartup(this));
			if (!PreferencesApplicationActivity.isStartLocationListeningAtStartup(this) || force) {
				AppLogger.debug(tag, "stopListening");
				locationManager.removeUpdates(locationListener);
				try {
					locationManager.removeGpsStatusListener(gpsStatusListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			checkTimer.cancel();
		} else {
			if (gpsFixFound) {
				Toast.makeText(getApplicationContext(), "Trwa nagrywanie",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Czeka na sygnał gps",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sampling values 1 to 4 map to 1, 2, 3 and 5 seconds, and anything else maps to 2 seconds. A
	 * value that isn't numeric makes parseInt throw NumberFormatException.
	 */
	private void updateLocationSettings() {
		String samplingRate = AppPreferences.getGpsSamplingRate(this);
		int sensitivityLevel = AppPreferences.getAutopauseThreshold(this);

		int samplingRateValue = Integer.parseInt(samplingRate);
		switch (samplingRateValue) {
		case 1:
			minTime = 1000;
			minDistance = 0.0F;
			break;
		case 2:
			minTime = 2000;
			minDistance = 0.0F;
			break;
		case 3:
			minTime = 3000;
			minDistance = 0.0F;
			break;
		case 4:
			minTime = 5000;
			minDistance = 0.0F;
			break;
		default:
			minTime = 2000;
			minDistance = 0.0F;
			distanceThreshold = 5.0F;
			break;
		}

		// Autopause distance threshold derived from the speed threshold and
		// the sampling interval.
		float speedThreshold = (float) sensitivityLevel;
		// Gives the metres covered at the threshold speed in km/h over three sampling intervals.
		// For a threshold of 10 and minTime 1000: 3600 / 3000 = 1.2, and 10 / 1.2 = 8.33 m.
		distanceThreshold = speedThreshold
				/ (3600.0F / (this.minTime * 3L));
	}

	/**
	 * Any recording track is stopped first. startListening must come before resetState, since
	 * resetState sets recording to true and startListening returns early while recording. Any
	 * exception is caught and printed, and state already changed stays changed.
	 */
	public final void startNewTrack(Label sportProfile,
			NamedRef activityType) {
		// Generated before the try, so the UUID changes even when the rest of the start fails.
		this.trackUuid = UUID.randomUUID().toString();
		try {
			if (recording) {
				stopTrack();
			}

			acquireWakeLock();
			startListening();

			resetState();

			continuedTrack = false;
			this.sportProfile = sportProfile;
			this.activityType = activityType;

			trackRecorder = new TrackStatistics(context);
			trackRecorder.reset();
			locationFilter = new LocationFilter(context, this.activityType);

			this.points = new ArrayList<GeoPoint>(500);

			// Must follow the activityType assignment, because startSensor reads its name. A null
			// activity type throws into the catch below.
			startSensor();

			if (gpsFixFound) {
				Toast.makeText(context, "Rozpoczęte nagrywanie trasy",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						"Czeka na sygnał gps, żeby rozpocząć nagrywanie trasy",
						Toast.LENGTH_LONG).show();
			}

			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			intent.putExtra("trackId", this.trackId);
			updateNotification(intent, "Trwa nagrywanie trasy");

			// The track row is inserted after listening has started, so fixes that arrive before
			// this line see the previous trackId.
			this.trackId = trackDao.insertTrack(this.sportProfile,
					this.activityType, this.trackUuid);

			this.stepCount = 0;
		} catch (Exception e) {
			Toast.makeText(context, "błąd w startNewTrack: " + e.toString(),
					Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same order as startNewTrack, but it reopens the last stored track. It restores
	 * that track's statistics, activity and kind, and reloads its points for display.
	 */
	public final void continueRecentTrack() {
		try {
			if (recording) {
				stopTrack();
			}

			acquireWakeLock();
			startListening();

			resetState();

			continuedTrack = true;

			// Statistics are rebuilt from this track through restoreState after reset, so totals
			// continue from the stored values.
			Session2 recentTrack = trackDao.getLastTrack();
			this.trackId = recentTrack.getId();
			// The UUID is read from getUuid of the stored track.
			this.trackUuid = recentTrack.getUuid();
			AppLogger.debug(tag, "continue recent track: " + recentTrack
					+ ", trackId: " + trackId);
			trackRecorder = new TrackStatistics(context);
			trackRecorder.reset();
			trackRecorder.restoreState(recentTrack);
			// Set after resetState, which would otherwise zero it. It holds the negated
			// getDuration value of the stored track.
			elapsedTime = -recentTrack.getDuration();
			activityType = trackDao.getActivity(recentTrack.getActivityId());
			sportProfile = trackDao.getActivityKind(recentTrack.getActivityKindId());
			locationFilter = new LocationFilter(context, activityType);

			startSensor();

			// Expects getTrackGeoPoints to return an ArrayList; any other list type throws
			// ClassCastException into the catch below. The loaded points are then cut down to at
			// most 500.
			points = (ArrayList<GeoPoint>) trackDao.getTrackGeoPoints(trackId);
			AppLogger.debug(tag, "points: " + points.size());
			points = optimizePoints(points);
			AppLogger.debug(tag, "points after optimize: " + points.size());

			if (gpsFixFound) {
				Toast.makeText(context, "Rozpoczęte nagrywanie trasy",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						"Czeka na sygnał gps, żeby rozpocząć nagrywanie trasy",
						Toast.LENGTH_LONG).show();
			}

			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			intent.putExtra("trackId", this.trackId);
			updateNotification(intent, "Trwa nagrywanie trasy");

			this.stepCount = 0;

		} catch (Exception e) {
			Toast.makeText(context,
					"błąd w continueRecentTrack: " + e.toString(),
					Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}

	/**
	 * Switches recording on and clears the pause state, timing and both stored fixes. gpsFixFound
	 * is reset so the first fix of the new track shows its toast again. trackId, points and
	 * activityType are left for the caller to set.
	 */
	private void resetState() {
		currentLocationTime = new Date().getTime();

		sameLocationCounter = 0;

		recording = true;
		paused = false;
		pauseRequested = false;
		pauseTime = null;
		elapsedTime = 0L;

		currentLocation = null;
		previousLocation = null;

		gpsFixFound = false;
	}

	/**
	 * Registers an accelerometer listener at the fastest rate only when the pedometer preference
	 * is on and the activity name is one of the listed walking, running or skating names.
	 * Otherwise it unregisters any listener left from an earlier track.
	 */
	private void startSensor() {
		if (PreferencesApplicationActivity.isPedometerEnabled(context)
				&& ("marsz".equals(activityType.getName())
						|| "bieg".equals(activityType.getName())
						|| "bieganie".equals(activityType.getName())
						|| "spacer".equals(activityType.getName())
						|| "wędrówka".equals(activityType.getName())
						|| "łyżwy".equals(activityType.getName())
						|| "rolki".equals(activityType.getName())
						|| "nartorolki".equals(activityType.getName())
						|| "narty biegowe".equals(activityType.getName()))) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			stepSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorListener = new SensorEventHandler(this);
			sensorManager
					.registerListener(sensorListener, stepSensor,
							SensorManager.SENSOR_DELAY_FASTEST);
		} else if (sensorManager != null && sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/**
	 * Finds the smallest whole factor with size / factor at most 500, then keeps the indices
	 * divisible by it. For 1200 points, 1200 / 2 = 600, so the factor is 3 and indices 0, 3, …,
	 * 1197 are kept, 400 points. An empty list comes back empty, and on an exception the input
	 * list is returned.
	 */
	private ArrayList<GeoPoint> optimizePoints(ArrayList<GeoPoint> trackPoints) {
		ArrayList<GeoPoint> result = new ArrayList<GeoPoint>(trackPoints.size());
		try {
			int size = trackPoints.size();
			float factor = 1.0f;

			while (size / factor > 500) {
				factor += 1.0f;
			}
			AppLogger.debug(tag, "track factor: " + factor);

			for (int i = 0; i < size; i++) {
				GeoPoint point = trackPoints.get(i);

				if (i % factor == 0) {
					result.add(point);
				}
			}
			AppLogger.debug(tag, "track points after optimize: "
					+ result.size() + " (" + size + ")");
			trackPoints = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trackPoints;
	}

	/**
	 * autoPause marks a pause that the pause logic asked for. Only that kind sets pauseRequested,
	 * which keeps fixes flowing to the pause detector while paused.
	 */
	public final void pauseTrack(boolean autoPause) {
		this.paused = true;
		if (autoPause) {
			pauseRequested = true;
		}
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.putExtra("trackId", this.trackId);
		updateNotification(intent, "Nagrywanie trasy - pauza");
	}

	/**
	 * Builds the notification and keeps it in the notification field without posting it. Tapping
	 * it opens HomeActivity through request code 1. Android 21 and later get a different small
	 * icon.
	 */
	private void showNotification(Intent intent, String msg) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				intent, 0);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setAutoCancel(false);
		builder.setTicker("Stridelog Fitness App");
		builder.setContentTitle("Stridelog Fitness App");
		builder.setContentText(msg);
		boolean state = Build.VERSION.SDK_INT >= 21;
		builder.setSmallIcon(state ? R.drawable.icon_g : R.drawable.icon_old);
		builder.setContentIntent(pendingIntent);
		builder.getNotification();
		this.notification = builder.build();
	}

	/**
	 * Needs the notificationManager that onStartCommand sets. Posting under id 1 replaces the
	 * foreground notification.
	 */
	private void updateNotification(Intent intent, String msg) {
		showNotification(intent, msg);
		this.notificationManager.notify(1, this.notification);
	}

	/**
	 * A manual resume (autoPause false) leaves pauseRequested as it was. The notification text
	 * depends on whether a fix has already been found.
	 */
	public final void resumeTrack(boolean autoPause) {
		this.paused = false;
		if (autoPause) {
			pauseRequested = false;
		}

		String message = gpsFixFound ? "Trwa nagrywanie trasy"
				: "Czeka na sygnał gps";

		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.putExtra("trackId", this.trackId);
		updateNotification(intent, message);
	}

	/**
	 * Ends recording without removing location updates, so fixes keep arriving but are no longer
	 * stored. The step counter stops; the next start or continue registers it anew.
	 */
	public final void stopTrack() {
		recording = false;
		paused = false;
		pauseRequested = false;
		elapsedTime = 0L;
		pauseTime = null;

		updateNotification(new Intent(getApplicationContext(),
				HomeActivity.class), "Jest uruchomiony");

		// Lets the CPU sleep again; location updates stay requested, so fixes still arrive.
		releaseWakeLock();

		if (sensorManager != null && sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.debug(tag, "onBind(Intent intent)");
		return this.binder;
	}

	/**
	 * Counts the satellites reported by the last GPS status and those used in the fix. With some
	 * used and a current fix, accuracy of at most 6 m reads as very good and at most 16 m as good,
	 * and anything higher as weak. The metres are truncated, so 12.7 shows as 12. With no
	 * satellite used, it reports searching. After an exception, the searching text is returned
	 * with the local count so far.
	 */
	final String getSatelliteInfo() {
		int satelliteCount = 0;
		int usedSatelliteCount = 0;
		try {
			Iterable<GpsSatellite> sats = this.locationManager.getGpsStatus(
					null).getSatellites();
			Iterator<GpsSatellite> satI = sats.iterator();
			while (satI.hasNext()) {
				GpsSatellite gpsSat = satI.next();
				satelliteCount += 1;
				if (gpsSat.usedInFix()) {
					usedSatelliteCount += 1;
				}
			}
			AppLogger.debug(tag, "satelliteCount: " + satelliteCount
					+ ", usedSatelliteCount: " + usedSatelliteCount);
			String message;
			if (usedSatelliteCount > 0) {
				if (this.currentLocation != null) {
					if (this.currentLocation.getAccuracy() <= 6) {
						message = "bardzo dobry sygnał gps, dokładność: "
								+ (int) this.currentLocation.getAccuracy()
								+ "m";
					} else if (this.currentLocation.getAccuracy() <= 16) {
						message = "dobry sygnał gps, dokładność: "
								+ (int) this.currentLocation.getAccuracy()
								+ "m";
					} else {
						message = "słaby sygnał gps, dokładność: "
								+ (int) this.currentLocation.getAccuracy()
								+ "m";
					}
				} else {
					message = "trwa lokalizowanie... widoczne satelity: "
							+ satelliteCount;
				}
			} else {
				message = "szuka sygnału gps... widoczne satelity: "
						+ satelliteCount;
			}
			return message;
		} catch (Exception e) {
			Toast.makeText(context,
					"błąd w getSatelliteInfo: " + e.toString(),
					Toast.LENGTH_LONG);
		}
		return "szuka sygnału gps... widoczne satelity: " + satelliteCount;
	}

	/**
	 * Passing null stops both listeners from writing status text.
	 */
	public final void setStatusView(TextView statusView) {
		this.statusView = statusView;
	}

	/**
	 * Creates the partial wake lock once and reuses it, acquiring only when it isn't held. A
	 * partial lock keeps the CPU running while the screen is off. Failures are logged rather than
	 * thrown.
	 */
	private void acquireWakeLock() {
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				Log.e(tag,
						"TrackRecordingService: Power manager not found!");
			} else {
				if (wakeLock == null) {
					PreferencesApplicationActivity.isKeepScreenOn(context);
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"StridelogWakeLock");
					if (wakeLock == null) {
						Log.e(tag,
								"TrackRecordingService: Could not create wake lock (null).");
						return;
					}
				}
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
					if (!wakeLock.isHeld()) {
						Log.e(tag,
								"TrackRecordingService: Could not acquire wake lock.");
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag,
					"TrackRecordingService: Caught unexpected exception: "
							+ e.getMessage(), e);
			Toast.makeText(context,
					"błąd w acquireWakeLock: " + e.toString(),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Nulls the lock after releasing it, so the next acquire creates a new one. A lock that exists
	 * but isn't held is kept.
	 */
	private void releaseWakeLock() {
		try {
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			Toast.makeText(context,
					"błąd w releaseWakeLock: " + e.toString(),
					Toast.LENGTH_LONG);
		}
	}

	public final long getTrackId() {
		return this.trackId;
	}

	public final Location getCurrentLocation() {
		return this.currentLocation;
	}

	public final TrackStatistics getTrackRecorder() {
		return this.trackRecorder;
	}

	public final boolean isRecording() {
		return this.recording;
	}

	/**
	 * Returns the live list that the location listener appends to, not a copy.
	 */
	public final ArrayList<GeoPoint> getPoints() {
		return this.points;
	}

	public final Long getPauseTime() {
		return this.pauseTime;
	}

	public final void setPauseTime(Long pauseTime) {
		this.pauseTime = pauseTime;
	}

	// gettery i settery ==========================

	public final LocationManager getLocationManager() {
		return this.locationManager;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final boolean isGpsFixFound() {
		return this.gpsFixFound;
	}

	public final int getSatelliteCount() {
		return this.satelliteCount;
	}

	public final void setSatelliteCount(int satelliteCount) {
		this.satelliteCount = satelliteCount;
	}

	public final long getLocationCheckInterval() {
		return this.locationCheckInterval;
	}

	public final void setLocationCheckInterval(long locationCheckInterval) {
		this.locationCheckInterval = locationCheckInterval;
	}

	public final double getSpeedScale() {
		return this.speedScale;
	}

	public final void setSpeedScale(double speedScale) {
		this.speedScale = speedScale;
	}

	public final boolean isAutoPause() {
		return this.autoPause;
	}

	public final void setAutoPause(boolean autoPause) {
		this.autoPause = autoPause;
	}

	/**
	 * Negative after continueRecentTrack, since that method stores the stored duration negated.
	 */
	public final long getElapsedTime() {
		return this.elapsedTime;
	}

	public final void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public final String getTrackUuid() {
		return this.trackUuid;
	}

	public final boolean isSendingEnabled() {
		return this.sendingEnabled;
	}

	public final void setSendingEnabled(boolean sendingEnabled) {
		this.sendingEnabled = sendingEnabled;
	}

	public final boolean isChronometerRunning() {
		return this.chronometerRunning;
	}

	public final void setChronometerRunning(boolean chronometerRunning) {
		this.chronometerRunning = chronometerRunning;
	}

	public final boolean isGpsPromptEnabled() {
		return this.gpsPromptEnabled;
	}

	public final void disableGpsPrompt() {
		this.gpsPromptEnabled = false;
	}

	public final int getGoalType() {
		return this.goalType;
	}

	public final void setGoalType(int goalType) {
		this.goalType = goalType;
	}

	public final long getGoalTime() {
		return this.goalTime;
	}

	public final void setGoalTime(long goalTime) {
		this.goalTime = goalTime;
	}

	public final double getGoalDistance() {
		return this.goalDistance;
	}

	public final void setGoalDistance(double goalDistance) {
		this.goalDistance = goalDistance;
	}

	public final boolean isFirstRun() {
		return this.firstRun;
	}

	public final void clearFirstRun() {
		this.firstRun = false;
	}
}
