/*
 * Builds the developer payload string attached to a purchase. It combines the current account id
 * with a server id and a character id set through the setters.
 */
package com.syvitia.sdk.payment;

import android.util.Log;

import com.syvitia.sdk.account.IGGAccountSession;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentPayload {

	public static final String TAG = "IGGPaymentPayload";

	private String serverId;
	private String characterId;

	/**
	 * Returns null when serverId is empty or when building the JSON fails. serverId must be set
	 * first, because a null value throws on the equals call.
	 */
	public String serialize() {
		if (this.serverId.equals("")) {
			Log.e(TAG, "serverId should not be empty");
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("u_id", IGGAccountSession.currentSession.getIGGId());
			json.put("server_id", this.serverId);
			json.put("cha_id", this.characterId);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "failed to serialize:");
			Log.e(TAG, "IGGId: " + IGGAccountSession.currentSession.getIGGId());
			Log.e(TAG, "serverId: " + this.serverId);
			Log.e(TAG, "characterId: " + this.characterId);
			return null;
		}
		return json.toString();
	}

	public IGGPaymentPayload() {
	}

	public String getServerId() {
		return this.serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getCharacterId() {
		return this.characterId;
	}
	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}
}
