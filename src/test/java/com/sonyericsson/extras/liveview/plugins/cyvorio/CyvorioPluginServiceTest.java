/*
 * Drives the plug-in service against a watch adapter. The setup reaches the training screen with
 * location allowed and storage mounted. The test then connects a 128x128 watch as id 7 and
 * advances the main looper clock so the once-a-second push runs. It checks the first screen, that
 * screen mode 0 stops pushes and 1 resumes them, that starting a recording and a simulated GPS fix
 * each change the picture, and that the left and right buttons switch to another screen and back.
 */
package com.sonyericsson.extras.liveview.plugins.cyvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.sonyericsson.extras.liveview.plugins.LiveViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.singleton.MyApplication;

/**
 * J19: the LiveView host's part: it starts the plug-in beside the started program, and the watch gets a
 * 128x128 screen each second, for a recording started on the training screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CyvorioPluginServiceTest {

	private GpsLoggingService gps;
	private Activity home;

	/** The program started, the welcome screen skipped: the training screen, not recording yet. */
	@Before
	public void trainingScreen() {
		// Permission and mounted storage are set first so the program started below can use
		// location and external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.install();
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_skip).performClick();
		home = AppHost.open(AppHost.runUntilStarted(5000));
		gps = ((MyApplication) RuntimeEnvironment.getApplication()).getGpsLoggingService();
	}

	private static void idle(int seconds) {
		// Advances the paused main looper's clock and runs every task due in that span, so idle(1)
		// lets one per-second push happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static int litPixels(Bitmap screen) {
		int lit = 0;
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				// The alpha byte is masked off, so opaque black 0xff000000 counts as unlit and any
				// colored pixel as lit.
				if ((screen.getPixel(x, y) & 0xffffff) != 0) {
					lit++;
				}
			}
		}
		return lit;
	}

	@Test
	public void watchShowsTheRecordingInProgressAndItsButtonsSwitchTheScreen() {
		CyvorioPluginService service = Robolectric.buildService(CyvorioPluginService.class)
				.create().startCommand(0, 1).get();
		LiveViewAdapter watch = new LiveViewAdapter();
		// Host id 7 is the one every getScreen call reads back.
		service.onHostConnected(watch, 7, 128, 128);

		idle(1);
		Bitmap notRecording = watch.getScreen(7);
		assertNotNull(notRecording);
		assertEquals(128, notRecording.getWidth());
		assertEquals(128, notRecording.getHeight());
		assertTrue("text drawn", litPixels(notRecording) > 50);

		service.onScreenMode(0);
		int sent = watch.getImagesSent();
		// Three seconds pass with the watch screen off, which would give three pushes if it were
		// on.
		idle(3);
		assertEquals("no screens while the watch screen is off", sent, watch.getImagesSent());
		service.onScreenMode(1);
		idle(1);
		// Turning the screen back on gives exactly one push in the next second.
		assertEquals(sent + 1, watch.getImagesSent());

		home.findViewById(R.id.btn_track_recording_start).performClick();
		idle(1);
		assertTrue(gps.isRecording());
		Bitmap noSignal = watch.getScreen(7);
		assertFalse(noSignal.sameAs(notRecording));

		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.23);
		fix.setLongitude(21.01);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		// A fresh, accurate fix moves the watch from the no-signal picture to the summary.
		shadowOf(locationManager).simulateLocation(fix);
		idle(1);
		Bitmap summary = watch.getScreen(7);
		assertFalse(summary.sameAs(noSignal));

		// Left switches to the live screen and right switches back; sameAs compares the whole
		// pixel content.
		service.onButton("left", false, false);
		idle(1);
		Bitmap live = watch.getScreen(7);
		assertFalse(live.sameAs(summary));
		assertTrue(litPixels(live) > 50);

		service.onButton("right", false, false);
		idle(1);
		assertTrue("back to the summary", watch.getScreen(7).sameAs(summary));
	}
}
