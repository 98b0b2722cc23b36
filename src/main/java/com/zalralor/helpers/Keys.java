/*
 * Looks up a string resource whose text is a data key name.
 */
package com.zalralor.helpers;

public class Keys {
	/** The data key that a K_ string holds. */
	public static String get(int keyId) {
		return App.get().getString(keyId);
	}
}
