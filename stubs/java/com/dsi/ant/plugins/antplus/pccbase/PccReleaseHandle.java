// Stand-in for the ANT+ plug-in library: the handle of an access request; close() gives the device up (or stops the search).
package com.dsi.ant.plugins.antplus.pccbase;

public abstract class PccReleaseHandle<T> {

	public abstract void close();
}
