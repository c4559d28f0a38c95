/*
 * Checks that the URL helper and the URL bundle build each endpoint from the selected platform and
 * the current account session. A guest session with id 100000007 and key k7 is created first, so
 * signed keys and user ids appear in the bundle's links. The loop switches the SDK platform and
 * compares four helper URLs for each row. Then the bundle's forum, live chat, payment and service
 * links are checked, first on the publisher host, then on the partner platform, and last with the
 * session invalidated.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import com.syvitia.TestSupport;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGURLTest {

	@Test
	public void addressesPerPlatform() {
		TestSupport.setUp();
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "100000007", "k7", false, "");
		String[][] hosts = {
				{ "IGG", "push.publisher", "cgi.publisher", "appconf-cdn", "pay-fb.publisher" },
				{ "M176", "push.portal", "cgi.portal", "config.portal", "pay.portal" },
				{ "FANTASY_PLUS", "push.partner", "cgi.partner", "appconf-cdn", "pay-fb.publisher" } };
		for (String[] h : hosts) {
			IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.valueOf(h[0]));
			assertEquals("http://" + h[1] + ".example/api/set_user.php", IGGURLHelper.getDeviceRegisterAPI("/api/set_user.php"));
			assertEquals("http://" + h[2] + ".example:9000/public/igg_login", IGGURLHelper.getCGIURL("/public/igg_login"));
			assertEquals("http://" + h[3] + ".example/appconf/1036039902/settings.json",
					IGGURLHelper.getAppConfigURL("settings", IGGAppConfigContentFormat.JSON));
			assertEquals("http://" + h[4] + ".example/api/get_game_card.php", IGGURLHelper.getProductAPI());
		}
		// The platform is still FANTASY_PLUS from the last loop row, and its config host is
		// appconf-cdn; XML adds ".xml", and DEFAULT adds no suffix.
		assertEquals("http://appconf-cdn.example/appconf/1036039902/settings.xml",
				IGGURLHelper.getAppConfigURL("settings", IGGAppConfigContentFormat.XML));
		assertEquals("http://appconf-cdn.example/appconf/1036039902/settings",
				IGGURLHelper.getAppConfigURL("settings", IGGAppConfigContentFormat.DEFAULT));

		IGGURLBundle bundle = IGGURLBundle.sharedInstance();
		// The bundle still uses the publisher host before setPlatform, and signed_key carries the
		// session's access key "k7".
		assertEquals("https://goto.publisher.example/game/forum/1036039902?signed_key=k7", bundle.forumURL());
		bundle.setPlatform(IGGURLBundle.Platform.FANTASY_PLUS);
		// Game info is computed from the same context, so the expected query string matches what
		// the bundle appends.
		String game = DeviceUtil.getGameInfo(IGGSDK.sharedInstance().getContext());
		assertEquals("https://goto.partner.example/game/livechat/1036039902?signed_key=k7&uid=100000007&username=100000007&game_info="
				+ game, bundle.livechatURL());
		assertEquals("https://goto.partner.example/game/livechat/1036039902/payment?signed_key=k7&uid=100000007&username=100000007&game_info="
				+ game, bundle.paymentLivechatURL());
		assertEquals("https://goto.partner.example/game/service/1036039902?mobile=1&login=1&signed_key=k7&dev_ver="
				+ android.os.Build.MODEL + "&game_ver=1.0&l=", bundle.serviceURL());
		IGGAccountSession.invalidateCurrentSession();
		// Once the session is invalidated, signed_key is empty, while the partner host set on the
		// bundle stays.
		assertEquals("https://goto.partner.example/game/forum/1036039902?signed_key=", bundle.forumURL());
	}
}
