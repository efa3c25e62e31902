package pl.cyvorio.android;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the program as a tap on its launcher icon starts it, under
 * Robolectric as its host. Prints the screen reached and writes a PNG of it to
 * target/start-screen.png. Not part of the test suite (run with -Dtest=StartProgram).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		AppHost.install();
		Activity screen = AppHost.launch();
		File png = AppHost.screenshot(screen, new File("target/start-screen.png"));
		System.out.println("Screen reached: " + screen.getClass().getName());
		System.out.println("Title: " + screen.getTitle());
		System.out.println("Texts shown: " + AppHost.texts(screen));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
