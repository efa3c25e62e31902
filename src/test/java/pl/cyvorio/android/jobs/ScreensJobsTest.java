/*
 * Drives the app's secondary screens end to end under Robolectric, with StubServer standing in for
 * the remote server. Each test signs in through the welcome and log-in screens, opens a screen
 * from the home drawer and works it as a user would. The helpers share the home activity that
 * signIn sets, the test's database handle and the stub's state, so open, menu and shown need
 * signIn to have run first. Waits poll a condition through AppHost.await instead of sleeping. Test
 * data is trip JSON that is either stored locally or uploaded as another user, and the rule tests
 * at the end pin down edge cases the screen jobs rely on.
 */
package pl.cyvorio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.jjoe64.graphview.GraphView;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.ActivitiesFragment;
import pl.cyvorio.android.activity.fragment.ExploreFragment;
import pl.cyvorio.android.activity.fragment.FacebookFragment;
import pl.cyvorio.android.activity.fragment.ImporterFragment;
import pl.cyvorio.android.activity.fragment.InfoFragment;
import pl.cyvorio.android.activity.fragment.StatsFragment;
import pl.cyvorio.android.activity.fragment.WeatherFragment;
import pl.cyvorio.android.activity.fragment.WorkoutActivityFragment;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.importer.endomondo.EndomondoService;
import pl.cyvorio.android.importer.garmin.GarminService;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.remote.ResultStatus;
import pl.cyvorio.android.singleton.WeatherUpdater;
import pl.cyvorio.android.weather.WeatherContract;
import pl.cyvorio.android.webservice.TripUploader;
import pl.cyvorio.android.webservice.model.WsTrip;
import stubserver.StubServer;

/** The jobs of the other screens (J40 to J47), run from the started program as a user runs them. */
@RunWith(AppTestRunner.class)
public class ScreensJobsTest {

	/**
	 * One day in milliseconds, 86,400,000; trips are dated whole multiples of it back from now, so
	 * their bars fall into known day slots.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private Application app;
	/**
	 * A second handle on the app's database, which the tests use to store, read and remove tracks
	 * and importer records directly.
	 */
	private TrackDatabase db;
	/**
	 * Set only by signIn; open, menu, screen and shown read it.
	 */
	private Activity home;

	/**
	 * Each test is a new run of the app: the static state a process keeps starts as in a fresh process
	 * (the JVM of the tests keeps it from test to test), then as MyApplication.onCreate leaves it.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = new TrackDatabase(app);
		AppHost.install();
		// Cleared before ala is added, so users and trips from an earlier test don't reach this
		// one; ala with password alamakota is the account signIn uses.
		StubServer.reset();
		StubServer.addUser("ala", "alamakota", null);
	}


	/** J40: summary and daily bars of the last month, then all time and the last week, then one activity. */
	@Test
	public void statisticsSummaryChartRangesAndFilters() {
		// The three trips are 1, 3 and 40 days old, so the month and week ranges hold the first
		// two and only the all-time range holds the third.
		long now = System.currentTimeMillis();
		store(trip("Bieg 1", 1, 2, now - DAY, 52.2, 21.0, 5.0, 1800));
		store(trip("Rower", 2, 1, now - 3 * DAY, 52.2, 21.0, 20.0, 3600));
		store(trip("Bieg 2", 1, 2, now - 40 * DAY, 52.2, 21.0, 10.0, 3000));
		signIn();
		View stats = open(3, StatsFragment.class).getView();
		// The chart is the first child of the plot container.
		GraphView graph = (GraphView) ((ViewGroup) stats.findViewById(R.id.plot)).getChildAt(0);

		// Month totals: 5 + 20 km and 1800 + 3600 s, which is 5400 s or 01:30:00.
		assertStats(stats, "2", "25", "01:30:00");
		// With 30 day slots today is slot 29, so the trip of 3 days ago lands in 26 and that of 1
		// day ago in 28; the heights are the trips' distances.
		assertEquals("bars of 30 days, two of them with tracks", "26:20.0 28:5.0", bars(graph, 30));
		menu("wszystko");
		// All time adds the 40-day-old run: 35 km and 8400 s, shown as 02:20:00.
		assertStats(stats, "3", "35", "02:20:00");
		// The all-time chart has 365 slots with today in slot 364, so trips 40, 3 and 1 days old
		// fall in 324, 361 and 363.
		assertEquals("324:10.0 361:20.0 363:5.0", bars(graph, 365));
		menu("ostatni tydzień");
		// The week holds the same two trips in 7 slots: 6 - 3 = 3 and 6 - 1 = 5.
		assertStats(stats, "2", "25", "01:30:00");
		assertEquals("3:20.0 5:5.0", bars(graph, 7));

		// The activity filter is chosen in a list dialog; the week range chosen last stays in
		// force, so only the run of 1 day ago is left.
		stats.findViewById(R.id.button_activity).performClick();
		await("activity list", () -> dialog() != null && dialog().getListView() != null);
		tapRow(dialog().getListView(), row(dialog().getListView(), "bieg"));
		assertStats(stats, "1", "5", "00:30:00");
		assertEquals("5:5.0", bars(graph, 7));
		// The chosen activity's name must appear among the shown texts.
		assertTrue(shown(), shown().contains("bieg"));
	}

	private static void assertStats(View stats, String tracks, String km, String duration) {
		// Compares the totals as the screen formats them: count, whole kilometres and hh:mm:ss.
		assertEquals(tracks, ((TextView) stats.findViewById(R.id.main_stats_tracks)).getText().toString());
		assertEquals(km, ((TextView) stats.findViewById(R.id.main_stats_distance)).getText().toString());
		assertEquals(duration, ((TextView) stats.findViewById(R.id.main_stats_duration)).getText().toString());
	}

	/**
	 * The bars the chart draws (at 600x300), left to right, as "day:value": the day slot of a bar when the plot (the
	 * span of its grid lines) holds the given number of days, and its height read off the highest value label.
	 */
	private static String bars(GraphView graph, int days) {
		// Measured and laid out at a fixed 600 by 300 so drawing has a size; the slot and height
		// figures below are ratios, not pixels.
		graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 600, 300);
		// Filled by the recording canvas below: every rectangle drawn counts as a bar.
		List<RectF> bars = new ArrayList<>();
		// Starts inverted, with minima at Float.MAX_VALUE and maxima at its negative, so the first
		// line drawn sets the bounds and later lines only widen them.
		RectF plot = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		// A one-element array, because the anonymous canvas can change captured state only through
		// a reference.
		double[] top = { 0 };
		graph.draw(new Canvas() {
			@Override
			public void drawRect(float left, float topY, float right, float bottom, Paint paint) {
				bars.add(new RectF(left, topY, right, bottom));
			}

			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				// The union of all lines drawn, grid lines among them, so plot ends as the box the
				// grid spans.
				plot.set(Math.min(plot.left, x0), Math.min(plot.top, y0), Math.max(plot.right, x1), Math.max(plot.bottom, y1));
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				try {
					// Value labels may use a decimal comma, so 12,5 is read as 12.5; the highest
					// label is taken as the value at the plot's top.
					top[0] = Math.max(top[0], Double.parseDouble(text.replace(',', '.')));
				} catch (NumberFormatException dateLabel) {
				}
			}
		});
		StringBuilder out = new StringBuilder();
		for (RectF bar : bars) {
			// Slot is the bar centre's share of the plot width times days, truncated: 87% across
			// with 30 days gives 26.1, so slot 26. Height is the bar's share of plot height times
			// the top label, rounded to one decimal: half height under a top of 20 gives 10.0.
			out.append(out.length() > 0 ? " " : "").append((int) ((bar.centerX() - plot.left) / plot.width() * days))
					.append(':').append(Math.round(bar.height() / plot.height() * top[0] * 10) / 10.0);
		}
		return out.toString();
	}


	/** J41: the feed with no trips yet, then friends' and recent trips (with images) after a refresh. */
	@Test
	public void activitiesFeedFriendsAndRecent() {
		// bob becomes ala's friend and ewa does not, so bob's trip belongs in the friends list and
		// both trips belong in the recent list.
		StubServer.addUser("bob", "bob-haslo", null);
		StubServer.addUser("ewa", "ewa-haslo", null);
		StubServer.makeFriends("ala", "bob");
		signIn();
		View feed = open(6, ActivitiesFragment.class).getView();
		// Before any upload, both lists show their empty-state texts.
		await("empty states", () -> shown().contains("Nie masz jeszcze znajomych") && shown().contains("Aby zobaczyć ostatnio dodane"));

		long now = System.currentTimeMillis();
		// The trips are uploaded only after the screen is open, so the menu refresh is what brings
		// them in.
		uploadAs("bob", trip("Poranny bieg", 1, 2, now - DAY, 52.23, 21.01, 7.5, 2700));
		uploadAs("ewa", trip("Rower nad Wisłą", 2, 1, now - 2 * DAY, 50.06, 19.94, 31.0, 5400));
		menu("Odśwież");
		ListView friends = list(feed, R.id.list), recent = list(feed, R.id.list2);
		await("lists", () -> friends.getAdapter() != null && recent.getAdapter() != null);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals(2, recent.getAdapter().getCount());
		// The row is built straight from the adapter, without the list laying it out.
		View row = friends.getAdapter().getView(0, null, friends);
		// 7.5 km over 2700 s shows as 00:45:00.
		assertEquals("Poranny bieg|bob|trening, bieg|7.5|00:45:00", texts(row, R.id.log_row_title, R.id.log_row_userName,
				R.id.log_row_activity, R.id.log_row_distance, R.id.log_row_duration));
		assertEquals("Rower nad Wisłą", texts(recent.getAdapter().getView(0, null, recent), R.id.log_row_title));
		// Images arrive after the text, so they are awaited on the same row view.
		await("avatar and map image", () -> ((ImageView) row.findViewById(R.id.log_row_avatar)).getDrawable() != null
				&& ((ImageView) row.findViewById(R.id.log_row_map)).getDrawable() != null);
		assertEquals(View.VISIBLE, friends.getVisibility());
		assertTrue(shown(), !shown().contains("Nie masz jeszcze znajomych"));
	}

	/**
	 * Joins the texts of the given views under root with |, in the order of the ids; an id with no
	 * view fails with a NullPointerException.
	 */
	private static String texts(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			out.append(out.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
		}
		return out.toString();
	}


	/** J42: trips starting in the visible map area as pins; a pin tapped shows the trip's card and path. */
	@Test
	public void exploreMapPinsAndTripCard() {
		// Trips start at 52.25, 21.05 and at 50.06, 19.94; only the first is expected inside the
		// map's first visible area.
		StubServer.addUser("bob", "bob-haslo", null);
		StubServer.addUser("ewa", "ewa-haslo", null);
		long now = System.currentTimeMillis();
		uploadAs("bob", trip("Wokół Pragi", 1, 2, now - DAY, 52.25, 21.05, 7.5, 2700));
		uploadAs("ewa", trip("Kraków nocą", 2, 1, now - DAY, 50.06, 19.94, 31.0, 5400));
		signIn();
		ExploreFragment explore = open(7, ExploreFragment.class);
		// map is checked for null before use, then polled until pins appear.
		await("pins", () -> explore.map != null && explore.map.getMarkers().size() > 0);
		assertEquals("only the trip starting in the visible area", 1, explore.map.getMarkers().size());
		Marker pin = explore.map.getMarkers().get(0);
		assertEquals(52.25, pin.getPosition().latitude, 1e-9);

		// Touches go to the map fragment's view at the pin's projected screen point; a down
		// followed by an up at the same place makes a tap.
		View mapView = explore.getChildFragmentManager().findFragmentById(R.id.map).getView();
		Point at = explore.map.getProjection().toScreenLocation(pin.getPosition());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
		}
		await("trip card", () -> explore.getView().findViewById(R.id.exploreOverlay_userName) != null);
		assertEquals("bob|trening, bieg|7.5|00:45:00", texts(explore.getView(), R.id.exploreOverlay_userName,
				R.id.exploreOverlay_activity, R.id.exploreOverlay_distance, R.id.exploreOverlay_duration));
		// The path has the three points that trip() writes.
		assertEquals("the trip's path", 3, explore.map.getPolylines().get(0).getPoints().size());

		// the pin tapped again: the card and path are replaced, not stacked
		Object firstPath = explore.map.getPolylines().get(0);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
		}
		// The first path object is kept so the wait ends only once a new polyline has taken its
		// place; the counts that follow show the old card and path were removed.
		await("card again", () -> cards(explore.getView()) > 0 && explore.map.getPolylines().size() > 0
				&& explore.map.getPolylines().get(0) != firstPath);
		assertEquals(1, cards(explore.getView()));
		assertEquals(1, explore.map.getPolylines().size());
	}

	/**
	 * Counts the views under root found by the text bob; one card gives one match, from its
	 * user-name field.
	 */
	private static int cards(View root) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, "bob", View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}


	/** J43: about text with the version, news and help from the server, help loading, then its error state. */
	@Test
	public void infoAboutNewsAndHelp() {
		signIn();
		InfoFragment info = open(8, InfoFragment.class);
		// The news reports one registered user, ala, and no trips.
		await("news", () -> shown().contains("Zarejestrowanych użytkowników: 1, tras: 0."));
		assertTrue(shown(), shown().contains("Wersja aplikacji: 1.0"));

		((TabLayout) info.getView().findViewById(R.id.scrolling_tabs)).getTabAt(2).select();
		// Checked right after the help tab is selected, before the help request finishes.
		assertTrue("loading: " + shown(), shown().contains("Trwa ładowanie"));
		await("help", () -> shown().contains("Synchronizacja: trasy z serwera"));
		assertTrue(shown(), !shown().contains("Trwa ładowanie"));

		// a help text the server does not have: the error state
		info.fetchNews("http://www.tracker.example/seam/resource/restv1/help/ios");
		// fetchNews was called directly with a help address the stub does not serve, so the
		// screen's error text must appear.
		await("error", () -> shown().contains("Brak wiadomości lub nie masz aktywnego połączenia internetowego"));
	}


	/** J44: the Facebook page in a web view (the page the view loads is read as its renderer would). */
	@Test
	public void facebookPageInWebView() throws Exception {
		StubServer.addUser("bob", "bob-haslo", null);
		// A trip by bob is uploaded so the page has something to list.
		uploadAs("bob", trip("Wokół Pragi", 1, 2, System.currentTimeMillis() - DAY, 52.25, 21.05, 7.5, 2700));
		signIn();
		WebView web = open(5, FacebookFragment.class).getView().findViewById(R.id.webView);
		// The web view's last loaded address is read from its shadow.
		assertEquals("https://m.facebook.com/tracksite", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The page is fetched straight from that address and read as UTF-8; it must list bob's
		// trip with its uploader.
		try (java.io.InputStream page = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<li>Wokół Pragi (bob)</li>"));
		}
	}


	/** J45: the forecast for the phone's place, current conditions, days, sun times; a day's hours; refresh; a second visit for a new place. */
	@Test
	public void weatherForecastForTheLocation() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw")); // a phone in Poland
		signIn();
		// The position is set before the screen opens, so the first fetch uses it.
		fix(50.06, 19.94);
		View weather = open(9, WeatherFragment.class).getView();
		ListView days = list(weather, R.id.main_forecast_listview);
		// The temperature text ends in a degree sign once it is filled.
		await("forecast", () -> days.getAdapter() != null && texts(weather, R.id.temperature).endsWith("°"));
		assertEquals("fetched for the phone's place", 50.06, storedLatitude(), 1e-3);
		// Pressure and precipitation carry decimals and units, and the description has no digits.
		assertTrue(texts(weather, R.id.main_pressure, R.id.main_precipitation, R.id.weather_description),
				texts(weather, R.id.main_pressure, R.id.main_precipitation, R.id.weather_description).matches("\\d+\\.\\d+hPa\\|\\d+\\.\\d+mm\\|\\D+"));
		assertTrue("nine days ahead", days.getAdapter().getCount() >= 9);
		String sun = texts(weather, R.id.main_sunrise, R.id.main_sunset);
		// Kraków in Polish time: sunrise 03:xx (June) to 07:xx (December), sunset 15:xx to 21:xx
		assertTrue(sun, sun.matches("0[3-7]:\\d\\d\\|(1[5-9]|2[01]):\\d\\d"));

		// Position 1 is the second day, tomorrow; its dialog lists the hours.
		tapRow(days, 1);
		await("hours of the day", () -> dialog() != null && dialog().getCustomView() != null);
		ListView hours = list(dialog().getCustomView(), R.id.details_forecast_listview);
		assertEquals("tomorrow, hour by hour", 24, hours.getAdapter().getCount());
		dialog().getActionButton(DialogAction.POSITIVE).performClick();

		// Row ids from before the refresh. The wait ends when the lowest stored id is above the
		// old highest, so every stored row is new: for ids 1 to 10 before, only ids of 11 and up
		// may remain.
		long[] before = storedIds();
		menu("odśwież");
		await("forecast fetched again", () -> storedIds()[0] > before[1]);
		assertEquals(50.06, storedLatitude(), 1e-3);

		// The first place's pressure text, used to tell when the second visit shows other data.
		String pressure = texts(weather, R.id.main_pressure);
		// The app leaves for another screen before the position moves, so the weather screen is
		// created anew for the new place.
		open(1, WorkoutActivityFragment.class);
		fix(53.13, 23.16);
		View again = open(9, WeatherFragment.class).getView();
		await("second visit shows the new place", () -> !texts(again, R.id.main_pressure).equals(pressure));
		assertEquals(53.13, storedLatitude(), 1e-3);
	}

	/** A GPS fix, as the device's receiver gives it. */
	private void fix(double lat, double lon) {
		// A GPS-provider position with accuracy, altitude, wall time and elapsed-realtime time all
		// set, delivered through the location manager's shadow.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setAltitude(200);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Running the main looper's queued tasks delivers the location to listeners before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lowest and highest row id of the stored forecasts. */
	private long[] storedIds() {
		// The aggregates in the projection give one row holding the lowest and highest _id.
		try (Cursor rows = app.getContentResolver().query(WeatherContract.CONTENT_URI, new String[] {"min(_id)", "max(_id)"}, null, null, null)) {
			rows.moveToFirst();
			return new long[] {rows.getLong(0), rows.getLong(1)};
		}
	}

	private double storedLatitude() {
		try (Cursor rows = app.getContentResolver().query(WeatherContract.CONTENT_URI, new String[] {"latitude"}, null, null, null)) {
			// Returns 0 when nothing is stored, so the latitude assertions fail instead of
			// throwing.
			return rows.moveToFirst() ? rows.getDouble(0) : 0;
		}
	}


	/** J46: Garmin sign-in (wrong, then right password), the list, nothing ticked, one imported and marked, refresh, reset. */
	@Test
	public void garminImport() {
		signIn();
		// Drawer row 10 is the importer screen; tab 1 holds this importer's page.
		ImporterFragment importer = open(10, ImporterFragment.class);
		((TabLayout) importer.getView().findViewById(R.id.scrolling_tabs)).getTabAt(1).select();
		// The page is found by its import button, because the pager holds several pages side by
		// side.
		View page = page(importer, R.id.btn_import_garmin);
		// A wrong password first must bring up only the bad-credentials toast.
		signInTo(page, "marek.garmin", "zle-haslo");
		await("wrong password", () -> "Błędne dane logowania".equals(ShadowToast.getTextOfLatestToast()));
		signInTo(page, "marek.garmin", "marek-gc1");
		// Signing in swaps the login form for the data panel.
		await("signed in", () -> page.findViewById(R.id.import_garmin_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.import_garmin_authdata).getVisibility());

		ListView list = list(page, R.id.fragment_importer_garmin_list);
		// In this run the same button loads the list while there is none and imports the ticked
		// rows once there is one.
		page.findViewById(R.id.btn_import_garmin).performClick();
		await("activities", () -> list.getAdapter() != null);
		// Rows are listed by their title text, joined with |.
		assertEquals("2024-04-14 05:50:00|2024-04-18 16:30:00|2024-09-07 08:00:00", rows(list));
		page.findViewById(R.id.btn_import_garmin).performClick();
		// With nothing ticked the dialog closes and nothing reaches ala's trips.
		await("nothing ticked", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[]", StubServer.trips("ala"));

		// The row is found by its title, not by a fixed position.
		int run = dated(list, "2024-04-14 05:50:00");
		tick(list, run);
		page.findViewById(R.id.btn_import_garmin).performClick();
		// The wait finds the row again by date, since the list may be rebuilt after the import,
		// and needs its imported mark to be visible.
		await("imported", () -> StubServer.trips("ala").contains("\"sourceId\":\"5001\"") && dated(list, "2024-04-14 05:50:00") >= 0
				&& list.getAdapter().getView(dated(list, "2024-04-14 05:50:00"), null, list).findViewById(R.id.imported).getVisibility() == View.VISIBLE);
		assertTrue(StubServer.trips("ala"), StubServer.trips("ala").contains("\"startPointLatitude\":51.1079"));
		// Counting sourceId keys gives the number of uploaded trips, which must be exactly one.
		assertEquals("only the ticked one", 1, count(StubServer.trips("ala"), "\"sourceId\""));

		// The adapter from before the refresh is kept so the wait can tell when a new one replaces
		// it.
		ListAdapterHolder before = new ListAdapterHolder(list);
		menu("odśwież");
		await("list loaded again", () -> list.getAdapter() != before.adapter);
		assertEquals(3, list.getAdapter().getCount());

		// Resetting the sign-in shows the login form again and clears the stored token.
		menu("resetuj dane logowania");
		assertEquals(View.VISIBLE, page.findViewById(R.id.import_garmin_authdata).getVisibility());
		assertEquals("signed out", null, db.getImporter("GARMIN").getToken());
	}

	/**
	 * Holds the adapter shown before a refresh, for a comparison by identity in the wait.
	 */
	private static final class ListAdapterHolder {
		final Object adapter;

		ListAdapterHolder(ListView list) {
			adapter = list.getAdapter();
		}
	}

	/** The importer's page holding the view with this id. */
	private static View page(ImporterFragment importer, int id) {
		ViewGroup pager = importer.getView().findViewById(R.id.pager);
		// Returns the first pager child holding the id; the assertion error names an id that no
		// page holds.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page with " + id);
	}

	private static void signInTo(View page, String login, String password) {
		((TextView) page.findViewById(R.id.import_authdata_login)).setText(login);
		((TextView) page.findViewById(R.id.import_authdata_password)).setText(password);
		// Fills the page's login and password fields, then taps its login button.
		page.findViewById(R.id.button_importer_login).performClick();
	}

	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Builds each row view from the adapter and reads its title; an empty list gives an empty
		// string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : "|").append(texts(list.getAdapter().getView(i, null, list), R.id.title));
		}
		return out.toString();
	}

	private static int dated(ListView list, String date) {
		// Index of the row with exactly that title, or -1 if there is none.
		return java.util.Arrays.asList(rows(list).split("\\|")).indexOf(date);
	}

	private static void tick(ListView list, int position) {
		// Taps the check box of a row view built only for this call.
		list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox1).performClick();
	}

	private static int count(String text, String part) {
		// The part is quoted so it matches literally, and limit -1 keeps trailing empty pieces, so
		// matches at the end still count: text a,b, with part , splits into a, b and an empty
		// piece, and 3 - 1 = 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}


	/** J47: Endomondo sign-in (wrong, then right password), two ticked workouts imported and marked; offline message. */
	@Test
	public void endomondoImport() {
		signIn();
		ImporterFragment importer = open(10, ImporterFragment.class);
		((TabLayout) importer.getView().findViewById(R.id.scrolling_tabs)).getTabAt(2).select();
		// The main looper is run after the tab is selected and before the page is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View page = page(importer, R.id.btn_import_endomondo);
		signInTo(page, "piotr@example.com", "piotr-endo1");
		await("wrong password", () -> "Błędne dane logowania".equals(ShadowToast.getTextOfLatestToast()));
		signInTo(page, "piotr@example.com", "piotr-endo2");
		await("signed in", () -> page.findViewById(R.id.import_endomondo_data).getVisibility() == View.VISIBLE);

		ListView list = list(page, R.id.fragment_importer_endomondo_list);
		page.findViewById(R.id.btn_import_endomondo).performClick();
		await("workouts", () -> list.getAdapter() != null);
		// The stub offers two workouts for this account.
		assertEquals(2, list.getAdapter().getCount());
		tick(list, 0);
		tick(list, 1);
		page.findViewById(R.id.btn_import_endomondo).performClick();
		// Waits for two sourceId keys on the server and the imported mark on both rows.
		await("imported", () -> count(StubServer.trips("ala"), "\"sourceId\"") == 2 && rows(list).length() > 0
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.imported).getVisibility() == View.VISIBLE
				&& list.getAdapter().getView(1, null, list).findViewById(R.id.imported).getVisibility() == View.VISIBLE);
		String trips = StubServer.trips("ala");
		assertTrue(trips, trips.contains("\"sourceId\":\"2001\"") && trips.contains("\"sourceId\":\"2002\""));

		// With no active network, the same button gives the offline toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page.findViewById(R.id.btn_import_endomondo).performClick();
		await("offline", () -> "Musisz mieć aktywne połączenie internetowe".equals(ShadowToast.getTextOfLatestToast()));
	}


	// ---- rules the jobs rest on ----

	/** The daily bars of a month run from the day 29 days ago (first bar) to today (last bar). */
	@Test
	public void monthChartRunsFromTheOldestDayToToday() {
		long now = System.currentTimeMillis();
		store(trip("Dziś", 1, 2, now, 52.2, 21.0, 4.0, 1500));
		// 29 days back plus one minute stays in the oldest slot, 0, while today's trip lands in
		// slot 29.
		store(trip("Dawno", 1, 2, now - 29 * DAY + 60000, 52.2, 21.0, 9.0, 3000));
		signIn();
		View stats = open(3, StatsFragment.class).getView();
		assertEquals("0:9.0 29:4.0", bars((GraphView) ((ViewGroup) stats.findViewById(R.id.plot)).getChildAt(0), 30));
	}

	/** A server trip list that cannot be read (the stored password no longer valid): the fetch error message, no list. */
	@Test
	public void importerListErrorWhenTheServerListFails() {
		// A stored importer sign-in, so the page can fetch without the login form.
		db.insertImporter("GARMIN", "GARMIN", "PASSWORD", "marek.garmin", "marek-gc1");
		signIn();
		// The app's own password is changed after sign-in, and the fetch that follows fails.
		AppPreferences.setPassword(app, "stare-haslo");
		ImporterFragment importer = open(10, ImporterFragment.class);
		((TabLayout) importer.getView().findViewById(R.id.scrolling_tabs)).getTabAt(1).select();
		View page = page(importer, R.id.btn_import_garmin);
		page.findViewById(R.id.btn_import_garmin).performClick();
		await("error message", () -> "Wystąpił problem podczas pobierania aktywności".equals(ShadowToast.getTextOfLatestToast()));
		// No adapter is set when the fetch fails.
		assertEquals(null, list(page, R.id.fragment_importer_garmin_list).getAdapter());
	}

	/** Stored importer sign-ins whose sessions the server no longer knows: the lists and a workout come back as errors. */
	@Test
	public void importerRequestsTheServerRefusesComeBackAsErrors() {
		db.insertImporter("ENDOMONDO", "ENDOMONDO", "PASSWORD", "piotr@example.com", "piotr-endo2");
		db.insertImporter("GARMIN", "GARMIN", "PASSWORD", "marek.garmin", "marek-gc1");
		// The services are driven directly, without any screen.
		EndomondoService endomondo = new EndomondoService(db);
		GarminService garmin = new GarminService(db);
		assertEquals(ResultStatus.OK, endomondo.fetchAll().getStatus());
		assertEquals(ResultStatus.OK, garmin.fetchAll().getStatus());
		// Reset drops the stub's state, so the same stored sign-ins now get ERROR, both for the
		// lists and for a single workout.
		StubServer.reset();
		assertEquals(ResultStatus.ERROR, endomondo.fetchAll().getStatus());
		assertEquals(ResultStatus.ERROR, endomondo.fetch("2001").getStatus());
		assertEquals(ResultStatus.ERROR, garmin.fetchAll().getStatus());
		assertEquals(ResultStatus.ERROR, garmin.fetch("5001").getStatus());
	}

	/**
	 * J42 with the trips' fetches held until the test runs them: a pin whose trip the server no longer
	 * has shows no card; a refresh whose answer comes after the user went on to another screen.
	 */
	@Test
	public void exploreTripGoneAndScreenLeftWhileLoading() {
		StubServer.addUser("bob", "bob-haslo", null);
		uploadAs("bob", trip("Wokół Pragi", 1, 2, System.currentTimeMillis() - DAY, 52.25, 21.05, 7.5, 2700));
		signIn();
		ExploreFragment explore = open(7, ExploreFragment.class);
		await("pins", () -> explore.map != null && explore.map.getMarkers().size() > 0);
		List<Runnable> fetches = new ArrayList<Runnable>();
		// AsyncTask runnables are collected here instead of run, so the test decides when each
		// fetch happens.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		try {
			Point at = explore.map.getProjection().toScreenLocation(explore.map.getMarkers().get(0).getPosition());
			View mapView = explore.getChildFragmentManager().findFragmentById(R.id.map).getView();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
			}
			// Tapping the pin queues exactly one fetch, the trip's.
			await("trip fetch", () -> fetches.size() == 1);
			// The server forgets the trip before that fetch runs.
			StubServer.reset();
			fetches.remove(0).run();
			// The looper delivers the fetch's result, and no card may appear.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(null, explore.getView().findViewById(R.id.exploreOverlay_userName));

			menu("odśwież");
			await("area fetch", () -> fetches.size() == 1);
			// The screen is left before the area fetch runs.
			open(3, StatsFragment.class);
			fetches.remove(0).run(); // its answer reaches the closed screen
			// Nothing more is asserted: the test passes if delivering that late result raises
			// nothing.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// In finally, so the default executor comes back even when an assertion fails and
			// later tests run their tasks at once.
			ShadowPausedAsyncTask.reset();
		}
	}

	/** J45: sunrise and sunset in the phone's own time zone, here of a phone in Helsinki. */
	@Test
	public void weatherSunTimesInThePhonesZone() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Helsinki"));
		signIn();
		fix(60.17, 24.94);
		View weather = open(9, WeatherFragment.class).getView();
		// The expected times come from the same calculator library for the same point and zone, so
		// the screen must use the phone's zone.
		SunriseSunsetCalculator sun = new SunriseSunsetCalculator(new com.luckycatlabs.sunrisesunset.dto.Location(60.17, 24.94), "Europe/Helsinki");
		assertEquals(sun.getOfficialSunriseForDate(Calendar.getInstance()) + "|" + sun.getOfficialSunsetForDate(Calendar.getInstance()),
				texts(weather, R.id.main_sunrise, R.id.main_sunset));
		// the screen's forecast fetch ends here, so its broadcasts reach no later test
		await("forecast fetched", () -> WeatherUpdater.updated);
	}

	/**
	 * Field initialisers run when JUnit creates the instance, before any test body, so this holds
	 * the zone in force before a test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** The phone's time zone as before the test (the weather tests set one). */
	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	// ---- the user's part ----

	/** Welcome screen, log-in form with ala's password, "Dalej": HomeActivity. */
	private void signIn() {
		// AppHost.launch gives the welcome activity; runUntilStarted returns the intent of the
		// next activity started within the given limit, and AppHost.open creates that activity.
		Activity welcome = AppHost.launch();
		welcome.findViewById(R.id.button_login).performClick();
		Activity form = AppHost.open(AppHost.runUntilStarted(5000));
		((TextView) form.findViewById(R.id.login_login)).setText("ala");
		((TextView) form.findViewById(R.id.login_password)).setText("alamakota");
		form.findViewById(R.id.button_login).performClick();
		// Success is a dialog whose text starts with Od teraz; its positive button leads on to the
		// home activity.
		await("logged in", () -> dialog() != null && dialog().getContentView().getText().toString().startsWith("Od teraz"));
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		Intent next = AppHost.runUntilStarted(10000);
		// The services are started before the home activity is created from the captured intent.
		AppHost.startServices();
		home = AppHost.open(next);
	}

	/** Taps a drawer row and waits for its screen. */
	private <T extends Fragment> T open(int row, Class<T> type) {
		ListView drawer = home.findViewById(R.id.listview_drawer);
		// The row is clicked with its position as both position and id, then the content frame is
		// polled until it holds a fragment of the wanted type.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		await("screen " + type.getSimpleName(), () -> type.isInstance(screen()));
		return type.cast(screen());
	}

	private Fragment screen() {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void await(String what, BooleanSupplier condition) {
		// Every wait in this class shares the same limit of 20000.
		AppHost.await(what, 20000, condition);
	}

	private static MaterialDialog dialog() {
		// Returns null unless the latest dialog is a MaterialDialog, so waits can test for it
		// without a failing cast.
		return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
	}

	private String shown() {
		// All texts on the home activity joined with |; it also serves as the failure message in
		// assertions.
		return String.join("|", AppHost.texts(home));
	}

	/** The options menu of the screen shown, as the action bar builds it; the item with the title is tapped. */
	private void menu(String title) {
		// A fresh menu filled by the activity's own creation call, so the items of the shown
		// screen are included.
		MenuBuilder menu = new MenuBuilder(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		List<MenuItem> items = new ArrayList<MenuItem>();
		for (int i = 0; i < menu.size(); i++) {
			items.add(menu.getItem(i));
			// Items of sub-menus are added one level deep.
			if (menu.getItem(i).hasSubMenu()) {
				for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
					items.add(menu.getItem(i).getSubMenu().getItem(j));
				}
			}
		}
		for (MenuItem item : items) {
			// contentEquals compares the plain title with an item title that may be any
			// CharSequence.
			if (title.contentEquals(item.getTitle())) {
				((MenuItemImpl) item).invoke();
				// Running the looper lets the item's effects happen before this returns.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static ListView list(View root, int id) {
		return root.findViewById(id);
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// An item matches only if its string form equals the text exactly.
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void tapRow(ListView list, int position) {
		// Clicks as the list would, passing the adapter's item id for the row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	// ---- data of the run ----

	private static String trip(String title, long activityId, long kindId, long start, double lat, double lon, double km, long seconds) {
		StringBuilder points = new StringBuilder();
		// Three points, each 0.01 degrees of latitude north of the one before, at none, half and
		// all of the duration and distance: for 2700 s and 7.5 km the times are 0, 1350 and 2700
		// s, the dates step by 1,350,000 ms, and the distances are 0, 3.75 and 7.5.
		for (int i = 0; i < 3; i++) {
			points.append(i == 0 ? "" : ",").append("{\"lat\":").append(lat + i * 0.01).append(",\"lon\":").append(lon)
					.append(",\"alt\":100.0,\"date\":").append(start + i * seconds * 500).append(",\"dist\":").append(km * i / 2)
					.append(",\"time\":").append(i * seconds / 2).append("}");
		}
		// uuid is u followed by the start time, and the title goes in unescaped, so it must hold
		// no quote. For 7.5 km over 2700 s: calories 450, average speed 7.5 * 3600 / 2700 = 10.0,
		// and max speed 7.5 * 4000 / 2700, about 11.1.
		return "{\"title\":\"" + title + "\",\"uuid\":\"u" + start + "\",\"activityKindId\":" + kindId + ",\"activityId\":"
				+ activityId + ",\"startPointTime\":" + start + ",\"distance\":" + km + ",\"duration\":" + seconds
				+ ",\"calories\":" + (long) (km * 60) + ",\"averageSpeed\":" + km * 3600 / seconds + ",\"averageActiveSpeed\":"
				+ km * 3600 / seconds + ",\"maxSpeed\":" + km * 4000 / seconds + ",\"points\":[" + points + "]}";
	}

	/** A track stored through the app's database. */
	private long store(String json) {
		// Parsed with Gson into the web-service trip model and imported; returns the new track's
		// id.
		return db.importTrip(new Gson().fromJson(json, WsTrip.class));
	}

	/** Another user sends a track from his phone: the app's own upload, with his login stored meanwhile. */
	private void uploadAs(String login, String json) {
		// The signed-in user's login and password are kept so they can be put back afterwards.
		String mine = AppPreferences.getLogin(app), myPassword = AppPreferences.getPassword(app);
		AppPreferences.setLogin(app, login);
		// Other users' passwords are the login plus -haslo, matching how the addUser calls set
		// them.
		AppPreferences.setPassword(app, login + "-haslo");
		long id = store(json);
		// Sent by the app's own uploader under that login, then removed locally, so the local
		// database keeps only the signed-in user's tracks.
		new TripUploader(app).uploadTrack(db.getTrack(id), false, null, null);
		db.removeTrack(id);
		AppPreferences.setLogin(app, mine);
		AppPreferences.setPassword(app, myPassword);
	}
}
