/*
 * Handles a broadcast about the GPS logging service by logging the service instance the app now
 * holds. Unless the intent carries an "onlySetService" extra, it then calls the fragment's
 * initData so the fragment reloads its data from that service.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.cyvorio.android.tracking.AppLogger;

final class GpsServiceReceiver extends BroadcastReceiver {
    final WorkoutActivityFragment fragment;

    GpsServiceReceiver(WorkoutActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String onlySetService = intent.getStringExtra("onlySetService");
        AppLogger.debug(fragment.tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onReceive broadcast: GpsServiceInitedReceiver");
        AppLogger.debug(fragment.tag, "onReceive gpsLoggingService: " + fragment.app.getGpsLoggingService() + ", onlySetService: " + onlySetService);

        // Any value of "onlySetService" skips initData. Only its absence triggers it.
        if (onlySetService == null) {
            fragment.initData();
        }
    }
}
