// Stand-in for the ANT+ plug-in library's RequestAccessResult (ANT+ is a device; the library is not served).
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum RequestAccessResult {
	SUCCESS,
	DEPENDENCY_NOT_INSTALLED,
	SEARCH_TIMEOUT
}
