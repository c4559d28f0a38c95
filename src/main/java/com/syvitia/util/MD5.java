package com.syvitia.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 upper-case hex digits.
	 */
	public String getMD5ofStr(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
