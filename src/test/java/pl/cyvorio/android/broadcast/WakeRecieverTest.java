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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.activity.preferences.SettingsActivity;

/** J18: the wake broadcast brings the training screen, left behind settings, back to the front. */
@RunWith(AppTestRunner.class)
public class WakeRecieverTest {

	@Test
	public void wakeBringsTheTrainingScreenToFront() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.install();
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_skip).performClick();
		HomeActivity home = (HomeActivity) AppHost.open(AppHost.runUntilStarted(5000));
		assertEquals("Trening", home.getSupportActionBar().getTitle().toString());
		AppHost.drawer(home, 4);
		assertEquals(SettingsActivity.class.getName(), AppHost.runUntilStarted(5000).getComponent().getClassName());

		app.sendBroadcast(new Intent("pl.cyvorio.android.WAKE"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("Trening", ((HomeActivity) AppHost.open(started)).getSupportActionBar().getTitle().toString());
		// the screen was woken for it, and the lock let go afterwards
		assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
