// Stand-in for the ANT+ plug-in library's AntPluginPcc callbacks (ANT+ is a device; the library is not served).
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {

	public interface IPluginAccessResultReceiver<T extends AntPluginPcc> {
		void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
	}

	public interface IDeviceStateChangeReceiver {
		void onDeviceStateChange(DeviceState newDeviceState);
	}
}
