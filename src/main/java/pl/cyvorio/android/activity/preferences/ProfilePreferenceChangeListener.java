/*
 * Summary listener for the profile screen, reading state through
 * ProfilePreferencesFragment.hostContext, so that fragment's onCreatePreferences must run before
 * any call. When a login or Facebook ID is stored, the login entry becomes a logout entry whose
 * intent opens HomeActivity with logout and selectItem extras. Every other case sets the new
 * value, or a list's entry label, as the summary. It always returns true, so the change is
 * accepted.
 */
package pl.cyvorio.android.activity.preferences;

import android.content.Intent;
import android.support.v7.preference.Preference;

import net.callelix.android.support.preference.ListPreference;

import pl.cyvorio.android.activity.HomeActivity;

final class ProfilePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue must not be null, since toString is called on it.
		String stringValue = newValue.toString();

		String login = AppPreferences.getLogin(ProfilePreferencesFragment.hostContext);
		String facebookId = AppPreferences.getFacebookId(ProfilePreferencesFragment.hostContext);
		String facebookUserName = AppPreferences.getFacebookUserName(ProfilePreferencesFragment.hostContext);
		// A stored login takes precedence over a Facebook ID. If neither is stored, the login
		// entry falls through and shows its raw value.
		if (login != null
				&& preference.getKey().equals(AppPreferences.LOGIN_KEY)) {
			preference.setTitle("Wyloguj się");
			preference.setSummary("Twój login: " + login);
			Intent intent = new Intent(ProfilePreferencesFragment.hostContext,
					HomeActivity.class);
			intent.putExtra("logout", true);
			intent.putExtra("selectItem", 1);
			preference.setIntent(intent);
			return true;
		} else if (facebookId!=null
				&& preference.getKey().equals(AppPreferences.LOGIN_KEY)) {
			preference.setTitle("Wyloguj się");
			preference.setSummary(facebookUserName);
			Intent intent = new Intent(
					ProfilePreferencesFragment.hostContext,
					HomeActivity.class);
			intent.putExtra("logout", true);
			intent.putExtra("selectItem", 1);
			preference.setIntent(intent);
			return true;
		}

		// List preferences show the label of the chosen entry, not the stored value. The new value
		// is not stored yet when the listener runs, so its entry is looked up.
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue(stringValue);
			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
		} else {
			preference.setSummary(stringValue);
		}
		return true;
	}
}
