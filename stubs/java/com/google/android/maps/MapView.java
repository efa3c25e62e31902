// Stand-in for the old Google Maps add-on: a plain view holding overlays (no tiles); the world is shown
// at zoom level 1 around (0, 0), and its latitude span follows from the view's height (Web Mercator).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final int zoomLevel = 1;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Latitude span of the view in micro-degrees. */
	public int getLatitudeSpan() {
		double worldSize = 256.0 * getResources().getDisplayMetrics().density * (1 << zoomLevel);
		double half = Math.min(0.5, getHeight() / 2.0 / worldSize);
		double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * 2 * half)));
		return (int) Math.round(2 * north * 1E6);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
