/*
 * Runs the app's startup sequence off the UI thread. It starts the track service; then, on Ice
 * Cream Sandwich or later with a network, it launches the body-parameter fetch and possibly the
 * donation check. It then polls every 100 ms until the GPS logging service is bound and finally
 * calls launchActivity.
 */
package pl.cyvorio.android.activity;

import android.os.Build;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;

final class LauncherInitThread extends Thread {
    final LauncherActivity activity;

    LauncherInitThread(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.trackService.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ServerClient.isNetworkAvailable(this.activity.context)) {
            new BodyParamFetchTask(this.activity).execute("");

            String login = AppPreferences.getLogin(this.activity.context);
            String facebookId = AppPreferences.getFacebookId(this.activity.context);
            // The check is skipped when there is neither a login nor a Facebook ID, since there is
            // no account to ask about. It is also skipped once donation is stored as true, so a
            // true value is never checked again.
            if ((login == null && facebookId == null) || AppPreferences.isDonatedVersion(this.activity.context)) {
            } else {
                new DonateCheckTask(this.activity, this.activity.context).execute("");
            }
        }

        // The wait has no timeout, so launch depends entirely on the service binding eventually.
        while (this.activity.trackService.getGpsLoggingService() == null) {
            AppLogger.debug(this.activity.logTag, ">>>>>>>>>>>>>>>>> waiting for service <<<<<<<<<<<<<<<");
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // An interruption is only printed, and polling continues.
                e.printStackTrace();
            }
        }

        // Called on this background thread, not the UI thread.
        this.activity.launchActivity();
    }
}
