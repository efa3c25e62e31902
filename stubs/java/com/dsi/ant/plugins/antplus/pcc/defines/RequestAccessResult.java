// Stand-in for the ANT+ plug-in library: the answers to an access request.
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum RequestAccessResult {
	SUCCESS, USER_CANCELLED, DEPENDENCY_NOT_INSTALLED, SEARCH_TIMEOUT, OTHER_FAILURE
}
