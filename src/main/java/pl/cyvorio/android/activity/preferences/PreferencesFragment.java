/*
 * Main settings screen built from R.xml.preferences. onCreatePreferences inflates the XML, copies
 * the activity title onto the screen and binds summaries on every list and text entry, then passes
 * saved state and rootKey on to ReplaceRoot and ReplaceFragment. onStart disables the BLE and ANT+
 * heart-rate checkboxes when the device lacks that hardware or plugin, and wires the speech test
 * entry. onPreferenceTreeClick and onSharedPreferenceChanged both route to applyPreferenceChange.
 * That method reopens the activity for the appearance entry, asks for a TTS data check when speech
 * is switched on, and starts or stops the BLE service with its checkbox.
 */
package pl.cyvorio.android.activity.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech.Engine;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import net.callelix.android.support.preference.CheckBoxPreference;
import net.callelix.android.support.preference.ListPreference;
import net.callelix.android.support.preference.ReplaceFragment;
import net.callelix.android.support.preference.ReplaceRoot;

import pl.cyvorio.android.R;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

public class PreferencesFragment extends PreferenceFragmentCompat implements
		SharedPreferences.OnSharedPreferenceChangeListener, ReplaceRoot.Callbacks {

	/**
	 * Set in onStart; the BLE branch of applyPreferenceChange uses it, so it is null before the
	 * first onStart.
	 */
	Activity activity;

	static final String TAG = PreferencesFragment.class.getSimpleName();

	/**
	 * A single listener instance is shared by every instance of this fragment; bindSummaries
	 * attaches it.
	 */
	private static Preference.OnPreferenceChangeListener preferenceChangeListener = new DefaultPreferenceChangeListener();

	public static ProgressDialog progressDialog;

	public Handler handler = new PreferencesHandler(this);

	/**
	 * Created in onCreatePreferences, so onSaveInstanceState relies on that having run first.
	 */
	private ReplaceRoot stateDelegate;

	void disableSpeachPreference() {
		AppLogger.debug(TAG, "disableSpeachPreference");
		// findPreference returns null when the speech entry is not in the current tree, and then
		// nothing is unchecked.
		Preference preference = findPreference(AppPreferences.SPEECH_KEY);
		if (preference != null) {
			((CheckBoxPreference) preference).setChecked(false);
		}
	}

	public static PreferencesFragment newInstance(String rootKey) {

		Bundle args = new Bundle();

		// This is the argument key PreferenceFragmentCompat reads for its root; the support
		// library hands the stored value to onCreatePreferences as rootKey.
		String customKey = "android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
		args.putString(customKey, rootKey);

		PreferencesFragment preferencesFragment = new PreferencesFragment();
		preferencesFragment.setArguments(args);
		return preferencesFragment;
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		AppLogger.debug(TAG, "onCreatePreferences2");

		addPreferencesFromResource(R.xml.preferences);
		// The title set here is read back in onStart and put on the activity.
		getPreferenceScreen().setTitle(getActivity().getTitle());
		// Summaries are bound on the whole inflated tree before rootKey is passed on to
		// ReplaceFragment.
		bindSummaries(getPreferenceScreen());

		stateDelegate = new ReplaceRoot(this, this);
		stateDelegate.onCreatePreferences(savedInstanceState);

		ReplaceFragment.onCreatePreferences(this, rootKey);
	}

	/**
	 * Lists and text entries show their stored values as summaries: preferenceChangeListener is
	 * attached and called with the stored value, as ProfilePreferencesFragment.initPreference does.
	 */
	private static void bindSummaries(PreferenceGroup group) {
		// Recurses into nested groups, so an entry inside a category inside a screen is still
		// reached.
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				bindSummaries((PreferenceGroup) preference);
			} else if (preference instanceof ListPreference || preference instanceof EditTextPreference) {
				preference.setOnPreferenceChangeListener(preferenceChangeListener);
				// Calls the listener once by hand so the summary shows the stored value from the
				// start; "" is used when nothing is stored.
				preferenceChangeListener.onPreferenceChange(preference, PreferenceManager
						.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppLogger.debug(TAG, "onSaveInstanceState");
		stateDelegate.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {

		super.onStart();

		AppLogger.debug(TAG, "onStart()");

		activity = getActivity();

		getActivity().setTitle(getPreferenceScreen().getTitle());

		// Without the Bluetooth LE system feature, the BLE heart-rate checkbox is disabled and its
		// summary says the phone does not support Bluetooth LE.
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {

			AppLogger.debug(TAG, "nie ma ble");
			Preference preferenceSensorBleHeartRate = getPreferenceManager().findPreference(
					"preferences_sensor_ble_heartrate");
			if (preferenceSensorBleHeartRate != null) {
				preferenceSensorBleHeartRate.setEnabled(false);
				preferenceSensorBleHeartRate
						.setSummary("Telefon nie obs\u0142uguje Bluetooth LE");
			}

		} else {
			AppLogger.debug(TAG, "jest ble");
		}

		// A null ANT+ plugin version string is taken as no ANT+ support, and the ANT heart-rate
		// checkbox is disabled in the same way.
		if (com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.getInstalledPluginsVersionString(activity) == null) {

			AppLogger.debug(TAG, "nie ma ant+");

			Preference preferenceSensorAntHeartRate = getPreferenceManager().findPreference(
					"preferences_sensor_ant_heartrate");
			if (preferenceSensorAntHeartRate != null) {
				preferenceSensorAntHeartRate.setEnabled(false);
				preferenceSensorAntHeartRate
						.setSummary("Telefon nie obs\u0142uguje ANT+");
			}

		} else {
			AppLogger.debug(TAG, "jest ant+");
		}

		AppLogger.debug(
				TAG,
				"ant: "
						+ com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc
								.getInstalledPluginsVersionString(activity));

		Preference preferenceSpeachTest = getPreferenceManager().findPreference(
				"preferences_speach_test");

		if (preferenceSpeachTest != null) {
			// Re-attached on every onStart, with this fragment passed to the listener.
			preferenceSpeachTest
					.setOnPreferenceClickListener(new SpeechTestClickListener(this));
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppLogger.debug(TAG, "onViewCreated");
		RecyclerView lv = getListView();
		// The library's divider decoration replaces the built-in divider, which is turned off by
		// setDivider(null).
		lv.addItemDecoration(new net.callelix.android.support.preference.PreferenceDividerDecoration(getContext()).drawBottom().drawBetweenCategories());
		setDivider(null);

		lv.setFocusable(false);
	}

	@Override
	public final boolean onPreferenceTreeClick(Preference preference) {
		AppLogger.debug(TAG, "onPreferenceTreeClick");
		// A checkbox click has already toggled the checkbox before this callback, so isChecked in
		// applyPreferenceChange sees the new state.
		applyPreferenceChange(preference, preference.getKey());
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public final void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen) {
		AppLogger.debug(TAG, "onNavigateToPreferenceScreen");
		getActivity().setTitle(preferenceScreen.getTitle());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		AppLogger.debug(TAG, "onSharedPreferenceChanged - preference key: " + key);

		// Keys written elsewhere that are not in this fragment's tree find no preference and are
		// only logged.
		Preference preference = findPreference(key);
		if (preference != null) {
			applyPreferenceChange(preference, key);
		} else {
			AppLogger.debug(TAG, "preference: " + preference);
		}
	}

	private void applyPreferenceChange(Preference preference, String key) {
		// Matched by title text, not by key. Finishing and then starting the activity's own intent
		// reopens the settings screen.
		if (preference.getTitle()
				.equals("Wyglad aplikacji")) {
			getActivity().finish();
			getActivity().startActivity(getActivity().getIntent());
		} else if (AppPreferences.SPEECH_KEY.equals(key)) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			if (checkBoxPreference.isChecked()) {
				try {
					Intent intent = new Intent();
					intent.setAction(Engine.ACTION_CHECK_TTS_DATA);
					// The check is started from the activity, so its result goes to the activity's
					// onActivityResult with request code 15452. If no activity handles the intent,
					// the exception is swallowed and the box stays checked.
					getActivity()
							.startActivityForResult(
									intent,
									15452);
				}
				catch (ActivityNotFoundException ex) {
				}
			}
		} else if (AppPreferences.SENSOR_BLE_HEART_RATE_KEY.equals(key)) {

			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			if (checkBoxPreference.isChecked()) {
				try {
					final BluetoothManager bluetoothManager = (BluetoothManager) activity
							.getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
					// With no Bluetooth adapter at all, the box is unchecked and nothing is
					// started.
					if (bluetoothAdapter != null) {
						// If the adapter is off, an enable request is sent with request code 1 and
						// the method returns before initBleService, so the service is not started
						// on this path.
						if (!bluetoothAdapter.isEnabled()) {
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);

							getActivity().startActivityForResult(enableBtIntent,
									1);

							return;
						}
					} else {
						((CheckBoxPreference) preference).setChecked(false);
						return;
					}

					(
							(MyApplication) activity
									.getApplicationContext()).initBleService();

				} catch (NoClassDefFoundError ex) {
					// NoClassDefFoundError is caught when BLE classes are missing at run time; the
					// user is told and the box is unchecked.
					Toast.makeText(activity, "Telefon nie obs\u0142uguje Bluetooth LE",
							Toast.LENGTH_LONG).show();

					((CheckBoxPreference) preference).setChecked(false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// Unchecking stops the BLE service if the application holds one.
				BleService bleService = ((MyApplication) activity.getApplication()).getBleService();
				if(bleService != null) {
					bleService.stop();
				}
			}

		}
	}
}
