/*
 * Reports whether a string holds any CJK ideograph, CJK punctuation or halfwidth/fullwidth form
 * character.
 */
package com.pelmeria.util;

/**
 * 判断字符串是否含中文字符
 */
public class IsChineseOrNot {
	public static boolean isChinese(String str) {
		for (char c : str.toCharArray()) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
			// The method returns at the first matching character. An empty string gives false, and
			// fullwidth Latin such as "Ａ" also counts.
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}
}
