/*
 * Base Handler that runs its messages on the given Looper and holds its Activity only through a
 * WeakReference, so queued messages do not keep the activity reachable.
 */
package pl.cyvorio.android.activity.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    public final WeakReference<Activity> activityRef;
    public final String tag;

    public ActivityHandler(Activity activity, Looper looper, String tag) {
        super(looper);
        activityRef = new WeakReference<Activity>(activity);
		this.tag = tag;
	}
}
