package pl.cyvorio.android.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;

@RunWith(AppTestRunner.class)
public class WakeRecieverTest {

	@Test
	public void wakeBringsTheTrainingScreenToFront() {
		Application app = RuntimeEnvironment.getApplication();
		new WakeReciever().onReceive(app, new Intent("pl.cyvorio.android.WAKE"));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("pl.cyvorio.android.activity.HomeActivity", started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("selectItem", -1));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
