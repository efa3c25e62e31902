/*
 * Broadcast receiver bound to one BleHeartRateActivity. On each broadcast it logs the
 * application's BLE service, then asks that activity to register its receiver and connect, without
 * reading the intent.
 */
package pl.cyvorio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.cyvorio.android.tracking.AppLogger;

final class HeartRateReceiver extends BroadcastReceiver {

    private final BleHeartRateActivity activity;

    HeartRateReceiver(final BleHeartRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        AppLogger.debug("BleHeartRateActivity", "onReceive bleService: " + activity.application.getBleService());
        activity.registerReceiverAndConnect();
    }
}
