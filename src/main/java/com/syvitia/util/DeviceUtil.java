/*
 * Static helpers that read device identifiers, locale, time zone and app version. They also
 * convert "yyyy-MM-dd HH:mm:ss" times between the default zone and UTC and fetch the advertising
 * id from Play services. The IMEI and both MAC readers turn null or refusal into "", while
 * getDeviceSerial and getCountryCode return the platform value as it is. getAdvertisingId runs the
 * blocking getAdvertisingIdInfo on a new thread and uses the context held by the IGGSDK singleton.
 */
package com.syvitia.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.IGGSDK;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {

	private static final String TAG = "DeviceUtil";
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public interface getAdvertisingIdListener {
		void onRequestFinished(String advertisingId);
	}

	/**
	 * The telephony device id, "" when the device gives none or refuses.
	 */
	public static String getIMEI(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// getDeviceId returns null on devices without telephony.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			// A missing phone-state permission raises SecurityException, which is reported as "".
			Log.w(TAG, "getIMEI refused: " + e.getMessage());
			return "";
		}
	}

	public static String getLocalMacAddress(Context context) {
		// getConnectionInfo and getMacAddress can each give null, and both cases fall through to
		// "".
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getBluetoothMACAddress(Context context) {
		// getDefaultAdapter returns null on devices without Bluetooth hardware.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String address = adapter == null ? null : adapter.getAddress();
		return address == null ? "" : address;
	}

	public static String getDeviceSerial() {
		return Build.SERIAL;
	}

	/**
	 * The default zone's current offset from UTC in hours, e.g. 8.0 or 5.5.
	 */
	public static float getTimeZoneOffset() {
		// The offset is taken for the current instant, so daylight saving counts. A zone at
		// UTC+05:30 gives 19800000 ms, which divided by 3600000 is 5.5.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
	}

	public static String getCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * URL-encoded description of the game and device for the livechat pages.
	 */
	public static String getGameInfo(Context context) {
		// Builds "app_version:…;model:…;os_version:…", then URL-encodes it, turning ':' into %3A,
		// ';' into %3B and spaces into '+'.
		String info = "app_version:" + getAppVersionName(context) + ";model:" + Build.MODEL
				+ ";os_version:" + Build.VERSION.RELEASE;
		try {
			return URLEncoder.encode(info, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String localTimeToUTC(String localTime) {
		return convertTime(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	public static String UTCTimeToLocal(String utcTime) {
		return convertTime(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}

	/**
	 * A time that does not parse is given back unchanged.
	 */
	private static String convertTime(String time, TimeZone from, TimeZone to) {
		// New formatters are made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the digits ASCII whatever the device locale.
		SimpleDateFormat parser = new SimpleDateFormat(TIME_PATTERN, Locale.US);
		parser.setTimeZone(from);
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_PATTERN, Locale.US);
		formatter.setTimeZone(to);
		try {
			// For example, in a UTC+8 zone, localTimeToUTC turns a local 08:00:00 into 00:00:00 of
			// the same day, with the date part adjusted when the shift crosses midnight.
			return formatter.format(parser.parse(time));
		} catch (ParseException e) {
			Log.w(TAG, "Can not convert time: " + time);
			return time;
		}
	}

	/**
	 * Blocks on Play services; null on failure.
	 */
	public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
		try {
			// Play services throws if this is called on the main thread. That exception, like any
			// other here, becomes null.
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			Log.w(TAG, "getAdvertisingIdInfo failed: " + e);
			return null;
		}
	}

	/**
	 * Looks the id up on a new thread and hands it, or "" on failure, to the listener there.
	 */
	public static void getAdvertisingId(final getAdvertisingIdListener listener) {
		new Thread(new Runnable() {
			public void run() {
				AdvertisingIdClient.Info info = getAdvertisingIdInfo(IGGSDK.sharedInstance().getContext());
				// The listener runs on this worker thread, not the UI thread, and gets "" when no
				// info was obtained.
				listener.onRequestFinished(info == null ? "" : info.getId());
			}
		}).start();
	}
}
