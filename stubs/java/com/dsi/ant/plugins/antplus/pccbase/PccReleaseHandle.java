// Stand-in for the ANT+ plug-in library's PccReleaseHandle (ANT+ is a device; the library is not served).
package com.dsi.ant.plugins.antplus.pccbase;

/** Ends the access that requestAccess started; no result or event comes after close. */
public class PccReleaseHandle<T extends AntPluginPcc> {

	private boolean closed = false;

	public final synchronized void close() {
		closed = true;
	}

	public final synchronized boolean isClosed() {
		return closed;
	}
}
