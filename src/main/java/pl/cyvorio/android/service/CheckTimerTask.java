/*
 * Timer task that, while a track records, has the main thread restart location listening once the
 * last fix is older than the check interval.
 */
package pl.cyvorio.android.service;

import java.util.Date;
import java.util.TimerTask;

import pl.cyvorio.android.tracking.AppLogger;

/**
 * GPS watchdog run by the service's timer: when no fix has come for longer than the service's
 * location check interval (seconds) while a track is recording, location listening is restarted
 * on the main thread.
 */
final class CheckTimerTask extends TimerTask {

	final GpsLoggingService service;

	CheckTimerTask(GpsLoggingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		long sinceLastFix = new Date().getTime() - service.currentLocationTime;
		AppLogger.debug(service.tag, "check gps: " + sinceLastFix + " ms since last fix");

		// The interval is in seconds: 60 allows 60000 ms, so 65000 ms since the fix triggers a
		// restart. The L keeps the product a long.
		if (service.isRecording() && sinceLastFix > service.getLocationCheckInterval() * 1000L) {
			service.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					service.restartListening();
				}
			});
		}
	}
}
