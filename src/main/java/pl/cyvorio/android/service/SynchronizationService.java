/*
 * Each start spawns its own thread, so two starts run two passes side by side. The auto sync type
 * preference is read inside that thread, and the progress messages the pass posts reach the
 * handler on the main looper.
 */
package pl.cyvorio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.webservice.TripsSynchronizer;

/**
 * Background service that runs one TripsSynchronizer pass per start, off the main thread, and
 * stops itself when the pass ends. Bound clients get it through SynchronizationBinder.
 */
public class SynchronizationService extends Service {

	protected final String tag = SynchronizationService.class.getSimpleName();

	private final IBinder binder = new SynchronizationBinder(this);

	// the pass reports progress here; with no screen attached the messages are only logged
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			AppLogger.debug(tag, "synchronization message: " + msg.what);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		AppLogger.debug(tag, "onStartCommand");
		new Thread() {
			public void run() {
				try {
					new TripsSynchronizer(SynchronizationService.this, handler,
							PreferencesApplicationActivity.getAutoSyncType(SynchronizationService.this), (TextView) null).synchronizeTracks();
				} catch (Exception e) {
					// Any failure is only printed, so the stopSelf below always runs.
					e.printStackTrace();
				}
				// stopSelf with this start's id ends the service only if no later start has
				// arrived since.
				stopSelf(startId);
			}
		}.start();
		// START_NOT_STICKY: a killed process is not restarted to redo the pass.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.debug(tag, "onBind(Intent intent)");
		return binder;
	}
}
