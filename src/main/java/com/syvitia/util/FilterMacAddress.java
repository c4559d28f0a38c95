package com.syvitia.util;

public class FilterMacAddress {

	/**
	 * True unless the value is six hex pairs joined by ':' and not a placeholder address.
	 */
	public static boolean IsInvalidMacAdress(String mac) {
		return !mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")
				|| mac.equals("00:00:00:00:00:00") || mac.equals("02:00:00:00:00:00");
	}

	public static String FilterIsInvalidMacAdress(String mac) {
		return IsInvalidMacAdress(mac) ? "" : mac;
	}
}
