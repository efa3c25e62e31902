/*
 * Opens the details screen for one track behind a progress dialog. onPreExecute shows the dialog
 * on the UI thread. doInBackground puts the track id under "trackId" in an Intent for
 * TrackDetailsActivity and starts it from the fragment's activity. onPostExecute then dismisses
 * the dialog.
 */
package pl.cyvorio.android.activity.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import pl.cyvorio.android.activity.TrackDetailsActivity;
import pl.cyvorio.android.model.Session2;

public final class OpenTrackDetailsTask extends AsyncTask {
	final TrackLogFragment fragment;
	@Override
	public final Object doInBackground(Object[] params) {
		Intent intent = new Intent(fragment.activity, TrackDetailsActivity.class);
        intent.putExtra("trackId", track.getId());
        fragment.activity.startActivity(intent);
        return null;
	}
	
	private ProgressDialog progressDialog = null;
	private Session2 track = null;
	
	public OpenTrackDetailsTask(TrackLogFragment fragment, Session2 track, ProgressDialog progressActivityDialog) {
		this.fragment = fragment;
		this.track = track;
		this.progressDialog = progressActivityDialog;
	}
	
	@Override
	public final void onPreExecute() {
		progressDialog.show();
	}

	@Override
	public final void onPostExecute(Object result) {
		progressDialog.dismiss();
	}
}
