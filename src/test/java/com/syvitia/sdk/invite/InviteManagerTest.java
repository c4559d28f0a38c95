package com.syvitia.sdk.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.LinearLayout;

import com.syvitia.TestSupport;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteManagerTest {

	@Test
	public void inviteScreenRowAndItsIntents() {
		Application app = TestSupport.setUp();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteManager.invite(game, Locale.US, InviteManager.ORIENTATION_PORTRAIT, "Join me", "Play with me");
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(FriendInviteActivity.class.getName(), screen.getComponent().getClassName());
		FriendInviteActivity activity = Robolectric.buildActivity(FriendInviteActivity.class, screen).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		LinearLayout row = (LinearLayout) activity.findViewById(R.id.invatePanel);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.append(((InviteElement) row.getChildAt(i).getTag()).name).append(';');
		}
		assertEquals("E-mail;SMS;Twitter;Google+;Facebook;", names.toString());
		assertEquals(R.drawable.invite_twitter, ((InviteElement) row.getChildAt(2).getTag()).iconRes);

		row.getChildAt(0).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.SEND message/rfc822 Join me Play with me", share.getAction() + " " + share.getType()
				+ " " + share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));

		row.getChildAt(2).performClick();
		Intent app2 = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.SEND text/plain com.twitter.android Play with me", app2.getAction() + " "
				+ app2.getType() + " " + app2.getPackage() + " " + app2.getStringExtra(Intent.EXTRA_TEXT));

		row.getChildAt(4).performClick();
		assertEquals(FacebookFriendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookScreenTakesTheOrientationAsked() {
		Application app = TestSupport.setUp();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteManager.inviteFacebook(game, Locale.US, InviteManager.ORIENTATION_PORTRAIT, "Join me", "Play with me");
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(FacebookFriendActivity.class.getName(), screen.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(FacebookFriendActivity.class, screen).create().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		InviteManager.invite(game, Locale.US, "Join me", "Play with me");
		activity = Robolectric.buildActivity(FriendInviteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
