/*
 * Background task that downloads one trip's detail from the first url passed to execute;
 * fetchTripDetail stores the text and asks the fragment's handler to draw it.
 */
package pl.cyvorio.android.activity.fragment;

import android.os.AsyncTask;

import pl.cyvorio.android.helper.ActionBarProgress;

final class TripDetailTask extends AsyncTask<String, Void, Void> {
	final ExploreFragment fragment;

	TripDetailTask(ExploreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(String... urls) {
		String url = urls[0];

		ExploreFragment.fetchTripDetail(fragment, url);

		// Hidden as soon as the download returns, while the drawing is still queued on the
		// handler.
		ActionBarProgress.setProgressVisible(fragment.activity, fragment.menu, false);
		return null;
	}
}
