/*
 * Reacts to speech status messages sent to this handler by speech code. Missing voice data shows a
 * toast, asks the system to check text-to-speech data from the host activity and then disables the
 * fragment's speech preference. The start and end codes open and close one progress dialog kept in
 * a static field of PreferencesFragment, so they must arrive in that order.
 */
package pl.cyvorio.android.activity.preferences;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import pl.cyvorio.android.tracking.AppLogger;

/**
 * Handles speech status codes: 0 means Polish speech data is missing, 1 shows the progress dialog,
 * and 2 dismisses it.
 */
final class PreferencesHandler
        extends Handler {

    /**
     * The fragment whose activity hosts the toasts and the dialog, and whose speech preference is
     * disabled on code 0.
     */
    final PreferencesFragment fragment;

    PreferencesHandler(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        AppLogger.debug(PreferencesFragment.TAG, "handleMessage: " + msg.what);
        // Codes other than 0, 1 and 2 match no case and are ignored.
        switch (msg.what) {
            case 0:
                Toast.makeText(fragment.activity, "Nie ma zainstalowanej syntezy mowy dla języka polskiego", Toast.LENGTH_LONG).show();
                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    // Started from the host activity, so the result with request code 15452 goes
                    // to that activity.
                    fragment.getActivity().startActivityForResult(installIntent, 15452);
                } catch (ActivityNotFoundException ae) {
                    // When no activity can check speech data, a second toast follows; the
                    // preference is still disabled after the try.
                    ae.printStackTrace();
                    Toast.makeText(fragment.activity, "Wystąpił problem podczas instalacji syntezy mowy", Toast.LENGTH_LONG).show();
                }
                fragment.disableSpeachPreference();
                break;
            case 1:
                // Empty title, indeterminate and not cancelable, so only a code 2 message closes
                // it.
                PreferencesFragment.progressDialog = ProgressDialog.show(fragment.activity, "", "Inicjalizacja...", true, false);
                PreferencesFragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                break;
            case 2:
                // Relies on an earlier code 1 having set the static dialog. Each code 1 replaces
                // the field without dismissing the previous dialog.
                PreferencesFragment.progressDialog.dismiss();
                break;
        }
    }
}
