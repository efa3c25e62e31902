// Stand-in for Google Play services maps: a line on a map; keeps its points for anyone to read back.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> owner;
	private final Runnable changed;
	private List<LatLng> points;
	private final int color;
	private final float width;

	/** Made by the map, which keeps it in owner and is told of changes through changed. */
	public Polyline(PolylineOptions options, List<Polyline> owner, Runnable changed) {
		this.owner = owner;
		this.changed = changed;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
		this.width = options.getWidth();
	}

	/** A copy: changes show only after setPoints. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		changed.run();
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public void remove() {
		owner.remove(this);
		changed.run();
	}
}
