// Stand-in for the Facebook SDK 3.x session: the sign-in service is not rebuilt. Signing in signs in as the user
// the run names in the system property facebook.user=ID,NAME,TOKEN (e.g. -Dfacebook.user=1000123,Jan Kowalski,EAAB12);
// without it sign-in is cancelled: the callbacks get CLOSED_LOGIN_FAILED and a FacebookOperationCanceledException.
// Callbacks run on the main thread, after the call that caused them, as with the real service.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Session {

	/** The system property naming the user a sign-in signs in as. */
	public static final String USER_PROPERTY = "facebook.user";

	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;
	private GraphUser user;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;
		SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			this.defaultAudience = defaultAudience;
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/**
	 * The context is ignored here; the SDK's constructor reads the Facebook application id from
	 * the app's manifest and fails without one.
	 */
	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	public synchronized boolean isClosed() {
		return state.isClosed();
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized Date getExpirationDate() {
		return expirationDate;
	}

	public synchronized List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	/** The signed-in user, or null. */
	public synchronized GraphUser getUser() {
		return user;
	}

	public synchronized void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/**
	 * Signs in as the user the run names (see the top of this file), or is cancelled without one.
	 * A closed session may be opened again (its callbacks stay).
	 */
	public void openForRead() {
		// Takes no OpenRequest in this stub, unlike the SDK's openForRead, which gets one carrying
		// the activity and callback and opens the sign-in screen.
		final String setting = System.getProperty(USER_PROPERTY);
		synchronized (this) {
			if (state != SessionState.CREATED && !state.isClosed()) {
				throw new UnsupportedOperationException("the session cannot open now: " + state);
			}
			state = SessionState.OPENING;
		}
		String[] parts = setting == null ? new String[0] : setting.split(",", 3);
		if (parts.length == 3 && parts[0].trim().length() > 0 && parts[2].trim().length() > 0) {
			synchronized (this) {
				user = new SignedInUser(parts[0].trim(), parts[1].trim());
				accessToken = parts[2].trim();
				expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
				permissions.add("public_profile");
			}
			changeState(SessionState.OPENED, null, null);
		} else {
			changeState(SessionState.CLOSED_LOGIN_FAILED,
					new FacebookOperationCanceledException("sign-in cancelled"), null);
		}
	}

	/** The signed-in user grants what is asked; asked only for what the session holds, nothing changes. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// Grants at once with no dialog and never reads request.defaultAudience; the SDK shows a
		// permission dialog and passes that audience to it.
		synchronized (this) {
			if (!state.isOpened()) {
				throw new UnsupportedOperationException("the session is not open");
			}
			if (permissions.containsAll(request.permissions)) {
				return;
			}
			for (String permission : request.permissions) {
				if (!permissions.contains(permission)) {
					permissions.add(permission);
				}
			}
		}
		changeState(SessionState.OPENED_TOKEN_UPDATED, null, request.callback);
	}

	/** The granted permissions are kept here, so there is nothing to fetch again. */
	public void refreshPermissions() {
	}

	public void closeAndClearTokenInformation() {
		synchronized (this) {
			accessToken = null;
			expirationDate = null;
			user = null;
			permissions.clear();
		}
		changeState(SessionState.CLOSED, null, null);
	}

	private void changeState(final SessionState newState, final Exception exception, StatusCallback extra) {
		final List<StatusCallback> toCall;
		synchronized (this) {
			state = newState;
			toCall = new ArrayList<StatusCallback>(callbacks);
			if (extra != null && !toCall.contains(extra)) {
				toCall.add(extra);
			}
		}
		handler.post(new Runnable() {
			public void run() {
				for (StatusCallback callback : toCall) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", permissions:" + permissions + "}";
	}

	private static final class SignedInUser implements GraphUser {
		private final String id;
		private final String name;

		SignedInUser(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/** The Graph API gives no user names any more. */
		public String getUsername() {
			return null;
		}

		@Override
		public String toString() {
			return "GraphUser{id=" + id + ", name=" + name + "}";
		}
	}
}
