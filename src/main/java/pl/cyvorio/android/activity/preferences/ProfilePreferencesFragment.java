/*
 * Profile settings screen. onCreatePreferences stores the activity in hostContext for
 * ProfilePreferenceChangeListener, inflates profile_preferences, appends a "Moje dane" category
 * and then profile_preferences_data. It then runs initPreference on the login, gender, weight,
 * height and age entries, so each gets the shared listener and an initial summary from its stored
 * value.
 */
package pl.cyvorio.android.activity.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import net.callelix.android.support.preference.PreferenceCategory;
import net.callelix.android.support.preference.ReplaceRoot;

import pl.cyvorio.android.R;

public class ProfilePreferencesFragment extends PreferenceFragmentCompat implements ReplaceRoot.Callbacks {

	private static final String TAG = ProfilePreferencesFragment.class.getSimpleName();

	// Konfigurujemy zachowanie przy zmianie wartości
	private static Preference.OnPreferenceChangeListener preferenceChangeListener = new ProfilePreferenceChangeListener();
	// Przechowanie akutalnego context-a, aby uzyskać dostęp do SharedPreferences
	public static Context hostContext;

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		RecyclerView lv = getListView();
		lv.addItemDecoration(new net.callelix.android.support.preference.PreferenceDividerDecoration(getContext()).drawBottom().drawBetweenCategories());
		setDivider(null);

		lv.setFocusable(false);
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		// This must come before the initPreference calls, because the listener they invoke reads
		// hostContext.
		hostContext = getActivity();
		// Nazwa pliku xml ze strukturą
		addPreferencesFromResource(R.xml.profile_preferences);

		PreferenceCategory myDataCategory = new PreferenceCategory(getPreferenceManager().getContext());
		myDataCategory.setTitle("Moje dane");
		getPreferenceScreen().addPreference(myDataCategory);
		// The second resource is inflated into the existing screen, so its entries land after the
		// category just added.
		addPreferencesFromResource(R.xml.profile_preferences_data);

		// Each key must exist in one of the two XML files; findPreference would return null and
		// initPreference would fail on getKey.
		initPreference(this.findPreference("preferences_login"));
		initPreference(this.findPreference("preferences_gender"));
		initPreference(this.findPreference("preferences_weight"));
		initPreference(this.findPreference("preferences_height"));
		initPreference(this.findPreference("preferences_age"));

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * Podpinamy listener i wywołujemy go z wartością zapisaną w SharedPreferences
	 */
	private static void initPreference(Preference preference) {

		String key = preference.getKey();

		preference.setOnPreferenceChangeListener(preferenceChangeListener);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
		// The key must hold a string value, since getString is used; an unset key gives "", which
		// the listener shows as the summary.
		String str = sharedPreferences.getString(key, "");

		preferenceChangeListener.onPreferenceChange(preference, str);

	}

	@Override
	public final void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen) {
	}

}
