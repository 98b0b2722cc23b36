/*
 * Concatenates any values, with a null becoming "null". removeSpaces drops only the space
 * character, not tabs or newlines.
 */
package com.zalralor.helpers;

public class Strings {
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	public static String removeSpaces(String s) {
		return s.replace(" ", "");
	}
}
