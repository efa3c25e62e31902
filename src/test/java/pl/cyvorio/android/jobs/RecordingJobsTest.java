package pl.cyvorio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.WorkoutActivityFragment;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.singleton.MyApplication;
import stubserver.StubServer;

/** The recording jobs (J16, J21 to J30), run from the started program as a user runs them. */
@RunWith(AppTestRunner.class)
@Config(shadows = RecordingJobsTest.Target23LocationManager.class)
public class RecordingJobsTest {

	/**
	 * The device's part for an app that targets API 23: GpsStatus listeners are accepted (Robolectric's
	 * shadow refuses them on every API above 30, whatever the app targets).
	 */
	@Implements(LocationManager.class)
	public static class Target23LocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	private Application app;
	private Activity home;
	private long fixTime = 1_700_000_000_000L;

	/** Fresh install, GPS allowed, welcome screen skipped: the training screen of HomeActivity. */
	private WorkoutActivityFragment training() {
		StubServer.reset();
		AppHost.install();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity welcome = AppHost.launch();
		deliverStartCommand();
		welcome.findViewById(R.id.button_skip).performClick();
		home = AppHost.open(AppHost.runUntilStarted(5000));
		idle();
		return (WorkoutActivityFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The host's part: the GPS service the app started (startService) gets its onStartCommand. */
	private void deliverStartCommand() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (GpsLoggingService.class.getName().equals(started.getComponent().getClassName())) {
				gps().onStartCommand(started, 0, 1);
			}
		}
	}

	private GpsLoggingService gps() {
		return ((MyApplication) app).getGpsLoggingService();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One GPS fix; speed in m/s. */
	private void fix(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setAltitude(100);
		location.setSpeed(speed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		fixTime += 2000;
		location.setTime(fixTime);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static MaterialDialog dialog() {
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(int which) {
		MaterialDialog dialog = dialog();
		dialog.onItemClick(dialog.getListView(), new View(dialog.getContext()), which, which);
	}

	private static void press(DialogAction action) {
		dialog().getActionButton(action).performClick();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void j22RecordPauseStop() throws Exception {
		WorkoutActivityFragment training = training();
		System.out.println("TEXTS " + AppHost.texts(home));
		home.findViewById(R.id.btn_track_recording_start).performClick();
		idle();
		System.out.println("TEXTS " + AppHost.texts(home));
		for (int i = 0; i < 10; i++) {
			fix(52.2297 + i * 0.0005, 21.0122, 3f);
			Thread.sleep(50);
		}
		System.out.println("TEXTS " + AppHost.texts(home));
		System.out.println("points " + gps().getPoints().size() + " dist " + gps().getTrackRecorder().getDistanceText());
	}
}
