/*
 * Fetches the latest body parameters from the server on a background thread and copies them into
 * the default shared preferences. Only a record dated later than the stored date is applied. The
 * date is saved with the values, so older or repeated records are ignored on later runs. Any
 * failure is logged and the task is cancelled. The pre- and post-execute hooks are empty, and the
 * result is always null.
 */
package pl.cyvorio.android.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.model.WsBodyParam;

public final class BodyParamFetchTask extends AsyncTask {
    final LauncherActivity activity;

    public BodyParamFetchTask(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(final Object[] launcherActivity) {
        return this.fetchBodyParams();
    }

    @Override
    protected final void onPostExecute(final Object launcherActivity) {
    }

    @Override
    protected final void onPreExecute() {
    }

    /**
     * Network access, JSON parsing and the preference writes all run here, off the UI thread.
     */
    private Void fetchBodyParams() {
        try {
            String text = ServerClient.fetchWithDeviceInfo(this.activity.context, "https://www.service.example/seam/resource/restv1/bodyparams/recent");

            // setVersion(1.0) makes Gson skip any model fields marked @Since with a version above
            // 1.0.
            Gson gson = new GsonBuilder().setVersion(1.0).create();

            WsBodyParam wsBodyParam = gson.fromJson(text, WsBodyParam.class);
            if (null != wsBodyParam) {
                AppLogger.debug(this.activity.logTag, "wsBodyParam id: " + wsBodyParam.getId() + ", " + wsBodyParam.getDate());
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity.context);
                // A missing key yields -1, so the first record with any date above -1 is applied.
                Long bodyParamCreationDate = sharedPreferences.getLong("preferences_body_update_date", -1);
                if (bodyParamCreationDate != null && wsBodyParam != null && wsBodyParam.getDate() > bodyParamCreationDate) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Each field is written only when present, so a partial record keeps the
                    // stored values for the fields it lacks.
                    if (null != wsBodyParam.getWeight()) {
                        editor.putString("preferences_weight", wsBodyParam.getWeight().toString());
                    }
                    if (null != wsBodyParam.getHeight()) {
                        editor.putString("preferences_height", wsBodyParam.getHeight().toString());
                    }
                    if (null != wsBodyParam.getAge()) {
                        editor.putString("preferences_age", wsBodyParam.getAge().toString());
                    }
                    if (null != wsBodyParam.getGender()) {
                        // Stored as a string flag: exactly "female" gives "0", and any other
                        // non-null value, for example "male", gives "1".
                        editor.putString("preferences_gender", ("female".equals(wsBodyParam.getGender()) ? 0 : 1) + "");
                    }
                    // The new date is saved in the same edit as the values, so both change
                    // together.
                    editor.putLong("preferences_body_update_date", wsBodyParam.getDate());
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    editor.commit();
                }
            }

            AppLogger.debug(this.activity.logTag, "bodyparam text: " + text);
        } catch (Exception e) {
            Log.e(this.activity.logTag, "showAndroidNews error: " + e.getMessage());
            e.printStackTrace();
            // Cancelling means onCancelled runs instead of onPostExecute, which is empty anyway.
            cancel(true);
        }

        return null;
    }
}
