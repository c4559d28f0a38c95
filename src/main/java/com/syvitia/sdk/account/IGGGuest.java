/*
 * Anything that supplies a guest identifier string through getIdentifier.
 */
package com.syvitia.sdk.account;

public interface IGGGuest {
	String getIdentifier();
}
