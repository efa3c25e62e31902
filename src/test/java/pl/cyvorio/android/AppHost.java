/*
 * Lets tests run the app under Robolectric as on a device. install() must come first in each test:
 * it resets the app's static state, reinitialises its singletons, and registers the binders of two
 * created services, which the app's bindService and later startServices() both use. launch(),
 * runUntilStarted() and open() step from screen to screen by taking each intent the app starts off
 * Robolectric's queue and building that activity. await() and drawer() idle the main looper, where
 * the app's threads post their results. texts() and screenshot() read the screen reached.
 */
package pl.cyvorio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import pl.cyvorio.android.activity.LauncherActivity;
import pl.cyvorio.android.activity.fragment.MapFragment;
import pl.cyvorio.android.activity.recording.TrackStatsStore;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.service.BleServiceManager;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.service.GpsServiceConnector;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.singleton.TextToSpeechHelper;
import pl.cyvorio.android.singleton.TrackSynchronizerHelper;
import pl.cyvorio.android.singleton.WeatherUpdater;
import stubserver.StubServer;

/**
 * Plays the part of the Android host that Robolectric leaves out: the services the app binds are
 * created and their binders handed to it, the launcher icon is tapped, the main looper runs while
 * the app's own threads work, and the screen reached can be read and drawn.
 */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * Server stand-in up, SD card mounted, bound services ready: what the device gives the app before
	 * it starts. Robolectric reuses one class loader for the tests, so the app's process-wide state of
	 * an earlier test (singletons, shared recording data) is cleared first, as a new process has it.
	 */
	public static void install() {
		StubServer.start();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Every static non-final field of these classes goes back to its default, as in a fresh
		// process; static finals cannot be set this way and are kept.
		for (Class<?> type : List.of(GpsServiceConnector.class, BleServiceManager.class, TextToSpeechHelper.class,
				AnalyticsTracker.class, WorkoutSharedData.class, TrackStatsStore.class, MapFragment.class,
				WeatherUpdater.class, TrackSynchronizerHelper.class, bleScanThread())) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					try {
						// A one-element array of the field's type holds that type's default, so
						// this yields null, a boxed 0 or false, which set() unboxes for primitive
						// fields.
						field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		// Runs after the reset, so the singletons are rebuilt on cleared state.
		app.initSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as on Android, a client's own unbindService does not call its onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		for (Class<? extends Service> type : List.of(GpsLoggingService.class, BleService.class)) {
			Intent intent = new Intent(app, type);
			// Each service is created once; any bindService with a matching intent gets its
			// binder, so the app and startServices() reach the same instance.
			Service service = Robolectric.buildService(type, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
					service.onBind(intent));
		}
	}

	private static Class<?> bleScanThread() {
		try {
			return Class.forName("pl.cyvorio.android.activity.BleScanThread");
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the launcher icon and waits until the splash hands on; returns the activity it opened. */
	public static Activity launch() {
		// setup() drives the launcher through create, start and resume; the screen it hands on to
		// is awaited for at most 20 s.
		Robolectric.buildActivity(LauncherActivity.class).setup();
		Intent next = runUntilStarted(20000);
		return open(next);
	}

	/** Runs the main looper until the app starts an activity, and returns its intent. */
	public static Intent runUntilStarted(long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// getNextStartedActivity() removes the intent it returns from the queue, so each started
		// activity is returned once; the array carries it out of the lambda.
		await("an activity started", timeoutMs, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper (the app's threads post to it) until the condition holds, at most timeoutMs. */
	public static void await(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The condition is checked after each idle, including once past the deadline, so work
			// posted just before it still counts.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Delivers the service starts the app asked for (startService) to the services bound in
	 * install(): each gets onStartCommand once, as the system would call it. (Robolectric lists
	 * bindService calls among the started services too; one start per service is delivered.)
	 */
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent.FilterComparison> started = new ArrayList<>();
		// FilterComparison equates intents that match as filters, ignoring extras, so repeated
		// starts of one service collapse into one delivered start.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (!started.contains(new Intent.FilterComparison(intent))) {
				started.add(new Intent.FilterComparison(intent));
			}
		}
		for (Intent.FilterComparison start : started) {
			final android.os.IBinder[] binder = new android.os.IBinder[1];
			android.content.ServiceConnection connection = new android.content.ServiceConnection() {
				public void onServiceConnected(ComponentName name, android.os.IBinder service) {
					binder[0] = service;
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};
			app.bindService(start.getIntent(), connection, 0);
			// onServiceConnected arrives through the main looper, so binder[0] is set only after
			// this idle.
			shadowOf(Looper.getMainLooper()).idle();
			app.unbindService(connection);
			// Drops the record the bind above added to the started services, leaving that queue
			// empty.
			shadowOf(app).getNextStartedService();
			// The service is found among the binder class's own fields of a Service type; with no
			// binder registered the array is empty and that start is not delivered.
			for (java.lang.reflect.Field field : binder[0] == null ? new java.lang.reflect.Field[0] : binder[0].getClass().getDeclaredFields()) {
				if (Service.class.isAssignableFrom(field.getType())) {
					// onStartCommand gets the app's intent with flags 0 and start id 1, as for a
					// first start.
					try {
						field.setAccessible(true);
						((Service) field.get(binder[0])).onStartCommand(start.getIntent(), 0, 1);
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
	}

	/** Starts the activity an intent names, as the system would, and returns it shown. */
	public static Activity open(Intent intent) {
		try {
			// The intent must name an explicit component; a class that is not an Activity fails in
			// asSubclass with ClassCastException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a row of the home screen's drawer and runs the main looper while the app switches to it. */
	public static void drawer(Activity home, int row) throws InterruptedException {
		ListView list = home.findViewById(R.id.listview_drawer);
		// The clicked view is made anew by the adapter, not taken from the screen; row serves as
		// both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// No condition is awaited: 40 rounds of 20 ms give the switch about 800 ms.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen (480x800) into a PNG file. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact measure and layout size the whole tree to the 480x800 bitmap, whatever size the
		// window had.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
