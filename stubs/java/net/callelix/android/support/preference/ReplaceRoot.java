// Stand-in for the add-on preference library's replace-root navigation: keeps which nested screen a fragment shows
// as its root across saved state.
package net.callelix.android.support.preference;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

public class ReplaceRoot {

	/** Told when a fragment shows another preference screen as its root. */
	public interface Callbacks {

		void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen);
	}

	private static final String KEY_ROOT = "net.callelix.android.support.preference.ROOT";

	private final PreferenceFragmentCompat fragment;
	private final Callbacks callbacks;
	private PreferenceScreen top;

	public ReplaceRoot(PreferenceFragmentCompat fragment, Callbacks callbacks) {
		this.fragment = fragment;
		this.callbacks = callbacks;
	}

	/** Called after the preferences are loaded: shows again the screen that was the root when state was saved. */
	public void onCreatePreferences(Bundle savedInstanceState) {
		top = fragment.getPreferenceScreen();
		if (savedInstanceState == null) {
			return;
		}
		String key = savedInstanceState.getString(KEY_ROOT);
		if (key != null) {
			Preference preference = fragment.findPreference(key);
			if (preference instanceof PreferenceScreen) {
				fragment.setPreferenceScreen((PreferenceScreen) preference);
				callbacks.onNavigateToPreferenceScreen((PreferenceScreen) preference);
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		PreferenceScreen current = fragment.getPreferenceScreen();
		if (current != null && current != top && current.getKey() != null) {
			outState.putString(KEY_ROOT, current.getKey());
		}
	}
}
