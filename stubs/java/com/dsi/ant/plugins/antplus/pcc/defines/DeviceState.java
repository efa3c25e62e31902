// Stand-in for the ANT+ plug-in library's DeviceState (ANT+ is a device; the library is not served).
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceState {
	DEAD,
	CLOSED,
	SEARCHING,
	TRACKING
}
