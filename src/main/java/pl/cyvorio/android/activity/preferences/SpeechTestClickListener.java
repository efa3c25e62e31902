/*
 * Builds a PolishVoiceAnnouncer on the fragment's activity, queues one sample per content type
 * enabled in the settings, in the order distance, duration, current pace, average pace, last-km
 * pace, and passes the fragment's handler to playQueued so status messages return to the fragment.
 */
package pl.cyvorio.android.activity.preferences;

import android.support.v7.preference.Preference;
import android.widget.Toast;

import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.speech.Announcer;
import pl.cyvorio.android.speech.PolishVoiceAnnouncer;

/**
 * Click handler that speaks fixed sample values, one for each enabled content type, so the chosen
 * settings can be heard.
 */
final class SpeechTestClickListener
        implements Preference.OnPreferenceClickListener {

    final PreferencesFragment fragment;

    SpeechTestClickListener(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppLogger.debug(PreferencesFragment.TAG, "tts preferences_speach_test");

        try {
            // A new announcer is made on every click; none is kept between clicks.
            Announcer announcer = new PolishVoiceAnnouncer(fragment.activity);
            if (PreferencesApplicationActivity.isSpeachContentsDistance(fragment.activity)) {
                announcer.announceDistance("2.17");
            }
            if (PreferencesApplicationActivity.isSpeachContentsDuration(fragment.activity)) {
                announcer.announceDuration("03:25");
            }
            if (PreferencesApplicationActivity.isSpeachContentsCurrentPace(fragment.activity)) {
                announcer.announcePace("06:42");
            }
            if (PreferencesApplicationActivity.isSpeachContentsAveragePace(fragment.activity)) {
                announcer.announceAveragePace("3:58");
            }
            // Unlike during recording, last-km pace is included here without any distance check.
            if (PreferencesApplicationActivity.isSpeachContentsLastKmPace(fragment.activity)) {
                announcer.announceLastKmPace("4:14");
            }
            // Called even when no content type is enabled.
            announcer.playQueued(fragment.handler);

        } catch (Exception e) {
            // Any failure while building or playing shows this message, and the click still
            // returns true.
            Toast.makeText(fragment.activity, "Nie udało się wypowiedzieć statystyk, zrestaruj aplikację i spróbuj jeszcze raz", Toast.LENGTH_LONG).show();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
