// Stands in for the Facebook SDK's WebDialog (app request dialog): no UI, sends for the session's user.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	private static final String TAG = "WebDialog";
	private Context context;
	private Session session;
	private Bundle parameters;
	private OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private WebDialog dialog = new WebDialog();

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			dialog.context = context;
			dialog.session = session;
			dialog.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			dialog.listener = listener;
			return this;
		}

		public WebDialog build() {
			return dialog;
		}
	}

	/**
	 * Shows no dialog: where the SDK lets the user pick recipients, this fakes a request id from a
	 * hash and posts the result straight away.
	 */
	public void show() {
		final Bundle values = new Bundle();
		FacebookException error = null;
		if (session != null && session.isOpened()) {
			String request = Integer.toHexString((session.getAccessToken() + "|"
					+ parameters.getString("title") + "|" + parameters.getString("message") + "|"
					+ System.currentTimeMillis()).hashCode());
			values.putString("request", request);
			Log.i(TAG, "app request " + request + ": " + parameters.getString("title") + " / "
					+ parameters.getString("message"));
		} else {
			error = new FacebookException("No opened session");
			Log.i(TAG, "app request failed: no opened session");
		}
		final FacebookException result = error;
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result == null ? values : null, result);
			}
		});
	}
}
