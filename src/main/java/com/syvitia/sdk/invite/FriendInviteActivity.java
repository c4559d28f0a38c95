package com.syvitia.sdk.invite;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The invite screen: one icon per channel of res/xml/invite.xml, and a "more" button listing the
 * device's other share targets.
 */
public class FriendInviteActivity extends Activity {
	private static final String TAG = "FriendInviteActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySettings(this);
		setContentView(R.layout.friend_invite);
		try {
			InviteManager.getInstance().addRecommend(this,
					(LinearLayout) findViewById(R.id.invatePanel));
		} catch (Exception e) {
			Log.e(TAG, "invite list not read", e);
		}
	}

	public void onMore(View view) {
		InviteManager.getInstance().addMoreInvite();
	}

	/**
	 * Applies InviteManager's screen orientation and locale to an invite screen.
	 */
	static void applySettings(Activity activity) {
		InviteManager manager = InviteManager.getInstance();
		activity.setRequestedOrientation(
				manager.getScreenOrientation() == InviteManager.ORIENTATION_PORTRAIT
						? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Resources res = activity.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = manager.getLocale();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
