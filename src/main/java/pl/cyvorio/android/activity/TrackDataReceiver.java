/*
 * Receives a broadcast carrying a track id, loads that track through the activity's DAO and fills
 * the activity's title, activity kind, activity and calories views. It also sets the action bar
 * subtitle.
 */
package pl.cyvorio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.cyvorio.android.tracking.AppLogger;

final class TrackDataReceiver extends BroadcastReceiver {
    final TrackDetailsActivity activity;

    TrackDataReceiver(final TrackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A broadcast without the extra yields 0, and that id is still looked up.
        Long receivedData = intent.getLongExtra("trackId", 0L);
        AppLogger.debug(TrackDetailsActivity.TAG, "TrackDataReceiver receivedData: " + receivedData);
        this.activity.track = this.activity.trackDao.getTrack(receivedData);
        String name = this.activity.track.getName();
        AppLogger.debug(TrackDetailsActivity.TAG, "title: " + name);
        // Names longer than 24 characters are cut to their first 23. For example, a 30-character
        // name becomes 23 characters, while a name of exactly 24 is kept whole.
        name = (name.length() > 24 ? name.substring(0, 23) : name);
        this.activity.titleView.setText(name);
        this.activity.activityKindView.setText(this.activity.track.getActivityKind());
        this.activity.activityView.setText(this.activity.track.getActivity());
        this.activity.caloriesView.setText(this.activity.track.getCalories().toString());
        if (null != this.activity.actionBar) {
            // The subtitle also gets the shortened name, and it is skipped when the activity has
            // no action bar.
            this.activity.actionBar.setSubtitle(name);
        }
    }
}
