package pl.cyvorio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import stubserver.StubServer;

/** J11, J12: the register and log-in forms against the server stand-in. */
@RunWith(AppTestRunner.class)
public class AccountFormsTest {

	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
	}

	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button; returns the title (or, without one, the content) of the dialog that answers. */
	private static String send(Activity activity, int buttonId) throws InterruptedException {
		activity.findViewById(buttonId).performClick();
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()
					&& !"Trwa przetwarzanie".contentEquals(dialog.getContentView().getText())) {
				dialog.dismiss();
				String title = dialog.getTitleView().getText().toString();
				return title.length() > 0 ? title : dialog.getContentView().getText().toString();
			}
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void aNewUserRegistersAndATakenLoginADifferentOrAShortPasswordIsRefused() throws Exception {
		RegisterFormActivity form = start(RegisterFormActivity.class);
		type(form, R.id.register_login, "ania");
		type(form, R.id.register_email, "ania@example.org");
		type(form, R.id.register_password, "tajne123");
		type(form, R.id.register_password2, "tajne124");
		assertEquals("Podany hasła różnią się", send(form, R.id.button_register));
		assertNull(AppPreferences.getLogin(RuntimeEnvironment.getApplication()));

		type(form, R.id.register_password, "tajne");
		type(form, R.id.register_password2, "tajne");
		assertEquals("Podane hasło jest za krótkie", send(form, R.id.button_register));

		type(form, R.id.register_password, "tajne123");
		type(form, R.id.register_password2, "tajne123");
		assertEquals("Operacja zakończona powodzeniem", send(form, R.id.button_register));
		assertEquals("ania", AppPreferences.getLogin(RuntimeEnvironment.getApplication()));

		assertEquals("Podany login jest już zajęty", send(form, R.id.button_register));
	}

	@Test
	public void aRegisteredUserLogsInWhileOnlineAndAWrongPasswordIsRefused() throws Exception {
		StubServer.addUser("marek", "haslo123", null);
		LoginFormActivity form = start(LoginFormActivity.class);
		type(form, R.id.login_login, "marek");
		type(form, R.id.login_password, "haslo123");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("Brak połączenia", send(form, R.id.button_login));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		type(form, R.id.login_password, "zle");
		assertEquals("Nieprawidłowy login lub hasło", send(form, R.id.button_login));
		assertNull(AppPreferences.getLogin(RuntimeEnvironment.getApplication()));

		type(form, R.id.login_password, "haslo123");
		assertEquals("Logowanie pomyślne", send(form, R.id.button_login));
		assertEquals("marek", AppPreferences.getLogin(RuntimeEnvironment.getApplication()));
	}
}
