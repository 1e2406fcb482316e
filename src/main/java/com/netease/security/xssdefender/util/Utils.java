package com.netease.security.xssdefender.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Utils {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * Escapes < > " ' only; '&' is left alone, so escaping the output again changes nothing.
	 */
	public static String escapeHtml(String value) {
		return StringUtils.replaceEach(value, new String[] { "<", ">", "\"", "'" },
				new String[] { "&lt;", "&gt;", "&quot;", "&#39;" });
	}

	/**
	 * Turns each \\uXXXX (four hex digits) into its character; everything else stays as it is.
	 */
	public static String convertUnicode(String value) {
		Matcher matcher = UNICODE_ESCAPE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Four hex digits always fit in one char, so the cast loses nothing.
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			// quoteReplacement keeps a decoded '$' or backslash from being read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
