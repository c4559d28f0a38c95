/*
 * Drives a Google Play in-app purchase from billing setup, through server submission, to
 * consumption, and reports each outcome to an IGGPurchaseListener. The constructor starts
 * IabHelper setup, and on success the inventory query queues every owned purchase for
 * resubmission. pay either resubmits an owned purchase with the same SKU or launches the purchase
 * flow. Each successful purchase goes through IABHandler to IGGPaymentGateway on a worker thread.
 * The gateway answer returns to onIGGPurchaseSubmittalFinished, which posts a consume step to the
 * handler. A successful consume removes the purchase from ownedPurchase, and isLocked keeps a
 * second pay call out while one is in flight.
 */
package com.syvitia.sdk.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.payment.IabHelper;
import com.google.payment.IabResult;
import com.google.payment.Inventory;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.R;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Google payment helper class.
 */
public class IGGPayment implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabSetupFinishedListener,
	IabHelper.OnIabPurchaseFinishedListener,IabHelper.OnConsumeFinishedListener,IGGPaymentGateway.SubmittalFinishedListener{

	static final String TAG = "IGGPayment";
	/**
	 * Request code passed to launchPurchaseFlow for the purchase screen.
	 */
	static final int PURCHASE_QUEST_CODE = 0xd1d2;
	/**
	 * These codes are Message.what values that IABHandler.handleMessage dispatches on.
	 */
	static final int PURCHASE_START_CONSUME = 0xd1d3;
	static final int PURCHASE_DONE_UPDATE_UI = 0xd1d4;
	static final int SHOW_MSG_TOAST = 0xd1d5;
	static final int SHOW_WAITING_BOX = 0xd1d6;
	static final int START_POST_THREAD = 0xd1d7;
	public static final int SHOW_DILIVER_GOOGS_WAITING = 0xd1ce;

	/**
	 * Tells onIGGPurchaseFailed which stage failed: billing setup, the purchase flow, or the
	 * server submission.
	 */
	public static enum IGGPurchaseFailureType {
		IAB_SETUP,
		IAB_PURCHASE,
		IGG_GATEWAY
	};

	/**
	 * onIGGPurchasePreparingFinished reports the inventory query that follows setup.
	 * onIGGPurchaseFinished fires only when the server accepted a purchase with code 0.
	 */
	public static interface IGGPurchaseListener {
		public void onIGGPurchaseFinished(Purchase purchase);
		public void onIGGPurchaseFailed(IGGPurchaseFailureType failureType, Purchase purchase);
		public void onIGGPurchasePreparingFinished(boolean success, String errorMessage);
	};

	private IabHelper helper = null;
	private boolean isAvailable = false;
	/**
	 * Purchases the store reports as owned, plus ones bought in this session and not yet consumed.
	 * pay checks it by SKU, a successful consume removes the entry, and the inventory query
	 * replaces the whole list.
	 */
	private List<Purchase> ownedPurchase = null;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so its messages run on
	 * the looper of the constructing thread.
	 */
	private IABHandler hander = null;
	private Activity activity = null;
	/**
	 * Set when pay starts a purchase. Cleared on a failure callback or when the server answers the
	 * submission with code 0, 1 or 2.
	 */
	private boolean isLocked = false;
	private IGGPurchaseListener purchaseListener;

	/**
	 * Setup is asynchronous, and isAvailable stays false until onIabSetupFinished succeeds. A pay
	 * call made before then takes the failure branch.
	 */
	public IGGPayment(Activity context, IGGPurchaseListener purchaseListener){
		Log.d(TAG, "in initPayHelper");
		activity = context;
		hander = new IABHandler();
		ownedPurchase = new ArrayList<Purchase>();
		this.purchaseListener = purchaseListener;

		this.helper = new IabHelper(this.activity, IGGSDK.sharedInstance().getPaymentKey());
		helper.enableDebugLogging(true);
		Log.d(TAG, "Try to Starting IAP setup.");
		helper.startSetup(this);
		Log.d(TAG, "out initPayHelper");
	}

	/**
	 * Free the helper class.
	 */
	public void finalize(){
		if(helper != null){
			helper.dispose();
			helper = null;
		}
	}

	public boolean isAvailable() {
		return this.isAvailable;
	}

	public IabHelper getIABHelper() {
		return this.helper;
	}

	public static interface PaymentItemsListener {
		public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> items);
	}

	public void loadItems(final PaymentItemsListener listener) {
		this.loadItems("android", listener);
	}

	/**
	 * Parses the response as a JSON array of items. If any element fails to parse, the listener
	 * gets a business error and a null list rather than the items read so far.
	 */
	public void loadItems(String channelName, final PaymentItemsListener listener) {
		IGGPaymentService paymentService = new IGGPaymentService();
		paymentService.loadItems(channelName, new IGGPaymentService.PaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGError error, String responseString) {
				if (error.isOccurred()) {
					listener.onPaymentItemsLoadFinished(error, null);
				} else {
					ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();
					try {
						JSONArray jsonArray = new JSONArray(responseString);
						for (int i = 0; i < jsonArray.length(); ++i) {
							items.add(IGGGameItem.createFromJSON(jsonArray.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onPaymentItemsLoadFinished(IGGError.businessError(e), null);
						return;
					}
					listener.onPaymentItemsLoadFinished(error, items);
				}
			}
		});
	}

	public void pay(String prudctID, IGGPaymentPayload payload){

		// Returns without any callback while a purchase holds the lock or the helper reports an
		// async operation in progress, so the caller hears nothing for this call.
		if (this.isLocked || (this.helper != null && this.helper.ismAsyncInProgress())) {
			return;
		}
		Log.d(TAG, "in pay  prudctID = " + prudctID);

		// The lock is taken before either path is chosen. It is released only by a failure
		// callback or by the consume step.
		if(this.isAvailable){
			this.isLocked = true;
			Purchase temp = null;
			boolean bFound = false;
			// An owned purchase with the same SKU was bought but not consumed, so it is submitted
			// again instead of launching a new flow.
			Iterator<Purchase> iter = this.ownedPurchase.iterator();
			while (iter.hasNext()){
				temp = iter.next();
				if(temp.getSku().equals(prudctID)){
					bFound = true;
					break;
				}
			}

			if(bFound){
				Log.d(TAG, "you have by the item just post to igg" + prudctID);
				this.showWatingBox(true);
				this.completePurchase(temp);
			}		
			else{
				Log.d(TAG, "try to buy flow " + prudctID);
				final IabHelper finalHelper = helper;
				// launchPurchaseFlow runs on a new thread, and any exception there releases the
				// lock and reports IAB_PURCHASE with a null purchase. The payload is serialized
				// once for the log and again for the call, and serialize returns null when
				// serverId is empty.
				Thread payThrd = new Thread(new Runnable() {
					public void run() {
						try {
							Log.i(TAG, "payload message:" + payload.serialize());
							finalHelper.launchPurchaseFlow(activity, prudctID, PURCHASE_QUEST_CODE, IGGPayment.this, payload.serialize());
						} catch (Exception e) {
							e.printStackTrace();
							isLocked = false;
							purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, null);
						}
					}
				});
				payThrd.start();
			}
			Log.d(TAG, "out pay");
		}else{
			// Without a successful setup the lock is never taken, and the failure is reported at
			// once.
			Log.e(TAG, "Install a new version of Google Play and make sure your system version largers than 2.2 please");
			this.purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, null);
		}
	}

	/**
	 * Queues the purchase for IABHandler, which starts the gateway submission on a thread of its
	 * own.
	 */
	private void completePurchase(Purchase purchase) {
		Message m1 = new Message();
		m1.what = START_POST_THREAD;
		m1.obj = purchase;
		this.hander.sendMessage(m1);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(TAG, "in onIabSetupFinished");
		// A setup failure releases the lock and reports IAB_SETUP, and isAvailable stays false.
		if (!result.isSuccess()) {
			Log.e(TAG, "Problem setting up in-app billing: " + result);
			this.showMsg("Problem setting up in-app billing: " + result);
			this.isLocked = false;
			this.purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_SETUP, null);
			return;
		}  
		else {  
			Log.d(TAG, "Setup successful. Querying inventory.");  
			this.isAvailable = true;
			this.helper.queryInventoryAsync(this);
			Log.d(TAG, "out onIabSetupFinished");
		}  
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) { 
		Log.d(TAG, "in QueryInventoryFinishedListener");
		if (result.isFailure()) {
			Log.e(TAG, "Failed to query inventory: " + result);
			this.showMsg("Failed to query inventory: " + result);
			this.purchaseListener.onIGGPurchasePreparingFinished(false, result.toString());
		} else {
			// Each purchase the store still reports as owned is queued for gateway submission,
			// then the listener is told that preparation succeeded.
			this.ownedPurchase = inventory.getAllPurchases();
			Iterator<Purchase> iter = this.ownedPurchase.iterator();

			while (iter.hasNext()){
				Purchase temp = iter.next();
				this.completePurchase(temp);
			}
			this.purchaseListener.onIGGPurchasePreparingFinished(true, null);
			Log.d(TAG, "out QueryInventoryFinishedListener");
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(TAG, "Purchase finished: " + result + ", purchase: "
			+ purchase);

		if (result.isFailure()) {
			Log.e(TAG, "Error purchasing: " + result);
			this.isLocked = false;
			this.purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, purchase);
			return;
		} else {
			Log.d(TAG, "Purchase successful try to post to igg");
			// Recording the new purchase means a repeated pay for the same SKU resubmits it
			// instead of buying again.
			this.ownedPurchase.add(purchase); 
			this.showWatingBox(true);
			this.completePurchase(purchase);
			Log.d(TAG, "out OnIabPurchaseFinishedListener");
		}
	}

	@Override
	public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase) {
		// The waiting box is hidden on both outcomes.
		this.showWatingBox(false);
		if (success) {
			Log.d(TAG, "IABHandler.sendMessage PURCHASE_START_CONSUME");
			// The accepted flag and the purchase travel together in one list because a Message has
			// a single obj slot. The handler reads index 0 as a Boolean and index 1 as a Purchase.
			ArrayList<Object> wrapper = new ArrayList<Object>();
			wrapper.add(Boolean.valueOf(accepted));
			wrapper.add(purchase);
			Message m1 = new Message();
			m1.what = PURCHASE_START_CONSUME;
			m1.obj = wrapper;
			this.hander.sendMessage(m1);
			this.showMsgById(R.string.billing_success);
			
		} else {
			this.showMsgById(R.string.billing_failed);
			// On gateway failure the purchase is not consumed and stays in ownedPurchase, so the
			// next pay for that SKU resubmits it.
			this.isLocked = false;
			this.purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, purchase);
		}
	}

	@Override  
	public void onConsumeFinished(Purchase purchase, IabResult result) {  
		Log.d(TAG, "in OnConsumeFinishedListener" + purchase + ", result: " + result);
		if (result.isSuccess()) {
			
			String signture = purchase.getSignature();
			String signedData = purchase.getOriginalJson();
			Log.e("signture", signture); 
			Log.e("signedData", signedData); 
			// Removing the consumed purchase lets the next pay for that SKU start a fresh purchase
			// flow.
			this.ownedPurchase.remove(purchase);

			Log.d(TAG, "b4  sendMessage to update ui");
			Message m1 = new Message();
			m1.what = PURCHASE_DONE_UPDATE_UI;
			m1.obj = purchase.getSku();
			this.hander.sendMessage(m1);
			Log.d(TAG, "af  sendMessage to update ui");
			Log.d(TAG, "Purchase successful.");
		} else {
			// After a failed consume the purchase stays in ownedPurchase.
			Log.d(TAG, "onConsumeFinished consume failed");
		}
		Log.d(TAG, "out OnConsumeFinishedListener");
	}

	@SuppressLint("HandlerLeak")
	private class IABHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("IABHandler", "in handleMessage");
			switch (msg.what) {
				case SHOW_MSG_TOAST:
					Log.d("IABHandler", "PURCHASE_DONE_UPDATE_UI");
					break;
				case SHOW_WAITING_BOX:
					Log.d("IABHandler", "SHOW_WAITING_BOX");
					switch (msg.arg1) {
						case 1:
							Log.i("IABHandler", "show");
							break;
						case 0:
							Log.i("IABHandler", "hide");
							break;
						default:                          
							break;      
					}
					break;
				
				case START_POST_THREAD:
					Log.d("IABHandler", "START_POST_THREAD");
					final Purchase purchase = (Purchase) msg.obj;
					
					// Gateway submission runs off the handler thread, with a new gateway object
					// for each purchase.
					Thread payThrd = new Thread(new Runnable() {
						public void run() {
							IGGPaymentGateway gateway = new IGGPaymentGateway();
							gateway.submit(purchase, IGGPayment.this);
						}
					});
					payThrd.start();
					break; 

				case PURCHASE_START_CONSUME:
					Log.d("IABHandler", "PURCHASE_START_CONSUME");
					@SuppressWarnings("unchecked")
					ArrayList<Object> wrapper = (ArrayList<Object>) msg.obj;
					Boolean accepted = (Boolean) wrapper.get(0);
					Purchase purchase2 = (Purchase) wrapper.get(1);

					// Codes 1 and 2 still consume the purchase and release the lock but never
					// call onIGGPurchaseFinished.
					IGGPayment.this.isLocked = false;
					if (accepted) {
						// Inform purchase success
						IGGPayment.this.purchaseListener.onIGGPurchaseFinished(purchase2);
					}
					// Consumption follows whether or not the server accepted the purchase, and its
					// result arrives in onConsumeFinished.
					IGGPayment.this.helper.consumeAsync(purchase2, IGGPayment.this);
					break;  
				case PURCHASE_DONE_UPDATE_UI:
					Log.d("IABHandler", "PURCHASE_DONE_UPDATE_UI");
					break;  
				default:
					break;
			}

			Log.d("IABHandler", "out handleMessage");
		}
	}

	public void showMsg(String msg){
		Message m1 = new Message();
		m1.what = SHOW_MSG_TOAST;
		m1.obj = msg;
		this.hander.sendMessage(m1);
	}

	public void showMsgById(int strID){
		Message m1 = new Message();
		m1.what = SHOW_MSG_TOAST;
		m1.obj = "";
		// Without an activity the message falls back to an empty string.
		if(this.activity != null){
			m1.obj = this.activity.getString(strID);
		}
		this.hander.sendMessage(m1);
	}

	/**
	 * arg1 carries 1 to show the box and 0 to hide it.
	 */
	public void showWatingBox(boolean bshow){
		Message m1 = new Message();
		m1.what = SHOW_WAITING_BOX;
		if(bshow){
			m1.arg1 = 1;
		}else{
			m1.arg1 = 0;
		}

		this.hander.sendMessage(m1);
	}
}
