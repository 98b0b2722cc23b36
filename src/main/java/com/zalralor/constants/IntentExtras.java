/*
 * Prefixes each extra name so that every screen agrees on the key.
 */
package com.zalralor.constants;

public class IntentExtras {
	/** The key under which an intent carries the extra of that name. */
	public static String get(String name) {
		return "com.zalralor.app_3276.extra." + name;
	}
}
