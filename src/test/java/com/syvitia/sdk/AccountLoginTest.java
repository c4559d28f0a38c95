/*
 * Checks IGGAccountLogin: guest login and the restore of the saved session, expiry handling,
 * Google Play and Facebook login, and IGG account register and login with their business codes.
 * The static helpers block on TestSupport.Result until the listener answers, and AccountBindTest
 * reuses them. A single Object result covers both LoginListener callbacks: the session itself, or
 * the text "expired " plus the flag when the saved session is past its verify time.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGGuest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
		SdkSetupTest.awaitRegisterId("gaid=");
	}

	@Test
	public void guestLoginAndLoginFromTheSavedSession() throws Exception {
		// The expected expiry is computed before the login, from ACCESS_KEY_EXPIRED_IN in seconds;
		// the parsed verify time may differ from it by up to 60 s.
		long expires = System.currentTimeMillis() + IGGAccountLogin.ACCESS_KEY_EXPIRED_IN * 1000L;
		IGGAccountSession s = guest("aid=" + uniq());
		assertSame(s, IGGAccountSession.currentSession);
		assertEquals(IGGLoginType.GUEST, s.getLoginType());
		assertTrue(s.isValid());
		assertFalse(s.isHasBind());
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s.getTimeToVerify()).getTime();
		assertTrue(Math.abs(time - expires) < 60000);
		// A plain login restores the saved guest session, with the same IGG id.
		assertEquals(s.getIGGId(), ((IGGAccountSession) login()).getIGGId());

		IGGAccountSession.quickCreate(IGGLoginType.GUEST, s.getIGGId(), s.getAccesskey(), false, "2000-01-01 00:00:00");
		// A saved session with a past verify time goes to onLocalSessionExpired(true) instead of
		// the session callback.
		assertEquals("expired true", login());
		// The next login is a new guest login for the device, matching a guest login with the
		// SDK's device register id.
		IGGAccountSession device = (IGGAccountSession) login();
		assertEquals(IGGLoginType.GUEST, device.getLoginType());
		assertEquals(device.getIGGId(), guest(IGGSDK.sharedInstance().getDeviceRegisterId()).getIGGId());

		final List<Object> answers = new Vector<Object>();
		// A guest whose identifier throws still gets an answer: the session is null, and within
		// 1.5 s it arrives exactly once.
		new IGGAccountLogin().loginAsGuest(new IGGGuest() {
			public String getIdentifier() {
				throw new IllegalStateException("no identifier");
			}
		}, new IGGAccountLogin.LoginListener() {
			public void onLoginFinished(IGGAccountSession session) {
				answers.add(String.valueOf(session));
			}

			public void onLocalSessionExpired(boolean expired, IGGAccountSession session) {
			}
		});
		TestSupport.idleFor(1500);
		assertEquals(Arrays.asList("null"), answers);
	}

	@Test
	public void googlePlayAndFacebookLogin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String email = uniq() + "@example.com";
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		IGGAccountSession google = google(email, activity);
		assertEquals(IGGLoginType.GOOGLE_PLAY, google.getLoginType());
		assertTrue(google.isHasBind());
		assertEquals(email, google.getExtra().get("email"));
		// An address with no device account gives a null session.
		assertNull(google("nobody@example.com", activity));

		String token = "fb-" + uniq();
		IGGAccountSession facebook = facebook(token, activity);
		assertEquals(IGGLoginType.Facebook, facebook.getLoginType());
		assertTrue(facebook.isValid());
		assertFalse(facebook.getIGGId().equals(google.getIGGId()));
		// A Facebook token maps to its own player, and logging in with the same token again
		// returns the same IGG id.
		assertEquals(facebook.getIGGId(), facebook(token, activity).getIGGId());
	}

	@Test
	public void iggAccountRegisterAndLoginWithBusinessCodes() {
		String name = "u" + uniq();
		IGGAccountSession before = IGGAccountSession.currentSession;
		// Register without auto login returns code "0" and leaves the current session unchanged;
		// registering the same name again gives "0" as the id with "B101".
		String[] made = register(name, false);
		assertEquals("0", made[1]);
		assertSame(before, IGGAccountSession.currentSession);
		assertArrayEquals(new String[] { "0", "B101", "" }, register(name, false));
		String[] auto = register("v" + uniq(), true);
		// With auto login, the new id becomes the current session.
		assertEquals(auto[0], IGGAccountSession.currentSession.getIGGId());

		Object[] in = iggLogin(name, "pw");
		assertEquals("0", in[1]);
		assertSame(in[0], IGGAccountSession.currentSession);
		assertEquals(IGGLoginType.IGG, ((IGGAccountSession) in[0]).getLoginType());
		assertEquals(made[0], ((IGGAccountSession) in[0]).getIGGId());
		// A wrong password returns a null session with "B101" and clears the current session.
		assertArrayEquals(new Object[] { null, "B101", "" }, iggLogin(name, "wrong"));
		assertNull(IGGAccountSession.currentSession);
	}

	/**
	 * Base-36 text of nanoTime, which differs between calls as long as the clock advances.
	 */
	static String uniq() {
		return Long.toString(System.nanoTime(), 36);
	}

	static IGGAccountSession guest(final String id) {
		Result<Object> r = new Result<Object>();
		new IGGAccountLogin().loginAsGuest(new IGGGuest() {
			public String getIdentifier() {
				return id;
			}
		}, listener(r));
		return (IGGAccountSession) r.get();
	}

	static IGGAccountSession google(String email, Activity activity) {
		Result<Object> r = new Result<Object>();
		new IGGAccountLogin().loginWithGooglePlay(email, activity, listener(r));
		return (IGGAccountSession) r.get();
	}

	static IGGAccountSession facebook(String token, Activity activity) {
		Result<Object> r = new Result<Object>();
		new IGGAccountLogin().loginWithFacebook(token, "fb-player", activity, listener(r));
		return (IGGAccountSession) r.get();
	}

	static Object[] iggLogin(String name, String password) {
		final Result<Object[]> r = new Result<Object[]>();
		new IGGAccountLogin().loginWithIGGAccount(name, password, new IGGAccountLogin.IGGLoginListener() {
			public void onLoginFinished(IGGAccountSession session, String code, String description) {
				r.set(new Object[] { session, code, description });
			}
		});
		return r.get();
	}

	static String[] register(String name, boolean autoLogin) {
		final Result<String[]> r = new Result<String[]>();
		new IGGAccountLogin().registerIGGAccount(name, "pw", name + "@example.com", autoLogin,
				new IGGAccountLogin.IGGRegisterListener() {
					public void onRegisterFinished(String iggid, String code, String description) {
						r.set(new String[] { iggid, code, description });
					}
				});
		return r.get();
	}

	private static Object login() {
		Result<Object> r = new Result<Object>();
		new IGGAccountLogin().login(listener(r));
		return r.get();
	}

	private static IGGAccountLogin.LoginListener listener(final Result<Object> r) {
		return new IGGAccountLogin.LoginListener() {
			public void onLoginFinished(IGGAccountSession session) {
				r.set(session);
			}

			// Turning the expiry into text lets a single Object result hold either outcome;
			// callers cast it to a session only when they expect one.
			public void onLocalSessionExpired(boolean expired, IGGAccountSession session) {
				r.set("expired " + expired);
			}
		};
	}
}
