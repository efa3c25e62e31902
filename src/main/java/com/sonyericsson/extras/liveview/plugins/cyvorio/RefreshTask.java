/*
 * Performs one refresh tick. It makes sure the service has a GPS logging service and track
 * statistics, then picks a screen from the recording state, the GPS fix and displayMode.
 * ScreenRenderer draws and sends that screen, and the service's timer is re-armed so the next tick
 * runs a second later.
 */
package com.sonyericsson.extras.liveview.plugins.cyvorio;

import com.sonyericsson.extras.liveview.plugins.screens.ScreenRenderer;

import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

final class RefreshTask implements Runnable {
    final CyvorioPluginService service;

    RefreshTask(final CyvorioPluginService service) {
        this.service = service;
    }
    @Override
    public final void run() {

        // Same lookup as startPlugin, so ticks still work if the plugin started before the service
        // existed.
        if (service.gpsService == null) {
            service.app = (MyApplication) service.getApplication();
            service.app.initSingletons();

            service.app.initGpsLoggingService();
            service.gpsService = service.app.getGpsLoggingService();
        }

        AppLogger.debug("LiveViewPlugin", "Timer gpsLoggingService: " + service.gpsService + ", statsBuilder: "
                + service.statsBuilder);
        if (service.gpsService != null && service.statsBuilder == null)
            service.statsBuilder = service.gpsService.getTrackRecorder();

        // Recording without a GPS fix shows the no-signal screen.
        if (service.gpsService != null && service.gpsService.isRecording() && !service.gpsService.isGpsFixFound()) {
            ScreenRenderer.drawNoGpsScreen(service.liveViewAdapter, service.pluginId);
        } else if (service.gpsService != null && service.gpsService.isRecording()) {
            service.statsBuilder = service.gpsService.getTrackRecorder();

            // displayMode stays at 1 or 2 through toggleDisplayMode; any other value would draw
            // nothing on this tick.
            if (service.displayMode == service.summaryMode) {
                ScreenRenderer.drawStatsScreen(service.liveViewAdapter, service.pluginId, service.statsBuilder.getDurationText(), service.statsBuilder.getDistanceText(),
                        service.statsBuilder.getAvgPaceText());

            } else if (service.displayMode == service.lapMode) {
                ScreenRenderer.drawLiveStatsScreen(service.liveViewAdapter, service.pluginId, service.statsBuilder.getCaloriesText(), service.statsBuilder.getCurrentSpeedText(), service.statsBuilder.getCurrentPaceText());
            }
        } else {
            ScreenRenderer.drawNotRecordingScreen(service.liveViewAdapter, service.pluginId);
        }

        // Runs after every branch, so the loop continues until stopTimer removes the message; an
        // exception thrown above skips this and ends the loop.
        service.startTimer();
    }
}
