// Stand-in for the Facebook SDK's Session: opens for the Facebook user set by setStandInUser.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.UUID;

public class Session {
	private static final String TAG = "Session";
	private static String standInId;
	private static String standInName;
	private static Session activeSession;
	private final GraphUser user;

	public static interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	private Session(GraphUser user) {
		this.user = user;
	}

	public static synchronized void setStandInUser(String id, String name) {
		standInId = id;
		standInName = name;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Ignores activity and allowLoginUI and shows no login, unlike the SDK.
	 */
	public static synchronized Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session(standInId == null ? null : new GraphUser(standInId, standInName));
		activeSession = session;
		Log.i(TAG, "open session for " + standInId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session.isOpened())
					callback.call(session, SessionState.OPENED, null);
				else
					callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook user signed in"));
			}
		});
		return session;
	}

	public boolean isOpened() {
		return user != null;
	}

	public String getAccessToken() {
		// A name-based UUID of the user id, the same on every call, not a token issued by
		// Facebook.
		return user == null ? null : UUID.nameUUIDFromBytes(("facebook:" + user.getId()).getBytes()).toString();
	}

	GraphUser getUser() {
		return user;
	}
}
