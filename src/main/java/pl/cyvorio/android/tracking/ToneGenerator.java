/*
 * Plays a tone of the given length on a new thread and returns at once.
 */
package pl.cyvorio.android.tracking;

public final class ToneGenerator {

	public static void playTone(float durationSeconds) {
		Runnable toneRunnable = new ToneRunnable(durationSeconds);
		new Thread(toneRunnable).start();
	}

}
