/*
 * Fetches an app config document for a key and content format with a GET to the URL built by
 * IGGURLHelper, and hands the listener either the response body or an error. A reply that arrives
 * without error but with a non-200 status becomes a remote error instead.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;

import org.apache.http.HttpStatus;

public class IGGAppConfigService extends IGGService {
    public void load(String configKey, IGGSDKConstant.IGGAppConfigContentFormat contentFormat, final AppConfigListener listener) {
        super.getRequest(IGGURLHelper.getAppConfigURL(configKey, contentFormat), null, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
                // A reply with no error but status 404 reaches this branch and yields a remote
                // error reading "The response status code is 404", with a null body.
                if (error.isNone() && statusCode != HttpStatus.SC_OK) {
                    listener.onAppConfigLoadFinished(IGGError.remoteError(null, "The response status code is " + statusCode), null);
                } else if (error.isNone()) {
                    listener.onAppConfigLoadFinished(error, responseString);
                } else {
                    listener.onAppConfigLoadFinished(error, null);
                }
            }
        });
    }

    public static interface AppConfigListener {
        void onAppConfigLoadFinished(IGGError error, String appConfigString);
    }
}
