/*
 * Background task that takes one map bounds object, records its corners on the fragment and
 * downloads the trips inside them through fetchVisibleTrips. The markers are added later by the
 * fragment's handler, not by this task.
 */
package pl.cyvorio.android.activity.fragment;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;

import pl.cyvorio.android.helper.ActionBarProgress;
import pl.cyvorio.android.tracking.AppLogger;

final class MapBoundsTask extends AsyncTask<LatLngBounds, Void, Void> {
	final ExploreFragment fragment;

	MapBoundsTask(ExploreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(LatLngBounds... bounds) {

		// Only the first bounds passed to execute is used.
		LatLngBounds latLngBounds = bounds[0];
		fragment.northeast = latLngBounds.northeast;
		fragment.southwest = latLngBounds.southwest;

		AppLogger.debug(fragment.TAG, "topLat: " + fragment.northeast.latitude
				+ ", topLon: " + fragment.northeast.longitude
				+ ", bottomLat: " + fragment.southwest.latitude
				+ ", bottomLon: " + fragment.southwest.longitude);

		// Northeast supplies the top latitude and longitude and southwest the bottom pair, in the
		// order the area url expects.
		ExploreFragment.fetchVisibleTrips(fragment, fragment.northeast.latitude,
				fragment.northeast.longitude, fragment.southwest.latitude,
				fragment.southwest.longitude);

		// Hidden once the download and parse have finished, whether or not any trips came back.
		ActionBarProgress.setProgressVisible(fragment.activity, fragment.menu, false);
		return null;
	}
}
