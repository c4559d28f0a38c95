/*
 * Exercises SDK start-up: the first-start-up and first-login notifications, and how the device
 * register id is put together from the advertising id, MAC address and Android id, or rebuilt from
 * a stored value. Every test starts from TestSupport.setUp. Register id detection finishes
 * asynchronously, so the tests poll it through awaitRegisterId, which SessionTest also uses.
 * detect writes a raw stored value, re-runs context setup and returns the value after
 * normalisation.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.TestSupport;
import com.syvitia.sdk.account.IGGAccountSession;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest {

	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
	}

	@Test
	public void initializeAndLoginPostFirstStartUpAndFirstLoginOnce() {
		// These counters record how often each notification fires, so the test can prove it fires
		// once.
		final AtomicInteger startUps = new AtomicInteger();
		final AtomicInteger logins = new AtomicInteger();
		final TestSupport.Result<Object> firstLogin = new TestSupport.Result<Object>();
		IGGNotificationCenter center = IGGNotificationCenter.sharedInstance();
		center.addObserver(IGGSDK.Notification.FIRST_START_UP, new IGGNotificationCenter.Observer() {
			public void onNotification(IGGNotification n) {
				startUps.incrementAndGet();
			}
		});
		center.addObserver(IGGSDK.Notification.FIRST_LOGIN, new IGGNotificationCenter.Observer() {
			public void onNotification(IGGNotification n) {
				logins.incrementAndGet();
				firstLogin.set(n);
			}
		});
		IGGSDK.sharedInstance().initialize();
		assertEquals(1, startUps.get());
		assertTrue(IGGAppProfile.sharedInstance().isInitializedJustNow());
		assertNull(IGGAppProfile.sharedInstance().getLastLoginTime());
		// Clearing the profile singleton by reflection makes the next initialize rebuild the
		// profile. A start-up count that stays at 1 shows the first start is remembered across
		// instances.
		TestSupport.setStatic(IGGAppProfile.class, "instance", null);
		IGGSDK.sharedInstance().initialize();
		assertEquals(1, startUps.get());
		assertFalse(IGGAppProfile.sharedInstance().isInitializedJustNow());

		// The time is cut down to whole seconds, so a login time stored without milliseconds still
		// passes the lower bound.
		long before = System.currentTimeMillis() / 1000 * 1000;
		AccountLoginTest.guest("aid=" + AccountLoginTest.uniq());
		// Blocks until the FIRST_LOGIN observer has fired.
		firstLogin.get();
		Date last = IGGAppProfile.sharedInstance().getLastLoginTime();
		assertTrue(last.getTime() >= before && last.getTime() <= System.currentTimeMillis());
		// A later updateLastLoginTime must not post FIRST_LOGIN again, so logins stays at 1.
		IGGAppProfile.sharedInstance().updateLastLoginTime();
		assertEquals(1, logins.get());
	}

	@Test
	public void deviceRegisterIdIsDetectedAndStoredIdsNormalised() throws Exception {
		IGGDeviceStorage storage = new IGGDeviceStorage(app);
		// Reads the advertising id from the same client the SDK queries, so the expected "gaid="
		// value matches.
		String gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
		assertEquals("gaid=" + gaid, awaitRegisterId("gaid=" + gaid));
		assertEquals("gaid=" + gaid, storage.currentDeviceUID());

		// With an Android id "A1" and a MAC set, the stored UID and the register id are cleared,
		// and the context is reset to force fresh detection. Detection then appends mac and aid
		// after gaid.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("A1");
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		storage.setDeviceUID("");
		IGGSDK.sharedInstance().setDeviceRegisterId(null);
		IGGSDK.sharedInstance().setContext(app);
		// The trailing comma in the wait string keeps the earlier gaid-only id from ending the
		// wait.
		assertEquals("gaid=" + gaid + ",mac=0a:1b:2c:3d:4e:5f,aid=A1", awaitRegisterId("gaid=" + gaid + ","));
		assertEquals("gaid=" + gaid + ",mac=0a:1b:2c:3d:4e:5f,aid=A1", storage.currentDeviceUID());

		// With no session, a bare value gets a "mac=" prefix even when it is malformed. A keyed
		// list is reordered to gaid, mac, aid and loses the unknown key x, and a lone gaid is
		// kept.
		assertEquals("mac=0a:1b:2c:3d:4e:5f", detect(storage, "0a:1b:2c:3d:4e:5f"));
		assertEquals("mac=not-a-mac", detect(storage, "not-a-mac"));
		assertEquals("gaid=G,mac=M,aid=A", detect(storage, "aid=A,x=1,gaid=G,mac=M"));
		assertEquals("gaid=G", detect(storage, "gaid=G"));

		// With a session, a malformed MAC becomes empty, and a keyed list keeps its stored order.
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "1", "key", false, "");
		assertEquals("mac=0a:1b:2c:3d:4e:5f", detect(storage, "0a:1b:2c:3d:4e:5f"));
		assertEquals("", detect(storage, "not-a-mac"));
		assertEquals("aid=A,gaid=G", detect(storage, "aid=A,gaid=G"));
	}

	private String detect(IGGDeviceStorage storage, String stored) {
		storage.setDeviceUID(stored);
		IGGSDK.sharedInstance().setContext(app);
		// The SDK's register id must equal the value storage holds after setContext rewrote it.
		assertEquals(storage.currentDeviceUID(), IGGSDK.sharedInstance().getDeviceRegisterId());
		return storage.currentDeviceUID();
	}

	/**
	 * Polls for up to 20 seconds, idling 20 ms per round, and returns the first register id that
	 * contains part. A null id counts as not ready, and the assertion fails once the deadline
	 * passes.
	 */
	public static String awaitRegisterId(String part) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			String id = IGGSDK.sharedInstance().getDeviceRegisterId();
			if (id != null && id.contains(part)) {
				return id;
			}
			assertTrue("no register id with " + part, System.currentTimeMillis() < end);
			TestSupport.idleFor(20);
		}
	}
}
