// Stand-in for the Facebook SDK 3.x activity helper: ties the activity's status callback to the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Makes a new active session when there is none or it is closed, and registers the callback on it. */
	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		if (callback != null) {
			session.addCallback(callback);
		}
	}

	/** Sign-in here does not leave the activity, so no result comes back through it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
