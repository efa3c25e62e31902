/*
 * Runs the diary jobs end to end under Robolectric, as a user would. start() installs the app
 * afresh, skips or logs in against StubServer, and opens the home screen; tracks are then added
 * either as recording stores them (record and saveStats) or as synchronisation does (imported and
 * serverTrip). Tests drive the diary fragment, the details activity, options menus and
 * MaterialDialogs through the menu, pick and press helpers, and check both the screens and the
 * database. Asynchronous work is awaited by polling a condition while the main looper is idled,
 * and each started activity is collected with runUntilStarted and opened.
 */
package pl.cyvorio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.facebook.Session;
import com.google.gson.Gson;
import com.squareup.timessquare.CalendarCellView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.activity.LoginRegisterActivity;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.TrackDetailsActivity;
import pl.cyvorio.android.activity.fragment.TrackLogFragment;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.adapter.TrackGroup;
import pl.cyvorio.android.calorie.CalorieCalculator;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.tracking.DoubleRounder;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.TrackStatistics;
import pl.cyvorio.android.webservice.model.WsTrip;
import pl.cyvorio.android.db.LocationPointWriter;
import pl.cyvorio.android.db.LocationPointWriterFactory;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.singleton.MyApplication;
import stubserver.StubServer;

/** The diary jobs (J31 to J39), run from the started program as a user runs them. */
@RunWith(AppTestRunner.class)
public class DiaryJobsTest {

	/**
	 * app, db and home are set by start(), or by the Facebook test itself. home is replaced
	 * whenever the home screen is reopened or recreated, so the helpers always read the current
	 * one.
	 */
	private Application app;
	private Activity home;
	private TrackDatabase db;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls the condition with a 10000 limit, failing with the given description.
	 */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		AppHost.await(what, 10000, done);
	}

	/** Fresh install; the welcome screen skipped (login null) or the log-in form sent. */
	private void start(String login) throws Exception {
		// The stub server is reset before the install, so no accounts or trips from earlier tests
		// remain.
		StubServer.reset();
		AppHost.install();
		app = RuntimeEnvironment.getApplication();
		db = new TrackDatabase(app);
		Activity welcome = AppHost.launch();
		if (login == null) {
			welcome.findViewById(R.id.button_skip).performClick();
		} else {
			// The account exists on the stub server only in the log-in branch, with a fixed
			// password that the form fills in.
			StubServer.addUser(login, "tajne123", null);
			welcome.findViewById(R.id.button_login).performClick();
			Activity form = AppHost.open(AppHost.runUntilStarted(5000));
			((TextView) form.findViewById(R.id.login_login)).setText(login);
			((TextView) form.findViewById(R.id.login_password)).setText("tajne123");
			form.findViewById(R.id.button_login).performClick();
			await("logged in", () -> dialog() != null && dialog().isShowing()
					&& "Logowanie pomyślne".equals(String.valueOf(dialog().getTitleView().getText())));
			press(DialogAction.POSITIVE);
		}
		// The intent awaited here is the one started by the skip button or by confirming the
		// success dialog; services are started only after it.
		Intent next = AppHost.runUntilStarted(10000);
		AppHost.startServices();
		home = AppHost.open(next);
	}

	/** A track stored as the GPS service stores one: the row, then its points through the provider. */
	private long record(long kindId, long activityId, double[][] latLonSpeed) {
		// The uuid uses nanoTime so tracks recorded in the same test never share one.
		long id = db.insertTrack(db.getActivityKind(kindId), db.getActivity(activityId), "uuid-" + System.nanoTime());
		// Points go through the writer from the factory, the same path the GPS service uses,
		// rather than through TrackDatabase directly.
		LocationPointWriter writer = LocationPointWriterFactory.create(app);
		// The track starts an hour ago, with one point per minute.
		long t0 = System.currentTimeMillis() - 3600_000L;
		double dist = 0;
		Location prev = null;
		for (int i = 0; i < latLonSpeed.length; i++) {
			Location l = new Location("gps");
			l.setLatitude(latLonSpeed[i][0]);
			l.setLongitude(latLonSpeed[i][1]);
			l.setAltitude(100 + i);
			l.setTime(t0 + i * 60_000L);
			// distanceTo gives metres, which are turned into km. The first point has no
			// predecessor, so it adds 0.
			double d = prev == null ? 0 : prev.distanceTo(l) / 1000.0;
			dist += d;
			// Each point stores its time, a 60000 ms gap (0 for the first), the elapsed ms, the
			// segment and total km, and the speed from the third column.
			writer.insertPoint(id, l, l.getTime(), prev == null ? 0 : 60_000L, i * 60_000L, d, dist, latLonSpeed[i][2], 0);
			prev = l;
		}
		return id;
	}

	private TrackLogFragment openDiary() throws InterruptedException {
		ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
		// Diary is at position 2 of the drawer list; the item is clicked by position and id.
		drawer.performItemClick(null, 2, 2);
		// The fragment swap happens after the click returns, so the test waits for it.
		await("diary shown", () -> diary() instanceof TrackLogFragment);
		idle();
		return (TrackLogFragment) diary();
	}

	private Object diary() {
		// content_frame holds whichever fragment the drawer last selected.
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static MaterialDialog dialog() {
		// Returns null when the latest dialog is not a MaterialDialog; press and pick assume one
		// is showing.
		return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
	}

	private static void press(DialogAction action) {
		dialog().getActionButton(action).performClick();
		idle();
	}

	private static void pick(int which) {
		MaterialDialog dialog = dialog();
		// The list click is delivered straight to the dialog with a throwaway view, as a tap on
		// row which would be.
		dialog.onItemClick(dialog.getListView(), new View(dialog.getContext()), which, which);
		idle();
	}

	/** Statistics saved as the summary screen saves them after a stop. */
	private void saveStats(long id) {
		// The stored points are fed in order, with the track's own activity, so the statistics
		// match what recording would have computed.
		TrackStatistics stats = new TrackStatistics(app);
		for (Location l : db.getTrackLocations(id)) {
			stats.updateStats(false, l, null, null, null, db.getTrack(id).getActivity(), 0, 0);
		}
		// Until this write, the row's distance is 0, which j32 relies on.
		db.updateTrackStatistics(db.getTrack(id), stats);
	}

	/** A track as synchronisation stores a downloaded one (another month than today's). */
	private long imported(String title, long kindId, long activityId, long start, double km) {
		return db.importTrip(new Gson().fromJson(trip(title, kindId, activityId, start, km), WsTrip.class));
	}

	/**
	 * Builds two points 0.1° apart and one hour apart. The distance, average speed and active
	 * speed all equal km, which fits a 3600 s trip, and the start time makes the uuid unique.
	 */
	private static String trip(String title, long kindId, long activityId, long start, double km) {
		return "{\"title\":\"" + title + "\",\"uuid\":\"u-" + start + "\",\"activityKindId\":" + kindId
				+ ",\"activityId\":" + activityId + ",\"startPointTime\":" + start + ",\"distance\":" + km + ",\"duration\":3600,\"calories\":300"
				+ ",\"averageSpeed\":" + km + ",\"averageActiveSpeed\":" + km + ",\"status\":\"PUBLIC\",\"points\":[{\"lat\":52.0,\"lon\":21.0,\"alt\":90.0,\"date\":"
				+ start + ",\"dist\":0.0,\"time\":0},{\"lat\":52.1,\"lon\":21.0,\"alt\":95.0,\"date\":" + (start + 3600000) + ",\"dist\":" + km + ",\"time\":3600}]}";
	}

	/** A trip the user sent to the server from another device. */
	private void serverTrip(String title, long start) throws Exception {
		// The trip is uploaded with ServerClient to the stub server, wrapped under "trip", with
		// kind 2, activity 1 and 7.5 km, as another device would upload it.
		ServerClient.uploadTrip(app, db, "https://www.tracks.example/restMultipartTripServlet/upload",
				new StringBuilder("{\"trip\":" + trip(title, 2, 1, start, 7.5) + "}"), null, false);
	}

	private static double[][] line(int n, double speed) {
		double[][] points = new double[n][];
		for (int i = 0; i < n; i++) {
			// Each point lies 0.002° further north, about 222 m, so a line of 12 points is about
			// 11 * 0.222 = 2.44 km and ends at latitude 52.222.
			points[i] = new double[] { 52.20 + i * 0.002, 21.0, speed };
		}
		return points;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** From the diary (opened from the drawer), a tap on the first track opens its details. */
	private TrackDetailsActivity details() throws Exception {
		openDiary();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvExp);
		// Flat position 0 is the first month header, so position 1 is the first track below it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		return (TrackDetailsActivity) AppHost.open(AppHost.runUntilStarted(10000));
	}

	/** Taps the options-menu item (in a submenu too) of the shown screen that reads so. */
	private static void menu(Activity screen, String title) {
		MenuBuilder menu = new MenuBuilder(screen);
		// The options menu is built as the framework builds it, by passing a fresh MenuBuilder to
		// onCreatePanelMenu; invoke then runs the found item as a tap would.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = find(menu, title);
		assertNotNull("menu item " + title, item);
		((MenuItemImpl) item).invoke();
		idle();
	}

	/**
	 * Searches depth first, into submenus too, and returns the first item whose title matches, or
	 * null if none does.
	 */
	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			MenuItem found = title.equals(String.valueOf(item.getTitle())) ? item
					: item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks the list item of the shown dialog that reads so. */
	private static void pick(String item) {
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				pick(i);
				return;
			}
		}
		// Fails with the missing text rather than tapping the wrong row.
		throw new AssertionError("no item " + item);
	}

	/** J31: month groups with their totals, the totals card, the activity and kind filters, kept. */
	@Test
	public void j31DiaryGroupsByMonthAndFilters() throws Exception {
		start(null);
		long run = record(2, 1, line(12, 12));
		saveStats(run);
		long ride = record(2, 2, line(6, 20));
		saveStats(ride);
		// Two months back puts the imported trip in a month group of its own.
		Calendar old = Calendar.getInstance();
		old.add(Calendar.MONTH, -2);
		imported("Stara wycieczka", 1, 2, old.getTimeInMillis(), 20.0);
		double thisMonth = db.getTrack(run).getDistance() + db.getTrack(ride).getDistance();
		// Both recorded tracks must have distances: about 2.44 km for the run plus 5 * 0.222 ≈
		// 1.11 km for the ride.
		assertTrue(thisMonth > 3);

		TrackLogFragment diary = openDiary();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvExp);
		// Two groups are expected, the current month and the old one, with the current month
		// first.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		TrackGroup now = (TrackGroup) list.getExpandableListAdapter().getGroup(0);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), now.getTitle());
		assertEquals(2, now.getCount().intValue());
		assertEquals(thisMonth, now.getDistance(), 1e-9);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(old.getTime()), ((TrackGroup) list.getExpandableListAdapter().getGroup(1)).getTitle());
		assertEquals("3", text(home, R.id.track_log_count));
		// The totals card formats the distance with "##.#", so the expected text is built the same
		// way.
		assertEquals(new DecimalFormat("##.#").format(thisMonth + 20), text(home, R.id.track_log_distance));

		diary.activityButton.performClick();
		idle();
		// Filtering on "rower górski" keeps the ride and the imported trip, which share activity
		// 2; the kind filter "trening" then leaves only the ride.
		pick("rower górski");
		assertEquals("2", text(home, R.id.track_log_count));
		diary.activityKindButton.performClick();
		idle();
		pick("trening");
		assertEquals("1", text(home, R.id.track_log_count));

		// the filter is remembered: the diary opened again in a new home screen shows it
		home = AppHost.open(new Intent(app, HomeActivity.class));
		openDiary();
		assertEquals("1", text(home, R.id.track_log_count));
		assertTrue(AppHost.texts(home).containsAll(List.of("rower górski", "trening")));
	}

	/** J32: a tap on a diary row opens the details; statistics missing in the row are computed and saved. */
	@Test
	public void j32DetailsTabsWithRecomputedStatistics() throws Exception {
		start(null);
		// Only points are stored here, no statistics, so the row's distance is still 0.
		long id = record(2, 1, line(12, 12)); // no statistics saved
		assertEquals(0.0, db.getTrack(id).getDistance(), 0);
		TrackDetailsActivity details = details();

		double km = db.getTrack(id).getDistance();
		// Opening the details computes the missing statistics and saves them: 11 gaps of about
		// 0.222 km give about 2.44 km.
		assertEquals(2.44, km, 0.05);
		assertEquals(new DecimalFormat("##.##").format(km), text(details, R.id.track_details_distance));
		assertEquals("bieg", text(details, R.id.track_details_activity));
		// The altitudes run from 100 to 100 + 11 = 111.
		assertEquals("111", text(details, R.id.track_details_max_altitude));
		TabLayout tabs = (TabLayout) details.findViewById(R.id.scrolling_tabs);
		assertEquals("Mapa", tabs.getTabAt(0).getText().toString());
		assertEquals(4, tabs.getTabCount());
		tabs.getTabAt(0).select();
		idle();
		// map: route outline and line of the 12 points, the start marker
		assertEquals(2, WorkoutSharedData.map.getPolylines().size());
		assertEquals(12, WorkoutSharedData.map.getPolylines().get(1).getPoints().size());
		assertEquals(1, WorkoutSharedData.map.getMarkers().size());
		View kmMarkers = details.findViewById(R.id.button_trackdetails_showHideSectionTrackMarkersOverlay);
		assertEquals(View.VISIBLE, kmMarkers.getVisibility());
		kmMarkers.performClick();
		// Showing the section markers adds two markers to the single start marker.
		assertEquals(1 + 2, WorkoutSharedData.map.getMarkers().size());
		// splits: one a whole kilometre
		ListView splits = (ListView) details.findViewById(R.id.track_details_section_list);
		assertEquals(1 + 2, splits.getAdapter().getCount());
		// charts: speed, average and altitude lines
		LineChartView chart = (LineChartView) details.findViewById(R.id.chart);
		assertEquals(3, chart.getLineChartData().getLines().size());
	}

	/** J33: the export menu writes the track's stored points to track_<id>.gpx and .kml on the SD card. */
	@Test
	public void j33ExportGpxAndKml() throws Exception {
		start(null);
		long id = record(2, 1, line(12, 12));
		saveStats(id);
		TrackDetailsActivity details = details();
		// Exports land in the "cyvorio" folder on external storage, as track_<id> with the chosen
		// extension.
		File dir = new File(Environment.getExternalStorageDirectory(), "cyvorio");
		menu(details, "eksport do pliku");
		pick("GPX");
		String gpx = new String(Files.readAllBytes(new File(dir, "track_" + id + ".gpx").toPath()), "UTF-8");
		// Splitting on the tag yields one more piece than there are occurrences, so subtracting
		// one counts the 12 points.
		assertEquals(12, gpx.split("<trkpt ").length - 1);
		// The first point is at latitude 52.2 and altitude 100.
		assertTrue(gpx.contains("<trkpt lat=\"52.2\" lon=\"21.0\"><ele>100.0</ele>"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		menu(details, "eksport do pliku");
		pick("KML");
		String kml = new String(Files.readAllBytes(new File(dir, "track_" + id + ".kml").toPath()), "UTF-8");
		assertEquals(12, kml.split("<Placemark>").length - 1);
		// KML writes longitude first; 52.222 is the latitude of the last of the 12 points.
		assertTrue(kml.contains("21.0,52.222"));
	}

	/** J34: the edit screen saves title, activity and kind, recomputes the calories; the details show it. */
	@Test
	public void j34EditTrackAndDetailsRefresh() throws Exception {
		start(null);
		long id = record(2, 1, line(12, 12));
		saveStats(id);
		TrackDetailsActivity details = details();
		menu(details, "edycja");
		Activity edit = AppHost.open(AppHost.runUntilStarted(5000));
		((TextView) edit.findViewById(R.id.track_edit_title)).setText("Bieg nad Wisłą");
		edit.findViewById(R.id.buttonSelectActivity).performClick();
		idle();
		pick("rower szosowy");
		edit.findViewById(R.id.buttonSelectActivityKind).performClick();
		idle();
		pick("wyścig");
		edit.findViewById(R.id.btn_track_edit_save).performClick();
		idle();
		assertTrue(edit.isFinishing());

		Session2 track = db.getTrack(id);
		assertEquals("Bieg nad Wisłą", track.getName());
		assertEquals("rower szosowy", track.getActivity());
		assertEquals("wyścig", track.getActivityKind());
		// The expected calories are recomputed for the new activity from the stored duration and
		// average speed. They must be positive, so that the equality shows a real recomputation
		// rather than two zeros.
		long calories = CalorieCalculator.calculateCalories("rower szosowy", track.getDuration(), track.getAverageSpeed());
		assertTrue(calories > 0);
		assertEquals(calories, track.getCalories().longValue());
		// The details screen that was already open shows the new values without being reopened.
		assertEquals("Bieg nad Wisłą", text(details, R.id.track_details_title));
		assertEquals("rower szosowy", text(details, R.id.track_details_activity));
		assertEquals("wyścig", text(details, R.id.track_details_activitykind));
		assertEquals(String.valueOf(calories), text(details, R.id.track_details_calories));
	}

	/** J35: one track deleted from its details; two of three deleted in the diary's delete mode. */
	@Test
	public void j35DeleteOneAndSeveral() throws Exception {
		start(null);
		// Four tracks of 3 points each, with no statistics saved.
		long[] ids = new long[4];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = record(2, 1, line(3, 12));
		}
		TrackDetailsActivity details = details();
		// The deleted track's id is read from the details intent, because the test does not fix
		// which track the diary lists first.
		long shown = details.getIntent().getLongExtra("trackId", -1);
		menu(details, "usuń");
		press(DialogAction.POSITIVE);
		assertNull(db.getTrack(shown));
		Intent back = AppHost.runUntilStarted(5000);
		// After the delete, the home screen is started with selectItem 2, which brings back the
		// diary.
		assertEquals(2, back.getIntExtra("selectItem", -1));
		home = AppHost.open(back);
		await("diary shown", () -> diary() instanceof TrackLogFragment);
		assertEquals("3", text(home, R.id.track_log_count));
		// The test waits for isTracking to turn false before entering delete mode, so that this
		// work does not rebuild the list in the middle of ticking.
		await("sync finished", () -> !((MyApplication) app).isTracking());
		idle();

		// On the home screen, the "usuń" menu item switches the diary into delete mode.
		menu(home, "usuń");
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvExp);
		Set<Long> ticked = new HashSet<Long>();
		// Flat positions 1 and 2 are the first two tracks under group 0, the same tracks as
		// children 0 and 1.
		for (int flat = 1; flat <= 2; flat++) {
			CheckBox box = (CheckBox) list.getAdapter().getView(flat, null, list).findViewById(R.id.log_row_checkBox);
			assertEquals(View.VISIBLE, box.getVisibility());
			box.performClick();
			ticked.add(((Session2) list.getExpandableListAdapter().getChild(0, flat - 1)).getId());
		}
		// Only the two ticked tracks are deleted, which leaves one track whose id is not among
		// them.
		home.findViewById(R.id.btn_track_log_del_tracks).performClick();
		idle();
		assertEquals("1", text(home, R.id.track_log_count));
		List<Session2> left = db.getAllTracks();
		assertEquals(1, left.size());
		assertFalse(ticked.contains(left.get(0).getId()));
	}

	private static AlertDialog alert(String title) throws InterruptedException {
		// Waits until the latest alert dialog carries the given title, since its text comes after
		// background work.
		await("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String serverTrips(String login) {
		return StubServer.trips(login);
	}

	/** J36: upload with a photo; the server lists the trip. A login the server refuses leads to the welcome screen. */
	@Test
	public void j36UploadTrackWithPhoto() throws Exception {
		start("jan");
		// Auto sync is switched off, so only the explicit upload sends the track.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_auto_sync", false).commit();
		long id = record(2, 1, line(12, 12));
		saveStats(id);
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		Location where = new Location("gps");
		where.setLatitude(52.21);
		where.setLongitude(21.0);
		// The photo is stored with a location; the server lists it under a name built from that
		// latitude and longitude.
		db.insertImage(id, where, System.currentTimeMillis(), photo.getAbsolutePath(), photo.getName());
		TrackDetailsActivity details = details();
		// "nie" shows that the track has not been uploaded yet; after a successful upload it reads
		// "tak".
		assertEquals("nie", text(details, R.id.track_details_uploaded));

		menu(details, "wyślij do trasy.example");
		press(DialogAction.POSITIVE);
		alert("Operacja wykonana pomyślnie");
		assertEquals("tak", text(details, R.id.track_details_uploaded));
		assertTrue(db.getTrack(id).getUploaded());
		JsonObject trip = JsonParser.parseString(serverTrips("jan")).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("trip");
		assertEquals(db.getTrack(id).getName(), trip.get("title").getAsString());
		assertEquals("[\"52.21:21.0.jpg\"]", trip.get("photos").toString());

		// the password was changed on the server: the upload is refused and the login forgotten
		StubServer.reset();
		StubServer.addUser("jan", "nowe-haslo", null);
		menu(details, "wyślij do trasy.example");
		press(DialogAction.POSITIVE);
		AlertDialog refused = alert("Nie można wyeksportować trasy");
		assertEquals("Błędny login lub hasło do tracks.example", shadowOf(refused).getMessage().toString());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity welcome = AppHost.open(AppHost.runUntilStarted(5000));
		assertTrue(welcome instanceof LoginRegisterActivity);
		assertNotNull(welcome.findViewById(R.id.button_login));
		// After the refusal, the stored login is cleared and the welcome screen with its log-in
		// button is shown.
		assertNull(AppPreferences.getLogin(app));
	}

	/** J37: share on Facebook as the signed-in Facebook user; an expired token asks to sign in again, then shares. */
	@Test
	public void j37ShareOnFacebookAndSignInAgain() throws Exception {
		StubServer.reset();
		StubServer.addUser("jan", "tajne123", "1000123");
		// The property gives the id, name and token for this test's Facebook sign-in; it is
		// cleared in finally so later tests start signed out.
		System.setProperty("facebook.user", "1000123,Jan Kowalski,EAAB12");
		try {
			AppHost.install();
			app = RuntimeEnvironment.getApplication();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			db = new TrackDatabase(app);
			Activity welcome = AppHost.launch();
			AppHost.startServices();
			welcome.findViewById(R.id.button_facebook_login).performClick();
			home = AppHost.open(AppHost.runUntilStarted(10000));
			assertEquals("1000123", AppPreferences.getFacebookId(app));
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_auto_sync", false).commit();
			long id = record(2, 1, line(12, 12));
			saveStats(id);
			TrackDetailsActivity details = details();

			menu(details, "udostępnij na Facebooku");
			press(DialogAction.POSITIVE);
			alert("Trasa została opublikowana");
			assertTrue(serverTrips("jan").contains(db.getTrack(id).getName()));
			assertTrue(db.getTrack(id).getUploaded());

			// The stored token is expired on the server, so the next share is refused and leads to
			// signing in again.
			StubServer.expireFacebookToken("1000123");
			System.setProperty("facebook.user", "1000123,Jan Kowalski,EAAB13"); // Facebook gives a new token at the next sign-in
			menu(details, "udostępnij na Facebooku");
			press(DialogAction.POSITIVE);
			alert("Brak dostępu").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Activity signIn = AppHost.open(AppHost.runUntilStarted(5000));
			assertTrue(signIn instanceof LoginRegisterActivity);
			Intent next = AppHost.runUntilStarted(10000);
			// After signing in, the app starts the details again for the same track with
			// shareOnFacebook set, and opening that intent finishes the share.
			assertEquals(id, next.getLongExtra("trackId", -1));
			assertTrue(next.getBooleanExtra("shareOnFacebook", false));
			AppHost.open(next);
			alert("Trasa została opublikowana");
		} finally {
			System.clearProperty("facebook.user");
			// The SDK's active session is static, so it is cleared here for the next test.
			Session.setActiveSession(null); // signed out for the next test
		}
	}

	/** J38: the diary synchronises on opening and from its menu: server trips come down, local tracks go up. */
	@Test
	public void j38SynchroniseBothWays() throws Exception {
		start("jan");
		long now = System.currentTimeMillis();
		// A trip from another device, dated three days back, is waiting on the server before the
		// diary opens.
		serverTrip("Z telefonu żony", now - 3 * 86400000L);
		long local = record(2, 1, line(12, 12));
		saveStats(local);
		openDiary();
		// Opening the diary synchronises: the server trip comes down, making 2 tracks, and the
		// local track is marked uploaded.
		await("synchronised", () -> "2".equals(text(home, R.id.track_log_count)) && db.getTrack(local).getUploaded());
		assertTrue(serverTrips("jan").contains(db.getTrack(local).getName()));
		Set<String> titles = new HashSet<String>();
		for (Session2 t : db.getAllTracks()) {
			titles.add(t.getName());
		}
		assertTrue(titles.contains("Z telefonu żony"));

		serverTrip("Wieczorny rower", now - 86400000L);
		// The diary's own sync must finish before auto sync is switched off; otherwise it could
		// bring the new trip down by itself.
		await("sync finished", () -> !((MyApplication) app).isTracking());
		// the menu synchronises with auto sync turned off too
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_auto_sync", false).commit();
		// The menu item synchronises even with auto sync off, bringing the count to 3.
		menu(home, "synchronizuj");
		await("synchronised again", () -> "3".equals(text(home, R.id.track_log_count)));
		assertEquals(3, JsonParser.parseString(serverTrips("jan")).getAsJsonArray().size());
	}

	/** J39: the calendar marks the days with tracks; a day opens its tracks' preview; the preview opens details. */
	@Test
	public void j39CalendarDayPreviewOpensDetails() throws Exception {
		start(null);
		long first = record(2, 1, line(12, 12));
		saveStats(first);
		saveStats(record(2, 2, line(6, 20)));
		Calendar other = Calendar.getInstance();
		// Moves 7 days back after the 10th of the month and 7 days forward otherwise, so the other
		// day stays in this month: the 25th gives the 18th, the 3rd gives the 10th.
		other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) > 10 ? -7 : 7);
		imported("Inny dzień", 1, 3, other.getTimeInMillis(), 4.0);
		openDiary();
		List<CalendarCellView> cells = openCalendar();
		Set<Integer> marked = new HashSet<Integer>();
		CalendarCellView today = null;
		for (CalendarCellView cell : cells) {
			if (cell.isCurrentMonth() && cell.isToday()) {
				today = cell;
			}
			for (int state : cell.getDrawableState()) {
				// Only cells of the current month are read, and a day counts as marked when its
				// cell carries the highlighted state.
				if (cell.isCurrentMonth() && state == com.squareup.timessquare.R.attr.tsquare_state_highlighted) {
					marked.add(Integer.valueOf(cell.getDayOfMonthTextView().getText().toString()));
				}
			}
		}
		Calendar now = Calendar.getInstance();
		// Exactly two days are marked: today, with its two tracks, and the other day.
		assertEquals(new HashSet<Integer>(List.of(now.get(Calendar.DAY_OF_MONTH), other.get(Calendar.DAY_OF_MONTH))), marked);

		today.performClick();
		idle();
		ListView preview = dialog().getListView();
		assertEquals(2, preview.getAdapter().getCount());
		String items = preview.getAdapter().getItem(0) + "|" + preview.getAdapter().getItem(1);
		// Preview rows read "activity - km" with the distance rounded to two decimals; their order
		// is not fixed.
		assertTrue(items, items.contains("bieg - " + DoubleRounder.roundToTwoDecimals(db.getTrack(first).getDistance()) + "km"));
		assertTrue(items, items.contains("rower górski - "));
		// The run's row is picked wherever it appears, so that the details opened are those of the
		// first track.
		int which = String.valueOf(preview.getAdapter().getItem(0)).startsWith("bieg") ? 0 : 1;
		pick(which);
		Intent details = AppHost.runUntilStarted(5000);
		assertEquals(first, details.getLongExtra("trackId", -1));
		assertEquals("bieg", text(AppHost.open(details), R.id.track_details_activity));
	}

	/** The diary's "Kalendarz": the calendar dialog laid out on a 480x1600 screen, its day cells. */
	private List<CalendarCellView> openCalendar() {
		menu(home, "Kalendarz");
		// The calendar is a dialog fragment tagged "tag"; its window's decor view holds the day
		// cells.
		View calendar = ((DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("tag")).getDialog().getWindow().getDecorView();
		// A measure and layout pass at a fixed 480x1600 lays the calendar out before its cells are
		// gathered and clicked.
		calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		calendar.layout(0, 0, 480, 1600);
		List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
		collectCells(calendar, cells);
		return cells;
	}

	/**
	 * Gathers day cells depth first; a cell's own children are not searched.
	 */
	private static void collectCells(View view, List<CalendarCellView> cells) {
		if (view instanceof CalendarCellView) {
			cells.add((CalendarCellView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectCells(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}

	/** J31, J39: the filter dialog and a day's preview, open while the screen turns, work on the new screen. */
	@Test
	public void filterAndDayPreviewWorkAfterTheScreenTurns() throws Exception {
		start(null);
		long run = record(2, 1, line(12, 12));
		saveStats(run);
		saveStats(record(2, 2, line(6, 20)));
		// The controller is kept so that recreate can turn the screen while a dialog is open.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		home = screen.get();
		openDiary().activityButton.performClick();
		idle();
		// The screen is recreated while the filter dialog is open, so the pick below goes to the
		// dialog as restored on the new screen.
		screen.recreate();
		home = screen.get();
		idle();
		// The "bieg" filter leaves only the run.
		pick("bieg");
		assertEquals("1", text(home, R.id.track_log_count));

		List<CalendarCellView> cells = openCalendar();
		for (CalendarCellView cell : cells) {
			if (cell.isCurrentMonth() && cell.isToday()) {
				cell.performClick();
			}
		}
		idle();
		// A second recreation happens while the preview of today's day is open, and the restored
		// preview must still list both tracks and open the run.
		screen.recreate();
		home = screen.get();
		idle();
		ListView preview = dialog().getListView();
		assertEquals(2, preview.getAdapter().getCount());
		pick(String.valueOf(preview.getAdapter().getItem(0)).startsWith("bieg") ? 0 : 1);
		assertEquals(run, AppHost.runUntilStarted(5000).getLongExtra("trackId", -1));
	}
}
