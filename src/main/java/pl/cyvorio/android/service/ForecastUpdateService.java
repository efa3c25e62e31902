/*
 * Started service that runs WeatherUpdater.update on its main-thread handler at once, then reposts
 * itself every UPDATE_INTERVAL, one hour, until it is destroyed.
 */
package pl.cyvorio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import pl.cyvorio.android.singleton.WeatherUpdater;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Refreshes the stored weather forecast for the last known location (WeatherUpdater) when started
 * and then every hour until it is stopped.
 */
public class ForecastUpdateService extends Service {

	private static final String TAG = ForecastUpdateService.class.getSimpleName();
	private static final long UPDATE_INTERVAL = 60 * 60 * 1000L;

	private final Handler handler = new Handler();

	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			AppLogger.debug(TAG, "forecast update");
			WeatherUpdater.getInstance(getApplicationContext()).update();
			handler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated starts from running several chains of hourly updates at
		// once.
		handler.removeCallbacks(updateTask);
		handler.post(updateTask);
		// START_STICKY lets the system recreate the service after killing it, and the new start
		// begins the chain again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(updateTask);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started and stopped, never bound.
		return null;
	}
}
