/*
 * Contract for spoken workout announcements: announce methods take formatted distance, duration
 * and pace strings, and play or playQueued voice what was announced.
 */
package pl.cyvorio.android.speech;

import android.os.Handler;

public interface Announcer {

	public abstract void play();

	public abstract void playQueued(Handler handler);

	public abstract void announceDistance(String distance);

	public abstract void announceDuration(String duration);

	public abstract void announcePace(String pace);

	public abstract void announceAveragePace(String averagePace);

	public abstract void announceLastKmPace(String averagePace);

}
