/*
 * Covers two screens outside the diary. The first test places a stats widget through the shadow
 * widget manager, sends the system's update broadcast, then opens the weather screen and waits for
 * the forecast's broadcast to update the widget again. An update is detected by the widget's view
 * object changing. The second test checks that the developer test screen's button switches the
 * title back and forth.
 */
package pl.cyvorio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.TestActivity;
import pl.cyvorio.android.widget.StatsWidget;
import stubserver.StubServer;

/** J17 the home-screen stats widget, J20 the developer test screen. */
@RunWith(AppTestRunner.class)
public class AccountsJobsTest {

	/** The text the widget shows (its layout holds one text view). */
	private static String title(View widget) {
		// This relies on the widget's root being a ViewGroup whose first child is a TextView.
		return ((TextView) ((ViewGroup) widget).getChildAt(0)).getText().toString();
	}

	@Test
	public void theWidgetIsUpdatedByTheSystemAndByTheWeatherScreensForecast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.install();
		StubServer.reset();
		// the launcher puts the app's widget on the home screen
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Views are recreated on every update, so each update yields a new View object and
		// assertNotSame can detect it.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// The provider class and layout register one widget instance, and its id addresses it from
		// then on.
		int id = widgets.createWidget(StatsWidget.class, R.layout.widget_stats_simple);
		View shown = widgets.getViewFor(id);

		// the system's periodic update
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(shown, widgets.getViewFor(id));
		shown = widgets.getViewFor(id);
		assertEquals("Cyvorio – statystyki", title(shown));

		// the weather screen fetches the forecast, whose broadcast updates the widget again
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_skip).performClick();
		Activity home = AppHost.open(AppHost.runUntilStarted(5000));
		// Drawer row 9 opens the weather screen, which fetches the forecast.
		AppHost.drawer(home, 9);
		// Polls up to 500 rounds of 20 ms, about 10 seconds, until the widget's view object is
		// replaced.
		for (int i = 0; i < 500 && widgets.getViewFor(id) == shown; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotSame(shown, widgets.getViewFor(id));
		assertEquals("Cyvorio – statystyki", title(widgets.getViewFor(id)));
	}

	@Test
	public void theTestScreensButtonTogglesTheTitle() {
		// no screen of the program opens it: a developer starts it by its manifest entry
		TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
		View button = screen.findViewById(R.id.myButton);
		// Each click flips between two titles; from the starting state, the first click gives
		// "wyłączone".
		button.performClick();
		assertEquals("wyłączone", screen.getTitle().toString());
		button.performClick();
		assertEquals("włączone", screen.getTitle().toString());
		button.performClick();
		assertEquals("wyłączone", screen.getTitle().toString());
	}
}
