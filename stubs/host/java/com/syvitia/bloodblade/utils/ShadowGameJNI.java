// Stands in for the game's native engine (the native half of GameJNI): prints and records each call.
package com.syvitia.bloodblade.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameJNI.class)
public class ShadowGameJNI {
	private static final List<String> calls = new ArrayList<String>();

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clear() {
		calls.clear();
	}

	// Idles the main looper until a call starting with the prefix is recorded; null on timeout.
	public static String await(String prefix, long timeoutMs) {
		return awaitAny(timeoutMs, prefix);
	}

	public static String awaitAny(long timeoutMs, String... prefixes) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : calls()) {
				for (String prefix : prefixes) {
					if (call.startsWith(prefix)) {
						return call;
					}
				}
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	private static void record(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? "" : ", ").append(args[i]);
		}
		String call = line.append(')').toString();
		System.out.println(call);
		synchronized (ShadowGameJNI.class) {
			calls.add(call);
		}
	}

	@Implementation
	protected static void nativeLoginOK(String iggId, String accessKey, boolean hasBind, String user, int type) {
		record("nativeLoginOK", iggId, accessKey, hasBind, user, type);
	}

	@Implementation
	protected static void nativeLoginFailed(int err) {
		record("nativeLoginFailed", err);
	}

	@Implementation
	protected static void nativeFacebookLoginOK(String iggId, String accessKey, String email, boolean hasBind) {
		record("nativeFacebookLoginOK", iggId, accessKey, email, hasBind);
	}

	@Implementation
	protected static void nativeGoogleLoginOK(String iggId, String accesskey, String email, boolean hasBind) {
		record("nativeGoogleLoginOK", iggId, accesskey, email, hasBind);
	}

	@Implementation
	protected static void nativeBindFacebookAccount(boolean success, boolean hadBeenBound) {
		record("nativeBindFacebookAccount", success, hadBeenBound);
	}

	@Implementation
	protected static void nativeBindGoogleAccount(String email, boolean success, boolean hadBeenBound) {
		record("nativeBindGoogleAccount", email, success, hadBeenBound);
	}

	@Implementation
	protected static void nativeGetGoogleAccount(String email) {
		record("nativeGetGoogleAccount", email);
	}

	@Implementation
	protected static void nativeDialogClose(String url) {
		record("nativeDialogClose", url);
	}

	@Implementation
	protected static void nativeInitMycard(boolean debugMode) {
		record("nativeInitMycard", debugMode);
	}

	@Implementation
	protected static void nativePaymentItem(int productId, String currency, String name, String description,
			int decimalPrice, int priceMultiple, int credits, boolean onSale) {
		record("nativePaymentItem", productId, currency, name, description, decimalPrice, priceMultiple, credits, onSale);
	}

	@Implementation
	protected static void nativePaymentEvent(int event) {
		record("nativePaymentEvent", event);
	}

	@Implementation
	protected static void nativeInitJVM() {
		record("nativeInitJVM");
	}

	@Implementation
	protected static void nativePaymentSuccess() {
		record("nativePaymentSuccess");
	}

	@Implementation
	protected static void nativeInitVersionName(String name) {
		record("nativeInitVersionName", name);
	}
}
