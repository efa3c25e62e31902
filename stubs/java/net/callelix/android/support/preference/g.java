// Stand-in for the add-on preference library's replace-fragment navigation callbacks (ReplaceFragment.Callbacks,
// g as the code calls it): makes the fragment that shows the screen with the given key (null: the top screen).
package net.callelix.android.support.preference;

import android.support.v7.preference.PreferenceFragmentCompat;

public interface g {

	PreferenceFragmentCompat a(String rootKey);
}
