/*
 * Updates the workout screen on each location broadcast. Nothing happens until the app holds a GPS
 * logging service. The service's current location and track recorder are copied into
 * WorkoutSharedData, and the map camera and route progress follow the new location. Once the
 * service reports a GPS fix, the timers are started and the pause button is shown. While
 * recording, the share handler is also sent message 1.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Broadcast Receiver okresla co zrobic po otrzymaniu informacji o nowej lokalizacji
 */
final class LocationReceiver extends BroadcastReceiver {
    final WorkoutActivityFragment fragment;

    LocationReceiver(WorkoutActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (fragment.app.getGpsLoggingService() != null) {
            String receivedData = intent.getStringExtra("ReceiverData");
            AppLogger.debug(fragment.tag, "presenting new location data, receivedData: " + receivedData + ", recording: " + fragment.app.getGpsLoggingService().isRecording());

            // Kept in a shared static so other screens read the latest fix; WeatherFragment's sun
            // times use it.
            WorkoutSharedData.lastLocation = fragment.app.getGpsLoggingService().getCurrentLocation();
            fragment.mapHelper.moveCameraTo(WorkoutSharedData.lastLocation, false);

            fragment.mapHelper.updateRouteProgress(WorkoutSharedData.lastLocation);
            WorkoutSharedData.track = fragment.app.getGpsLoggingService().getTrackRecorder();

            if (fragment.app.getGpsLoggingService().isGpsFixFound()) {
                // This runs on every broadcast that has a fix, not just the first, so the timer
                // call and the button update repeat with each location.
                fragment.recordingTimers.startIfRunning();
                if (fragment.pauseButton != null) {
                    fragment.pauseButton.setEnabled(true);
                    fragment.pauseButton.setVisibility(View.VISIBLE);

                }
            }
            if (fragment.app.getGpsLoggingService().isRecording()) {
                // Sent only while recording, so the handler receives one code-1 message per
                // location update.
                fragment.shareHandler.sendEmptyMessage(1);
            }
        }
    }
}
