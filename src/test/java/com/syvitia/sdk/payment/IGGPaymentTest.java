/*
 * Robolectric tests for the payment SDK: loading the item catalogue, the pay flow before and after
 * the billing helper is prepared, submitting one purchase twice to the gateway, and choosing a
 * currency by locale. Each test starts from TestSupport.setUp, a new guest session and a
 * PayActivity built through its lifecycle. Asynchronous answers are captured in Result holders and
 * read back with get() after the call that triggers them. Listener receives both purchase outcomes
 * and the preparing outcome, so one instance serves a whole pay test.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.payment.Purchase;
import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGCurrency.Currency;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentTest {

	/**
	 * A concrete subclass, so that Robolectric can build a PaymentActivityBase; the pay test sets
	 * its paymentManager before it delivers activity results.
	 */
	public static class PayActivity extends PaymentActivityBase {
	}

	/**
	 * prepared is set once per listener, so it stays final. failed is reassigned between pay
	 * calls, so each assertion reads the outcome of its own call. A finished purchase is also
	 * written into failed with a "finished" prefix, so a success would fail the same string
	 * assertions.
	 */
	static class Listener implements IGGPayment.IGGPurchaseListener {
		final Result<Boolean> prepared = new Result<Boolean>();
		Result<String> failed = new Result<String>();

		public void onIGGPurchaseFinished(Purchase purchase) {
			failed.set("finished " + purchase.getSku());
		}

		public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
			failed.set(type + " " + purchase);
		}

		public void onIGGPurchasePreparingFinished(boolean success, String message) {
			prepared.set(success);
		}
	}

	private PayActivity activity;

	@Before
	public void setUp() {
		TestSupport.setUp();
		// The guest id is drawn from 200000000..299999999; for example, nextInt giving 1234 yields
		// "200001234".
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, String.valueOf(200000000 + new Random().nextInt(100000000)),
				"key", false, "");
		// setup() runs the activity through create, start and resume before the test uses it.
		activity = Robolectric.buildActivity(PayActivity.class).setup().get();
	}

	@Test
	public void loadItems() {
		final Result<List<IGGGameItem>> result = new Result<List<IGGGameItem>>();
		new IGGPayment(activity, new Listener()).loadItems(new IGGPayment.PaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> items) {
				result.set(items);
			}
		});
		List<IGGGameItem> items = result.get();
		// The catalogue must hold four items. Index 1 is checked field by field: id 2, title "330
		// Gems", 300 points, 30 free points, type 1, selected.
		assertEquals(4, items.size());
		IGGGameItem item = items.get(1);
		assertEquals("2 330 Gems 300 30 1 true", item.getId() + " " + item.getTitle() + " " + item.getPoint() + " "
				+ item.getFreePoint() + " " + item.getType() + " " + item.isSelected());
		// Flags are compared with the HOT and MONTHLY_CARD fields of a freshly built Flag.
		assertEquals(new IGGGameItem.Flag().HOT, item.getFlag());
		assertEquals(new IGGGameItem.Flag().MONTHLY_CARD, items.get(3).getFlag());
		assertFalse(items.get(0).isSelected());
		IGGGameItemPurchase purchase = item.getPurchase();
		assertEquals("com.syvitia.bloodblade.gems330 4.99 USD", purchase.getProductId() + " " + purchase.getPrice() + " " + purchase.getCurrency());
	}

	/**
	 * Tells whether the billing helper logged, under tag IabHelper, a message that starts with
	 * "activity result" followed by the purchase request code. This is how the test sees that an
	 * activity result reached the helper.
	 */
	private static boolean helperGotResult() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IabHelper")) {
			if (item.msg.startsWith("activity result " + IGGPayment.PURCHASE_QUEST_CODE)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void payIsNotPaidAndResultsReachTheHelperOnceAvailable() {
		Listener listener = new Listener();
		IGGPayment payment = new IGGPayment(activity, listener);
		activity.paymentManager = payment;
		IGGPaymentPayload payload = new IGGPaymentPayload();
		payload.setServerId("s1");
		payment.pay("com.syvitia.bloodblade.gems60", payload);
		// The first pay is answered at once with IAB_PURCHASE and no purchase, and a result
		// delivered at this point does not reach the helper.
		assertEquals("IAB_PURCHASE null", listener.failed.get());
		activity.onActivityResult(IGGPayment.PURCHASE_QUEST_CODE, Activity.RESULT_OK, null);
		assertFalse(helperGotResult());

		// Preparation must finish successfully before the later pays are made.
		assertTrue(listener.prepared.get());
		// a payload without a server id fails in the flow's thread; the next pay is still answered
		listener.failed = new Result<String>();
		payment.pay("com.syvitia.bloodblade.gems60", new IGGPaymentPayload());
		assertEquals("IAB_PURCHASE null", listener.failed.get());
		listener.failed = new Result<String>();
		// Even with a server id set, the pay is not paid in this environment. After preparation,
		// however, the activity result is passed on to the helper.
		payment.pay("com.syvitia.bloodblade.gems60", payload);
		assertEquals("IAB_PURCHASE null", listener.failed.get());
		activity.onActivityResult(IGGPayment.PURCHASE_QUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(helperGotResult());
	}

	@Test
	public void gatewayAcceptsAPurchaseOnce() {
		// A random orderId gives each run an order the gateway has not seen. The loop submits the
		// same purchase twice: the first is submitted and accepted ("true true"), and the repeat
		// is submitted but not accepted ("true false").
		Purchase purchase = new Purchase("inapp", "{\"orderId\":\"" + UUID.randomUUID()
				+ "\",\"productId\":\"com.syvitia.bloodblade.gems60\"}", "signature");
		for (String expected : new String[] { "true true", "true false" }) {
			final Result<String> result = new Result<String>();
			new IGGPaymentGateway().submit(purchase, new IGGPaymentGateway.SubmittalFinishedListener() {
				@Override
				public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase p) {
					result.set(success + " " + accepted);
				}
			});
			assertEquals(expected, result.get());
		}
	}

	@Test
	public void currencyByCountryAndDisplayName() {
		// Under the default qualifiers the EUR passed in comes back. Under zh-rTW the call gives
		// TWD whatever is passed.
		assertEquals(Currency.EUR, IGGCurrency.detectByCountry(Currency.EUR));
		RuntimeEnvironment.setQualifiers("zh-rTW");
		assertEquals(Currency.TWD, IGGCurrency.detectByCountry(Currency.EUR));
		assertEquals("NT$", IGGCurrency.getDisplayName(Currency.TWD));
		// USD has no symbol in this mapping, so its display name is its code.
		assertEquals("USD", IGGCurrency.getDisplayName(Currency.USD));
	}
}
