// Stand-in for Google Play services maps: a fragment showing a stand-in map view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private MapSurfaceView mapView;
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapSurfaceView(inflater.getContext());
		if (!waiting.isEmpty()) {
			mapView.post(new Runnable() {
				public void run() {
					List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waiting);
					waiting.clear();
					for (OnMapReadyCallback callback : callbacks) {
						callback.onMapReady(mapView.map);
					}
				}
			});
		}
		return mapView;
	}

	/** The map, or null before the fragment's view is made. */
	public final GoogleMap getMap() {
		return mapView == null ? null : mapView.map;
	}

	/** The callback gets the map on the main thread once the view is made. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (mapView == null) {
			waiting.add(callback);
		} else {
			mapView.post(new Runnable() {
				public void run() {
					callback.onMapReady(mapView.map);
				}
			});
		}
	}
}
