package com.syvitia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.bloodblade.utils.GameJNI;
import com.syvitia.bloodblade.utils.ShadowGameJNI;
import com.syvitia.host.ServerStandIn;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGGeTuiPushNotification;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * What every test starts from: the server stand-in up, the singletons of an earlier test in the
 * same sandbox dropped, and the SDK set up as Mmorpg sets it up.
 */
public final class TestSupport {

	public static final String GAME_ID = "1036039902";

	public static Application setUp() {
		ServerStandIn.start();
		Class<?>[] singletons = { IGGSDK.class, IGGAppProfile.class, IGGURLBundle.class,
				IGGNotificationCenter.class, IGGGCMPushNotification.class, IGGGeTuiPushNotification.class,
				GoogleCloudMessaging.class };
		for (Class<?> c : singletons) {
			setStatic(c, "instance", null);
		}
		setStatic(GameJNI.class, "mmorpg", null);
		setStatic(GameJNI.class, "payment", null);
		setStatic(Session.class, "activeSession", null);
		Session.setStandInUser(null, null);
		IGGAccountSession.currentSession = null;
		ShadowGameJNI.clear();
		Application app = RuntimeEnvironment.getApplication();
		IGGSDK sdk = IGGSDK.sharedInstance();
		sdk.setGameId(GAME_ID);
		sdk.setSecretKey("test-secret");
		sdk.setPaymentKey("test-payment-key");
		sdk.setGCMSenderId("123456789");
		sdk.setContext(app);
		return app;
	}

	public static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A value handed over from a listener on any thread; get() idles the main looper meanwhile. */
	public static class Result<T> {
		private volatile T value;
		private volatile boolean done;

		public void set(T v) {
			value = v;
			done = true;
		}

		public T get() {
			long end = System.currentTimeMillis() + 20000;
			while (!done) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no result within 20 s");
				}
				idleFor(20);
			}
			return value;
		}
	}

	/** Idles the main looper for a while, so that work of worker threads can land. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}
}
