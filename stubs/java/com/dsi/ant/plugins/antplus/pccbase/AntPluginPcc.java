// Stand-in for the ANT+ plug-in library's plug-in access base. No ANT radio
// or plug-ins are rebuilt: the plug-ins count as installed only when a run names their version in the system
// property antplus.plugins (e.g. -Dantplus.plugins=3.6.0); a heart-rate strap only when the run names it (see
// AntPlusHeartRatePcc).
package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {

	public static final String PLUGINS_PROPERTY = "antplus.plugins";

	public interface IPluginAccessResultReceiver<T> {
		void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
	}

	public interface IDeviceStateChangeReceiver {
		void onDeviceStateChange(DeviceState newDeviceState);
	}

	/** The installed plug-ins' version, or null when they are not installed. */
	public static String getInstalledPluginsVersionString(Context context) {
		return System.getProperty(PLUGINS_PROPERTY);
	}

	private final int antDeviceNumber;

	protected AntPluginPcc(int antDeviceNumber) {
		this.antDeviceNumber = antDeviceNumber;
	}

	public int getAntDeviceNumber() {
		return antDeviceNumber;
	}

	/** Gives the device up; no more data or state changes come. */
	public abstract void releaseAccess();
}
