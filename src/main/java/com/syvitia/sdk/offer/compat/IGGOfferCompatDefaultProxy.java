/*
 * Default proxy that reads the game ID and Context from the shared IGGSDK instance and the IGG ID
 * from the current account session, fetching them again on each call.
 */
package com.syvitia.sdk.offer.compat;

import android.content.Context;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

public class IGGOfferCompatDefaultProxy implements IGGOfferCompatProxyInterface {

    @Override
    public String getGameId() {
        return IGGSDK.sharedInstance().getGameId();
    }

    @Override
    public String getIGGId() {
        return IGGAccountSession.currentSession.getIGGId();
    }

    @Override
    public Context getContext() {
        return IGGSDK.sharedInstance().getContext();
    }
}
