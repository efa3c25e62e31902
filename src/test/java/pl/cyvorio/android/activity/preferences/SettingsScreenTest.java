/*
 * Drives the settings screen and the profile the way a user reaches them: each test starts the app
 * through AppHost, skips or passes the welcome screen, and opens the target from the home screen's
 * drawer. It then checks preference summaries, enabled states, and the services, activities and
 * dialogs that clicks start. The helpers chain together: home() yields the running home screen,
 * settings() opens drawer row 4 and waits for the settings activity, and shown() drains the main
 * looper before it looks up the fragment tagged "Settings". Preferences and shadow features a test
 * depends on are set before settings() is called, because the screen reads them as it is built.
 */
package pl.cyvorio.android.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.singleton.TextToSpeechHelper;
import stubserver.StubServer;

/** J13 to J15: settings and the profile, opened from the home screen's drawer. */
@RunWith(AppTestRunner.class)
public class SettingsScreenTest {

	/** Starts the program and, from the welcome screen, skips to the home screen. */
	private static HomeActivity home() {
		// The order is install, launch, start services, then tap skip. runUntilStarted(5000)
		// waits, with that limit, for the intent the skip button starts. open turns that intent
		// into the running activity, which is then cast to HomeActivity.
		AppHost.install();
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_skip).performClick();
		return (HomeActivity) AppHost.open(AppHost.runUntilStarted(5000));
	}

	/** Settings as a user opens them: the home screen's drawer, row 4 "Ustawienia". */
	private static SettingsActivity settings() throws InterruptedException {
		// Row 4 of the drawer starts SettingsActivity as a separate activity, so its intent has to
		// be awaited and opened.
		AppHost.drawer(home(), 4);
		return (SettingsActivity) AppHost.open(AppHost.runUntilStarted(5000));
	}

	private static PreferencesFragment shown(SettingsActivity activity) {
		// Idling runs the posted fragment transaction; without it the lookup can miss the fragment
		// or return the one it replaced. After a nested screen is clicked, the same call returns
		// the nested fragment, which is shown under the same "Settings" tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings");
	}

	@Test
	public void summariesShowValuesSensorsThePhoneLacksAreDisabledAndANestedScreenShowsItsTitle() throws Exception {
		SettingsActivity activity = settings();
		PreferencesFragment top = shown(activity);
		assertEquals("Ustawienia", top.getPreferenceScreen().getTitle().toString());
		int bar = ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
		// The RGB sum stays below 3 * 128 = 384 only when the channels average under half
		// brightness. Pure black gives 0 and passes; white gives 765 and fails.
		assertTrue("a dark bar under the white title", Color.red(bar) + Color.green(bar) + Color.blue(bar) < 3 * 128);

		Preference ble = top.findPreference("preferences_sensor_ble_heartrate");
		// This test sets no Bluetooth LE or ANT+ feature on the shadow package manager, so both
		// sensor rows come up disabled, with the missing feature given as the summary.
		assertFalse(ble.isEnabled());
		assertEquals("Telefon nie obsługuje Bluetooth LE", ble.getSummary().toString());
		Preference ant = top.findPreference("preferences_sensor_ant_heartrate");
		assertFalse(ant.isEnabled());
		assertEquals("Telefon nie obsługuje ANT+", ant.getSummary().toString());

		// lists show the chosen entry, and a new choice shows at once
		Preference units = top.findPreference("preferences_units");
		assertEquals("Metryczne (kilometry)", units.getSummary().toString());
		// callChangeListener passes "1" to the preference's change listener without opening the
		// list dialog. The summary switching to the imperial entry shows that the listener updates
		// it at once.
		units.callChangeListener("1");
		assertEquals("Imperialne (mile)", units.getSummary().toString());

		// The click replaces the top fragment with the nested screen under the same tag, so the
		// next shown() returns the nested fragment.
		top.findPreference("preferences_screen_speach").performClick();
		PreferencesFragment nested = shown(activity);
		assertEquals("Komunikaty głosowe", nested.getPreferenceScreen().getTitle().toString());
		// the title switcher got the nested screen's title (which of its two views shows it is
		// Robolectric's to track, not the switcher's)
		TextSwitcher title = (TextSwitcher) activity.getSupportActionBar().getCustomView();
		assertTrue(((TextView) title.getChildAt(0)).getText().toString().equals("Komunikaty głosowe")
				|| ((TextView) title.getChildAt(1)).getText().toString().equals("Komunikaty głosowe"));
	}

	@Test
	public void theAppearanceScreenRestartsSettingsForTheTheme() throws Exception {
		SettingsActivity activity = settings();
		// The appearance entry is checked by its effect: the settings activity finishes and starts
		// a fresh SettingsActivity, so the theme is applied when the new one is created.
		shown(activity).findPreference("preferences_screen_appearance").performClick();
		assertTrue(activity.isFinishing());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningTheBleSensorOnStartsItsServiceAndTheSensorEntryOpensTheBleScreen() throws Exception {
		// The BLE feature and the enabled adapter must be set before settings() is called, because
		// the screen decides whether the sensor row is enabled while it is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SettingsActivity activity = settings();
		PreferencesFragment top = shown(activity);

		Preference ble = top.findPreference(AppPreferences.SENSOR_BLE_HEART_RATE_KEY);
		// Started services are cleared so that getNextStartedService returns the one this click
		// starts, not those from AppHost.startServices().
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ble.performClick();
		// The click both stores the preference, which isSensorBleHeartrate reads back, and starts
		// BleService.
		assertTrue(AppPreferences.isSensorBleHeartrate(activity));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("pl.cyvorio.android.sensors.ble.BleService", service.getComponent().getClassName());

		top.findPreference("preferences_sensor_ble_heartrate_device").performClick();
		assertEquals("pl.cyvorio.android.activity.BleHeartRateActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void speechTestSpeaksASampleOfEachChosenContent() throws Exception {
		// The Polish locale is made available to the shadow engine so the language check passes.
		// The next test leaves it out to reach the failure path.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pl", "PL"));
		// Speech is switched on before the screen is built, so the speech-test entry is usable
		// when it is clicked.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AppPreferences.SPEECH_KEY, true).commit();
		SettingsActivity activity = settings();
		PreferencesFragment top = shown(activity);

		top.findPreference("preferences_speach_test").performClick();
		// the engine reports it is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine does not report readiness by itself; the test invokes the stored
		// listener with SUCCESS so the helper goes on to speak.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String spoken = null;
		// Each round idles the main looper, checks the first spoken text, then sleeps 25 ms. Up to
		// 800 rounds gives about 20 seconds; if nothing is spoken, spoken stays null and the
		// equality check fails.
		for (int i = 0; i < 800 && spoken == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!shadowOf(tts).getSpokenTextList().isEmpty()) {
				spoken = shadowOf(tts).getSpokenTextList().get(0);
			}
			Thread.sleep(25);
		}
		// The singleton helper is shut down before the asserts, so it is released even when an
		// assert below fails.
		TextToSpeechHelper.getInstance(activity).shutdown();
		// distance, duration and average pace are on by default; current and last-km pace are off
		assertEquals("dystans. dwa siedemnaście kilometra . czas trwania. trzy minuty dwadzieścia pięć sekund . "
				+ "średnie tempo. trzy minuty pięćdziesiąt osiem sekund . ", spoken);
		// progressDialog is a static field of PreferencesFragment, so it is read from the class,
		// not from the instance.
		assertFalse(PreferencesFragment.progressDialog.isShowing());
	}

	@Test
	public void aMissingPolishVoiceTurnsSpeechOffAndLeavesNoProgressOpen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AppPreferences.SPEECH_KEY, true).commit();
		SettingsActivity activity = settings();
		PreferencesFragment top = shown(activity);

		// what TextToSpeechHelper sends when the engine has no Polish voice
		top.handler.sendEmptyMessage(1);
		top.handler.sendEmptyMessage(2);
		top.handler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(PreferencesFragment.progressDialog.isShowing());
		assertFalse(((CheckBoxPreference) top.findPreference(AppPreferences.SPEECH_KEY)).isChecked());
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void profileShowsTheLoggedInUserAndTheNewlyChosenGender() throws Exception {
		// A gender of "1" is stored before the login so the profile's summary reads the male
		// entry; "0" switches it to the female one further down.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppPreferences.GENDER_KEY, "1").commit();
		// signed in through the welcome screen's log-in form; the profile is the drawer's row 0
		AppHost.install();
		// The stub server is emptied first, so only the account added next exists for the log-in
		// form.
		StubServer.reset();
		StubServer.addUser("marek", "haslo123", null);
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_login).performClick();
		Activity form = AppHost.open(AppHost.runUntilStarted(5000));
		((TextView) form.findViewById(R.id.login_login)).setText("marek");
		((TextView) form.findViewById(R.id.login_password)).setText("haslo123");
		form.findViewById(R.id.button_login).performClick();
		// Polls up to 1200 rounds of 25 ms, about 30 seconds. It stops early once the latest
		// dialog is a MaterialDialog whose title reads the log-in success text.
		for (int i = 0; i < 1200 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& "Logowanie pomyślne".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText())); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		HomeActivity home = (HomeActivity) AppHost.open(AppHost.runUntilStarted(5000));
		// Drawer row 0 swaps the profile fragment into the home screen itself, so it is looked up
		// by its "Profile" tag rather than opened as an activity.
		AppHost.drawer(home, 0);
		ProfilePreferencesFragment profile = (ProfilePreferencesFragment) home.getSupportFragmentManager()
				.findFragmentByTag("Profile");

		Preference login = profile.findPreference(AppPreferences.LOGIN_KEY);
		assertEquals("Wyloguj się", login.getTitle().toString());
		assertEquals("Twój login: marek", login.getSummary().toString());
		// When signed in, the login entry's intent carries logout=true, so tapping it signs the
		// user out instead of opening the log-in form.
		assertEquals(true, login.getIntent().getBooleanExtra("logout", false));

		Preference gender = profile.findPreference(AppPreferences.GENDER_KEY);
		assertEquals("Mężczyzna", gender.getSummary().toString());
		// As with the units list, the summary follows the new value straight from the change
		// listener.
		gender.callChangeListener("0");
		assertEquals("Kobieta", gender.getSummary().toString());
	}
}
