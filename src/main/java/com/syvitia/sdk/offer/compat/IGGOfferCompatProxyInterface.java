/*
 * Supplies the game ID, player IGG ID and Context that IGGOfferFacade needs.
 */
package com.syvitia.sdk.offer.compat;

import android.content.Context;

public interface IGGOfferCompatProxyInterface {
    String getGameId();
    String getIGGId();
    Context getContext();
}
