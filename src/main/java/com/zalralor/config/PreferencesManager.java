/*
 * Reads and writes boolean flags in the app's default shared preferences. A key never written
 * reads false, and each write is committed before putBoolean returns.
 */
package com.zalralor.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** What the app has learnt, kept in its shared preferences. */
public class PreferencesManager {
	private SharedPreferences prefs;

	public PreferencesManager(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
