/*
 * Loads the payment items for one payment channel with a GET to the product API, putting the game
 * id, channel name and current IGG id in the query string. The raw body is passed on unparsed, and
 * the callback runs on the worker thread started by getRequest.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;

import org.apache.http.HttpStatus;

public class IGGPaymentService extends IGGService {

	public interface PaymentItemsListener {
		
		void onPaymentItemsLoadFinished(IGGError error, String paymentItems);
		
	}
	
	protected static String TAG = "IGGPaymentService";
	
	public void loadItems(String paymentChannelName,final PaymentItemsListener listener) {
		// Values are concatenated without URL encoding, so paymentChannelName and the IGG id go
		// into the query exactly as given.
		String URL = IGGURLHelper.getProductAPI() + "?g_id=" + IGGSDK.sharedInstance().getGameId() + "&p_name="
				+ paymentChannelName + "&m_id=" + IGGAccountSession.currentSession.getIGGId();
			
		super.getRequest(URL, null, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,String responseString) {
				Log.i(TAG, "onGeneralRequestFinished");
				if (error.isOccurred()) {
					listener.onPaymentItemsLoadFinished(error, null);
				}else if (statusCode != HttpStatus.SC_OK) {
					listener.onPaymentItemsLoadFinished(IGGError.remoteError(null, "The response status code is " + statusCode), null);
				}else {
					listener.onPaymentItemsLoadFinished(error, responseString);
				}
				
			}
		});
	}
}
