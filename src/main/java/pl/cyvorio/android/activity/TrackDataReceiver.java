package pl.cyvorio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.cyvorio.android.tracking.AppLogger;

final class TrackDataReceiver extends BroadcastReceiver {
    final TrackDetailsActivity activity;

    private TrackDataReceiver(final TrackDetailsActivity activity) {
        this.activity = activity;
    }

    TrackDataReceiver(final TrackDetailsActivity activity, final byte unused) {
        this(activity);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Long receivedData = intent.getLongExtra("trackId", 0L);
        AppLogger.debug(TrackDetailsActivity.TAG, "TrackDataReceiver receivedData: " + receivedData);
        this.activity.currentTrack = this.activity.trackDatabase.getTrack(receivedData);
        String name = this.activity.currentTrack.getTitle();
        AppLogger.debug(TrackDetailsActivity.TAG, "title: " + name);
        name = (name.length() > 24 ? name.substring(0, 23) : name);
        this.activity.titleView.setText(name);
        this.activity.distanceView.setText(this.activity.currentTrack.getDistance());
        this.activity.timeView.setText(this.activity.currentTrack.getTime());
        this.activity.speedView.setText(this.activity.currentTrack.getSpeed().toString());
        if (null != this.activity.headerHolder) {
            this.activity.headerHolder.setTitle(name);
        }
    }
}
