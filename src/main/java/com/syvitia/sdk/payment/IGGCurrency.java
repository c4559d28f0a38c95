/*
 * Maps the device's country code to one of a fixed set of currencies and gives each currency a
 * label for display. Each lookup fills its static map on first use, then falls back to the
 * caller's default or to the enum name when there is no entry.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

public class IGGCurrency {

	public enum Currency {
		USD,
		CNY,
		EUR,
		TWD,
		BRL,
		MXN,
		THB,
		RUB,
		JPY,
		KRW
	};

	private static HashMap<String, String> countryCurrencyMap;
	private static HashMap<String, String> displayNameMap;

	/**
	 * The country code is upper-cased with Locale.US so the lookup does not depend on the device
	 * locale. For example, "jp" becomes "JP" and yields JPY. Only nine codes are mapped, so any
	 * other country returns defaultValue.
	 */
	public static Currency detectByCountry(Currency defaultValue) {
		if (countryCurrencyMap == null) {
			countryCurrencyMap = new HashMap<String, String>();
			countryCurrencyMap.put("AS", Currency.USD.name());
			countryCurrencyMap.put("ES", Currency.EUR.name());
			countryCurrencyMap.put("TW", Currency.TWD.name());
			countryCurrencyMap.put("BR", Currency.BRL.name());
			countryCurrencyMap.put("MX", Currency.MXN.name());
			countryCurrencyMap.put("TH", Currency.THB.name());
			countryCurrencyMap.put("RU", Currency.RUB.name());
			countryCurrencyMap.put("JP", Currency.JPY.name());
			countryCurrencyMap.put("KR", Currency.KRW.name());
		}
		String countryCode = DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US);
		String currencyName = countryCurrencyMap.get(countryCode);
		if (currencyName != null) {
			return Currency.valueOf(currencyName);
		}
		return defaultValue;
	}

	public static String getDisplayName(Currency currency) {
		if (displayNameMap == null) {
			displayNameMap = new HashMap<String, String>();
			displayNameMap.put(Currency.TWD.name(), "NT$");
		}
		// Only TWD has a label, "NT$". Every other currency shows its enum name, so EUR gives
		// "EUR".
		String display = displayNameMap.get(currency.name());
		return display == null ? currency.name() : display;
	}
}
