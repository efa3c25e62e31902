// Stand-in for Google Play services maps: the part of the map the view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	/**
	 * Unlike the Play services class, there are no corner points (nearLeft and the rest).
	 */
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
