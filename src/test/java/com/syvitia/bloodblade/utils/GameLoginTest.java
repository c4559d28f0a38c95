/*
 * Drives the game's login paths through GameJNI the way the native engine calls them, and checks
 * the callbacks that ShadowGameJNI records instead of native code. Each test starts from
 * TestSupport.setUp and a fully set-up Mmorpg activity. await turns a recorded call such as
 * "nativeLoginOK(a, b)" into its argument list, and next also clears the record so a later wait
 * cannot match an earlier call. Guest, Google and Facebook login and bind flows are checked
 * through their callbacks, the saved preferences and IGGAccountSession.currentSession.
 */
package com.syvitia.bloodblade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.syvitia.TestSupport;
import com.syvitia.android.bloodblade.ActivityGoogleAuth;
import com.syvitia.android.bloodblade.Mmorpg;
import com.syvitia.android.bloodblade.PreferencesMgr;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {
	private Application app;
	private Mmorpg game;
	/**
	 * One PreferencesMgr instance per test; every read passes the activity as its context.
	 */
	private final PreferencesMgr prefs = PreferencesMgr.getInstance();

	@Before
	public void setUp() {
		// TestSupport.setUp has to run before the activity is built, because it clears the
		// singletons and configures the SDK that the activity's start then works with.
		app = TestSupport.setUp();
		game = Robolectric.buildActivity(Mmorpg.class).setup().get();
	}

	/**
	 * Waits up to 20 s for a recorded call whose text starts with name plus "(", then splits the
	 * text between the parentheses on ", ". The -1 limit keeps trailing empty arguments, so "f(a,
	 * )" gives ["a", ""] and "f()" gives [""]. When the call is missing, the assertion message
	 * lists every recorded call.
	 */
	static List<String> await(String name) {
		String call = ShadowGameJNI.await(name + "(", 20000);
		assertNotNull(name + " not in " + ShadowGameJNI.calls(), call);
		return Arrays.asList(call.substring(name.length() + 1, call.length() - 1).split(", ", -1));
	}

	/**
	 * Clearing after the match means the next wait in the same test only sees calls made after
	 * this one.
	 */
	static List<String> next(String name) {
		List<String> args = await(name);
		ShadowGameJNI.clear();
		return args;
	}

	/**
	 * The assertions elsewhere read index 0 of the result as the IGG id and index 1 as the access
	 * key, because they compare them with IGGAccountSession.
	 */
	static List<String> guestLogin() {
		GameJNI.accountLoginAsGuest();
		return next("nativeLoginOK");
	}

	/**
	 * Polls for up to 1000 rounds of 20 ms idling, about 20 s, so a write that lands after
	 * background work still counts; the final assert fails if the key never appears.
	 */
	private void awaitPref(String file, String key) {
		for (int i = 0; i < 1000 && !app.getSharedPreferences(file, 0).contains(key); i++) {
			TestSupport.idleFor(20);
		}
		assertTrue(key, app.getSharedPreferences(file, 0).contains(key));
	}

	private String googleAccount() {
		// The random UUID makes each call add an account that no earlier test or call has used.
		String email = "g" + UUID.randomUUID() + "@example.com";
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		return email;
	}

	/**
	 * Runs pending main-looper work first so the game's startActivity has happened. It then checks
	 * that the next started intent targets ActivityGoogleAuth and that its "bind" extra matches
	 * the flow; an absent extra counts as false.
	 */
	private Intent googleAuth(boolean bind) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityGoogleAuth.class.getName(), intent.getComponent().getClassName());
		assertEquals(bind, intent.getBooleanExtra("bind", false));
		return intent;
	}

	/**
	 * Robolectric records started activities without launching them, so the auth activity is built
	 * here from the captured intent to let its flow run.
	 */
	private ActivityGoogleAuth startedGoogleAuth(boolean bind) {
		return Robolectric.buildActivity(ActivityGoogleAuth.class, googleAuth(bind)).setup().get();
	}

	/**
	 * onActivityResult is protected, so it is reached by reflection. The data intent is always
	 * null, and any failure inside it reaches the test wrapped as an InvocationTargetException.
	 */
	static void activityResult(Activity activity, int request, int result) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(activity, request, result, null);
	}

	@Test
	public void startSetsTheSdkUpAndHandsTheGameToTheEngine() {
		IGGSDK sdk = IGGSDK.sharedInstance();
		assertEquals("1036039902", sdk.getGameId());
		// TestSupport.setUp set "test-secret" and "test-payment-key"; these expected values show
		// that the activity's start replaced them.
		assertEquals("placeholder-secret-key", sdk.getSecretKey());
		assertEquals("placeholder-payment-key", sdk.getPaymentKey());
		assertEquals("000000000000", sdk.getGCMSenderId());
		assertSame(app, sdk.getContext());
		assertSame(game, GameJNI.getMmorpg());
		// Before any login, exactly these two engine calls are recorded, in this order.
		assertEquals(Arrays.asList("nativeInitJVM()", "nativeInitVersionName(1.0)"), ShadowGameJNI.calls());
		// Index 1 is the second AdXConnect log line, so the activity's start must log at least
		// two.
		assertTrue(ShadowLog.getLogsForTag("AdXConnect").get(1).msg.startsWith("event launch "));
	}

	@Test
	public void autoLoginLogsInAsGuestThenRestoresTheSessionAndReportsTheAdChannelOnce() {
		// The stored referral is what gets reported. The expected URL below carries it
		// percent-encoded, so "src=t1&x" becomes "src%3Dt1%26x".
		app.getSharedPreferences("AdXConnect", 0).edit().putString("referral", "src=t1&x").commit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The channel report is only visible in printed output, so stdout is captured here and
		// restored in the finally block, even when an assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			GameJNI.accountlogin();
			List<String> ok = next("nativeLoginOK");
			// For a fresh guest login, arguments 2 to 4 are "false", "Guest" and "1".
			assertEquals(Arrays.asList("false", "Guest", "1"), ok.subList(2, 5));
			awaitPref("bloodblade", "ADX_REPORT");
			assertTrue(prefs.getBoolean(game, "ADX_REPORT"));
			// The expected URL is built with the same helper, using the IGG id from the login.
			String url = GameJNI.getReportAdxChannelUrl(1036039902, Long.parseLong(ok.get(0)), "src%3Dt1%26x");
			assertTrue(out.toString(), out.toString().contains(url + "   id: 0"));
			awaitPref("GCMInfo_file", "registration_id");
			GameJNI.accountlogin();
			// The second auto login restores the saved session, so the engine gets the same
			// arguments again, the key included.
			assertEquals(ok, await("nativeLoginOK"));
			TestSupport.idleFor(500);
			// After a further 500 ms, the first and last occurrences of the URL are at the same
			// index, so the channel was reported only once across both logins.
			assertEquals(out.toString().indexOf(url), out.toString().lastIndexOf(url));
		} finally {
			System.setOut(stdout);
		}
	}

	@Test
	public void autoLoginWithAnExpiredSavedSessionFailsToTheEngine() {
		List<String> guest = guestLogin();
		// Saving the guest's own id and key with a verify time in the past makes the next auto
		// login report code "12" instead of restoring the session.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, guest.get(0), guest.get(1), false, "2000-01-01 00:00:00");
		GameJNI.accountlogin();
		assertEquals(Arrays.asList("12"), await("nativeLoginFailed"));
	}

	@Test
	public void guestLoginGivesTheDevicesAccountANewKey() {
		List<String> first = guestLogin();
		assertEquals(Arrays.asList("false", "Guest", "1"), first.subList(2, 5));
		List<String> second = guestLogin();
		// Both logins return the same IGG id with different keys, and the current session holds
		// the newer key.
		assertEquals(first.get(0), second.get(0));
		assertFalse(first.get(1).equals(second.get(1)));
		assertEquals(second.get(1), IGGAccountSession.currentSession.getAccesskey());
	}

	@Test
	public void reloginAfterLogoutRoutesBySavedPlatform() {
		List<String> guest = guestLogin();
		// invalidateLoginSession saves the current session's login type as login_platform_type
		// (guest 0, Facebook 1, Google Play 2 in this test), and the following accountlogin picks
		// its path from that value.
		GameJNI.invalidateLoginSession();
		assertEquals(0, prefs.getInt(game, "login_platform_type"));
		GameJNI.accountlogin();
		List<String> again = next("nativeLoginOK");
		assertEquals(guest.get(0), again.get(0));
		// a new guest login, not the saved session restored
		assertFalse(guest.get(1).equals(again.get(1)));
		assertFalse(prefs.getBoolean(game, "relogin"));

		String email = googleAccount();
		// The Google path is expected to report this saved address, so it must name an account
		// that exists on the device.
		prefs.putString(game, "email", email);
		// Only the login type of the live session changes; the next invalidate saves it and so
		// steers the relogin.
		IGGAccountSession.currentSession.setLoginType(IGGLoginType.GOOGLE_PLAY);
		GameJNI.invalidateLoginSession();
		assertEquals(2, prefs.getInt(game, "login_platform_type"));
		GameJNI.accountlogin();
		startedGoogleAuth(false);
		assertEquals(email, next("nativeGoogleLoginOK").get(2));

		// The name of the Facebook user set here is expected back as argument 2 of the Facebook
		// callback.
		Session.setStandInUser("fb" + UUID.randomUUID(), "Relogin Facebook");
		IGGAccountSession.currentSession.setLoginType(IGGLoginType.Facebook);
		GameJNI.invalidateLoginSession();
		assertEquals(1, prefs.getInt(game, "login_platform_type"));
		GameJNI.accountlogin();
		assertEquals("Relogin Facebook", await("nativeFacebookLoginOK").get(2));
	}

	@Test
	public void googleAccountsListGoesToTheEngine() {
		String a = googleAccount();
		String b = googleAccount();
		shadowOf(AccountManager.get(app)).addAccount(new Account("other@example.com", "com.other"));
		GameJNI.getAccounts();
		// Calls 0 and 1 come from the activity's start. The two Google accounts follow in the
		// order they were added, and the "com.other" account is left out, so exactly four calls
		// are recorded.
		assertEquals(Arrays.asList("nativeGetGoogleAccount(" + a + ")", "nativeGetGoogleAccount(" + b + ")"),
				ShadowGameJNI.calls().subList(2, 4));
		assertEquals(4, ShadowGameJNI.calls().size());
	}

	@Test
	public void googleLoginRunsGoogleAuthAndFinishesIt() {
		String email = googleAccount();
		GameJNI.loginWithGoogleAccount(email);
		ActivityGoogleAuth auth = startedGoogleAuth(false);
		List<String> ok = await("nativeGoogleLoginOK");
		// Arguments 2 and 3 are the address and "true", and argument 0 is the IGG id of the new
		// current session.
		assertEquals(Arrays.asList(email, "true"), ok.subList(2, 4));
		assertEquals(ok.get(0), IGGAccountSession.currentSession.getIGGId());
		assertEquals(email, prefs.getString(game, "email"));
		// The auth activity finishes after the callback, so the loop idles up to 100 rounds of 20
		// ms before the check.
		for (int i = 0; i < 100 && !auth.isFinishing(); i++) {
			TestSupport.idleFor(20);
		}
		assertTrue(auth.isFinishing());
	}

	@Test
	public void googleBindBindsTheAccountToThePlayer() {
		List<String> guest = guestLogin();
		String email = googleAccount();
		GameJNI.bindWithGoogleAccount(email);
		startedGoogleAuth(true);
		// next clears the record here, so the await on the login below cannot match this bind
		// callback.
		assertEquals(Arrays.asList(email, "true", "true"), next("nativeBindGoogleAccount"));
		GameJNI.loginWithGoogleAccount(email);
		startedGoogleAuth(false);
		// After the bind, logging in with the Google account returns the guest's IGG id.
		assertEquals(guest.get(0), await("nativeGoogleLoginOK").get(0));
	}

	@Test
	public void googleAccountNotOnTheDeviceFailsLoginAndBind() {
		guestLogin();
		GameJNI.loginWithGoogleAccount("nobody@example.com");
		startedGoogleAuth(false);
		// An address with no device account fails login with code "13" and fails bind with
		// "false", "false".
		assertEquals(Arrays.asList("13"), next("nativeLoginFailed"));
		GameJNI.bindWithGoogleAccount("nobody@example.com");
		startedGoogleAuth(true);
		assertEquals(Arrays.asList("nobody@example.com", "false", "false"), await("nativeBindGoogleAccount"));
	}

	@Test
	public void googleAuthRecoveryRetriesOrFails() throws Exception {
		String email = googleAccount();
		GameJNI.loginWithGoogleAccount(email);
		ActivityGoogleAuth auth = startedGoogleAuth(false);
		next("nativeGoogleLoginOK");
		// With the auth-error request code, RESULT_OK starts auth again for login and
		// RESULT_CANCELED fails the login with "13". With the Play-services request code,
		// RESULT_OK starts auth again with bind true and RESULT_CANCELED reports a failed bind.
		// All four results go to the same activity.
		activityResult(auth, IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, Activity.RESULT_OK);
		googleAuth(false);
		activityResult(auth, IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("13"), next("nativeLoginFailed"));
		activityResult(auth, IGGAccountBind.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, Activity.RESULT_OK);
		googleAuth(true);
		activityResult(auth, IGGAccountBind.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList(email, "false", "false"), await("nativeBindGoogleAccount"));
		assertTrue(auth.isFinishing());
	}

	@Test
	public void facebookLoginStoresTheUserAndLogsIn() {
		String id = "fb" + UUID.randomUUID();
		// setStandInUser decides which Facebook user the session reports; here the name embeds the
		// id, so the callback can be matched to this test.
		Session.setStandInUser(id, "Ann " + id);
		GameJNI.loginWithFacebook();
		List<String> ok = await("nativeFacebookLoginOK");
		assertEquals(Arrays.asList("Ann " + id, "true"), ok.subList(2, 4));
		assertEquals(ok.get(0), IGGAccountSession.currentSession.getIGGId());
		// The user's id and the active session's access token are saved to preferences.
		assertEquals(id, prefs.getString(game, "facebook_id"));
		assertEquals(Session.getActiveSession().getAccessToken(), prefs.getString(game, "facebook_token"));
	}

	@Test
	public void facebookBindBindsTheUserToThePlayer() {
		List<String> guest = guestLogin();
		Session.setStandInUser("fb" + UUID.randomUUID(), "Bea");
		GameJNI.bindWithFacebook();
		assertEquals(Arrays.asList("true", "true"), next("nativeBindFacebookAccount"));
		GameJNI.loginWithFacebook();
		assertEquals(guest.get(0), await("nativeFacebookLoginOK").get(0));
	}

	@Test
	public void facebookWithoutAUserFailsLoginAndBind() {
		GameJNI.loginWithFacebook();
		// With no Facebook user set, login fails with code "15" and bind reports "false", "false".
		assertEquals(Arrays.asList("15"), next("nativeLoginFailed"));
		GameJNI.bindWithFacebook();
		assertEquals(Arrays.asList("false", "false"), await("nativeBindFacebookAccount"));
	}
}
