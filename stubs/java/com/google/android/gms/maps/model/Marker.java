// Stand-in for Google Play services maps: a marker on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> owner;
	private final Runnable changed;
	private final MarkerOptions options;

	/** Made by the map, which keeps it in owner and is told of changes through changed. */
	public Marker(MarkerOptions options, List<Marker> owner, Runnable changed) {
		this.options = options;
		this.owner = owner;
		this.changed = changed;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/**
	 * Not in the real Marker API.
	 */
	public MarkerOptions getOptions() {
		return options;
	}

	public void remove() {
		owner.remove(this);
		changed.run();
	}
}
