/*
 * A callback that is handed one InviteElement in onInvite.
 */
package com.syvitia.sdk.invite;

public interface OnInviteListener {
	void onInvite(InviteElement data);
}
