/*
 * Offers two string helpers: a lowercase MD5 hex digest and a padding builder.
 */
package com.pelmeria.smartorder.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class UtilHelper {

	/** 32位小写MD5 */
	public static String MD5(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as positive, and %032x restores leading zeros,
			// so the result always has 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 用fill补齐text到width位，返回补齐用的字符串 */
	public static String getEmptyChar(String text, int width, String fill) {
		StringBuilder sb = new StringBuilder();
		// Appends fill once per missing character. Text "abc" with width 6 and fill "-" gives
		// "---", and text at or over the width gives "".
		for (int i = text.length(); i < width; i++) {
			sb.append(fill);
		}
		return sb.toString();
	}
}
