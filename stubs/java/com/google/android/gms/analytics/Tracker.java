// Stand-in for Google Analytics: a tracker. Nothing leaves the device and nothing is kept.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	/**
	 * Drops the hit; the real tracker dispatches it.
	 */
	public void send(Map<String, String> params) {
	}
}
