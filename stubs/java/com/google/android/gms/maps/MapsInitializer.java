// Stand-in for Google Play services maps: the maps set-up call (nothing to load here).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		return 0; // ConnectionResult.SUCCESS
	}
}
