/*
 * Exercises the register and log-in forms end to end: each test starts the app, taps a
 * welcome-screen button, fills the form it opens and reads the dialog that answers. answer() idles
 * the main looper until a MaterialDialog other than the progress one shows. send() closes that
 * dialog and returns its title or content. AppPreferences.getLogin tells whether a login was
 * stored.
 */
package pl.cyvorio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.ProfilePreferencesFragment;
import stubserver.StubServer;

/** J10 to J12: the register and log-in forms, reached from the welcome screen, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class AccountFormsTest {

	@Before
	public void server() {
		AppHost.install();
		// install() starts the server before it is reset, so users added by an earlier test are
		// gone.
		StubServer.reset();
	}

	/** Starts the program and taps a button of the welcome screen; returns the form it opens. */
	private static Activity form(int buttonId) {
		Activity welcome = AppHost.launch();
		// Service starts are delivered before the form is used, as after a launch on the device.
		AppHost.startServices();
		return form(welcome, buttonId);
	}

	private static Activity form(Activity welcome, int buttonId) {
		welcome.findViewById(buttonId).performClick();
		return AppHost.open(AppHost.runUntilStarted(5000));
	}

	/** The login entry of the profile, the drawer's row 0. */
	private static Preference loginEntry(Activity home) throws InterruptedException {
		AppHost.drawer(home, 0);
		// The drawer row must first load the fragment tagged "Profile" before its preference can
		// be looked up.
		return ((ProfilePreferencesFragment) ((HomeActivity) home).getSupportFragmentManager()
				.findFragmentByTag("Profile")).findPreference(AppPreferences.LOGIN_KEY);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button; returns the dialog that answers (its progress passed), still showing. */
	private static MaterialDialog answer(Activity activity, int buttonId) throws InterruptedException {
		activity.findViewById(buttonId).performClick();
		return answer();
	}

	private static MaterialDialog answer() throws InterruptedException {
		// Up to 1200 rounds of 25 ms, about 30 s; the progress dialog, whose content is "Trwa
		// przetwarzanie", is passed over, and null is returned if no other dialog shows in time.
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()
					&& !"Trwa przetwarzanie".contentEquals(dialog.getContentView().getText())) {
				return dialog;
			}
			Thread.sleep(25);
		}
		return null;
	}

	/** The title (or, without one, the content) of the answering dialog, which is then closed. */
	private static String send(Activity activity, int buttonId) throws InterruptedException {
		MaterialDialog dialog = answer(activity, buttonId);
		// The dialog is closed before it is read; an empty title makes the content the answer.
		dialog.dismiss();
		String title = dialog.getTitleView().getText().toString();
		return title.length() > 0 ? title : dialog.getContentView().getText().toString();
	}

	@Test
	public void aNewUserRegistersAfterEachRefusalThenLogsOutAndLogsInWithIt() throws Exception {
		StubServer.addUser("marek", "haslo123", null);
		Activity form = form(R.id.button_register);
		type(form, R.id.register_login, "ania");
		type(form, R.id.register_email, "ania@example.org");
		type(form, R.id.register_password, "tajne123");
		type(form, R.id.register_password2, "tajne124");
		// The refusals come in turn, each step fixing the cause of the last: passwords that
		// differ, then "tajne" of five letters too short, then the login "marek" already taken;
		// none may store a login.
		assertEquals("Podany hasła różnią się", send(form, R.id.button_register));
		type(form, R.id.register_password, "tajne");
		type(form, R.id.register_password2, "tajne");
		assertEquals("Podane hasło jest za krótkie", send(form, R.id.button_register));
		type(form, R.id.register_login, "marek");
		type(form, R.id.register_password, "tajne123");
		type(form, R.id.register_password2, "tajne123");
		assertEquals("Podany login jest już zajęty", send(form, R.id.button_register));
		assertNull(AppPreferences.getLogin(RuntimeEnvironment.getApplication()));

		type(form, R.id.register_login, "ania");
		// Only the login changes here; the matching passwords from the last step stay in the form.
		MaterialDialog done = answer(form, R.id.button_register);
		assertEquals("Operacja zakończona powodzeniem", done.getTitleView().getText().toString());
		done.getActionButton(DialogAction.POSITIVE).performClick();
		Activity home = AppHost.open(AppHost.runUntilStarted(5000));
		assertEquals("ania", AppPreferences.getLogin(home));

		// the profile's login entry logs out, then opens the welcome screen, whose form logs in
		loginEntry(home).performClick();
		home = AppHost.open(AppHost.runUntilStarted(5000));
		assertNull(AppPreferences.getLogin(home));
		Preference login = loginEntry(home);
		// After the logout the entry's title turns to the sign-in prompt.
		assertEquals("Zaloguj się", login.getTitle().toString());
		login.performClick();
		// Clicking the entry starts the welcome screen, and its log-in button opens the form.
		form = form(AppHost.open(AppHost.runUntilStarted(5000)), R.id.button_login);
		type(form, R.id.login_login, "ania");
		type(form, R.id.login_password, "tajne123");
		done = answer(form, R.id.button_login);
		assertEquals("Logowanie pomyślne", done.getTitleView().getText().toString());
		done.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), AppHost.runUntilStarted(5000).getComponent().getClassName());
		assertEquals("ania", AppPreferences.getLogin(home));
	}

	@Test
	public void logInIsRefusedOfflineAndWithAWrongPassword() throws Exception {
		StubServer.addUser("marek", "haslo123", null);
		Activity form = form(R.id.button_login);
		type(form, R.id.login_login, "marek");
		type(form, R.id.login_password, "haslo123");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved and replaced by none to take the device offline, then put
		// back so the next attempt reaches the server.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("Brak połączenia", send(form, R.id.button_login));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// Online again, a wrong password for a known login is refused and nothing is stored.
		type(form, R.id.login_password, "zle");
		assertEquals("Nieprawidłowy login lub hasło", send(form, R.id.button_login));
		assertNull(AppPreferences.getLogin(RuntimeEnvironment.getApplication()));
	}

	/** The screen turns while the registration is sent: the form in sight shows the server's answer. */
	@Test
	public void theRegisterFormTurnedWhileSendingShowsTheAnswer() throws Exception {
		Activity welcome = AppHost.launch();
		AppHost.startServices();
		welcome.findViewById(R.id.button_register).performClick();
		// The controller is kept, unlike with open(), so configurationChange can turn this form;
		// form.get() then returns the activity in sight.
		ActivityController<RegisterFormActivity> form = Robolectric.buildActivity(RegisterFormActivity.class, AppHost.runUntilStarted(5000)).setup();
		type(form.get(), R.id.register_login, "ania");
		type(form.get(), R.id.register_email, "ania@example.org");
		type(form.get(), R.id.register_password, "tajne123");
		type(form.get(), R.id.register_password2, "tajne123");
		form.get().findViewById(R.id.button_register).performClick();
		// A copy of the current configuration, changed only in orientation, drives the turn.
		Configuration turned = new Configuration(form.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		form.configurationChange(turned);
		// Called without a click, answer() waits for the reply to the registration sent before the
		// turn.
		MaterialDialog done = answer();
		assertEquals("Operacja zakończona powodzeniem", done.getTitleView().getText().toString());
		Context shownOn = done.getContext();
		// The dialog's context may be wrapped; following ContextWrapper base contexts reaches the
		// activity it is shown on.
		while (!(shownOn instanceof Activity)) {
			shownOn = ((ContextWrapper) shownOn).getBaseContext();
		}
		assertSame("the answer is shown on the screen in sight", form.get(), shownOn);
	}
}
