/*
 * Asks the server, using the stored login, whether the user has the donated version, and stores
 * the answer as the boolean preference "donated_version". The check runs on a background thread. A
 * failure is logged and the task is cancelled, leaving the stored value unchanged. The pre- and
 * post-execute hooks do nothing.
 */
package pl.cyvorio.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;

public final class DonateCheckTask extends AsyncTask {
    final LauncherActivity activity;
    /**
     * Used for the network call and the preferences; the LauncherActivity is used only for its log
     * tag.
     */
    private Activity context;

    @Override
    protected final Object doInBackground(final Object[] launcherActivity) {
        return this.checkDonatedVersion();
    }

    @Override
    protected final void onPostExecute(final Object launcherActivity) {
    }

    public DonateCheckTask(final LauncherActivity activity, final Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
    }

    private Void checkDonatedVersion() {
        try {
            String url = "https://www.service.example/seam/resource/restv1/donate/check";
            AppLogger.debug(this.activity.logTag, "donate check url: " + url);
            StringBuffer stringBuffer = ServerClient.fetchTextWithLogin(this.context, url);
            AppLogger.debug(this.activity.logTag, "donated version: " + stringBuffer);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // parseBoolean returns true only for "true" in any letter case after trimming. Any
            // other body, such as "yes" or an empty string, stores false, overwriting an earlier
            // true.
            editor.putBoolean("donated_version", Boolean.parseBoolean(stringBuffer.toString().trim()));
            editor.commit();
        } catch (Exception e) {
            Log.e(this.activity.logTag, "isDonatedVersionAsyncTask error: " + e.getMessage());
            e.printStackTrace();
            // Cancelling routes completion to onCancelled rather than onPostExecute.
            cancel(true);
        }
        return null;
    }
}
