package pl.cyvorio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The start command (README): the program as a tap on its launcher icon starts it, under
 * Robolectric as its host. Prints the screen reached and writes a PNG of it to
 * target/start-screen.png. Not part of the test suite (run with -Dtest=StartProgram).
 * With -Dstart.login=LOGIN:PASSWORD the user is made on the server stand-in and logs in through
 * the welcome screen's form first; the screen reached after "Logowanie pomyślne" is printed.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		AppHost.install();
		Activity screen = AppHost.launch();
		String[] login = System.getProperty("start.login", "").split(":", 2);
		if (login.length == 2) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			StubServer.addUser(login[0], login[1], null);
			screen.findViewById(R.id.button_login).performClick();
			screen = AppHost.open(AppHost.runUntilStarted(5000));
			((TextView) screen.findViewById(R.id.login_login)).setText(login[0]);
			((TextView) screen.findViewById(R.id.login_password)).setText(login[1]);
			screen.findViewById(R.id.button_login).performClick();
			for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog
					&& "Logowanie pomyślne".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText())); i++) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
			Intent next = AppHost.runUntilStarted(5000);
			AppHost.startServices();
			screen = AppHost.open(next);
		}
		File png = AppHost.screenshot(screen, new File("target/start-screen.png"));
		System.out.println("Screen reached: " + screen.getClass().getName());
		CharSequence title = screen.getTitle();
		if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null) {
			title = ((AppCompatActivity) screen).getSupportActionBar().getTitle(); // the screen's own title, as the bar shows it
		}
		System.out.println("Title: " + title);
		System.out.println("Texts shown: " + AppHost.texts(screen));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
