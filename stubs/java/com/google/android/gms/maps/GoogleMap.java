// Stand-in for Google Play services maps: no tiles are rendered; the map keeps what the code hands it
// (camera, lines, markers, listeners), draws lines and markers on a plain view and answers taps on markers.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapSurfaceView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Runnable changed = new Runnable() {
		public void run() {
			view.invalidate();
		}
	};
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private int mapType = MAP_TYPE_NORMAL;
	private int padLeft, padTop, padRight, padBottom;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapLoadedCallback onMapLoadedCallback;

	GoogleMap(MapSurfaceView view) {
		this.view = view;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	/**
	 * Ignored: no location dot or button is shown, unlike the real map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
		view.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			camera = fit(update.bounds, update.padding);
		} else {
			float zoom = Float.isNaN(update.zoom) ? camera.zoom : clampZoom(update.zoom);
			camera = new CameraPosition(update.target, zoom);
		}
		view.invalidate();
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private CameraPosition fit(LatLngBounds bounds, int padding) {
		int w = view.getWidth() - padLeft - padRight - 2 * padding;
		int h = view.getHeight() - padTop - padBottom - 2 * padding;
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			throw new IllegalStateException("the map view has no size yet");
		}
		double west = Projection.x(bounds.southwest.longitude);
		double east = Projection.x(bounds.northeast.longitude);
		if (east < west) {
			east += 1.0;
		}
		double north = Projection.y(bounds.northeast.latitude);
		double south = Projection.y(bounds.southwest.latitude);
		double spanX = Math.max(east - west, 1e-12);
		double spanY = Math.max(south - north, 1e-12);
		float tile = view.tileSize();
		double zoom = Math.min(Math.log(Math.max(w, 1) / (spanX * tile)),
				Math.log(Math.max(h, 1) / (spanY * tile))) / Math.log(2);
		double cx = (west + east) / 2.0;
		LatLng target = new LatLng(Projection.latitude((north + south) / 2.0), cx * 360.0 - 180.0);
		return new CameraPosition(target, clampZoom((float) zoom));
	}

	public Projection getProjection() {
		return new Projection(camera.target, camera.zoom, view.tileSize(), view.getWidth(),
				view.getHeight(), padLeft, padTop, padRight, padBottom);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines, changed);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, changed);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** The lines on the map, oldest first. */
	public List<Polyline> getPolylines() {
		// Not part of the real GoogleMap API, which gives no way to list the lines or markers it
		// holds.
		return new ArrayList<Polyline>(polylines);
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		polylines.clear();
		markers.clear();
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Called once the map view has been laid out (at once if it already has been). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		if (callback != null && view.getWidth() > 0 && view.getHeight() > 0) {
			view.post(new Runnable() {
				public void run() {
					mapLoaded();
				}
			});
		}
	}

	void mapLoaded() {
		OnMapLoadedCallback callback = onMapLoadedCallback;
		onMapLoadedCallback = null;
		if (callback != null) {
			callback.onMapLoaded();
		}
	}

	/** A tap at view pixel (x, y): the topmost marker within reach gets it. */
	boolean tap(float x, float y) {
		Projection projection = getProjection();
		float reach = view.tileSize() / 10f;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach) {
				// With no listener, or one that returns false, the camera only centres on the
				// marker; the real map also opens the marker's info window.
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				}
				return true;
			}
		}
		return false;
	}
}
