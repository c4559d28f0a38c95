// Stand-in for the Facebook SDK's Request: the me request answers the session's user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public static interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Answers with the session's own user, whereas the real SDK fetches /me from the
				// Graph API.
				if (session != null && session.isOpened())
					callback.onCompleted(session.getUser(), new Response(null));
				else
					callback.onCompleted(null, new Response("No open session"));
			}
		});
	}
}
