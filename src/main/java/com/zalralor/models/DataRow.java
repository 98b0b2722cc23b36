/*
 * Maps each key to its value for one feed row; getValue reads a key directly, or first turns an
 * integer id into the key string through Keys.
 */
package com.zalralor.models;

import com.zalralor.helpers.Keys;

import java.util.HashMap;

/** One row of a data feed: its values by key. */
public class DataRow extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public String getValue(String key) {
		return get(key);
	}

	/** The value under the key that the K_ string keyId holds. */
	public String getValue(int keyId) {
		return get(Keys.get(keyId));
	}
}
