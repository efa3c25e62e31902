/*
 * Turns a preference's new value into the text shown on that preference: a percent label for seek
 * bars, the matching entry for lists, the joined set for multi-select lists, a ringtone title or a
 * silent label for ringtones, and plain text for anything else. The instanceof checks run in
 * order, so a preference matching an earlier type never reaches a later branch. Returning true
 * lets the change be stored.
 */
package pl.cyvorio.android.activity.preferences;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.text.TextUtils;

import net.callelix.android.support.preference.ListPreference;
import net.callelix.android.support.preference.MultiSelectListPreference;
import net.callelix.android.support.preference.RingtonePreference;
import net.callelix.android.support.preference.SeekBarPreference;

import pl.cyvorio.android.R;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Change listener that shows the new value on the preference. It returns true in every branch.
 */
final class DefaultPreferenceChangeListener
        implements Preference.OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLogger.debug(PreferencesFragment.TAG, "onPreferenceChange");
        // newValue is converted before any branch, so a null value throws NullPointerException
        // here whatever the preference type.
        String value = newValue.toString();
        if (preference instanceof SeekBarPreference) {
            SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
            // Expects newValue to be an Integer. A value of 40 is shown as "40%".
            seekBarPreference.setInfo(((Integer) newValue).intValue() + "%");

        } else if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // The entry at the returned index is shown, so the entries and entry values of the
            // list must be in the same order.
            int index = listPreference.findIndexOfValue(value);
            // A negative index, when the value is not found, passes null instead of indexing the
            // array.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

        } else if (preference instanceof MultiSelectListPreference) {
            // Drops the first and last characters of the set's text form, so "[a, b]" becomes "a,
            // b".
            preference.setSummary(value.trim().substring(1, value.length() - 1));

        } else if (preference instanceof RingtonePreference) {
            // An empty value takes its own branch before any URI is parsed.
            if (TextUtils.isEmpty(value)) {
                preference.setSummary(R.string.pref_ringtone_silent);

            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(value));
                if (ringtone == null) {
                    // no ringtone found for this URI
                    preference.setSummary((CharSequence) null);

                } else {
                    // show the ringtone's title
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }

        } else {
            // Any other preference shows the toString of its value, so a Boolean from a checkbox
            // shows as "true" or "false".
            preference.setSummary(value);

        }

        return true;
    }
}
