/*
 * Asks the ANT+ plugin for heart rate access in the constructor; the plugin answers later through
 * resultReceiver, which on success stores the strap's device number and subscribes
 * heartRateReceiver, while stateReceiver watches the connection. Readings go straight into the
 * shared WorkoutSharedData.track, and a DEAD state writes 0 there. stop closes the release handle
 * and must be called to end the connection.
 */
package pl.cyvorio.android.sensors.ant;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Connects to an ANT+ heart rate strap (the stored device number, or any strap in range when none
 * is stored) and writes each heart rate it reports into the recorded statistics. The strap found
 * is stored for the next time.
 */
public class SensorTracker {

	private final static String tag = SensorTracker.class.getSimpleName();

	private final Context context;
	private PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle;

	public SensorTracker(Context context) {
		// Only the application context is kept, so the tracker holds no reference to a
		// shorter-lived context.
		this.context = context.getApplicationContext();
		// 0 asks for any strap in range
		int deviceNumber = Math.max(0, AppPreferences.getSensorAntHeartrateAddress(this.context).intValue());
		AppLogger.debug(tag, "requestAccess, device: " + deviceNumber);
		// Instance field initializers run before this constructor body, so resultReceiver and
		// stateReceiver are already set when passed here.
		releaseHandle = AntPlusHeartRatePcc.requestAccess(this.context, deviceNumber, 0, resultReceiver, stateReceiver);
	}

	private final AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver =
			new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
		@Override
		public void onResultReceived(AntPlusHeartRatePcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
			AppLogger.debug(tag, "access: " + resultCode + ", state: " + initialDeviceState);
			// A failed or denied request is only logged: the stored number stays as it was and no
			// new request is made.
			if (resultCode == RequestAccessResult.SUCCESS && result != null) {
				// Storing the found number makes the next tracker ask for this strap instead of
				// any.
				AppPreferences.setSensorAntHeartrateAddress(context, Integer.valueOf(result.getAntDeviceNumber()));
				result.subscribeHeartRateDataEvent(heartRateReceiver);
			}
		}
	};

	private final AntPluginPcc.IDeviceStateChangeReceiver stateReceiver = new AntPluginPcc.IDeviceStateChangeReceiver() {
		@Override
		public void onDeviceStateChange(DeviceState newDeviceState) {
			AppLogger.debug(tag, "device state: " + newDeviceState);
			// a lost strap leaves no stale heart rate behind
			if (newDeviceState == DeviceState.DEAD && WorkoutSharedData.track != null) {
				WorkoutSharedData.track.setHeartRate(0);
			}
		}
	};

	private final AntPlusHeartRatePcc.IHeartRateDataReceiver heartRateReceiver = new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
		@Override
		public void onNewHeartRateData(long estTimestamp, int computedHeartRate) {
			// Readings that arrive while no track is shared are dropped.
			if (WorkoutSharedData.track != null) {
				WorkoutSharedData.track.setHeartRate(computedHeartRate);
			}
		}
	};

	/** Ends the connection; no heart rate is written after it. */
	public void stop() {
		// A second call finds the handle null and does nothing.
		if (releaseHandle != null) {
			releaseHandle.close();
			releaseHandle = null;
		}
	}
}
