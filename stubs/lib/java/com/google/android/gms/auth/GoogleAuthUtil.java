// Stand-in for Google Play services' GoogleAuthUtil: tokens for the device's Google accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	private static final String TAG = "GoogleAuthUtil";

	public static String getToken(Context context, String account, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
			if (a.name.equals(account)) {
				Log.i(TAG, "token for " + account + " scope " + scope);
				// A name-based UUID of the account, the same for every scope, not an OAuth token
				// from Google.
				return UUID.nameUUIDFromBytes(("google:" + a.name).getBytes("UTF-8")).toString();
			}
		}
		throw new GoogleAuthException("Unknown account: " + account);
	}

	public static void invalidateToken(Context context, String token) {
		Log.i(TAG, "invalidateToken " + token);
	}
}
