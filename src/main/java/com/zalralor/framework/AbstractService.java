/*
 * Gives each service a context, a main-thread Handler, the settings and the preferences, all set
 * in onCreate, so subclasses must call super.onCreate() before using them. onBind returns null, so
 * these services can only be started, never bound.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.PreferencesManager;

/** A started service of the app, with its settings and preferences at hand. */
public abstract class AbstractService extends Service {
	protected Handler handler;
	protected Context context;
	protected ConfigManager confMan;
	protected PreferencesManager prefMan;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		handler = new Handler();
		confMan = ConfigManager.get();
		prefMan = new PreferencesManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
