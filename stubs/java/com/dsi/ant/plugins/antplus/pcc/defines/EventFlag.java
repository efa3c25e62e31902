// Stand-in for the ANT+ plug-in library's EventFlag (ANT+ is a device; the library is not served).
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum EventFlag {
	UNRECOGNIZED
}
