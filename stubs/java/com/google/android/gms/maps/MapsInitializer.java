// Stand-in for Google Play services maps: the maps set-up call (nothing to load here; it only notes it ran).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private static boolean initialized;

	private MapsInitializer() {
	}

	public static synchronized int initialize(Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		initialized = true;
		return 0; // ConnectionResult.SUCCESS
	}
}
