/*
 * Lists the names of the device's "com.google" accounts through AccountManager, using the context
 * held by the IGGSDK singleton. A device with no such accounts gives an empty array.
 */
package com.syvitia.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDK;

public class GooglePlay {

	/**
	 * The names of the device's Google accounts.
	 */
	public static String[] getLocalRegisteredEmails() {
		Account[] accounts = AccountManager.get(IGGSDK.sharedInstance().getContext()).getAccountsByType("com.google");
		String[] emails = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			emails[i] = accounts[i].name;
		}
		return emails;
	}
}
