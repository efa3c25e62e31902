/*
 * Runs the recording features of the app end to end under Robolectric, the way a user would, and
 * checks what the screens, the GpsLoggingService, WorkoutSharedData, the track database and the
 * stub server show afterwards. Each test first calls training(), which installs and launches the
 * app, leaves the welcome screen and returns the training fragment. It also sets the app and home
 * fields that the other helpers read. Actions are simulated GPS fixes, list picks and button
 * presses on MaterialDialogs, and clicks on views. After each action the main looper is idled so
 * that the work the app posts has run before anything is asserted.
 */
package pl.cyvorio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;
import android.widget.ListView;
import pl.cyvorio.android.activity.preferences.SettingsActivity;
import pl.cyvorio.android.sensors.ble.BleHeartRateTest;
import pl.cyvorio.android.sensors.ble.BleService;
import androidx.test.platform.app.InstrumentationRegistry;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import java.util.List;
import java.util.Locale;
import lecho.lib.hellocharts.view.PieChartView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.provider.GpsPointsContract;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.time.Duration;


import org.junit.Before;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.HostLocationManager;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.WorkoutActivityFragment;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.singleton.MyApplication;
import stubserver.StubServer;

/** The recording jobs (J16, J21 to J30), run from the started program as a user runs them. */
@RunWith(AppTestRunner.class)
@Config(shadows = HostLocationManager.class)
public class RecordingJobsTest {

	/**
	 * Set by training(); gps(), fix() and pedometers() read it, so they need training() to have
	 * run first. prefs() and app() use RuntimeEnvironment directly, which lets tests change
	 * preferences before the app starts.
	 */
	private Application app;
	/**
	 * The activity whose views text(), color() and the tests look up; it is replaced when a screen
	 * is opened again.
	 */
	private Activity home;
	/**
	 * Time stamp of the last simulated fix. Each fix() adds 2000 ms, so the fixes' own times are 2
	 * s apart. JUnit builds a new instance for every test, so every test starts from the same
	 * value.
	 */
	private long fixTime = 1_700_000_000_000L;

	/**
	 * Each test is a new run of the app: the static state a process keeps (shared recording data,
	 * singletons) starts as in a fresh process (the JVM of the tests keeps it from test to test).
	 */
	@Before
	public void freshServer() {
		// Each test that adds a user, or reads trips and live points, depends on the stub server
		// being started and reset here before it runs.
		StubServer.start();
		StubServer.reset();
	}

	/** Fresh install, GPS allowed, welcome screen skipped: the training screen of HomeActivity. */
	private WorkoutActivityFragment training() {
		// Uses the skip button. The Facebook test passes another button to the overload instead.
		return training(R.id.button_skip);
	}

	/** The same, leaving the welcome screen by the given button. */
	private WorkoutActivityFragment training(int welcomeButton) {
		AppHost.install();
		app = RuntimeEnvironment.getApplication();
		// The permission is granted before the launch, so the app finds GPS allowed from its first
		// screen.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity welcome = AppHost.launch();
		// Services are started before the welcome click, so the training screen can reach the
		// GpsLoggingService through MyApplication.
		AppHost.startServices();
		welcome.findViewById(welcomeButton).performClick();
		// The activity started by the welcome click is waited for, for up to 10000 ms, then opened
		// and kept as home.
		home = AppHost.open(AppHost.runUntilStarted(10000));
		// Fragment transactions are posted to the main looper; without this idle, findFragmentById
		// could still return null.
		idle();
		return (WorkoutActivityFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private GpsLoggingService gps() {
		// Reads the service through the MyApplication cast; this fails if training() has not set
		// app yet.
		return ((MyApplication) app).getGpsLoggingService();
	}

	private void idle() {
		// Runs every task already due on the main looper, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One GPS fix; speed in m/s. */
	private void fix(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Fixed accuracy and altitude, so only position and speed change from one fix to the next.
		location.setAccuracy(5);
		location.setAltitude(100);
		location.setSpeed(speed);
		// Moves the looper clock 2 s forward first, so timers the app posts between fixes run as
		// they would in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		try {
			Thread.sleep(40); // the recorder times the gaps between fixes by the wall clock
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The first fix of a test is stamped 1_700_000_002_000, the next one 2000 ms later, and so
		// on.
		fixTime += 2000;
		location.setTime(fixTime);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivered through the shadow LocationManager; the idle after it runs the callbacks that
		// the app posts when it handles the fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static MaterialDialog dialog() {
		// Casts the latest dialog of any kind, so it throws if the last dialog shown was not a
		// MaterialDialog.
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(int which) {
		MaterialDialog dialog = dialog();
		// Calls the list click handler directly with the same index as position and id, as a tap
		// on that row would.
		dialog.onItemClick(dialog.getListView(), new View(dialog.getContext()), which, which);
	}

	private static void press(DialogAction action) {
		dialog().getActionButton(action).performClick();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private String color(int id) {
		// ARGB as hex. It is only compared between two views, never with a fixed value.
		return Integer.toHexString(((TextView) home.findViewById(id)).getCurrentTextColor());
	}

	/** Starts recording from the start view with the START button. */
	private void start() {
		home.findViewById(R.id.btn_track_recording_start).performClick();
		idle();
	}

	/** n fixes northwards, 0.001 degree (111 m) each, 2 s apart; the last latitude reached. */
	private double walk(double lat, int n, float speed) {
		// Example: walk(52.2297, 3, 3f) sends fixes at about 52.2307, 52.2317 and 52.2327 and
		// returns 52.2327. Twelve fixes give 11 gaps of about 111 m, which is the 1.22 km checked
		// in j22.
		for (int i = 0; i < n; i++) {
			lat += 0.001;
			fix(lat, 21.0122, speed);
		}
		return lat;
	}

	private void stopAndConfirm() {
		home.findViewById(R.id.btn_track_recording_stop).performClick();
		// Stop asks for confirmation; the positive button confirms it and leads to the summary.
		press(DialogAction.POSITIVE);
		idle();
	}

	private void page(WorkoutActivityFragment training, int page) {
		// Moves the fragment's pager to the given page directly; the idle lets the page build its
		// views.
		training.recordingPager.setCurrentItem(page);
		idle();
	}

	@Test
	public void j21ChooseKindActivityAndGoalRemembered() {
		training();
		home.findViewById(R.id.buttonSelectActivityKind).performClick();
		// The expected labels are read from the dialog's adapter before picking, so the test does
		// not depend on the translated texts.
		String kind = dialog().getListView().getAdapter().getItem(0).toString();
		pick(0);
		home.findViewById(R.id.buttonSelectActivity).performClick();
		String sport = dialog().getListView().getAdapter().getItem(3).toString();
		pick(3);
		home.findViewById(R.id.buttonSelectGoal).performClick();
		// The goal list item 1 takes minutes: 45 is stored as 2700, which is 45 × 60.
		pick(1);
		((TextView) dialog().getCustomView().findViewById(R.id.dialog_goal_time_value)).setText("45");
		press(DialogAction.POSITIVE);
		assertEquals(kind, text(R.id.track_recording_activity_kind));
		assertEquals(sport, text(R.id.track_recording_activity));
		assertEquals("45min", text(R.id.track_recording_goal));
		assertEquals(2700, gps().getGoalTime());

		home.findViewById(R.id.buttonSelectGoal).performClick();
		pick(2);
		((TextView) dialog().getCustomView().findViewById(R.id.dialog_goal_distance_value)).setText("5");
		// The distance goal is cancelled with NEGATIVE, so the goal falls back to type 0 and shows
		// its empty label.
		press(DialogAction.NEGATIVE);
		assertEquals("brak", text(R.id.track_recording_goal));
		assertEquals(0, gps().getGoalType());
		home.findViewById(R.id.buttonSelectGoal).performClick();
		// Item 3 (intervals) needs no value in the dialog; POSITIVE alone sets goal type 3.
		pick(3);
		press(DialogAction.POSITIVE);
		assertEquals("interwały", text(R.id.track_recording_goal));
		assertEquals(3, gps().getGoalType());

		// the screen built again (the app opened anew) shows the remembered choices
		home = AppHost.open(new Intent(app, home.getClass()));
		assertEquals(kind, text(R.id.track_recording_activity_kind));
		assertEquals(sport, text(R.id.track_recording_activity));
	}

	@Test
	public void j22RecordPauseResumeStop() throws Exception {
		WorkoutActivityFragment training = training();
		// Before any fix, the top bar shows only the searching text; after fixes it gains the
		// visible satellite count.
		assertEquals("szuka sygnału gps...", text(R.id.top_bar_gps_satellites));
		home.findViewById(R.id.buttonSelectGoal).performClick();
		pick(2);
		((TextView) dialog().getCustomView().findViewById(R.id.dialog_goal_distance_value)).setText("2");
		press(DialogAction.POSITIVE);
		start();
		// Recording replaces the start view with a six-page pager; pages 3, 4 and 5 are checked
		// below.
		assertEquals(6, training.recordingPager.getAdapter().getCount());
		double lat = walk(52.2297, 12, 3f);
		assertEquals(12, gps().getPoints().size());
		List<LatLng> path = WorkoutSharedData.polyline.getPoints();
		assertEquals(lat, path.get(path.size() - 1).latitude, 1e-9);
		// 11 gaps of 0.001 degree of latitude each come to about 1.22 km, within 0.02.
		assertEquals(1.22, WorkoutSharedData.track.getTotalDistance(), 0.02);
		assertTrue(AppHost.texts(home).contains(WorkoutSharedData.track.getDistanceText()));
		assertTrue(text(R.id.top_bar_gps_satellites).startsWith("szuka sygnału gps... widoczne satelity"));
		assertTrue(!"00:00".equals(text(R.id.track_recording_box_1_value)));
		// The time box must have the same text color as the distance box beside it.
		assertEquals("the time box reads as the others", color(R.id.track_recording_box_2_value), color(R.id.track_recording_box_1_value));
		page(training, 3);
		// The adapter count less one must be 1, so after about 1.22 km the section list holds two
		// rows.
		assertEquals(1, ((ListView) home.findViewById(R.id.track_recording_section_list)).getAdapter().getCount() - 1);
		page(training, 4);
		assertTrue(!text(R.id.track_recording_box_expected_5km_value).equals(text(R.id.track_recording_box_expected_1km_value)));
		page(training, 5);
		PieChartView chart = (PieChartView) home.findViewById(R.id.track_recording_goal_chart);
		// The expected remainder is computed with the same DecimalFormat pattern from 2 km minus
		// the recorded distance, so it matches whatever form that pattern gives.
		assertEquals("zostało: " + new DecimalFormat("##.##").format(2 - WorkoutSharedData.track.getTotalDistance()) + "km",
				chart.getPieChartData().getCenterText2());

		home.findViewById(R.id.btn_track_recording_pause).performClick();
		// While paused, the pause button shows the resume label.
		assertEquals("WZNÓW", label(home.findViewById(R.id.btn_track_recording_pause)));
		lat = walk(lat, 3, 3f);
		// Fixes received during the pause add no points: the count stays at 12.
		assertEquals(12, gps().getPoints().size());
		home.findViewById(R.id.btn_track_recording_pause).performClick();
		walk(lat, 2, 3f);
		// After resuming, both new fixes are recorded: 12 + 2 = 14.
		assertEquals(14, gps().getPoints().size());

		stopAndConfirm();
		assertTrue(training.isSummaryScreen());
		assertEquals(WorkoutSharedData.track.getDistanceText(), text(R.id.track_summary_stats_distance));
		// The summary shows the same 14 points that the service holds.
		assertEquals("14", text(R.id.track_summary_stats_points));
	}

	@Test
	public void j23DelayedStartCountsDownWithBeepAndCancels() {
		// Delayed start is on, at 5 s, with the last seconds spoken; commit() writes the
		// preferences before the app reads them.
		prefs().edit().putBoolean(AppPreferences.DELAYED_START_KEY, true).putString(AppPreferences.DELAYED_START_VALUE_KEY, "5")
				.putBoolean(AppPreferences.DELAYED_START_SPEAK_LAST_SEC_KEY, true).commit();
		final int[] beeps = new int[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> beeps[0]++);
		// CopyOnWriteArrayList lets the stream in waitFor walk the list while the listener still
		// adds entries.
		List<AudioTrack> tones = new java.util.concurrent.CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tones.add(track));
		WorkoutActivityFragment training = training();
		CardViewButton delayed = (CardViewButton) home.findViewById(R.id.btn_track_recording_delayed_start);
		assertEquals(View.VISIBLE, delayed.getVisibility());
		assertEquals("5s", label(delayed));
		delayed.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 of the 5 seconds, any of 2 s, 3 s or 4 s is accepted, which allows for timer
		// steps.
		assertTrue(label(delayed), label(delayed).matches("[234]s"));
		// A second click during the countdown cancels it: 6 s later nothing records and the label
		// is back to 5s.
		delayed.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(!gps().isRecording());
		assertEquals("5s", label(home.findViewById(R.id.btn_track_recording_delayed_start)));

		home.findViewById(R.id.btn_track_recording_delayed_start).performClick();
		// 6 s is more than the 5 s countdown, so recording must have begun by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(gps().isRecording());
		assertTrue(training.recordingPager != null);
		waitFor(() -> beeps[0] >= 5);
		// each beep's audio track is let go once it has played
		waitFor(() -> tones.size() >= 5 && tones.stream().allMatch(t -> t.getState() == AudioTrack.STATE_UNINITIALIZED));
	}

	@Test
	public void j24ContinueLastTrack() {
		// Set by its raw key before the app starts, so the continue offer appears on the second
		// start.
		prefs().edit().putBoolean("preferences_allow_continue_recent_track", true).commit();
		training();
		home.findViewById(R.id.buttonSelectActivity).performClick();
		pick(0);
		// The first sport in the list is expected to be running, the kind that uses the step
		// sensor.
		assertEquals("bieg", text(R.id.track_recording_activity));
		start();
		// the pedometer counts steps while a run records, and only then
		assertEquals(1, pedometers());
		double lat = walk(52.2297, 5, 3f);
		stopAndConfirm();
		assertEquals(0, pedometers());
		home.findViewById(R.id.btn_track_recording_save).performClick();
		idle();
		// Read after saving: the id the continued recording must reuse.
		long first = gps().getTrackId();
		String distance = WorkoutSharedData.track.getDistanceText();

		start();
		// The second start asks whether to continue; POSITIVE continues the saved track, with its
		// 5 points and its distance.
		press(DialogAction.POSITIVE);
		idle();
		assertEquals(first, gps().getTrackId());
		assertEquals(5, gps().getPoints().size());
		assertEquals(distance, WorkoutSharedData.track.getDistanceText());
		walk(lat, 3, 3f);
		// The 3 new fixes are written into the first track: 5 + 3 = 8 points in the database.
		assertEquals(8, new TrackDatabase(app).getTrackGeoPoints(first).size());
		assertEquals(1, pedometers());
	}

	private int pedometers() {
		// Counts every sensor listener the app has registered; the tests take this to be the
		// pedometer.
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().size();
	}

	@Test
	public void j25SaveUploadAndDiscard() {
		StubServer.addUser("biegacz", "tajne1", null);
		// The login and password are stored before the app starts, so the upload can sign in.
		AppPreferences.setLogin(RuntimeEnvironment.getApplication(), "biegacz");
		AppPreferences.setPassword(RuntimeEnvironment.getApplication(), "tajne1");
		training();
		start();
		walk(52.2297, 5, 3f);
		stopAndConfirm();
		long trackId = gps().getTrackId();
		((CheckBox) home.findViewById(R.id.chb_track_recording_send_to_cyvorio)).setChecked(true);
		home.findViewById(R.id.btn_track_recording_save).performClick();
		Session2 saved = new TrackDatabase(app).getTrack(trackId);
		// The default name is a fixed prefix, then a date and time in the form dddd-dd-dd dd:dd.
		assertTrue(saved.getName(), saved.getName().matches("Trasa z dnia \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The upload runs in the background, so the test polls the server for up to 10 s.
		waitFor(() -> StubServer.trips("biegacz").contains(saved.getName()));
		// After saving, the start view is back.
		assertTrue(home.findViewById(R.id.btn_track_recording_start) != null);

		start();
		walk(52.2297, 3, 3f);
		stopAndConfirm();
		long discarded = gps().getTrackId();
		home.findViewById(R.id.btn_track_recording_cancel).performClick();
		// Cancel asks first; after POSITIVE the discarded track is gone, and the saved one is
		// still there.
		press(DialogAction.POSITIVE);
		assertEquals(null, new TrackDatabase(app).getTrack(discarded));
		assertTrue(new TrackDatabase(app).getTrack(trackId) != null);
	}

	@Test
	public void j25SaveWithFacebookShare() {
		StubServer.addUser("biegacz", "tajne1", "1000123");
		// Set before the app starts and cleared in finally, so no later test runs with it.
		System.setProperty("facebook.user", "1000123,Jan Kowalski,EAAB12");
		try {
			// Leaves the welcome screen through the Facebook login button instead of skip.
			training(R.id.button_facebook_login);
			start();
			walk(52.2297, 5, 3f);
			stopAndConfirm();
			long trackId = gps().getTrackId();
			((CheckBox) home.findViewById(R.id.chb_track_recording_send_to_facebook)).setChecked(true);
			home.findViewById(R.id.btn_track_recording_save).performClick();
			String name = new TrackDatabase(app).getTrack(trackId).getName();
			// Publishing ends in a plain AlertDialog, so the test waits for one with the expected
			// title.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Trasa została opublikowana".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			assertTrue(StubServer.trips("biegacz").contains(name));
		} finally {
			System.clearProperty("facebook.user");
			com.facebook.Session.setActiveSession(null); // signed out for the next test
		}
	}

	@Test
	public void j26VoiceEveryKmGoalReachedAndKmBeep() {
		// Speech on, a signal every km, and speech every 1 km.
		prefs().edit().putBoolean(AppPreferences.SPEECH_KEY, true).putBoolean(AppPreferences.SIGNAL_ON_EVERY_KM_KEY, true)
				.putString("preferences_speach_distance", "1").commit();
		// Polish must be available to the TextToSpeech shadow, or the app could not speak in that
		// locale.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pl", "PL"));
		final int[] beeps = new int[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> beeps[0]++);
		WorkoutActivityFragment training = training();
		home.findViewById(R.id.buttonSelectGoal).performClick();
		pick(2);
		((TextView) dialog().getCustomView().findViewById(R.id.dialog_goal_distance_value)).setText("0.5");
		press(DialogAction.POSITIVE);
		start();
		page(training, 5);
		TextToSpeech tts = null;
		// About 13 fixes, 0.001 degree apart, cover about 1.3 km, past both the 0.5 km goal and
		// the first km.
		for (double lat = 52.2307; lat < 52.2430; lat += 0.001) {
			fix(lat, 21.0122, 3f);
			// The engine is created while fixes arrive; it is caught the first time it exists and
			// told that it is ready, once.
			if (tts == null && (tts = ShadowTextToSpeech.getLastTextToSpeechInstance()) != null) {
				// the engine reports it is ready
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
		}
		// A final copy, because the lambda cannot capture tts, which is reassigned in the loop.
		TextToSpeech engine = tts;
		// the goal (0.5 km) is announced first, at most three times; at 1 km the stats follow
		waitFor(() -> shadowOf(engine).getSpokenTextList().toString().contains("dystans. jeden"));
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		assertEquals(spoken.toString(), "Cel został osiągnięty", spoken.get(0));
		assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).startsWith("dystans. jeden"));
		// past the goal the chart shows it done: nothing left, the goal's 0.5 km done
		PieChartView chart = (PieChartView) home.findViewById(R.id.track_recording_goal_chart);
		// Slice 0 is what remains, and it is never below 0; slice 1 is the goal's 0.5 km, not the
		// 1.3 km walked.
		assertEquals(0f, chart.getPieChartData().getValues().get(0).getValue(), 0f);
		assertEquals(0.5f, chart.getPieChartData().getValues().get(1).getValue(), 1e-6f);
		waitFor(() -> beeps[0] >= 1);
	}

	@Test
	public void j27StatBoxChoiceRemembered() {
		WorkoutActivityFragment training = training();
		start();
		View box = home.findViewById(R.id.track_recording_box_2);
		// A long click opens the list of stats for that box; item 16 is stored under the box's key
		// in the activity's private preferences.
		box.performLongClick();
		pick(16);
		walk(52.2297, 3, 3f);
		// After three fixes the chosen stat reads "3".
		assertEquals("3", text(R.id.track_recording_box_2_value));
		assertEquals(16, home.getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_2", -1));
		stopAndConfirm();
		home.findViewById(R.id.btn_track_recording_cancel).performClick();
		press(DialogAction.POSITIVE);
		// A new recording restores box 2 from the stored choice, and its title is the upper-cased
		// item 16 of shortStatsParam.
		start();
		assertEquals(((TextView) home.findViewById(R.id.track_recording_box_2_title)).getText().toString(),
				app.getResources().getStringArray(R.array.shortStatsParam)[16].toUpperCase());
		// third page: the chronometer (box 15) is not to be chosen, the last box (16) is
		page(training, 3);
		home.findViewById(R.id.track_recording_box_15).performLongClick();
		// dialog() returns the last dialog, which was closed by the pick, so "not showing" proves
		// that box 15 opened none.
		assertTrue(!dialog().isShowing());
		home.findViewById(R.id.track_recording_box_16).performLongClick();
		pick(16);
		assertEquals(16, home.getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_16", -1));
	}

	/**
	 * The same address serves as the stored strap preference and as the remote device the shadow
	 * adapter returns.
	 */
	private static final String STRAP = "00:11:22:33:AA:BB";

	/** The strap the app connected to answers: connection, its services, then one measurement. */
	private void strapAnswers(int bpm) {
		// Takes the first GATT the app opened to the strap, so the app must have connected before
		// this is called.
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(STRAP)).getBluetoothGatts().get(0);
		// Flags byte 0 means an 8-bit value under the Bluetooth Heart Rate Measurement format. bpm
		// is cast to a byte, so values above 255 wrap.
		BluetoothGattService service = BleHeartRateTest.heartRateService(new byte[] {0x00, (byte) bpm});
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristics().get(0));
		// Connection, then service discovery by the app during the idle, and only then is the
		// measurement delivered straight to the app's callback.
		shadowOf(gatt).notifyConnection(STRAP);
		idle();
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, service.getCharacteristics().get(0));
		idle();
	}

	@Test
	public void j28HeartRateWhileRecordingFromBleSensor() {
		prefs().edit().putBoolean(AppPreferences.SENSOR_BLE_HEART_RATE_KEY, true)
				.putString(AppPreferences.SENSOR_BLE_HEART_RATE_ADDRESS_KEY, STRAP).commit();
		training();
		start();
		home.findViewById(R.id.track_recording_box_2).performLongClick();
		// Stat 20 is expected to show the heart rate; 1 s later box 2 reads the strap's 75.
		pick(20);
		strapAnswers(75);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("75", text(R.id.track_recording_box_2_value));
	}

	@Test
	public void j28HeartRateWhileRecordingFromAntSensor() {
		// The value after the colon, 68, is the rate box 2 must show; the number before it, 4321,
		// is the device the app must store.
		System.setProperty("antplus.plugins", "3.5");
		System.setProperty("antplus.heartrate", "4321:68");
		try {
			prefs().edit().putBoolean(AppPreferences.SENSOR_ANT_HEART_RATE_KEY, true).commit();
			training();
			start();
			home.findViewById(R.id.track_recording_box_2).performLongClick();
			pick(20);
			// 3 s of looper time for the sensor to be found and report.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals("68", text(R.id.track_recording_box_2_value));
			assertEquals(4321, AppPreferences.getSensorAntHeartrateAddress(app).intValue());
		} finally {
			System.clearProperty("antplus.plugins");
			System.clearProperty("antplus.heartrate");
		}
	}

	@Test
	public void j29LiveStreamWhileRecording() {
		StubServer.addUser("biegacz", "tajne1", null);
		AppPreferences.setLogin(RuntimeEnvironment.getApplication(), "biegacz");
		AppPreferences.setPassword(RuntimeEnvironment.getApplication(), "tajne1");
		training();
		MenuItem live = ((MyApplication) app).subMenu.getItem(0);
		assertEquals("przesyłaj na żywo", live.getTitle().toString());
		((android.support.v7.view.menu.MenuItemImpl) live).invoke();
		idle();
		assertTrue(live.isChecked());
		start();
		walk(52.2297, 4, 3f);
		// Read after the fixes, so it is the uuid of this recording; the server must receive at
		// least its 4 points.
		String uuid = gps().getTrackUuid();
		waitFor(() -> StubServer.livePointCount(uuid) >= 4);
	}

	@Test
	public void j16BleHeartRateScreenFromSettings() throws Exception {
		// BLE support is declared and the adapter is enabled before the app starts, so the sensor
		// settings offer the BLE strap.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		training();
		Activity settings = AppHost.open(new Intent(app, SettingsActivity.class));
		PreferenceFragmentCompat root = (PreferenceFragmentCompat) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("Settings");
		// Opening the sensors screen replaces the fragment in R.id.content, which is looked up
		// again below.
		root.findPreference("preferences_screen_sensors").performClick();
		idle();
		PreferenceFragmentCompat sensors = (PreferenceFragmentCompat) ((FragmentActivity) settings).getSupportFragmentManager()
				.findFragmentById(R.id.content);
		sensors.findPreference(AppPreferences.SENSOR_BLE_HEART_RATE_KEY).performClick();
		sensors.findPreference("preferences_sensor_ble_heartrate_device").performClick();
		// Clicking the device preference starts the strap screen, which is waited for up to 5000
		// ms; with no strap stored, it shows the no-data text.
		Activity screen = AppHost.open(AppHost.runUntilStarted(5000));
		assertEquals("brak danych", ((TextView) screen.findViewById(R.id.device_address)).getText().toString());

		screen.findViewById(R.id.scanButton).performClick();
		waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothDevice device = adapter.getRemoteDevice(STRAP);
		// The scan must have registered its callback before the one scan result can be delivered.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		idle();
		ListView devices = (ListView) screen.findViewById(R.id.main_sensors_listview);
		// Choosing row 0 stores the strap address, which strapAnswers then uses to find the GATT.
		devices.performItemClick(null, 0, 0);
		assertEquals(STRAP, AppPreferences.getSensorBleHeartrateAddress(app));
		strapAnswers(81);
		assertEquals("81", ((TextView) screen.findViewById(R.id.heartrate_value)).getText().toString());

		// Reset clears both the address shown and the stored preference, which reads back as null.
		screen.findViewById(R.id.resetButton).performClick();
		assertEquals("brak danych", ((TextView) screen.findViewById(R.id.device_address)).getText().toString());
		assertEquals(null, AppPreferences.getSensorBleHeartrateAddress(app));
	}

	/**
	 * Autopause (on, mode SIMPLE, 2 km/h by default): a fix with a speed under the threshold counts as
	 * standing even when it moved 11 m; the third standing fix pauses the recording, the next moving
	 * fix resumes it.
	 */
	@Test
	public void autopauseBySpeedThenSimplePauseAndResume() {
		training();
		start();
		double lat = walk(52.2297, 3, 3f);
		// 0.0001 degree is about 11 m of movement, but at 0.3 m/s the fix counts as standing and
		// adds no point.
		fix(lat + 0.0001, 21.0122, 0.3f);
		assertEquals(3, gps().getPoints().size());
		assertTrue(!gps().isPaused());
		fix(lat + 0.0001, 21.0122, 0f);
		fix(lat + 0.0001, 21.0122, 0f);
		// The third standing fix pauses, and still no point is added: 3.
		assertTrue(gps().isPaused());
		assertEquals(3, gps().getPoints().size());
		lat = walk(lat + 0.0001, 2, 3f);
		assertTrue(!gps().isPaused());
		// Two moving fixes follow, but only one adds a point: 3 + 1 = 4.
		assertEquals(4, gps().getPoints().size());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void j30GpsPointsProviderWrittenOnEachFix() {
		training();
		start();
		walk(52.2297, 4, 3f);
		// A fix writes one row to the provider: 4 fixes, 4 rows.
		Cursor cursor = app.getContentResolver().query(GpsPointsContract.CONTENT_URI, null, null, null, null);
		assertEquals(4, cursor.getCount());
		cursor.close();
	}

	/**
	 * J28: the training screen paused and resumed (another app on top for a while) hears the strap
	 * once; a strap lost while recording is connected again and kept, and the screen is not held
	 * meanwhile.
	 */
	@Test
	public void j28BleStrapHeardOnceAndConnectedAgainWhenLost() {
		prefs().edit().putBoolean(AppPreferences.SENSOR_BLE_HEART_RATE_KEY, true)
				.putString(AppPreferences.SENSOR_BLE_HEART_RATE_ADDRESS_KEY, STRAP).commit();
		training();
		// A pause and a resume, like another app on top; afterwards exactly one receiver must
		// listen for strap data.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		idle();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(BleService.ACTION_DATA_AVAILABLE)).size());

		start();
		long found = System.nanoTime();
		strapAnswers(75);
		// Measured in wall time, so the strap's answer must not wait on a long blocking step.
		assertTrue("the screen answers at once", System.nanoTime() - found < 1_500_000_000L);
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(STRAP)).getBluetoothGatts().get(0);
		long lost = System.nanoTime();
		shadowOf(gatt).notifyDisconnection(STRAP);
		idle();
		assertTrue("the screen answers at once", System.nanoTime() - lost < 1_500_000_000L);
		assertTrue(!shadowOf(gatt).isConnected());
		// 5 s of looper time let the app connect again; 3 s more show that the connection is not
		// dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue("connected again", shadowOf(gatt).isConnected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue("and kept", shadowOf(gatt).isConnected());
	}

	/** J22: the training screen left for another while recording no longer refreshes its boxes; shown again, it does. */
	@Test
	public void j22BoxesRefreshedOnlyOnTheScreenShown() throws Exception {
		training();
		start();
		walk(52.2297, 3, 3f);
		TextView left = home.findViewById(R.id.track_recording_box_2_value);
		// Drawer item 3 shows another screen; text set on the old view stays, because nothing
		// refreshes it.
		AppHost.drawer(home, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		left.setText("-");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("-", left.getText().toString());

		AppHost.drawer(home, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Looked up again because the shown screen has new views; after 3 s its box 2 holds the
		// distance again.
		TextView shown = home.findViewById(R.id.track_recording_box_2_value);
		shown.setText("-");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(WorkoutSharedData.track.getDistanceText(), shown.getText().toString());
	}

	/** The text a button shows. */
	private static String label(View view) {
		// Depth first: the first TextView found wins, even one that holds no text; null if there
		// is none.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = label(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private SharedPreferences prefs() {
		// Uses RuntimeEnvironment rather than app, so it works before training().
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void waitFor(java.util.function.BooleanSupplier condition) {
		// Polls for up to 10000 ms, for work the app finishes in the background.
		AppHost.await("condition", 10000, condition);
	}
}
