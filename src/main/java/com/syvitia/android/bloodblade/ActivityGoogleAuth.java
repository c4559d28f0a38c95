/*
 * Runs either a Google account bind or a Google Play login for the email held in
 * GameJNI.selectedEmail, reports the outcome to native code through GameJNI, and then closes. The
 * "bind" intent extra selects the bind path, and its absence selects login. Activity results with
 * the two recovery request codes are reported in onActivityResult, which finishes as well.
 */
package com.syvitia.android.bloodblade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.bloodblade.utils.GameJNI;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;

public class ActivityGoogleAuth extends Activity {
	private static final String TAG = "ActivityGoogleAuth";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The email is read once and captured, so the callback reports the same address even if
		// selectedEmail changes in the meantime.
		final String email = GameJNI.selectedEmail;
		if (getIntent().getBooleanExtra("bind", false)) {
			Log.i(TAG, "bind " + email);
			new IGGAccountBind().bindToGooglePlay(email, this, new IGGAccountBind.BindListener() {
				@Override
				public void onBindFinished(boolean validated, boolean success) {
					GameJNI.nativeBindGoogleAccount(email, validated, success);
					finishOnMain();
				}
			});
		} else {
			Log.i(TAG, "login " + email);
			new IGGAccountLogin().loginWithGooglePlay(email, this, new IGGAccountLogin.LoginListener() {
				@Override
				public void onLoginFinished(IGGAccountSession session) {
					GameJNI.onGoogleAccountLoginOK(session);
					finishOnMain();
				}

				@Override
				public void onLocalSessionExpired(boolean isLocalExpired, IGGAccountSession session) {
				}
			});
		}
	}

	/**
	 * finish is posted to the UI thread, so the listeners may call this from any thread.
	 */
	private void finishOnMain() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is reported as true and any other result code as false; other request codes
		// report nothing, but every result still finishes the activity.
		if (requestCode == IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			GameJNI.onGoogleLoginResult(resultCode == RESULT_OK);
		} else if (requestCode == IGGAccountBind.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			GameJNI.onGoogleBindResult(resultCode == RESULT_OK);
		}
		finish();
	}
}
