// Stand-in for the ANT+ plug-in library's heart-rate monitor access: no radio is rebuilt. A strap is found only
// when the plug-ins are installed (see AntPluginPcc) and the run names one in the system property
// antplus.heartrate=DEVICE_NUMBER:BPM (e.g. -Dantplus.heartrate=12345:72); it then reports that rate every second.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

public class AntPlusHeartRatePcc extends AntPluginPcc {

	public static final String HEART_RATE_PROPERTY = "antplus.heartrate";

	public interface IHeartRateDataReceiver {
		/**
		 * Only the timestamp and the computed rate here; the plug-in library's callback also
		 * passes event flags, beat count, beat event time and data state.
		 */
		void onNewHeartRateData(long estTimestamp, int computedHeartRate);
	}

	private static final long PERIOD_MS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int heartRate;
	private final IDeviceStateChangeReceiver stateReceiver;
	private IHeartRateDataReceiver dataReceiver;
	private boolean released;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (!released && dataReceiver != null) {
				dataReceiver.onNewHeartRateData(System.currentTimeMillis(), heartRate);
				handler.postDelayed(this, PERIOD_MS);
			}
		}
	};

	private AntPlusHeartRatePcc(int antDeviceNumber, int heartRate, IDeviceStateChangeReceiver stateReceiver) {
		super(antDeviceNumber);
		this.heartRate = heartRate;
		this.stateReceiver = stateReceiver;
	}

	/**
	 * Searches for the strap with the device number (0: any) and answers on the main thread: SUCCESS with the
	 * connection, DEPENDENCY_NOT_INSTALLED without the plug-ins, SEARCH_TIMEOUT when no such strap is there.
	 */
	public static PccReleaseHandle<AntPlusHeartRatePcc> requestAccess(Context context, int antDeviceNumber,
			int searchProximityThreshold, final IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
			IDeviceStateChangeReceiver stateReceiver) {
		// searchProximityThreshold is never read in this stub, while the library uses it to limit
		// the search to straps that are close by.
		final Handler handler = new Handler(Looper.getMainLooper());
		final boolean[] closed = new boolean[1];
		AntPlusHeartRatePcc found = null;
		RequestAccessResult result;
		String strap = System.getProperty(HEART_RATE_PROPERTY);
		if (getInstalledPluginsVersionString(context) == null) {
			result = RequestAccessResult.DEPENDENCY_NOT_INSTALLED;
		} else if (strap == null || !strap.matches("\\s*\\d+\\s*:\\s*\\d+\\s*")) {
			result = RequestAccessResult.SEARCH_TIMEOUT;
		} else {
			String[] parts = strap.split(":");
			int number = Integer.parseInt(parts[0].trim());
			if (antDeviceNumber != 0 && antDeviceNumber != number) {
				result = RequestAccessResult.SEARCH_TIMEOUT;
			} else {
				result = RequestAccessResult.SUCCESS;
				found = new AntPlusHeartRatePcc(number, Integer.parseInt(parts[1].trim()), stateReceiver);
			}
		}
		final AntPlusHeartRatePcc pcc = found;
		final RequestAccessResult answer = result;
		handler.post(new Runnable() {
			public void run() {
				if (!closed[0]) {
					resultReceiver.onResultReceived(pcc, answer,
							pcc != null ? DeviceState.TRACKING : DeviceState.DEAD);
				}
			}
		});
		return new PccReleaseHandle<AntPlusHeartRatePcc>() {
			@Override
			public void close() {
				closed[0] = true;
				if (pcc != null) {
					pcc.releaseAccess();
				}
			}
		};
	}

	public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver) {
		handler.removeCallbacks(tick);
		dataReceiver = receiver;
		if (receiver != null && !released) {
			handler.postDelayed(tick, PERIOD_MS);
		}
	}

	@Override
	public void releaseAccess() {
		if (released) {
			return;
		}
		released = true;
		handler.removeCallbacks(tick);
		if (stateReceiver != null) {
			stateReceiver.onDeviceStateChange(DeviceState.DEAD);
		}
	}
}
