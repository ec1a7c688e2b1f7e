/*
 * Stateless checks built on full-string regular expressions and Unicode script lookups, plus
 * lenient float parsing.
 */
package com.fenbera.utils;

/**
 * 字符串校验与转换
 */
public class StringUtil {

	/**
	 * 身份证号：15 位或 18 位，18 位的最后一位可为 X
	 */
	public static boolean checkId(String id) {
		// matches must cover the whole string, so 15 digits, or 17 digits followed by a digit, X
		// or x, pass, while 16 digits or any surrounding space fail.
		return id != null && id.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean checkPhone(String phone) {
		// Because the whole string must match, a country prefix, a space or a dash makes the check
		// fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 第一个字符是否为汉字
	 */
	public static boolean isChineseCharOfFrist(String str) {
		return str != null && str.length() > 0 && isChinese(str.charAt(0));
	}

	/**
	 * 是否全部为汉字
	 */
	public static boolean isChineseChar(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!isChinese(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isChinese(char c) {
		// HAN covers Chinese ideographs but not Chinese punctuation: a full-width comma belongs to
		// the COMMON script and counts as non-Chinese here.
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	/**
	 * 转为 float，无法转换时返回默认值
	 */
	public static float toFloat(String str, float def) {
		if (str == null) {
			return def;
		}
		try {
			// Surrounding spaces are allowed, so " 3.5 " gives 3.5, while "abc" or "" falls back
			// to def.
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
