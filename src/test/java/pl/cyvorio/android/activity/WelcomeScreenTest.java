/*
 * Starts the app on a fresh install and drives the welcome screen's skip and Facebook buttons.
 * Before each test, the Facebook user that the sign-in reports is set as a system property. After
 * each test, the property and the active session are cleared, so no test starts signed in.
 * signInWithFacebook() waits for the server's answer and returns the screen started, or null when
 * a pairing dialog is offered instead.
 */
package pl.cyvorio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import stubserver.StubServer;

/** J10: the welcome screen of a fresh install: skip and Facebook sign-in, against the stand-ins. */
@RunWith(AppTestRunner.class)
public class WelcomeScreenTest {

	@Before
	public void server() {
		AppHost.install();
		StubServer.reset();
		// The value holds an id, a name and a token, comma-separated; after sign-in the tests
		// expect id 1000123 and that name to be stored.
		System.setProperty(Session.USER_PROPERTY, "1000123,Jan Kowalski,EAAB12");
	}

	@After
	public void signedOut() {
		System.clearProperty(Session.USER_PROPERTY);
		Session.setActiveSession(null);
	}

	private static LoginRegisterActivity start() {
		LoginRegisterActivity welcome = (LoginRegisterActivity) AppHost.launch();
		AppHost.startServices();
		return welcome;
	}

	private static Intent signInWithFacebook(LoginRegisterActivity welcome) {
		welcome.findViewById(R.id.button_facebook_login).performClick();
		// the server's check runs on its own thread: its answer opens the next screen or offers pairing
		AppHost.await("the check's answer", 5000, () -> welcome.isFinishing() || ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("Brak profilu"));
		// Gives null when the answer was the dialog, since then no activity was started.
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void skipOpensHome() {
		LoginRegisterActivity welcome = start();
		welcome.findViewById(R.id.button_skip).performClick();
		// The loading view shows at once, before the next screen is opened.
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.loading).getVisibility());
		HomeActivity home = (HomeActivity) AppHost.open(shadowOf(welcome).getNextStartedActivity());
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("Trening", home.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void aKnownFacebookUserIsSignedInAndGoesHome() {
		// The server's user carries the same Facebook id as the property, so the check finds a
		// profile.
		StubServer.addUser("marek", "haslo123", "1000123");
		LoginRegisterActivity welcome = start();
		Intent next = signInWithFacebook(welcome);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1000123", AppPreferences.getFacebookId(RuntimeEnvironment.getApplication()));
		assertEquals("Jan Kowalski", AppPreferences.getFacebookUserName(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aNewFacebookUserIsOfferedToPairAnAccount() {
		LoginRegisterActivity welcome = start();
		// Without such a user no activity starts and the "Brak profilu" dialog is left showing.
		assertEquals(null, signInWithFacebook(welcome));
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.getContentView().getText().toString().startsWith("Brak profilu"));

		// The neutral button opens the log-in form, marked by its extra to pair the account with
		// Facebook.
		dialog.getActionButton(DialogAction.NEUTRAL).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginFormActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("pairWithFacebook", false));
	}
}
