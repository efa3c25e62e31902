// Stand-in for the old Google Maps add-on: the map view an overlay is drawn over. Nothing in the app makes one; the
// world would be shown at zoom level 1 around (0, 0), and its latitude span follows from the view's height (Web Mercator).
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final int zoomLevel = 1;

	/**
	 * This constructor is package-private and takes no API key, unlike the add-on's public
	 * constructors.
	 */
	MapView(Context context) {
		super(context);
	}

	/** Latitude span of the view in micro-degrees. */
	public int getLatitudeSpan() {
		double worldSize = 256.0 * getResources().getDisplayMetrics().density * (1 << zoomLevel);
		double half = Math.min(0.5, getHeight() / 2.0 / worldSize);
		double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * 2 * half)));
		return (int) Math.round(2 * north * 1E6);
	}
}
