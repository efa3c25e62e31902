// Stand-in for the Facebook SDK 3.x app events: nothing is sent; it only counts the app's activations.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private static int activations;
	private static boolean active;

	public static synchronized void activateApp(Context context) {
		activations++;
		active = true;
	}

	public static synchronized void deactivateApp(Context context) {
		active = false;
	}
}
