/*
 * These tests drive the app through Robolectric the way a user would, starting from the launcher
 * icon, against a stub server that holds accounts, the current version, donation flags and body
 * parameters. Each test begins in setUp, then moves between screens with launch and next: the
 * launcher is built, AppHost runs until a start intent appears, services are started, and the
 * intent's activity is opened. signIn goes through the welcome screen and the login form, then
 * dismisses the success dialog to reach the home screen. The helpers read the drawer, the
 * action-bar title, the fragment in the content frame and the menu items. back and tap idle the
 * main looper so that posted work has finished before any assertion.
 */
package pl.cyvorio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Session;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.activity.LauncherActivity;
import pl.cyvorio.android.activity.LoginRegisterActivity;
import pl.cyvorio.android.activity.fragment.*;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.ProfilePreferencesFragment;
import pl.cyvorio.android.activity.preferences.SettingsActivity;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.service.ForecastUpdateService;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.service.GpsServiceConnector;
import pl.cyvorio.android.service.SynchronizationService;
import pl.cyvorio.android.singleton.MyApplication;
import stubserver.StubServer;

/** The start and shell jobs (J1-J9), run from the launcher icon as a user would. */
@RunWith(AppTestRunner.class)
public class ShellJobsTest {

	/**
	 * Cast to MyApplication so tests can read its optionsMenu and GPS service. It is set again
	 * before every test.
	 */
	MyApplication app;

	@Before
	public void setUp() throws Exception {
		// The order matters here: the application is fetched first, then AppHost is installed,
		// then the stub server is reset so that accounts and flags from an earlier test are not
		// seen.
		app = (MyApplication) RuntimeEnvironment.getApplication();
		AppHost.install();
		StubServer.reset();
	}

	/**
	 * Every wait in these tests passes the same limit of 15000 to AppHost.await. The first
	 * argument only names the wait.
	 */
	static void await(String what, BooleanSupplier condition) {
		AppHost.await(what, 15000, condition);
	}

	/**
	 * Joins the title and the content with "|", so one contains check can match either part; a
	 * title "A" with content "B" gives "A|B".
	 */
	static String text(Dialog d) {
		MaterialDialog m = (MaterialDialog) d;
		return m.getTitleView().getText() + "|" + m.getContentView().getText();
	}

	/**
	 * Only the latest dialog is checked, and it must also be showing. A matching dialog that a
	 * newer one has replaced is never found, and the wait fails at its limit.
	 */
	static MaterialDialog awaitDialog(String part) {
		await("dialog " + part, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& ShadowDialog.getLatestDialog().isShowing() && text(ShadowDialog.getLatestDialog()).contains(part));
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** The launcher icon tapped: the splash hands on, the services it started get their start, the next screen opens. */
	static Activity launch() {
		// setup() takes the launcher through create, start and resume. The splash then hands on to
		// whatever next() picks up.
		Robolectric.buildActivity(LauncherActivity.class).setup();
		return next();
	}

	static Activity next() {
		// Services are started after the start intent is seen and before its activity is opened.
		// Every screen change in these tests follows this order.
		Intent intent = AppHost.runUntilStarted(15000);
		AppHost.startServices();
		return AppHost.open(intent);
	}

	/** Fresh install: the welcome screen's log-in form with a user the server knows; returns the home screen. */
	static HomeActivity signIn(String login, String password) {
		return signIn(launch(), login, password);
	}

	static HomeActivity signIn(Activity welcome, String login, String password) {
		// The account is put on the stub before the form is sent, so the login request finds a
		// user the server knows.
		StubServer.addUser(login, password, null);
		welcome.findViewById(R.id.button_login).performClick();
		Activity form = next();
		((TextView) form.findViewById(R.id.login_login)).setText(login);
		((TextView) form.findViewById(R.id.login_password)).setText(password);
		form.findViewById(R.id.button_login).performClick();
		// Only the positive button of the success dialog moves on. The cast in the next line fails
		// if any screen other than home opens.
		awaitDialog("Logowanie pomyślne").getActionButton(DialogAction.POSITIVE).performClick();
		return (HomeActivity) next();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Returns whatever fragment sits in the content frame, which is null until a screen has been
	 * placed there.
	 */
	static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String title(HomeActivity home) {
		return String.valueOf(home.getSupportActionBar().getTitle());
	}

	/** A tap on a drawer row; waits until the screen is switched. */
	static void tapRow(HomeActivity home, int position) {
		ListView list = home.findViewById(R.id.listview_drawer);
		// The row's own adapter view is passed, and the position doubles as the id, just as a real
		// tap on the list would report it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Row 4 starts SettingsActivity instead of swapping the fragment. selectedItem and the
		// shown fragment never change for it, so waiting would only run out the limit.
		if (position != 4) {
			await("screen " + position, () -> home.selectedItem == position && shown(home) != null && shown(home).isResumed());
		}
	}

	static void back(HomeActivity home) {
		// Only the key-down event is sent. The idle below runs the work it posts, such as fragment
		// transactions or the exit dialog.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MenuItem menuItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			// contentEquals compares the CharSequence title by its characters, so styled titles
			// match too. If no item matches, AssertionError names the missing title.
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static void tap(MenuItem item) {
		((MenuItemImpl) item).invoke();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth first, adding a view before its children. Results go into the caller's
	 * list, which is also returned.
	 */
	static List<View> views(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		// The instanceof test sits in the loop condition, so leaf views never get cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void j1LaunchOpensWelcomeThenHomeOnceSignedIn() {
		Activity first = launch();
		assertTrue(first instanceof LoginRegisterActivity);
		assertTrue(AppHost.texts(first).contains("zaloguj się"));
		// The launcher has bound to at least one service by the time the welcome screen is shown.
		assertTrue(shadowOf(app).getBoundServiceConnections().size() > 0);
		signIn(first, "ania", "tajne1");
		HomeActivity home = (HomeActivity) launch();
		assertEquals("Trening", title(home));
		assertTrue(shown(home) instanceof WorkoutActivityFragment);
		assertTrue(AppHost.texts(home).contains("START"));
		// online and signed in: the donation check has asked the server
		await("donation check", () -> prefs().contains("donated_version"));
		assertFalse(prefs().getBoolean("donated_version", true));
	}

	@Test
	public void j2DrawerRowsOpenTheirScreensAndBackKeyReturns() {
		HomeActivity home = signIn("ania", "tajne1");
		ListView list = home.findViewById(R.id.listview_drawer);
		// A signed-in user gets 11 drawer rows, while the anonymous run in j4 gets 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("ania", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		// Both arrays are indexed by drawer position. The null at 4 is never used, because that
		// row is checked through the started settings intent instead.
		Class<?>[] screens = { ProfilePreferencesFragment.class, WorkoutActivityFragment.class, TrackLogFragment.class,
				StatsFragment.class, null, FacebookFragment.class, ActivitiesFragment.class, ExploreFragment.class,
				InfoFragment.class, WeatherFragment.class, ImporterFragment.class };
		String[] titles = { "Profil", "Trening", "Dziennik", "Statystyki", "Ustawienia", "Facebook", "Aktywności",
				"Eksploruj", "Informacje", "Pogoda", "Importer aktywności" };
		for (int i = 0; i < screens.length; i++) {
			tapRow(home, i);
			if (i == 4) {
				Intent settings = AppHost.runUntilStarted(5000);
				assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
				// The settings row leaves the home title at the last fragment screen, which is row
				// 3.
				assertEquals("Statystyki", title(home));
			} else {
				assertTrue(titles[i] + ": " + shown(home), screens[i].isInstance(shown(home)));
				assertEquals(titles[i], title(home));
			}
		}
		// back: Aktywności returns to the screen it was opened from, other screens to Trening
		tapRow(home, 6);
		// The loop ended on row 10, so opening Aktywności from there and pressing back returns to
		// Importer aktywności. The second back goes to Trening.
		back(home);
		assertEquals("Importer aktywności", title(home));
		back(home);
		assertEquals("Trening", title(home));
		assertTrue(shown(home) instanceof WorkoutActivityFragment);
	}

	@Test
	public void j3LogoutClearsLoginFacebookIdAndSession() {
		HomeActivity home = signIn("ania", "tajne1");
		// A Facebook id is planted so the test can see that logout removes it along with the
		// login.
		prefs().edit().putString("preferences_facebookId", "1001").commit();
		tapRow(home, 0);
		android.support.v7.preference.Preference entry = ((PreferenceFragmentCompat) shown(home)).findPreference("preferences_login");
		assertEquals("Wyloguj się", String.valueOf(entry.getTitle()));
		entry.performClick();
		// Logging out restarts the home screen; next() picks up that new activity.
		HomeActivity after = (HomeActivity) next();
		assertNull(prefs().getString("preferences_login", null));
		assertNull(prefs().getString("preferences_facebookId", null));
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals("Trening", title(after));
	}

	@Test
	public void j4FirstRunHintOpensProfile() {
		Activity welcome = launch();
		welcome.findViewById(R.id.button_skip).performClick();
		Intent intent = AppHost.runUntilStarted(15000);
		AppHost.startServices();
		// The controller is built by hand instead of through next() so that recreate() is
		// available for a screen turn.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		awaitDialog("Obliczanie kalorii");
		// the screen turns: the hint is shown again by the new screen, and its button works there
		screen.recreate();
		HomeActivity home = screen.get();
		MaterialDialog hint = awaitDialog("Obliczanie kalorii");
		ListView list = home.findViewById(R.id.listview_drawer);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Anonimowy", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		hint.getActionButton(DialogAction.POSITIVE).performClick();
		await("profile", () -> shown(home) instanceof ProfilePreferencesFragment);
		assertEquals("Profil", title(home));
	}

	@Test
	public void anonymousTrainingMenuHidesCameraAndOffersNoLiveSending() {
		launch().findViewById(R.id.button_skip).performClick();
		next();
		// The anonymous training menu has two top-level items, and the camera item is present but
		// hidden.
		assertEquals(2, app.optionsMenu.size());
		assertFalse(menuItem(app.optionsMenu, "Aparat").isVisible());
		assertTrue(menuItem(app.optionsMenu, "Odtwarzacz").isVisible());
	}

	@Test
	public void j5UpdateDialogAtMostDaily() {
		// The stub reports a current version, and the app answers this by offering an update after
		// sign-in.
		StubServer.setCurrentVersion(2);
		signIn("ania", "tajne1");
		awaitDialog("Dostępna aktualizacja").getActionButton(DialogAction.POSITIVE).performClick();
		Intent market = AppHost.runUntilStarted(5000);
		assertEquals("market://search?q=pname:pl.cyvorio.android", market.getDataString());
		launch();
		// A second launch, then two seconds of wall time passed through the polling wait, give any
		// repeat dialog room to appear. Counting every dialog ever shown must still give exactly
		// one.
		long end = System.currentTimeMillis() + 2000;
		await("a while", () -> System.currentTimeMillis() > end);
		int updates = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			updates += d instanceof MaterialDialog && text(d).contains("Dostępna aktualizacja") ? 1 : 0;
		}
		assertEquals(1, updates);
	}

	@Test
	public void j6ExitDialogStopsServices() {
		HomeActivity home = signIn("ania", "tajne1");
		back(home);
		awaitDialog("Czy chcesz wyłączyć aplikację?").getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> stopped = new ArrayList<>();
		// Drains the queue of stopped-service intents, so every service stopped by the exit is
		// collected, whatever the order.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.containsAll(List.of(GpsLoggingService.class.getName(),
				SynchronizationService.class.getName(), ForecastUpdateService.class.getName(), BleService.class.getName())));
		assertNull(GpsServiceConnector.getInstance().getGpsLoggingService());
		// Agreeing to exit moves the task to the back rather than finishing the activity.
		assertTrue(shadowOf(home).isTaskMovedToBack());
	}

	@Test
	public void j7TrainingMenuLiveSendingMusicAndPhoto() throws Exception {
		HomeActivity home = signIn("ania", "tajne1");
		GpsLoggingService gps = app.getGpsLoggingService();
		// The third top-level item holds the submenu with live sending. The same tap turns it on
		// and, later, off.
		MenuItem live = menuItem(app.optionsMenu.getItem(2).getSubMenu(), "przesyłaj na żywo");
		tap(live);
		assertTrue(gps.isSendingEnabled() && live.isChecked());
		// Turning live sending on also shows a dialog about it.
		awaitDialog("na żywo");
		tap(live);
		assertFalse(gps.isSendingEnabled());

		Intent music = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
		// With no activity resolving the music selector, the menu item would have nothing to
		// start, so a fake one is registered.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(music, resolveInfo("music"));
		tap(menuItem(app.optionsMenu, "Odtwarzacz"));
		assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), resolveInfo("camera"));
		// The pictures folder is created so the app has a place for the photo file it names.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		home.findViewById(R.id.btn_track_recording_start).performClick();
		await("recording", gps::isRecording);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.23);
		fix.setLongitude(21.01);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The camera item is checked here only after recording has started and a fix has reached
		// WorkoutSharedData. In the anonymous test before recording, it stays hidden.
		await("fix on screen", () -> WorkoutSharedData.lastLocation != null);
		MenuItem camera = menuItem(app.optionsMenu, "Aparat");
		assertTrue(camera.isVisible());
		tap(camera);
		org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
		// 2222 is the request code the app uses when it starts capture for a result.
		assertEquals(2222, shot.requestCode);
		File photo = new File(((android.net.Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A few bytes go to the path the app put in EXTRA_OUTPUT, so a file exists there when the
		// result comes back.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		}
		shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals("Zdjęcie zostało zapisane", ShadowToast.getTextOfLatestToast());
		// The saved photo is tied to the track being recorded, so exactly one image row is
		// expected for it.
		assertEquals(1, new TrackDatabase(app).getTrackImages(gps.getTrackId()).size());
	}

	/**
	 * Builds a resolver entry with a made-up package and activity name. It only needs to let the
	 * package manager resolve an intent.
	 */
	static ResolveInfo resolveInfo(String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example." + name;
		info.activityInfo.name = "com.example." + name + ".Main";
		return info;
	}

	@Test
	public void j8AdsShowUntilTheServerSaysDonated() {
		HomeActivity home = signIn("ania", "tajne1");
		tapRow(home, 3);
		List<View> ads = views(shown(home).getView(), AdView.class, new ArrayList<>());
		assertEquals(1, ads.size());
		// A nonzero width and height show that the ad box was laid out with room on the screen,
		// not just added to the tree.
		assertTrue("the ad box shows on the screen", ads.get(0).getWidth() > 0 && ads.get(0).getHeight() > 0);
		StubServer.markDonated("ania");
		HomeActivity again = (HomeActivity) launch();
		// The next launch asks the server again and stores true, and after that the stats screen
		// has no ad view.
		await("donation stored", () -> prefs().getBoolean("donated_version", false));
		tapRow(again, 3);
		assertEquals(0, views(shown(again).getView(), AdView.class, new ArrayList<>()).size());
	}

	@Test
	public void j9BodyParamsFromServerFillProfile() {
		signIn("ania", "tajne1");
		// The parameters are set after sign-in, so only the following launch fetches them.
		StubServer.setBodyParams("ania", 62.5, 168, 34, "female");
		HomeActivity home = (HomeActivity) launch();
		await("body params", () -> "62.5".equals(prefs().getString("preferences_weight", null)));
		assertEquals("168", prefs().getString("preferences_height", null));
		assertEquals("34", prefs().getString("preferences_age", null));
		// The gender "female" is stored as "0", and the profile screen shows it as Kobieta.
		assertEquals("0", prefs().getString("preferences_gender", null));
		tapRow(home, 0);
		assertEquals("Kobieta", ((PreferenceFragmentCompat) shown(home)).findPreference("preferences_gender").getSummary().toString());
	}

	@Test
	public void bodyParamsOnlyNewerThanStoredOnesOverwrite() throws Exception {
		signIn("ania", "tajne1");
		StubServer.setBodyParams("ania", 62.5, 168, 34, "female");
		launch();
		// The update date is stored with the first import. Later launches compare against it.
		await("body params", () -> prefs().contains("preferences_body_update_date"));
		prefs().edit().putString("preferences_weight", "60").commit();
		launch();
		// Waiting 1500 ms and then idling gives the second launch's fetch time to finish. The
		// local weight of 60 survives because the server data is not newer.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60", prefs().getString("preferences_weight", null));
		// Waiting 5 ms makes the next server entry newer than the stored date.
		Thread.sleep(5);
		StubServer.setBodyParams("ania", 64, 168, 35, "female");
		launch();
		// A weight of 64 is stored as "64.0", the text form of the double.
		await("newer body params", () -> "64.0".equals(prefs().getString("preferences_weight", null)));
	}

	/** While recording, a key on another screen goes back to training, title and all; that screen opens again from the drawer. */
	@Test
	public void keyWhileRecordingOnAnotherScreenReturnsToTraining() {
		launch().findViewById(R.id.button_skip).performClick();
		HomeActivity home = (HomeActivity) next();
		home.findViewById(R.id.btn_track_recording_start).performClick();
		await("recording", () -> app.getGpsLoggingService().isRecording());
		// Row 2 is the track log. Pressing back while recording leads to Trening rather than the
		// usual flow.
		tapRow(home, 2);
		back(home);
		assertEquals("Trening", title(home));
		assertTrue(shown(home) instanceof WorkoutActivityFragment);
		tapRow(home, 2);
		assertTrue(shown(home) instanceof TrackLogFragment);
	}

	/** A heart-rate strap chosen and Bluetooth off at launch: Bluetooth is asked for; once it is on, the strap is connected. */
	@Test
	public void bleStrapConnectsOnceBluetoothIsTurnedOn() {
		String strap = "00:11:22:33:AA:BB";
		prefs().edit().putBoolean(AppPreferences.SENSOR_BLE_HEART_RATE_KEY, true)
				.putString(AppPreferences.SENSOR_BLE_HEART_RATE_ADDRESS_KEY, strap).commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is off before launch, so the home screen asks for it with a request-enable
		// intent.
		shadowOf(adapter).setEnabled(false);
		launch().findViewById(R.id.button_skip).performClick();
		HomeActivity home = (HomeActivity) next();
		ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		// The adapter is turned on before the OK result is delivered, because the app connects
		// once it learns Bluetooth is on.
		shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
		// Passes as soon as any GATT opened to the chosen address reports itself connected.
		await("strap connected", () -> shadowOf(adapter.getRemoteDevice(strap)).getBluetoothGatts().stream()
				.anyMatch(gatt -> shadowOf(gatt).isConnected()));
	}
}
