/*
 * Checks the invite flow end to end. InviteManager.invite starts FriendInviteActivity in the
 * requested orientation. The screen shows a row of five share channels, and clicking them starts
 * an e-mail chooser, a Twitter SEND intent and the Facebook friend screen. "More" lists further
 * apps that accept a text share. The second test checks inviteFacebook, and that invite without an
 * orientation falls back to landscape.
 */
package com.syvitia.sdk.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.syvitia.TestSupport;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InviteManagerTest {

	@Test
	public void inviteScreenRowAndItsIntents() throws Exception {
		Application app = TestSupport.setUp();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteManager.invite(game, Locale.US, InviteManager.ORIENTATION_PORTRAIT, "Join me", "Play with me");
		// getNextStartedActivity removes the intent it returns, so each call reads the next
		// activity started.
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(FriendInviteActivity.class.getName(), screen.getComponent().getClassName());
		FriendInviteActivity activity = Robolectric.buildActivity(FriendInviteActivity.class, screen).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// Each child of the row carries its InviteElement as the view tag.
		LinearLayout row = (LinearLayout) activity.findViewById(R.id.invatePanel);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.append(((InviteElement) row.getChildAt(i).getTag()).name).append(';');
		}
		// Order is E-mail, SMS, Twitter, Google+, Facebook, so the clicks below use index 0 for
		// e-mail, 2 for Twitter and 4 for Facebook.
		assertEquals("E-mail;SMS;Twitter;Google+;Facebook;", names.toString());
		assertEquals(R.drawable.invite_twitter, ((InviteElement) row.getChildAt(2).getTag()).iconRes);

		// E-mail opens a chooser around a SEND intent of type message/rfc822 that carries both
		// subject and text.
		row.getChildAt(0).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.SEND message/rfc822 Join me Play with me", share.getAction() + " " + share.getType()
				+ " " + share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));

		// Twitter gets a plain-text SEND aimed at its package, with the text only.
		row.getChildAt(2).performClick();
		Intent app2 = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.SEND text/plain com.twitter.android Play with me", app2.getAction() + " "
				+ app2.getType() + " " + app2.getPackage() + " " + app2.getStringExtra(Intent.EXTRA_TEXT));

		row.getChildAt(4).performClick();
		assertEquals(FacebookFriendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// "More" lists a share app whose icon is the host's adaptive default, not a bitmap
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// Registers an app with a default-category SEND filter for text/plain, so the "More" query
		// finds it under the label "Chat".
		packages.addActivityIfNotPresent(chat).applicationInfo.nonLocalizedLabel = "Chat";
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		packages.addIntentFilterForActivity(chat, filter);
		// Precondition: the app icon is not a bitmap, so the listing must still produce an icon
		// from another drawable type.
		assertFalse(app.getPackageManager().getActivityIcon(chat) instanceof android.graphics.drawable.BitmapDrawable);
		activity.onMore(null);
		// The latest dialog's list should hold just the registered app.
		ListAdapter more = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals(1, more.getCount());
		InviteElement listed = (InviteElement) more.getItem(0);
		assertEquals("Chat", listed.name);
		assertNotNull(listed.icon);
	}

	@Test
	public void facebookScreenTakesTheOrientationAsked() {
		Application app = TestSupport.setUp();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteManager.inviteFacebook(game, Locale.US, InviteManager.ORIENTATION_PORTRAIT, "Join me", "Play with me");
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(FacebookFriendActivity.class.getName(), screen.getComponent().getClassName());
		// Only create() runs here; the orientation is set by then.
		Activity activity = Robolectric.buildActivity(FacebookFriendActivity.class, screen).create().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Called without an orientation, the invite screen asks for landscape.
		InviteManager.invite(game, Locale.US, "Join me", "Play with me");
		activity = Robolectric.buildActivity(FriendInviteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
