// Stand-in for the add-on preference library's replace-fragment navigation: a nested preference screen opens in a
// new fragment that replaces the old one, on the back stack.
package net.callelix.android.support.preference;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

public class ReplaceFragment {

	/** Makes the fragment that shows the screen with the given key (null: the top screen). */
	public interface Callbacks {

		PreferenceFragmentCompat onBuildPreferenceFragment(String rootKey);
	}

	private final Callbacks callbacks;

	public ReplaceFragment(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Opens the screen: a fragment for its key takes the caller's place; back returns to the caller. */
	public void onPreferenceStartScreen(FragmentManager fragmentManager, PreferenceFragmentCompat caller, PreferenceScreen screen) {
		String key = screen.getKey();
		Fragment fragment = callbacks.onBuildPreferenceFragment(key);
		fragmentManager.beginTransaction()
				.replace(caller.getId(), fragment, caller.getTag())
				.addToBackStack(key)
				.commit();
	}

	/** In onCreatePreferences: makes the nested screen with the key the fragment's root (null keeps the top). */
	public static void onCreatePreferences(PreferenceFragmentCompat fragment, String rootKey) {
		if (rootKey == null) {
			return;
		}
		Preference preference = fragment.findPreference(rootKey);
		if (!(preference instanceof PreferenceScreen)) {
			throw new IllegalArgumentException("no preference screen with key " + rootKey);
		}
		fragment.setPreferenceScreen((PreferenceScreen) preference);
		if (fragment instanceof ReplaceRoot.Callbacks) {
			((ReplaceRoot.Callbacks) fragment).onNavigateToPreferenceScreen((PreferenceScreen) preference);
		}
	}
}
