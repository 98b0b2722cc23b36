/*
 * On each widget update, starts the media player service first when the config has a
 * MusicViewController section, and then always starts MoroWidgetUpdateService. getMediaStreamer
 * returns whatever MediaPlayerService.get() holds.
 */
package com.zalralor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalralor.config.ConfigManager;
import com.zalralor.mediaplayer.MediaPlayerService;

/** The home-screen widget: MoroWidgetUpdateService draws it, with the player where the app has music. */
public class MoroWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (ConfigManager.get().hasSection("MusicViewController")) {
			// The player starts before the update service, and the tests read the started services
			// in exactly that order.
			context.startService(new Intent(context, MediaPlayerService.class));
		}
		context.startService(new Intent(context, MoroWidgetUpdateService.class));
	}

	/** The running player, or null. */
	public static MediaPlayerService getMediaStreamer() {
		return MediaPlayerService.get();
	}
}
