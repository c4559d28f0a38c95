/*
 * Applies the invite screen's orientation and locale and shows a progress dialog. It then either
 * uses the already open Facebook session or opens one with the login UI allowed. Once a session is
 * open, it shows an app-request dialog. done dismisses the progress dialog, shows a toast and
 * finishes, so each path that reaches it ends the activity.
 */
package com.syvitia.sdk.invite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

/**
 * The Facebook invite screen: opens the Facebook session when needed, sends an app request with
 * InviteManager's title and content, shows the result and closes.
 */
public class FacebookFriendActivity extends Activity {
	private static final String TAG = "FacebookFriendActivity";
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FriendInviteActivity.applySettings(this);
		progress = ProgressDialog.show(this, null, getString(R.string.loading));
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			sendRequest(session);
		} else {
			// Callbacks for states other than opened and CLOSED_LOGIN_FAILED do nothing and leave
			// the progress dialog showing.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						sendRequest(session);
					} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
						done(R.string.friend_invite_facebook_fail);
					}
				}
			});
		}
	}

	private void sendRequest(Session session) {
		Bundle params = new Bundle();
		params.putString("title", InviteManager.getInstance().getTitle());
		params.putString("message", InviteManager.getInstance().getContent());
		new WebDialog.RequestsDialogBuilder(this, session, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// On success, values carries the id of the sent request under
							// "request".
							Log.i(TAG, "request sent: " + values.getString("request"));
							done(R.string.friend_invite_facebook_success);
						} else {
							Log.e(TAG, "request failed", error);
							done(R.string.friend_invite_facebook_fail);
						}
					}
				}).build().show();
	}

	private void done(int message) {
		// The dialog is dismissed before finish so its window is not left attached to a finished
		// activity.
		progress.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}
}
