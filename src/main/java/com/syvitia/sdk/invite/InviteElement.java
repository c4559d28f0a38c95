package com.syvitia.sdk.invite;

import android.graphics.Bitmap;

/**
 * One invite channel: from res/xml/invite.xml (enable to sdk) or a share target (name, icon).
 */
public class InviteElement {
	public boolean enable;
	public String name;
	public int iconRes;
	public String packageName;
	public String action;
	public String type;
	public String sdk;
	public Bitmap icon;
}
