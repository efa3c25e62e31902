/*
 * Starts the program up to the home screen through a kept ActivityController, so the same
 * HomeActivity instance can later receive a new intent. The test moves that screen to the diary,
 * opens settings on top of it, then sends the wake broadcast. It checks that the receiver starts
 * HomeActivity with reorder-to-front and new-task flags, that delivering that intent returns the
 * title to training, and that a wake lock was taken once and then released.
 */
package pl.cyvorio.android.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.activity.preferences.SettingsActivity;

/** J18: the wake broadcast brings the running home screen, left on the diary behind settings, back to the front on training. */
@RunWith(AppTestRunner.class)
public class WakeRecieverTest {

	@Test
	public void wakeBringsTheTrainingScreenToFront() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.install();
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_skip).performClick();
		// buildActivity is used here instead of AppHost.open to keep the controller, which
		// newIntent needs later.
		ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class, AppHost.runUntilStarted(5000)).setup();
		HomeActivity home = running.get();
		assertEquals("Trening", home.getSupportActionBar().getTitle().toString());
		AppHost.drawer(home, 2);
		assertEquals("Dziennik", home.getSupportActionBar().getTitle().toString());
		AppHost.drawer(home, 4);
		// Settings is only started, never opened; its intent is enough to put another screen in
		// front of the home screen.
		assertEquals(SettingsActivity.class.getName(), AppHost.runUntilStarted(5000).getComponent().getClassName());

		app.sendBroadcast(new Intent("pl.cyvorio.android.WAKE"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		// An activity started from a broadcast needs FLAG_ACTIVITY_NEW_TASK, because the context
		// is not an activity. REORDER_TO_FRONT brings an existing HomeActivity forward instead of
		// creating another one.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// the running home screen is brought to the front with the new intent
		running.newIntent(started);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Trening", home.getSupportActionBar().getTitle().toString());
		// the screen was woken for it, and the lock let go afterwards
		assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
