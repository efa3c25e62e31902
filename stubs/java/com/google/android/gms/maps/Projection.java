// Stand-in for Google Play services maps: turns map points into view pixels and back (Web Mercator).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final double centerX, centerY; // world pixels of the camera target
	private final double worldSize;
	private final int width, height;
	private final double offsetX, offsetY; // view pixels of the camera target

	Projection(LatLng target, float zoom, float tileSize, int width, int height,
			int padLeft, int padTop, int padRight, int padBottom) {
		this.worldSize = worldSize(zoom, tileSize);
		this.centerX = x(target.longitude) * worldSize;
		this.centerY = y(target.latitude) * worldSize;
		this.width = width;
		this.height = height;
		this.offsetX = padLeft + (width - padLeft - padRight) / 2.0;
		this.offsetY = padTop + (height - padTop - padBottom) / 2.0;
	}

	static double worldSize(double zoom, float tileSize) {
		return tileSize * Math.pow(2, zoom);
	}

	/** Longitude as a fraction of the world width, 0 at 180 W. */
	static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the world height, 0 at the top. */
	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	public Point toScreenLocation(LatLng location) {
		double dx = x(location.longitude) * worldSize - centerX;
		// the nearer copy of the world when the view wraps round
		if (dx > worldSize / 2) {
			dx -= worldSize;
		} else if (dx < -worldSize / 2) {
			dx += worldSize;
		}
		double dy = y(location.latitude) * worldSize - centerY;
		return new Point((int) Math.round(offsetX + dx), (int) Math.round(offsetY + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		double wx = centerX + point.x - offsetX;
		double wy = centerY + point.y - offsetY;
		double lng = wx / worldSize * 360.0 - 180.0;
		double lat = latitude(Math.max(0, Math.min(1, wy / worldSize)));
		return new LatLng(lat, lng);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng sw = fromScreenLocation(new Point(0, height));
		LatLng ne = fromScreenLocation(new Point(width, 0));
		if (width >= worldSize) {
			sw = new LatLng(sw.latitude, -180.0);
			ne = new LatLng(ne.latitude, 179.999999);
		}
		return new VisibleRegion(new LatLngBounds(sw, ne));
	}
}
