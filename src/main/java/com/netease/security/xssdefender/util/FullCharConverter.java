package com.netease.security.xssdefender.util;

public class FullCharConverter {

	/**
	 * Folds full-width ASCII (U+FF01 to U+FF5E) to ASCII and the ideographic space U+3000 to a
	 * space, so that "ｅｘｐｒｅｓｓｉｏｎ" reads as "expression".
	 */
	public static String fullAscii2half(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
				// Each full-width form sits 0xFEE0 above its ASCII twin, e.g. U+FF41 minus 0xFEE0
				// gives 'a' (0x61).
				chars[i] = (char) (chars[i] - 0xFEE0);
			} else if (chars[i] == '\u3000') {
				chars[i] = ' ';
			}
		}
		return new String(chars);
	}
}
