/*
 * Reads the current device UID and writes it, and an increased device UID, under fixed keys. The
 * two setters synchronize on this object, but the read does not. An unset UID reads as "" through
 * LocalStorage.
 */
package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Keeps the device id list ("gaid=...,mac=...,aid=...") in the "igg_device" LocalStorage.
 */
public class IGGDeviceStorage {

	private LocalStorage storage;

	public IGGDeviceStorage(Context context) {
		storage = new LocalStorage(context, "igg_device");
	}

	public String currentDeviceUID() {
		return storage.readString("deviceUID");
	}

	public synchronized void setDeviceUID(String deviceUID) {
		storage.writeString("deviceUID", deviceUID);
	}

	public synchronized void setIncreasedDeviceUID(String increasedDeviceUID) {
		storage.writeString("increasedDeviceUID", increasedDeviceUID);
	}
}
