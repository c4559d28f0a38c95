/*
 * Checks the engine services that GameJNI offers besides login: payment, browser, market and mail
 * links, web dialogs, invites, ad tracking and device helpers. Each test starts from
 * TestSupport.setUp and a set-up Mmorpg activity, with a fixed device id in the telephony shadow.
 * Effects are read from started intents, the latest dialog, ShadowGameJNI call records and
 * Robolectric log tags. Tests that need an IGG id or key first log in as guest through
 * GameLoginTest.
 */
package com.syvitia.bloodblade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvitia.TestSupport;
import com.syvitia.android.bloodblade.Mmorpg;
import com.syvitia.sdk.invite.FacebookFriendActivity;
import com.syvitia.sdk.invite.FriendInviteActivity;
import com.syvitia.sdk.invite.InviteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	/**
	 * The fixed device id appears in the signup event and the link-offer URL, and it is the device
	 * token when no MAC address is set.
	 */
	private static final String IMEI = "356938035643809";
	/**
	 * Prefix shared by the pages of postURL types 1 to 4.
	 */
	private static final String SITE = "https://goto.publisher.example/game/";
	private Application app;
	private Mmorpg game;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
		game = Robolectric.buildActivity(Mmorpg.class).setup().get();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	/**
	 * Runs pending main-looper work first so intents posted there have started; the result is null
	 * if nothing was started.
	 */
	private Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private String viewed() {
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/**
	 * Expects the latest dialog to be showing a WebView as the first child of its content frame,
	 * with url as its last loaded page. It dismisses the dialog, then waits up to 5 s for the
	 * engine's close callback and returns its recorded text.
	 */
	private String dialogClosed(String url) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		dialog.dismiss();
		return ShadowGameJNI.await("nativeDialogClose(", 5000);
	}

	/**
	 * Registering the package lets lookups by this package name find it.
	 */
	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Collects just the messages for the tag, in the order they were logged.
	 */
	private List<String> logs(String tag) {
		List<String> msgs = new ArrayList<String>();
		for (LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void paymentPreparesListsItemsAndFailsAnUnpaidPurchase() throws Exception {
		GameLoginTest.guestLogin();
		// Before initPayment, the purchase request code 0xd1d2 is not handled.
		assertFalse(GameJNI.handleActivityResult(0xd1d2, Activity.RESULT_CANCELED, null));
		GameJNI.initPayment();
		assertEquals(Arrays.asList("1000"), GameLoginTest.next("nativePaymentEvent"));
		GameJNI.initPayment();
		// A second initPayment reports the same "1000" event, so preparing twice is accepted.
		assertEquals(Arrays.asList("1000"), GameLoginTest.next("nativePaymentEvent"));
		GameJNI.getPaymentItems();
		// The fourth item is awaited as the last one; the assertions then require exactly four,
		// with the list in item order.
		assertTrue(ShadowGameJNI.await("nativePaymentItem(4,", 20000) != null);
		List<String> items = ShadowGameJNI.calls();
		assertEquals(4, items.size());
		assertEquals("nativePaymentItem(1, USD, 60 Gems, , 99, 100, 60, false)", items.get(0));
		assertEquals("nativePaymentItem(3, USD, 700 Gems, , 999, 100, 600, true)", items.get(2));
		ShadowGameJNI.clear();
		GameJNI.purchaseItem(2, 7, "trade");
		// No payment is completed, so the purchase of item 2 reports event "1002". IabHelper's
		// second log line names the product and a payload that contains "trade".
		assertEquals(Arrays.asList("1002"), GameLoginTest.await("nativePaymentEvent"));
		String flow = logs("IabHelper").get(1);
		assertTrue(flow, flow.startsWith("purchase flow for com.syvitia.bloodblade.gems330 payload ") && flow.contains("trade"));
		GameLoginTest.activityResult(game, 0xd1d2, Activity.RESULT_CANCELED);
		// 0xd1d2 is 53714 in decimal, the form in which IabHelper logs the request code.
		assertTrue(logs("IabHelper").contains("activity result 53714 0"));
		// Once a purchase has started, the same request code is handled, while any other code is
		// not.
		assertTrue(GameJNI.handleActivityResult(0xd1d2, Activity.RESULT_CANCELED, null));
		assertFalse(GameJNI.handleActivityResult(1, Activity.RESULT_OK, null));
	}

	@Test
	public void pagesOpenInTheBrowserMarketAndMail() {
		List<String> login = GameLoginTest.guestLogin();
		String key = "?signed_key=" + login.get(1);
		String[] pages = new String[6];
		// Types 1 to 5 each open one page in the browser; pages[0] stays unused.
		for (int type = 1; type <= 5; type++) {
			GameJNI.postURL(type);
			pages[type] = viewed();
		}
		// Types 1, 3 and 4 are only prefix-checked because more query parameters follow. Types 3
		// and 4 add the IGG id as uid, and types 2 and 5 must match exactly.
		assertTrue(pages[1].startsWith(SITE + "service/1036039902?mobile=1&login=1&signed_key=" + login.get(1) + "&"));
		assertEquals(SITE + "forum/1036039902" + key, pages[2]);
		assertTrue(pages[3].startsWith(SITE + "livechat/1036039902" + key + "&uid=" + login.get(0) + "&"));
		assertTrue(pages[4].startsWith(SITE + "livechat/1036039902/payment" + key + "&uid=" + login.get(0) + "&"));
		assertEquals("https://www.facebook.com/ExampleGamePage", pages[5]);
		GameJNI.openURL("http://news.publisher.example/a?b=1");
		assertEquals("http://news.publisher.example/a?b=1", viewed());
		GameJNI.openMarket("com.example.other");
		assertEquals("market://details?id=com.example.other", viewed());
		GameJNI.sendMail();
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@publisher.example", mail.getDataString());
	}

	@Test
	public void dialogsAndTheFacebookPageReportTheirClosing() {
		GameJNI.openDialog("http://event.publisher.example/e");
		assertEquals("nativeDialogClose(http://event.publisher.example/e)", dialogClosed("http://event.publisher.example/e"));
		// The record is cleared so the second dialogClosed cannot match the first close callback.
		ShadowGameJNI.clear();
		GameJNI.tryOpenFacebook("https://www.facebook.com/ExampleGamePage", "fb://page/1");
		assertEquals("nativeDialogClose(https://www.facebook.com/ExampleGamePage)",
				dialogClosed("https://www.facebook.com/ExampleGamePage"));
		// Without the package installed, tryOpenFacebook shows the web page in a dialog. Once this
		// package is installed, it views the app URI instead.
		install("com.facebook.katana");
		GameJNI.tryOpenFacebook("https://www.facebook.com/ExampleGamePage", "fb://page/1");
		assertEquals("fb://page/1", viewed());
	}

	@Test
	public void invitesReachTheirScreens() {
		// Each invite stores its title and content in the InviteManager singleton and starts its
		// own screen.
		GameJNI.inviteFriend("Join", "Play with me");
		assertEquals(FriendInviteActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("Join", InviteManager.getInstance().getTitle());
		assertEquals("Play with me", InviteManager.getInstance().getContent());
		GameJNI.inviteFacebookFriend("Join us", "On Facebook");
		assertEquals(FacebookFriendActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("Join us", InviteManager.getInstance().getTitle());
	}

	@Test
	public void adTrackingSendsSignupOrDayNAndShowsTapjoyOffers() {
		// Times are in whole seconds, and 86400 is one day.
		int now = (int) (GameJNI.currentTimeMillis() / 1000);
		GameJNI.setAccountLoginTime(0, now);
		GameJNI.setAccountLoginTime(1, now - 3 * 86400);
		GameJNI.setAccountLoginTime(0, now - 2 * 86400);
		GameJNI.setAccountLoginTime(1, now + 86400);
		GameJNI.makeTapjoyOffer();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = logs("AdXConnect");
		// In call order, the expected last four events are: signup with the device id for the
		// first call, then Day 3, Day 2 and Day 0 for times three days back, two days back and one
		// day ahead.
		assertEquals(Arrays.asList("event signup data=" + IMEI + " currency=", "event Day 3 Login data= currency=",
				"event Day 2 Login data= currency=", "event Day 0 Login data= currency="),
				events.subList(events.size() - 4, events.size()));
		assertEquals(Arrays.asList("showing offers for com.syvitia.android.bloodblade"), logs("TapjoyConnect"));
	}

	@Test
	public void helpersAnswerTheEngine() {
		List<String> login = GameLoginTest.guestLogin();
		// ANDROID_ID and the Wi-Fi MAC address are set so that the device token and the offer URL
		// have known values.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("0a:1b:2c:3d:4e:5f", GameJNI.getDeviceToken());
		assertEquals("http://app-promotion.example/app-install/client-api.php?gid=1036039902&uid=" + login.get(0)
				+ "&platform=android&aid=a1d2&mac=0a:1b:2c:3d:4e:5f&imei=" + IMEI + "&action=fetch-promotion",
				GameJNI.linkOfferUrl());
		shadowOf(wifi).setMacAddress(null);
		// With no MAC address, the device token is the device id.
		assertEquals(IMEI, GameJNI.getDeviceToken());
		assertEquals("http://collect-snd.adlog.example/adlog.php?g_id=7&userid=100000009&channel=a%3Db",
				GameJNI.getReportAdxChannelUrl(7, 100000009L, "a%3Db"));
		assertFalse(GameJNI.isTargetAppInstalled("com.example.target"));
		install("com.example.target");
		assertTrue(GameJNI.isTargetAppInstalled("com.example.target"));
		// The delta of 0 requires the helper to match Robolectric's system clock exactly.
		assertEquals(ShadowSystem.currentTimeMillis(), GameJNI.currentTimeMillis(), 0);
	}
}
