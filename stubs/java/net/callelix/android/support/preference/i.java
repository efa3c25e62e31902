// Stand-in for the add-on preference library's replace-root navigation callbacks (ReplaceRoot.Callbacks, i as the
// code calls it): told when a fragment shows another preference screen as its root.
package net.callelix.android.support.preference;

import android.support.v7.preference.PreferenceScreen;

public interface i {

	void a(PreferenceScreen preferenceScreen);
}
