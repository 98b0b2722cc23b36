/*
 * Keeps the application context in a static field for helpers that have none. set(this) must come
 * before ConfigManager.get(), which reads the settings through App.get(). The music flag is
 * rewritten on every start.
 */
package com.zalralor.helpers;

import android.app.Application;
import android.content.Context;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.PreferencesManager;

/**
 * The application: holds its context for the code that has none of its own, and learns at
 * start whether the settings give the app a music section.
 */
public class App extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		set(this);
		new PreferencesManager(this).putBoolean("has_music_section", ConfigManager.get().hasSection("MusicViewController"));
	}

	public static Context get() {
		return context;
	}

	public static void set(Context appContext) {
		context = appContext;
	}
}
