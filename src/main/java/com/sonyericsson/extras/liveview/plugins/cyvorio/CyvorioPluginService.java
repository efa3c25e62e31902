/*
 * Runs a plugin display refresh loop on an Android Handler. startTimer posts a delayed message
 * that runs a RefreshTask, which redraws the screen and calls startTimer again; stopTimer ends the
 * loop by removing the queued message. The lifecycle callbacks and screenMode start or stop that
 * loop. The buttons change displayMode, which RefreshTask reads on each tick. The GPS logging
 * service and its track statistics are looked up from the application while gpsService is null,
 * and RefreshTask shares them through package-visible fields.
 */
package com.sonyericsson.extras.liveview.plugins.cyvorio;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sonyericsson.extras.liveview.plugins.AbstractPluginService;

import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.TrackStatistics;

public class CyvorioPluginService extends AbstractPluginService {
    protected MyApplication app;

    GpsLoggingService gpsService;

    TrackStatistics statsBuilder;

    /**
     * Handler message codes that tell a queued refresh (timerMessage) from a paused one
     * (pausedMessage) in the queue.
     */
    private int timerMessage = 1;

    private int pausedMessage = 2;

    /**
     * Current screen, compared by RefreshTask against summaryMode (1) and lapMode (2).
     */
    int displayMode = 1;

    int summaryMode = 1;

    int lapMode = 2;

    private Handler handler = null;

    private RefreshTask refreshTask = new RefreshTask(this);

    /**
     * Set by stopTimer to timerMessage if a refresh was queued, pausedMessage if paused, or 0 if
     * nothing was pending.
     */
    private int timerState = 0;

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);

        // Created once, on the thread calling onStart, so refreshes run on that thread's looper;
        // startTimer and stopTimer need it non-null.
        if (handler == null) {
            handler = new Handler();
        }

        // Every start shows the summary screen first.
        this.displayMode = 1;

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    protected final void startWork() {

        AppLogger.debug("LiveViewPlugin", "toggleTimer workerRunning(): " + isRunning());
        // Works as a toggle: a pending refresh is cancelled, otherwise the display is cleared and
        // a new loop begins.
        if (isRunning()) {
            stopTimer();
        } else {
            // Nothing is queued on this path, so this only resets timerState to 0.
            stopTimer();
            try {
                if (liveViewAdapter != null) {
                    // A failed clear is only printed, and the timer still starts.
                    liveViewAdapter.clearDisplay(pluginId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTimer();
        }

    }

    @Override
    protected final void stopWork() {
        stopTimer();

    }

    @Override
    protected final void startPlugin() {
        AppLogger.debug("LiveViewPlugin", "startPlugin");
        // The loop is toggled before the GPS service is looked up; the first tick comes a second
        // later, and RefreshTask repeats the lookup if the service is still missing.
        startWork();

        if (gpsService == null) {
            app = (MyApplication) getApplication();
            app.initSingletons();

            app.initGpsLoggingService();
            gpsService = app.getGpsLoggingService();
        }
        if (gpsService != null) {
            // Runs on every plugin start, even when gpsService was already set.
            statsBuilder = gpsService.getTrackRecorder();
        }

    }

    @Override
    protected final void stopPlugin() {
        AppLogger.debug("LiveViewPlugin", "stopPlugin");
        stopTimer();

    }

    @Override
    protected final void button(final String command, final boolean isDoublePress,
            final boolean isLongPress) {

        AppLogger.debug("LiveViewPlugin", "button - type: " + command + ", doublepress: "
                + isDoublePress + ", longpress: " + isLongPress);

        if (command.equalsIgnoreCase("right")) {
            toggleDisplayMode();

        } else if (command.equalsIgnoreCase("left")) {
            toggleDisplayMode();

        }

    }

    @Override
    protected final void displayCaps(final int width, final int height) {

        AppLogger.debug("LiveViewPlugin", "displayCaps - width " + width + ", height " + height);

    }

    @Override
    protected final void onUnregistered() {
        AppLogger.debug("LiveViewPlugin", "onUnregistered");
        stopTimer();
    }

    @Override
    protected final void openInPhone(final String data) {

        AppLogger.debug("LiveViewPlugin", "openInPhone: " + data);

    }

    @Override
    protected final void screenMode(final int status) {
        AppLogger.debug("LiveViewPlugin", "screenMode: screen is now "
                + (status == 0 ? "OFF" : "ON"));

        // 1 means the screen is on; any other value stops the refresh.
        if (status == 1) {
            startTimer();
        } else {
            stopTimer();
        }

    }

    // Remembers which timer message was pending before cancelling the refresh.
    private void stopTimer() {
        // Read before removeMessages, because removing the message makes isRunning false.
        timerState = (isRunning()) ? (isPaused()) ? pausedMessage
                : timerMessage : 0;
        handler.removeMessages(timerMessage);
    }

    final void startTimer() {
        // refreshTask becomes the message callback, so the handler runs it after 1000 ms; what
        // only tags the message for hasMessages and removeMessages.
        Message msg = Message.obtain(handler, refreshTask);
        msg.what = timerMessage;
        handler.sendMessageDelayed(msg, 1000);
    }

    // Cycles between the summary and the lap screen.
    private void toggleDisplayMode() {

        displayMode++;

        // For example, 1 becomes 2, and 2 becomes 3, which wraps to 1, so only the two modes that
        // RefreshTask draws are reachable.
        if (displayMode == 3) {
            displayMode = 1;
        }

    }

    private boolean isPaused() {
        return handler.hasMessages(pausedMessage);
    }

    private boolean isRunning() {
        return isPaused() || handler.hasMessages(timerMessage);
    }

}
