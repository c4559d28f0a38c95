/*
 * Robolectric tests for push notifications: GCM registration success and failure, handling an
 * incoming GCM message, and GeTui client-id registration, payload marking and retry. The platform
 * set on IGGSDK before initialize() decides which implementation initialize() returns: IGG gives
 * GCM and M176 gives GeTui. FANTASY_PLUS is used to force failed server requests. Progress is
 * mostly observed through log lines captured by ShadowLog and polled with awaitLog. The session is
 * created with the fixed id 100000009, which the GeTui test reads back as the stored IGG id.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.sdk.account.IGGAccountSession;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class IGGPushNotificationTest {
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.setUp();
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "100000009", "key", false, "");
	}

	/**
	 * Polls the captured log for the tag until a message contains the text. It idles about 20 ms
	 * between checks and fails with the missing text after 20 s. Because it uses contains, the
	 * text may sit anywhere in the message.
	 */
	private static void awaitLog(String tag, String text) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.contains(text)) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				fail("no log: " + text);
			}
			TestSupport.idleFor(20);
		}
	}

	/**
	 * Returns the BROADCAST_EXTRA_KEY extra of the broadcast that registration sends, which the
	 * callers compare with the success or failure constant. It also asserts that the chosen
	 * platform makes initialize() return the GCM implementation. The receiver is registered before
	 * initialize(), which starts the registration.
	 */
	private String initializeAndAwaitBroadcast(IGGPlatform platform) {
		IGGSDK.sharedInstance().setPlatform(platform);
		final Result<String> broadcast = new Result<String>();
		IGGGCMPushNotification.sharedInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast.set(intent.getStringExtra(IGGGCMPushNotification.BROADCAST_EXTRA_KEY));
			}
		});
		assertTrue(new IGGPushNotification().initialize() instanceof IGGGCMPushNotification);
		return broadcast.get();
	}

	@Test
	public void gcmRegistrationIsStoredAndBroadcast() throws Exception {
		assertEquals(IGGSDKConstant.GCM_REGISTERED_SUCCESS_INFO, initializeAndAwaitBroadcast(IGGPlatform.IGG));
		// The stored registration id must equal what register gives for sender "123456789", so the
		// test relies on register giving the same id as during initialization.
		assertEquals(GoogleCloudMessaging.getInstance(app).register("123456789"),
				app.getSharedPreferences("GCMInfo_file", Context.MODE_PRIVATE).getString(IGGGCMPushNotification.PROPERTY_REG_ID, ""));
	}

	@Test
	public void gcmRegistrationFailureIsBroadcastAndNotStored() {
		// the hosts file leaves out the FANTASY_PLUS push server: its requests fail as without a network
		assertEquals(IGGSDKConstant.GCM_REGISTERED_FAIL_INFO, initializeAndAwaitBroadcast(IGGPlatform.FANTASY_PLUS));
		// After a failed registration the preference key is absent, not stored as an empty value.
		assertFalse(app.getSharedPreferences("GCMInfo_file", Context.MODE_PRIVATE).contains(IGGGCMPushNotification.PROPERTY_REG_ID));
	}

	@Test
	public void gcmMessageIsMarkedAndShown() {
		// Fakes a GCM delivery addressed to this package, with the message text and a random
		// m_qid. idleFor(0) lets the receiver run, and the receiver must start IGGGCMIntentService
		// while holding a wake lock.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("msg", "Your troops are ready").putExtra("m_qid", "q-" + UUID.randomUUID()));
		TestSupport.idleFor(0);
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IGGGCMIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// onHandleIntent runs on its own thread so that the main looper can keep idling, and the
		// thread can be interrupted, while the message is handled.
		final IGGGCMIntentService service = Robolectric.buildService(IGGGCMIntentService.class, started).create().get();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				service.onHandleIntent(started);
			}
		});
		worker.start();
		// the service pauses four times 4 s before it handles a message: cut the pauses short
		while (worker.isAlive()) {
			worker.interrupt();
			TestSupport.idleFor(10);
		}
		// Notification 0 must show the msg extra and open the Mmorpg activity. The wake lock taken
		// on delivery must be released once handling ends.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Your troops are ready", shadowOf(notification).getContentText());
		assertEquals("com.syvitia.android.bloodblade.Mmorpg",
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(wakeLock.isHeld());
		awaitLog("IGGPushNotification", "markMessage success");
	}

	@Test
	public void geTuiClientIdRegistersAndPayloadIsMarked() {
		// M176 selects GeTui. The awaited text keeps the double space of the logged message.
		IGGSDK.sharedInstance().setPlatform(IGGPlatform.M176);
		assertTrue(new IGGPushNotification().initialize() instanceof IGGGeTuiPushNotification);
		awaitLog("IGGGeTuiIntentService", "Registered Device  successfully");
		IGGGeTuiPushStorageService storage = new IGGGeTuiPushStorageService();
		// The storage service must report the client id saved under "clientid" in the
		// "MessageManager" preferences, and the session's IGG id.
		assertEquals(app.getSharedPreferences("MessageManager", Context.MODE_PRIVATE).getString("clientid", null), storage.currentRegId());
		assertEquals("100000009", storage.currentIGGId());

		// Action 10001 carries the payload as bytes; its m_qid is what gets marked.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.MESSAGE").setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", "{\"m_qid\":\"q-getui\"}".getBytes()));
		awaitLog("IGGGeTuiIntentService", "markMessage success");

		// a new client id whose registration fails (no FANTASY_PLUS push server in the hosts file) is registered on its next broadcast
		Intent clientId = new Intent("com.igexin.sdk.action.MESSAGE").setPackage(app.getPackageName()).putExtra("action", 10002)
				.putExtra("clientid", "cid-retry");
		// The first broadcast of the new id is sent under FANTASY_PLUS so that its registration
		// fails. The platform is restored before the same intent is sent again.
		IGGSDK.sharedInstance().setPlatform(IGGPlatform.FANTASY_PLUS);
		app.sendBroadcast(clientId);
		awaitLog("IGGGeTuiIntentService", "cid-retry Registered Device  failure");
		IGGSDK.sharedInstance().setPlatform(IGGPlatform.M176);
		app.sendBroadcast(clientId);
		awaitLog("IGGGeTuiIntentService", "cid-retry Registered Device  successfully");
	}
}
