package pl.cyvorio.android.activity.handlers;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.tracking.AppLogger;

public final class HomeActivityHandler extends ActivityHandler {
	public HomeActivityHandler(Activity activity, Looper looper, String tag) {
		super(activity, looper, tag);
    }

    @Override
    public final void handleMessage(Message msg) {
        // The reference is cleared once the activity is collected, and messages arriving after
        // that are dropped. msg.what is passed straight to selectItem.
        HomeActivity activity = (HomeActivity) activityRef.get();

        if (activity != null) {
            AppLogger.debug(tag, "handleMessage: " + msg.what);

            activity.selectItem(msg.what);
        }
    }
}
