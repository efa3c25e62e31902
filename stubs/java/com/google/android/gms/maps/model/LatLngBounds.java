// Stand-in for Google Play services maps: a latitude/longitude rectangle (may cross the 180th meridian).
package com.google.android.gms.maps.model;

/**
 * No equals or hashCode here, so two bounds with the same corners compare unequal, unlike the Maps
 * library's LatLngBounds, which compares its corners.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude) {
			throw new IllegalArgumentException("the south edge is north of the north edge");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(point.longitude);
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude) {
			return southwest.longitude <= lng && lng <= northeast.longitude;
		}
		return southwest.longitude <= lng || lng <= northeast.longitude;
	}

	/** The smallest bounds holding these bounds and the point (east or west, whichever is narrower). */
	public LatLngBounds including(LatLng point) {
		double south = Math.min(southwest.latitude, point.latitude);
		double north = Math.max(northeast.latitude, point.latitude);
		double west = southwest.longitude;
		double east = northeast.longitude;
		double lng = point.longitude;
		if (!containsLongitude(lng)) {
			if (eastwardDistance(lng, west) < eastwardDistance(east, lng)) {
				west = lng;
			} else {
				east = lng;
			}
		}
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}

	static double eastwardDistance(double from, double to) {
		return ((to - from) % 360.0 + 360.0) % 360.0;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {
		private LatLngBounds bounds;

		public Builder include(LatLng point) {
			if (bounds == null) {
				bounds = new LatLngBounds(point, point);
			} else {
				bounds = bounds.including(point);
			}
			return this;
		}

		public LatLngBounds build() {
			if (bounds == null) {
				throw new IllegalStateException("nothing to bound");
			}
			return bounds;
		}
	}
}
