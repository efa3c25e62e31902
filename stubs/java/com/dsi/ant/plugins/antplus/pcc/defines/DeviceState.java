// Stand-in for the ANT+ plug-in library: the states of a sensor connection.
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceState {
	DEAD, CLOSED, SEARCHING, TRACKING, PROCESSING_REQUEST, UNRECOGNIZED
}
