// Stand-in for Google Analytics: nothing is sent anywhere; the hits and activity reports are only recorded.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final List<String> startedActivities = new ArrayList<String>();
	private final Logger logger = new Logger() {
		private int level = Logger.LogLevel.WARNING;

		public void setLogLevel(int level) {
			this.level = level;
		}
	};

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public synchronized void reportActivityStart(Activity activity) {
		startedActivities.add(activity.getClass().getName());
	}

	public synchronized void reportActivityStop(Activity activity) {
		startedActivities.remove(activity.getClass().getName());
	}

	synchronized void record(Map<String, String> hit) {
		hits.add(Collections.unmodifiableMap(hit));
	}
}
