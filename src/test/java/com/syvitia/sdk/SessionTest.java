/*
 * Covers IGGAccountSession persistence, expiry checks and device binding. The session is stored in
 * SharedPreferences with its verify time in UTC and restored in local time. verifyIfNeed is
 * checked for times far ahead, near, empty and past, and for an unknown key. updateBindDevice is
 * checked for how it merges a fresh advertising id into the stored device list. The helpers
 * verify, bindDevice and at build those cases, and setUp waits until the register id has a gaid
 * part.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * Format of timeToVerify, both in the session and in the stored preferences.
	 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
		// Waits until advertising id detection has put a gaid part into the register id, so later
		// calls see a settled device id.
		SdkSetupTest.awaitRegisterId("gaid=");
	}

	@Test
	public void quickCreateStoresUtcAndRestoreHandsOutLocalTime() {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Taipei is UTC+8 with no daylight saving, so 12:00 local is stored as 04:00.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
		try {
			IGGAccountSession s = IGGAccountSession.quickCreate(IGGLoginType.IGG, "42", "k42", true, "2030-01-06 12:00:00");
			assertSame(s, IGGAccountSession.currentSession);
			assertEquals("2030-01-06 12:00:00", s.getTimeToVerify());
			SharedPreferences prefs = app.getSharedPreferences(IGGAccountSession.storageName, 0);
			assertEquals("2030-01-06 04:00:00", prefs.getString("timetoverify", null));
			// The two setExtra calls merge, so the restored extra map holds both keys.
			s.setExtra(Collections.singletonMap("email", "a@example.com"));
			s.setExtra(Collections.singletonMap("level", "3"));

			// invalidateCurrentSession returns null and clears currentSession, but
			// restoreAsCurrent can still read the stored fields back.
			assertNull(IGGAccountSession.invalidateCurrentSession());
			assertNull(IGGAccountSession.currentSession);
			IGGAccountSession r = IGGAccountSession.restoreAsCurrent();
			assertSame(r, IGGAccountSession.currentSession);
			assertTrue(r.isValid());
			assertEquals(IGGLoginType.IGG, r.getLoginType());
			assertEquals("42", r.getIGGId());
			assertEquals("k42", r.getAccesskey());
			assertTrue(r.isHasBind());
			assertEquals("2030-01-06 12:00:00", r.getTimeToVerify());
			HashMap<String, String> extra = new HashMap<String, String>();
			extra.put("email", "a@example.com");
			extra.put("level", "3");
			assertEquals(extra, r.getExtra());

			// An unknown stored login type restores as NONE, and the session is invalid.
			prefs.edit().putString("loginType", "Twitter").commit();
			assertEquals(IGGLoginType.NONE, IGGAccountSession.restoreAsCurrent().getLoginType());
			assertFalse(IGGAccountSession.restoreAsCurrent().isValid());
			// A guest with an empty key restores as invalid, and the empty verify time stays
			// empty.
			IGGAccountSession.quickCreate(IGGLoginType.GUEST, "43", "", false, "");
			assertFalse(IGGAccountSession.restoreAsCurrent().isValid());
			assertEquals("", IGGAccountSession.restoreAsCurrent().getTimeToVerify());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void verifyIfNeedKeepsRenewsOrClearsTheSession() throws Exception {
		IGGAccountSession guest = AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		String id = guest.getIGGId();
		String key = guest.getAccesskey();
		// A verify time 48 hours ahead is left as it is; the listener reports auto false and
		// clearData false, with the same key.
		String later = at(48 * 3600000L);
		assertEquals("false false " + key, verify(id, key, later));
		assertEquals(later, IGGAccountSession.restoreAsCurrent().getTimeToVerify());

		// A time only 10 minutes ahead, or an empty one, is renewed with the same key. The new
		// expiry should be about now plus ACCESS_KEY_EXPIRED_IN seconds, within one minute.
		long renewed = System.currentTimeMillis() + IGGAccountLogin.ACCESS_KEY_EXPIRED_IN * 1000L;
		for (String time : new String[] { at(600000), "" }) {
			assertEquals("false false " + key, verify(id, key, time));
			IGGAccountSession s = IGGAccountSession.restoreAsCurrent();
			assertEquals(id, s.getIGGId());
			assertEquals(key, s.getAccesskey());
			// Parsed in the default zone, since restored times are local.
			long expiry = new SimpleDateFormat(PATTERN, Locale.US).parse(s.getTimeToVerify()).getTime();
			assertTrue(time, Math.abs(expiry - renewed) < 60000);
		}

		// A past time gives auto true and clearData false, and both the current and the stored
		// session are cleared. An unknown key gives clearData true.
		assertEquals("true false " + key, verify(id, key, "2000-01-01 00:00:00"));
		assertNull(IGGAccountSession.currentSession);
		assertFalse(IGGAccountSession.restoreAsCurrent().isValid());
		assertEquals("false true nosuchkey", verify(id, "nosuchkey", ""));
		assertNull(IGGAccountSession.currentSession);
		assertFalse(IGGAccountSession.restoreAsCurrent().isValid());

		// A key that can't go into the URL fails the request as no network does: nothing changes.
		final boolean[] called = new boolean[1];
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, id, "no network", false, "").verifyIfNeed(
				new IGGAccountSession.IGGSessionListener() {
					public void onSessionExpired(boolean auto, boolean clearData, IGGAccountSession session) {
						called[0] = true;
					}
				});
		// Waits up to 20 seconds for the log line; the listener flag must stay unset and the key
		// unchanged.
		long end = System.currentTimeMillis() + 20000;
		while (!ShadowLog.getLogsForTag(IGGAccountSession.TAG).toString().contains("could not be verified")) {
			assertTrue(System.currentTimeMillis() < end);
			TestSupport.idleFor(20);
		}
		assertFalse(called[0]);
		assertEquals("no network", IGGAccountSession.restoreAsCurrent().getAccesskey());
	}

	@Test
	public void updateBindDeviceMergesTheAdvertisingIdIntoTheList() {
		IGGDeviceStorage storage = new IGGDeviceStorage(app);
		IGGAccountSession guest = AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		// A missing gaid is appended, an old gaid is replaced in place, a lone old gaid is
		// replaced, and an empty list becomes the gaid alone.
		assertEquals("mac=M1,aid=A1,gaid=G", bindDevice(guest, storage, "mac=M1,aid=A1"));
		assertEquals("aid=A1,gaid=G,mac=M1", bindDevice(guest, storage, "aid=A1,gaid=OLD,mac=M1"));
		assertEquals("gaid=G", bindDevice(guest, storage, "gaid=OLD"));
		assertEquals("gaid=G", bindDevice(guest, storage, ""));

		// the Android id joins a list whose advertising id key ends in "aid="
		String aid = AccountLoginTest.uniq();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(aid);
		// With the cached advertising id empty, the stored gaid=G stays, and the Android id is
		// expected after mac.
		app.getSharedPreferences("AdvertisingIdClient", 0).edit().putString("id", "").commit();
		storage.setDeviceUID("gaid=G,mac=M1");
		guest.updateBindDevice();
		assertEquals("gaid=G,mac=M1,aid=" + aid, SdkSetupTest.awaitRegisterId("aid=" + aid));
	}

	/**
	 * Each call stores a fresh unique advertising id, waits for it to show in the register id, and
	 * checks that storage holds the same value. It then replaces the id with "G", so expected
	 * strings stay fixed.
	 */
	private String bindDevice(IGGAccountSession session, IGGDeviceStorage storage, String stored) {
		String gaid = AccountLoginTest.uniq();
		app.getSharedPreferences("AdvertisingIdClient", 0).edit().putString("id", gaid).commit();
		storage.setDeviceUID(stored);
		session.updateBindDevice();
		String id = SdkSetupTest.awaitRegisterId("gaid=" + gaid);
		assertEquals(id, storage.currentDeviceUID());
		return id.replace(gaid, "G");
	}

	/**
	 * Formats now plus fromNow milliseconds in the default time zone, in PATTERN.
	 */
	private static String at(long fromNow) {
		return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(System.currentTimeMillis() + fromNow));
	}

	/**
	 * Builds a guest session with the given id, key and verify time, and returns "auto clearData
	 * accessKey" from the listener. Renewals and untouched sessions call the listener too, with
	 * both flags false.
	 */
	private static String verify(String id, String key, String time) {
		final Result<String> r = new Result<String>();
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, id, key, false, time).verifyIfNeed(
				new IGGAccountSession.IGGSessionListener() {
					public void onSessionExpired(boolean auto, boolean clearData, IGGAccountSession session) {
						r.set(auto + " " + clearData + " " + session.getAccesskey());
					}
				});
		return r.get();
	}
}
