// Stand-in for the ANT+ plug-in library's heart-rate device access (ANT+ is a device; the library is not served).
// Without a run's set-up the ANT+ plug-ins count as not installed: requestAccess answers DEPENDENCY_NOT_INSTALLED.
// A run sets up a strap with the system property antplus.heartrate=DEVICE_NUMBER; whoever plays the strap hands
// its beats to deliverHeartRate. Results and events come on the main thread, as with the real plug-ins.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusHeartRatePcc extends AntPluginPcc {

	/** The system property naming the device number of the strap a run sets up. */
	public static final String DEVICE_PROPERTY = "antplus.heartrate";

	public enum DataState {
		LIVE_DATA,
		ZERO_DETECTED
	}

	public interface IHeartRateDataReceiver {
		void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate,
				long heartBeatCount, BigDecimal heartBeatEventTime, DataState dataState);
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static AntPlusHeartRatePcc connected;

	private final int deviceNumber;
	private final PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle;
	private IHeartRateDataReceiver heartRateReceiver;
	private long heartBeatCount = 0;

	private AntPlusHeartRatePcc(int deviceNumber, PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle) {
		this.deviceNumber = deviceNumber;
		this.releaseHandle = releaseHandle;
	}

	/**
	 * Asks for the strap with that device number (0 or less: any strap in range).
	 */
	public static PccReleaseHandle<AntPlusHeartRatePcc> requestAccess(Context context, int antDeviceNumber,
			int searchProximityThreshold, final IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
			final IDeviceStateChangeReceiver stateReceiver) {
		final PccReleaseHandle<AntPlusHeartRatePcc> handle = new PccReleaseHandle<AntPlusHeartRatePcc>();
		String property = System.getProperty(DEVICE_PROPERTY);
		final RequestAccessResult result;
		final AntPlusHeartRatePcc device;
		if (property == null) {
			result = RequestAccessResult.DEPENDENCY_NOT_INSTALLED;
			device = null;
		} else if (antDeviceNumber > 0 && antDeviceNumber != Integer.parseInt(property.trim())) {
			result = RequestAccessResult.SEARCH_TIMEOUT;
			device = null;
		} else {
			result = RequestAccessResult.SUCCESS;
			device = new AntPlusHeartRatePcc(Integer.parseInt(property.trim()), handle);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (handle.isClosed()) {
					return;
				}
				if (device != null) {
					connected = device;
					resultReceiver.onResultReceived(device, result, DeviceState.TRACKING);
					stateReceiver.onDeviceStateChange(DeviceState.TRACKING);
				} else {
					resultReceiver.onResultReceived(null, result, DeviceState.DEAD);
				}
			}
		});
		return handle;
	}

	public int getAntDeviceNumber() {
		return deviceNumber;
	}

	public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver) {
		this.heartRateReceiver = receiver;
	}

	/**
	 * Plays the strap: the connected strap reports this heart rate to its subscriber.
	 *
	 * @return false when no strap is connected
	 */
	public static boolean deliverHeartRate(final int beatsPerMinute) {
		final AntPlusHeartRatePcc device = connected;
		if (device == null || device.releaseHandle.isClosed()) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				IHeartRateDataReceiver receiver = device.heartRateReceiver;
				if (receiver != null && !device.releaseHandle.isClosed()) {
					device.heartBeatCount++;
					receiver.onNewHeartRateData(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class),
							beatsPerMinute, device.heartBeatCount, BigDecimal.ZERO,
							beatsPerMinute > 0 ? DataState.LIVE_DATA : DataState.ZERO_DETECTED);
				}
			}
		});
		return true;
	}
}
