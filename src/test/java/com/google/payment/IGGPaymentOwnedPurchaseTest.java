/*
 * A Robolectric test of how IGGPayment treats purchases already listed in
 * IabHelper.ownedPurchases. It logs in a random guest and submits one purchase to the gateway, so
 * that it counts as already credited. It then seeds the owned list with that purchase and a new
 * gems purchase. A pay made during preparation should resubmit and consume the gems purchase, log
 * exactly one consume failure and empty the owned list. Later pays, and a second payment object
 * given the credited purchase, should each report an IAB_PURCHASE failure with no purchase.
 */
package com.google.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPaymentGateway;
import com.syvitia.sdk.payment.IGGPaymentPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentOwnedPurchaseTest {
	private static final String GEMS = "com.syvitia.bloodblade.gems330";

	/**
	 * The random orderId makes every purchase a distinct order, even for the same SKU.
	 */
	private static Purchase purchase(String sku) {
		return new Purchase("inapp", "{\"orderId\":\"" + UUID.randomUUID() + "\",\"productId\":\"" + sku + "\"}", "signature");
	}

	/**
	 * Counts consume failures from the "IGGPayment" log tag. The log is not cleared between steps,
	 * so the count is cumulative across the test.
	 */
	private static int consumeFailures() {
		int failures = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IGGPayment")) {
			if (item.msg.equals("onConsumeFinished consume failed")) {
				failures++;
			}
		}
		return failures;
	}

	/**
	 * Polls in 20 ms idle steps, for at most 20 seconds, until the owned list is empty and the
	 * cumulative failure count equals the expected one. A timeout is not a failure by itself; the
	 * assertions that follow catch it.
	 */
	private static void awaitConsumed(int failures) {
		long end = System.currentTimeMillis() + 20000;
		while (!(IabHelper.ownedPurchases.isEmpty() && consumeFailures() == failures) && System.currentTimeMillis() < end) {
			TestSupport.idleFor(20);
		}
	}

	@Test
	public void ownedPurchasesAreResubmittedAndConsumed() {
		TestSupport.setUp();
		// The guest id is random in 200000000 to 299999999, so separate runs are unlikely to share
		// an account.
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, String.valueOf(200000000 + new Random().nextInt(100000000)),
				"key", false, "");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// credited before: the gateway answers that it has it already
		Purchase credited = purchase("com.syvitia.bloodblade.gems700");
		final Result<Boolean> first = new Result<Boolean>();
		new IGGPaymentGateway().submit(credited, new IGGPaymentGateway.SubmittalFinishedListener() {
			public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase) {
				first.set(accepted);
			}
		});
		// The gateway must accept the credited purchase before it is seeded as owned, because the
		// later steps depend on it counting as credited.
		assertEquals(Boolean.TRUE, first.get());
		// ownedPurchases is static, so it is cleared before seeding to drop anything left from
		// earlier work.
		IabHelper.ownedPurchases.clear();
		IabHelper.ownedPurchases.add(purchase(GEMS));
		IabHelper.ownedPurchases.add(credited);

		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final Result<String> failed = new Result<String>();
		final IGGPaymentPayload payload = new IGGPaymentPayload();
		payload.setServerId("s1");
		// A one-element array lets the listener reach the payment object assigned after it, since
		// the anonymous class can only capture final locals.
		final IGGPayment[] payment = new IGGPayment[1];
		payment[0] = new IGGPayment(activity, new IGGPayment.IGGPurchaseListener() {
			public void onIGGPurchaseFinished(Purchase purchase) {
				events.add("finished " + purchase.getSku());
			}

			public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
				events.add("failed");
				failed.set(type + " " + purchase);
			}

			public void onIGGPurchasePreparingFinished(boolean success, String message) {
				events.add("prepared " + success);
				// paying for an owned item submits that purchase again
				payment[0].pay(GEMS, payload);
			}
		});
		// The cumulative count is expected to be 1 at this point.
		awaitConsumed(1);
		assertEquals(1, consumeFailures());
		assertEquals(0, IabHelper.ownedPurchases.size());
		// Exactly two events in this order: preparation succeeded, then the gems purchase
		// finished. No failure event occurs.
		assertEquals(Arrays.asList("prepared true", "finished " + GEMS), events);

		// With the owned list now empty, this pay is expected to report an IAB_PURCHASE failure
		// that carries no purchase.
		payment[0].pay(GEMS, payload);
		assertEquals("IAB_PURCHASE null", failed.get());

		// paying again for an owned purchase that the server credited before leaves no lock behind
		IabHelper.ownedPurchases.add(credited);
		final Result<String> again = new Result<String>();
		// A fresh payment object replaces payment[0], and its preparing callback pays for the
		// credited SKU. The awaited failure count therefore rises to 2.
		payment[0] = new IGGPayment(activity, new IGGPayment.IGGPurchaseListener() {
			public void onIGGPurchaseFinished(Purchase purchase) {
				again.set("finished " + purchase.getSku());
			}

			public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
				again.set(type + " " + purchase);
			}

			public void onIGGPurchasePreparingFinished(boolean success, String message) {
				payment[0].pay(credited.getSku(), payload);
			}
		});
		awaitConsumed(2);
		payment[0].pay(GEMS, payload);
		// This pay gets the same IAB_PURCHASE failure as with the first payment object.
		assertEquals("IAB_PURCHASE null", again.get());
	}
}
