// Stand-in for the Facebook SDK 3.x login button: a click signs in through the stand-in Session (or signs out when
// signed in); once signed in, the user is handed to the UserInfoChangedCallback.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;
	private GraphUser user;

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			updateText(session);
			GraphUser newUser = state.isOpened() ? session.getUser() : null;
			if (newUser != user) {
				user = newUser;
				if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(user);
				}
			}
		}
	};

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateText(Session.getActiveSession());
		super.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				// Signs out at once on a click, whereas the SDK's login button by default first
				// asks in a confirmation dialog.
				if (session != null && session.isOpened()) {
					session.addCallback(statusCallback);
					session.closeAndClearTokenInformation();
					return;
				}
				if (session == null) {
					session = new Session(getContext());
					Session.setActiveSession(session);
				}
				session.addCallback(statusCallback);
				session.openForRead();
			}
		});
	}

	private void updateText(Session session) {
		setText(session != null && session.isOpened() ? "Wyloguj się" : "Zaloguj się przez Facebooka");
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}
}
