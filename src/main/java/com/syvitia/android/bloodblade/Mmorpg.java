/*
 * The main activity. On creation it sets the IGGSDK singleton's keys from string resources, gives
 * it the application context and initializes it. It then registers itself with GameJNI before
 * making the native init and version-name calls. The public methods open web dialogs, external
 * links, the store page and mail, start invites, and set up push. Work that needs the UI thread or
 * a Looper is posted to the Handler built here.
 */
package com.syvitia.android.bloodblade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.bloodblade.utils.GameJNI;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.invite.InviteManager;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.util.DeviceUtil;

public class Mmorpg extends Activity {
	private Handler handler;
	private TapjoyHelper tapjoyHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so it is bound to the main thread's Looper, and runnables posted
		// from other threads run there.
		handler = new Handler();
		tapjoyHelper = new TapjoyHelper(this);
		IGGSDK sdk = IGGSDK.sharedInstance();
		sdk.setGameId(getString(R.string.game_id));
		sdk.setSecretKey(getString(R.string.secret_key));
		sdk.setPaymentKey(getString(R.string.payment_key));
		sdk.setGCMSenderId(getString(R.string.gcm_sender_id));
		// The application context is passed so the long-lived singleton holds no reference to this
		// activity.
		sdk.setContext(getApplicationContext());
		sdk.initialize();
		GameJNI.setMmorpg(this);
		GameJNI.nativeInitJVM();
		GameJNI.nativeInitVersionName(DeviceUtil.getAppVersionName(this));
	}

	public Handler getHandler() {
		return handler;
	}

	public TapjoyHelper getTapjoyHelper() {
		return tapjoyHelper;
	}

	/**
	 * Posts to the main thread because the WebView and Dialog must be built there, so this can be
	 * called from any thread. When the dialog is dismissed, the same url goes to
	 * nativeDialogClose, which tells native code which page closed.
	 */
	public void setAndOpenURL(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				WebView webView = new WebView(Mmorpg.this);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				Dialog dialog = new Dialog(Mmorpg.this);
				dialog.setContentView(webView);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						GameJNI.nativeDialogClose(url);
					}
				});
				dialog.show();
			}
		});
	}

	public void openURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openMarket(String id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
	}

	public void sendMail() {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_mail))));
	}

	public void inviteFriend(String subject, String msg) {
		InviteManager.invite(this, subject, msg);
	}

	public void inviteFacebookFriend(String subject, String msg) {
		InviteManager.inviteFacebook(this, subject, msg);
	}

	// Called from worker threads; the GCM channel needs a Looper thread.
	public void notifyLoginOK() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				IGGPushNotification.sharedInstance().initialize();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GameJNI gets the first chance at every result, and the default handling runs only when
		// it returns false.
		if (!GameJNI.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The push channel is torn down before the activity's own destruction.
		IGGPushNotification.sharedInstance().onDestroy();
		super.onDestroy();
	}
}
