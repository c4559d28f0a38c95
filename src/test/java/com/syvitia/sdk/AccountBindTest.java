/*
 * Checks IGGAccountBind: binding a guest to a new or existing IGG account, to Facebook and to
 * Google Play, and binding device ids to a player. Each test logs in as guest through
 * AccountLoginTest helpers, which set the IGGAccountSession.currentSession that the binds work on,
 * as switching guests or forcing a bad key shows. Every helper here blocks on a TestSupport.Result
 * until its listener answers, so calls run strictly one after another.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
		SdkSetupTest.awaitRegisterId("gaid=");
	}

	@Test
	public void bindGuestToNewOrExistingIGGAccount() {
		IGGAccountSession guest = AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		assertFalse(bindState(guest.getIGGId()));
		String name = "b" + AccountLoginTest.uniq();
		// Bind results are success, code and description. A new name binds with a null code and an
		// empty description, after which the guest's IGG id logs in with that name.
		assertArrayEquals(new Object[] { true, null, "" }, bindNew(name));
		assertTrue(bindState(guest.getIGGId()));
		assertEquals(guest.getIGGId(), ((IGGAccountSession) AccountLoginTest.iggLogin(name, "pw")[0]).getIGGId());

		String device = "aid=" + AccountLoginTest.uniq();
		AccountLoginTest.guest(device);
		// For a second guest on another device, the taken name gives "100002" as a new account and
		// "B101" with a wrong password. With the right password it binds, and that device then
		// logs in as the first guest.
		assertArrayEquals(new Object[] { false, "100002", "" }, bindNew(name));
		assertArrayEquals(new Object[] { false, "B101", "" }, bindExisting(name, "wrong"));
		assertArrayEquals(new Object[] { true, null, "" }, bindExisting(name, "pw"));
		assertEquals(guest.getIGGId(), AccountLoginTest.guest(device).getIGGId());
		// A session whose key the server does not know makes the bind fail with "B102".
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "1", "nosuchkey", false, "");
		assertArrayEquals(new Object[] { false, "B102", "" }, bindExisting(name, "pw"));
	}

	@Test
	public void bindGuestToFacebookAndGooglePlay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IGGAccountSession guest = AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		String token = "fb-" + AccountLoginTest.uniq();
		// Third-party binds report validated and success separately; a fresh token gives true for
		// both.
		assertArrayEquals(new boolean[] { true, true }, bindFacebook(token, activity));
		// Reloading the saved session shows that the bind was recorded.
		assertTrue(IGGAccountSession.restoreAsCurrent().isHasBind());
		assertEquals(guest.getIGGId(), AccountLoginTest.facebook(token, activity).getIGGId());
		AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		// For another guest, the already bound token gives validated false and success true.
		assertArrayEquals(new boolean[] { false, true }, bindFacebook(token, activity));

		guest = AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		String email = AccountLoginTest.uniq() + "@example.com";
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		assertArrayEquals(new boolean[] { true, true }, bindGoogle(email, activity));
		assertEquals(guest.getIGGId(), AccountLoginTest.google(email, activity).getIGGId());
		// An address with no device account fails both validation and the bind.
		assertArrayEquals(new boolean[] { false, false }, bindGoogle("nobody@example.com", activity));
	}

	@Test
	public void checkAndBindDeviceIds() {
		String own = AccountLoginTest.uniq();
		IGGAccountSession guest = AccountLoginTest.guest("aid=" + own);
		// An id already used for a guest login gives false, code "1" and the owning IGG id; a free
		// id gives true, "0" and the id itself in the description.
		assertArrayEquals(new Object[] { false, "1", guest.getIGGId() }, check(own));
		String free = AccountLoginTest.uniq();
		assertArrayEquals(new Object[] { true, "0", free }, check(free));
		// Binding the free id to the current player makes check and a guest login with that id
		// point to the same IGG id.
		Object[] bound = bindDevice(free);
		assertEquals(true, bound[0]);
		assertEquals("0", bound[1]);
		assertArrayEquals(new Object[] { false, "1", guest.getIGGId() }, check(free));
		assertEquals(guest.getIGGId(), AccountLoginTest.guest("aid=" + free).getIGGId());

		AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		// Binding an id that another player owns gives "100015".
		assertEquals("100015", bindDevice(own)[1]);
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "1", "nosuchkey", false, "");
		// With an unknown key, the bind fails with "100011" and the server's message.
		assertArrayEquals(new Object[] { false, "100011", "get_iggid_by_key:iggid is empty" }, bindDevice(AccountLoginTest.uniq()));
	}

	private static boolean bindState(String id) {
		final Result<Boolean> r = new Result<Boolean>();
		new IGGLoginService().getBindState(id, new IGGLoginService.BindStateListener() {
			public void onBindStateFinished(IGGError error, boolean bound) {
				// Any error counts as not bound.
				r.set(error.isNone() && bound);
			}
		});
		return r.get();
	}

	private static IGGAccountBind.IGGBindListener bindListener(final Result<Object[]> r) {
		return new IGGAccountBind.IGGBindListener() {
			public void onBindFinished(boolean success, String code, String description) {
				r.set(new Object[] { success, code, description });
			}
		};
	}

	private static Object[] bindNew(String name) {
		Result<Object[]> r = new Result<Object[]>();
		new IGGAccountBind().bindToNewAccount(name, "pw", name + "@example.com", bindListener(r));
		return r.get();
	}

	private static Object[] bindExisting(String name, String password) {
		Result<Object[]> r = new Result<Object[]>();
		new IGGAccountBind().bindToExistingAccount(name, password, bindListener(r));
		return r.get();
	}

	/**
	 * Shared by the Facebook and Google Play binds, which report validation and bind success as
	 * two flags.
	 */
	private static IGGAccountBind.BindListener thirdListener(final Result<boolean[]> r) {
		return new IGGAccountBind.BindListener() {
			public void onBindFinished(boolean validated, boolean success) {
				r.set(new boolean[] { validated, success });
			}
		};
	}

	private static boolean[] bindFacebook(String token, Activity activity) {
		Result<boolean[]> r = new Result<boolean[]>();
		new IGGAccountBind().bindToFacebook(token, activity, thirdListener(r));
		return r.get();
	}

	private static boolean[] bindGoogle(String email, Activity activity) {
		Result<boolean[]> r = new Result<boolean[]>();
		new IGGAccountBind().bindToGooglePlay(email, activity, thirdListener(r));
		return r.get();
	}

	private static Object[] check(String deviceId) {
		final Result<Object[]> r = new Result<Object[]>();
		new IGGAccountBind().checkDeviceIDBind(deviceId, new IGGAccountBind.checkDeviceIDBindListener() {
			public void onBindFinished(boolean success, String code, String description) {
				r.set(new Object[] { success, code, description });
			}
		});
		return r.get();
	}

	private static Object[] bindDevice(String deviceId) {
		final Result<Object[]> r = new Result<Object[]>();
		new IGGAccountBind().bindAssessKeytoDevice("", deviceId, new IGGAccountBind.BindDeviceListener() {
			public void onBindFinished(boolean success, String code, String description) {
				r.set(new Object[] { success, code, description });
			}
		});
		return r.get();
	}
}
