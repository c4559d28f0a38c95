/*
 * Posts a purchase's signed data and signature, with the current account id, to a payment endpoint
 * and reports the server's verdict to a SubmittalFinishedListener. The game id goes in the query
 * string and the other values go in the POST parameters.
 */
package com.syvitia.sdk.payment;

import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGPaymentGateway extends IGGService{
	private static final String API = "https://pay.gateway.example/android/callback.php";
	public static final String TAG = "IGGPaymentGateway";

	public static interface SubmittalFinishedListener {
		public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase);
	}

	public void submit(final Purchase purchase, final SubmittalFinishedListener listener){
		final String signedData = purchase.getOriginalJson();
		final String signature = purchase.getSignature();
		String actualAPI = API + "?" + "gameid=" + IGGSDK.sharedInstance().getGameId();

		String IGGId = IGGAccountSession.currentSession.getIGGId();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_data", signedData);
		params.put("signature", signature);
		// Integer.valueOf turns the id into a decimal string. A non-numeric id throws
		// NumberFormatException before any request is sent.
		params.put("u_id", Integer.valueOf(IGGId).toString());
		super.postRequest(actualAPI, params, new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
				try {
					JSONObject resut = new JSONObject(responseString);
					String code = resut.getString("code");
					Log.i(IGGPaymentGateway.TAG, "code in result" + code);
					// Codes 0, 1 and 2 count as a successful submission, and only 0 counts as
					// accepted. For example, code "1" yields success true and accepted false. Any
					// other code, or any exception while parsing, yields false for both.
					if (code.equals("0") || code.equals("1") || code.equals("2")) {
						boolean purchaseAccepted = code.equals("0");
						listener.onIGGPurchaseSubmittalFinished(true, purchaseAccepted, purchase);
					} else {
						listener.onIGGPurchaseSubmittalFinished(false, false, purchase);
					}
				}
				catch(Exception e) {
					Log.d(TAG, "IOException");
					e.printStackTrace();
					listener.onIGGPurchaseSubmittalFinished(false, false, purchase);
				}
			}
		});
	}
}
