/*
 * Reports a login to an endpoint the caller passes in, sending gameid, iggid and the device MAC
 * address plus a signature, then reads the JSON reply's success flag into a boolean callback. The
 * MAC is read through the context held by IGGSDK.sharedInstance(), so the SDK needs a context
 * before this runs. A request error passes through with false; a reply whose success field is not
 * "1", or that cannot be parsed, becomes a business error.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGLogService extends IGGService {


    public void logForLogin(String API, String secret, String gameId, String IGGId, final LogListener listener) {
        String MAC = DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getContext());
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("gameid", gameId);
        parameters.put("iggid", IGGId);
        parameters.put("mac", MAC);

        // The signed text is built from this ordered list rather than the HashMap, whose iteration
        // order is not fixed, so the pairs are always signed in the order gameid, iggid, mac.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gameid", gameId));
        params.add(new BasicNameValuePair("iggid", IGGId));
        params.add(new BasicNameValuePair("mac", MAC));
        String encodedParams = URLEncodedUtils.format(params, "UTF-8");
        // Example: gameid 7, IGGId 42 and MAC a:b give "gameid=7&iggid=42&mac=a%3Ab" with the
        // secret appended directly, no separator; the secret itself is never sent.
        String signSource = encodedParams + secret;
        String sign = new MD5().getMD5ofStr(signSource).toLowerCase(Locale.US);
        parameters.put("sign", sign);

        super.getRequest(API, parameters, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
                if (error.isOccurred()) {
                    listener.onLogFinished(error, false);
                } else {
                    try {
                        JSONObject JSON = new JSONObject(responseString);
                        // A missing "success" field, or a missing "error" field on failure, throws
                        // JSONException and ends in the catch below as a business error.
                        if (!JSON.getString("success").equals("1")) {
                            listener.onLogFinished(IGGError.businessError(new Exception(JSON.getString("error"))), false);
                        } else {
                            listener.onLogFinished(error, true);
                        }
                    } catch (JSONException e) {
                        listener.onLogFinished(IGGError.businessError(e), false);
                    }
                }
            }
        });
    }


    public static interface LogListener {
        void onLogFinished(IGGError error, boolean success);
    }


}
