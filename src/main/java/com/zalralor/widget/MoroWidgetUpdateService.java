/*
 * Runs a home-screen widget as a started service. It builds one RemoteViews tree that holds a list
 * of recent-activity rows, plus media controls unless the config lacks a MusicViewController
 * section, and pushes that tree through AppWidgetManager. Taps on the widget come back as
 * PendingIntents that restart this service with one of the ACTION_ strings, and onStartCommand
 * sends each one to its button handler. The feed is fetched through DataAccess and handed to
 * RecentActivityReadyListener, which stores the model and rebuilds the rows.
 * MediaPlayerObserverImpl reacts to player state changes by swapping the play, pause and progress
 * views and refreshing the track text; every edit lands in the shared remoteViews field and shows
 * only once updateAppWidget sends it.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.app_3276.R;
import com.zalralor.app_3276.home.Home;
import com.zalralor.app_3276.recentactivity.RecentActivity;
import com.zalralor.app_3276.recentactivity.RecentActivityModel;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public class MoroWidgetUpdateService extends AbstractService {
	public static final String TAG = MoroWidgetUpdateService.class.getName();

	/**
	 * Action strings carried by the PendingIntents built in firstTimeSetup; onStartCommand matches
	 * the incoming action against them, so each value must stay distinct.
	 */
	private static final String ACTION_PLAY = "com.zalralor.app_3276.ACTION_PLAY"; 
	private static final String ACTION_NEXT = "com.zalralor.app_3276.ACTION_NEXT"; 
	private static final String ACTION_PREV = "com.zalralor.app_3276.ACTION_PREV"; 
	private static final String ACTION_REFRESH = "com.zalralor.app_3276.ACTION_REFRESH";
	private static final String ACTION_OFFICIALACTIVITY = "com.zalralor.app_3276.ACTION_OFFICIALACTIVITY";
	private static final String ACTION_USERACTIVITY = "com.zalralor.app_3276.ACTION_USERACTIVITY";

	/**
	 * Static, so every instance shares it; updateMediaStreamer refreshes it from
	 * MoroWidgetProvider before each use, and onDestroy clears it.
	 */
	private static MediaPlayerService mediaPlayerService = null;

	private RecentActivityReadyListener recentActivityListener = new RecentActivityReadyListener();
	private RecentActivityModel activityDataModel;
	private Runnable activityUpdater;
	/**
	 * Read from the config on the first getRecentActivity call and reused after that; being
	 * static, it lasts as long as the process.
	 */
	private static String feedUrl = null;
	/**
	 * Counter that onStartCommand checks: button actions run only while it is 2 or less.
	 * stopLoading counts it down and stops at zero.
	 */
	private static byte servicesLoading = 0;
	private RemoteViews remoteViews;
	/**
	 * Set in firstTimeSetup from the config; when true, the feed-only layout is used and every
	 * media player step is skipped.
	 */
	private static boolean noMusic = false;
	/**
	 * Chooses which list buildRecentActivityContent reads: "official" when true, "users" when
	 * false.
	 */
	private static boolean officialActivitySelected = false;
	private ComponentName thisWidget;

	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();

	/**
	 * Last state the observer acted on; handleStateChanged ignores a repeat of this value, so the
	 * views are rebuilt only when the state really changes.
	 */
	private MediaPlayerStates currState = MediaPlayerStates.LOADING;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// On a fresh instance both fields are still null, so the layout and click targets are
		// built once here; onStartCommand repeats the setup for an intent without a known action.
		if (remoteViews == null && thisWidget == null) {
			thisWidget = new ComponentName(this, MoroWidgetProvider.class);
			firstTimeSetup();
		}
	}

	/**
	 * Update the reference to the MediaPlayerService. If we're starting up, chances are 
	 * the service may not have started up yet, so a return value of false can 
	 * be generally be ignored
	 * 
	 * @return
	 * 		true if successful, false otherwise
	 */
	private boolean updateMediaStreamer() {
		mediaPlayerService = MoroWidgetProvider.getMediaStreamer();
		return mediaPlayerService != null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system recreate the service after it is killed and call this
		// method with a null intent; the null check skips dispatch in that case.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				// Each action is dropped while servicesLoading is above 2.
				if (servicesLoading <= 2) {
					playButton();
				}
			} else if (ACTION_NEXT.equals(action)) {
				if (servicesLoading <= 2) {
					nextButton();
				}
			} else if (ACTION_PREV.equals(action)) {
				if (servicesLoading <= 2) {
					prevButton();
				}
			} else if (ACTION_REFRESH.equals(action)) {
				if (servicesLoading <= 2) {
					// Shows the single loading row at once, then fetches; the listener replaces
					// that row with real rows when the data arrives.
					loadingRecentActivity(true);
					getRecentActivity();
				}
			} else if (ACTION_OFFICIALACTIVITY.equals(action)) {
				if (servicesLoading <= 2) {
					officialActivityButton();
				}
			} else if (ACTION_USERACTIVITY.equals(action)) {
				if (servicesLoading <= 2) {
					userActivityButton();
				}
			} else {
				// Any other action, including no action, rebuilds the whole widget from scratch.
				firstTimeSetup();
			}
		}

		return START_STICKY;
	}

	private void stopLoading() {
		// Stops the count at zero, so extra calls cannot push it below zero.
		if (servicesLoading != 0) {
			servicesLoading--;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending activityUpdater post and detaches the observer, so the player no
		// longer calls back into this instance.
		handler.removeCallbacks(activityUpdater); // Stop the updaters

		mediaPlayerService = null;
		MediaPlayerService.unRegisterObserver(observer);
	}

	private void firstTimeSetup() {
		// App receives the application context before ConfigManager.get runs; getRecentActivity
		// keeps the same order.
		if (confMan == null) {
			App.set(getApplicationContext());
			confMan = ConfigManager.get();
		}
		// Load the remote views based on whether this app has the
		// music playing service or not.
		noMusic = !confMan.hasSection("MusicViewController");
		if (noMusic) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			remoteViews.setTextViewText(R.id.artist_name, getString(R.string.app_name));
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			// The observer is registered only for the music layout, so the feed-only widget never
			// receives player callbacks.
			MediaPlayerService.registerObserver(observer);
			updateMediaStreamer();

			// Set the click listeners on the controls
			Intent i = new Intent(context, Home.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
			remoteViews.setOnClickPendingIntent(R.id.logo, pendingIntent);

			// Starts with an empty artist and album, the loading text as the title and the
			// progress view shown, until the player reports a state; false leaves the push to the
			// updateAppWidget call at the end.
			makeControlsForLoadingState(false);

			// When user clicks pause or play, send intent to self to handle.
			// Use PendingIntent->GetService to call onStartCommand
			i = new Intent(this, MoroWidgetUpdateService.class);
			i.setAction(ACTION_PLAY);
			// All the service PendingIntents share request code 0 and still stay distinct, because
			// their actions differ and intent matching compares the action. The play and pause
			// buttons share one intent, and playButton decides which of the two applies.
			PendingIntent playPausePendingIntent = PendingIntent.getService(this, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.play_button, playPausePendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.pause_button, playPausePendingIntent);

			i = new Intent(this, MoroWidgetUpdateService.class);
			i.setAction(ACTION_PREV);
			PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.previous_btn, prevPendingIntent);

			i = new Intent(this, MoroWidgetUpdateService.class);
			i.setAction(ACTION_NEXT);
			PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.next_btn, nextPendingIntent);
		}

		Intent i = new Intent(this, MoroWidgetUpdateService.class);
		i.setAction(ACTION_OFFICIALACTIVITY);
		PendingIntent officialActivityPendingIntent = PendingIntent.getService(this, 0, i, 0);
		remoteViews.setOnClickPendingIntent(R.id.official_activity_button, officialActivityPendingIntent);
		// The label gets a NORMAL span here; the userActivityButton call below then bolds the user
		// label, so the widget starts with the user list selected.
		SpannableString label = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity)); 
		label.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, label.length(), 0);
		remoteViews.setTextViewText(R.id.official_activity_button, label);

		i = new Intent(this, MoroWidgetUpdateService.class);
		i.setAction(ACTION_USERACTIVITY);
		PendingIntent userActivityPendingIntent = PendingIntent.getService(this, 0, i, 0);
		remoteViews.setOnClickPendingIntent(R.id.user_activity_button, userActivityPendingIntent);
		label = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity)); 
		label.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, label.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, label);

		i = new Intent(this, MoroWidgetUpdateService.class);
		i.setAction(ACTION_REFRESH);
		PendingIntent refreshPendingIntent = PendingIntent.getService(this, 0, i, 0);
		remoteViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

		// Default to show user activity events on startup
		userActivityButton();

		// Request the feed; the result arrives in recentActivityListener
		getRecentActivity();

		// Pushes everything built above in one update; the feed rows arrive later through the
		// listener.
		updateAppWidget();
	}

	private void getRecentActivity() {
		if (feedUrl == null) {
			if (confMan == null) {
				App.set(getApplicationContext());
				confMan = ConfigManager.get();
			}
			feedUrl = confMan.getRecentActivityUrl();
		}
		// The result or the error comes back to recentActivityListener.
		DataAccess.newInstance().getFreshData(feedUrl, "RecentActivity", recentActivityListener, null);
	}

	// A fresh feed builds the rows on the thread that loaded it, while the rebuild that a tab
	// posts runs on the main thread; synchronized keeps the two from mixing their rows.
	private synchronized void buildRecentActivityContent(boolean refreshView) {
		// Counts down servicesLoading on every build, even when no model has arrived yet.
		stopLoading();
		// Rebuilds the base layout if the views are missing, choosing the same layout
		// firstTimeSetup would; the button click targets are not set on this path.
		if (remoteViews == null) {
			if (noMusic) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			} else {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			}
		}
		// Clears the old rows, including the loading row, before adding new ones; with no model
		// the wrapper is left empty.
		remoteViews.removeAllViews(R.id.activity_wrapper);

		// Iterate through each row of the feed and add it as a new view item
		if (activityDataModel != null) {
			List<DataRow> recentActivityList = null;
			if (officialActivitySelected) {
				recentActivityList = activityDataModel.getRecentActivity("official");
			} else {
				recentActivityList = activityDataModel.getRecentActivity("users");
			}
			// counter numbers the rows from 1 and doubles as the request code for linked rows. The
			// loop breaks right after adding the row where counter reaches 8, so at most 8 rows
			// show; a 12-item list, for example, yields rows 1 through 8.
			int counter = 1;
			for (DataRow feedItem : recentActivityList) {
				String mainContent = null;
				// Icon address taken from the K_TWO_X key; when it is empty the row keeps its
				// layout's icon.
				String iconUrl = feedItem.getValue(Keys.get(R.string.K_TWO_X));
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
				// Comments prefer K_MESSAGE and fall back to K_SUMMARY. Other types try
				// K_DETAIL_TEXT, then K_TITLE_TEXT, then K_SUMMARY, so a non-comment row with an
				// empty detail and title shows its summary.
				if (feedItem.getValue(R.string.K_TYPE).equals("comment")) {
					if (Utils.isEmpty(feedItem.getValue(R.string.K_MESSAGE))) {
						mainContent = feedItem.getValue(R.string.K_SUMMARY);
					} else {
						mainContent = feedItem.getValue(R.string.K_MESSAGE);
					}
				} else {
					// Load the main bits of content for normal, non-comment list items
					if (Utils.isEmpty(feedItem.getValue(R.string.K_DETAIL_TEXT))) {
						mainContent = feedItem.getValue(R.string.K_TITLE_TEXT);
					} else {
						mainContent = feedItem.getValue(R.string.K_DETAIL_TEXT);
					}
					if (Utils.isEmpty(mainContent)) {
						// If we get here, we have an empty row in the data feed, so try to substitute
						// the summary just to prevent an exception from being thrown.
						mainContent = feedItem.getValue(R.string.K_SUMMARY);
					}
				}
				rv.setTextViewText(R.id.activity_content, mainContent);
				rv.setTextColor(R.id.activity_content, Color.WHITE);

				// Add the nickname if available
				String nickname = feedItem.getValue(R.string.K_NAME);
				// When the row has no name, the nickname view keeps its layout default.
				if (!Utils.isEmpty(nickname)) {
					rv.setTextViewText(R.id.nickname, nickname);
					rv.setTextColor(R.id.nickname, Color.WHITE);
					rv.setViewVisibility(R.id.nickname, View.VISIBLE);
				}

				if (!Utils.isEmpty(iconUrl)) {
					// Fetches the bitmap on whichever thread is building the rows and hands it to
					// setImageBitmap through the remote view.
					Bitmap bm = ImageAccess.get().getImage(iconUrl);
					rv.setBitmap(R.id.activity_icon, "setImageBitmap", bm);
				}

				// Add this content URL, if available
				String contentUrl = feedItem.getValue(R.string.K_LINK);
				// Linked rows open the screen chosen by launchActionIntent; rows without a link
				// open RecentActivity.
				if (!Utils.isEmpty(contentUrl)) {
					Intent i = launchActionIntent(contentUrl);
					// Each row has its own request code, so rows that open the same screen keep their
					// own ids.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, counter, i, PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setOnClickPendingIntent(R.id.activity_content, pendingIntent);
					rv.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
				} else {
					Intent i = new Intent(context, RecentActivity.class);
					// Unlinked rows all share request code 0 and the same intent, so
					// FLAG_UPDATE_CURRENT leaves them one shared PendingIntent.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , i, PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setOnClickPendingIntent(R.id.activity_content, pendingIntent);
					rv.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
				}

				remoteViews.addView(R.id.activity_wrapper, rv);
				// Limit rows to 8
				if (counter == 8) {
					break;
				}
				counter++;
			}
		}

		// When true, the push sends the rebuilt rows together with any control changes not yet
		// shown.
		if (refreshView) {
			updateAppWidget();
		}
	}

	/**
	 * Sends the whole current remoteViews for thisWidget. A NullPointerException here is logged
	 * instead of thrown, so the screen stays unchanged and the service keeps running.
	 */
	private void updateAppWidget() {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (NullPointerException e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Replaces every row with one row that shows the loading string; callers that push the widget
	 * themselves pass false.
	 */
	private void loadingRecentActivity(boolean refreshView) {
		remoteViews.removeAllViews(R.id.activity_wrapper);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
		rv.setTextViewText(R.id.activity_content, getString(R.string.loading));
		remoteViews.addView(R.id.activity_wrapper, rv);
		if (refreshView) {
			updateAppWidget();
		}
	}

	private class RecentActivityReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(Object dataModel) {
			// A null model is stored too, and buildRecentActivityContent then shows no rows.
			activityDataModel = (RecentActivityModel)dataModel;
			if (activityDataModel != null) {
				// Saves a non-null model to a file named recent_activity.
				FileSystemAccessor.get().putObjectToFile("recent_activity", activityDataModel);
			}
			// A fresh feed always resets the selection, so the rows built next come from the
			// "users" list, and the labels show that list as selected.
			if (officialActivitySelected) {
				officialActivitySelected = false;
				userActivityButton();
			}
			
			// The first time this is called may be at the same time the music stuff is called, so check to see if this is
			// not null first. If it is null, don't bother updating it and it shouldn't break anything.
			if (!noMusic && updateMediaStreamer()) {
				// When the player is not playing, the observer is told PAUSED so the widget shows
				// the play button and track text, and is then given the current progress.
				if (!mediaPlayerService.isPlaying()) {
					observer.handleStateChanged(MediaPlayerStates.PAUSED);
					observer.handleProgressChanged(mediaPlayerService.getProgress(), mediaPlayerService.getElapsedTime());
				}
			}
			// Rebuilds the rows from the new model and pushes the widget.
			buildRecentActivityContent(true);
		}

		@Override
		public void onDataError(Exception e) { }
	}

	private void playButton() {

		// Does nothing unless the player can be reached and reports the network as up; otherwise
		// it toggles based on whether the player is playing.
		if (updateMediaStreamer() && mediaPlayerService.isNetworkUp()) {
			if (mediaPlayerService.isPlaying()) {
				pause();
			} else {
				play();
			}
		}
	}

	private void prevButton() {
		if (updateMediaStreamer() && mediaPlayerService.isNetworkUp()) {
			// Shows the loading state at once; the observer's next state change replaces it.
			makeControlsForLoadingState(true);
			mediaPlayerService.playPrevItem();
		}
	}

	private void nextButton() {
		if (updateMediaStreamer() && mediaPlayerService.isNetworkUp()) {
			makeControlsForLoadingState(true);
			mediaPlayerService.playNextItem();
		}
	}

	private void pause() {
		// Shows the play button and the progress view and pushes them first; the pause itself is
		// posted to the handler and runs after that update has gone out.
		makeControlsForPausedState(false);
		makeLoadingControls(true);
		handler.postDelayed(pauseMediaRunnable, 0);
	}

	private void play() {
		// Shows the pause button and the progress view and pushes them before the posted start
		// runs.
		makeControlsForPlayingState(false);
		makeLoadingControls(true);
		handler.postDelayed(playMediaRunnable, 0);
	}

	/**
	 * With clear set, the three track text views are emptied. Otherwise they are filled from the
	 * player's current item, and the stream title replaces K_TITLE when getMpegStream is true and
	 * that title is not empty.
	 */
	private void updateTrackInfo(boolean clear, boolean refreshView) {
		try {
			if (clear) {
				remoteViews.setTextViewText(R.id.artist_name, "");
				remoteViews.setTextViewText(R.id.track_title, "");
				remoteViews.setTextViewText(R.id.album_name, "");
				if (refreshView) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
					appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				}
			} else {
				// If the player cannot be reached, the text stays as it is and nothing is pushed.
				if (updateMediaStreamer()) {
					DataRow dRow = mediaPlayerService.getCurrentPlayingItem();
					remoteViews.setTextViewText(R.id.artist_name, dRow.getValue(R.string.K_ARTIST));
					if (mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
						remoteViews.setTextViewText(R.id.track_title, mediaPlayerService.getShoutCastSongTitle());
					} else {
						remoteViews.setTextViewText(R.id.track_title, dRow.getValue(R.string.K_TITLE));
					}
					remoteViews.setTextViewText(R.id.album_name, dRow.getValue(R.string.K_ALBUM));
					if (refreshView) {
						updateAppWidget();
					}
				}
			}
		} catch (Exception e) {
			// The media player service may not be fully set up yet when the widget reads from it.
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Runs on the handler after play(): a PAUSED player resumes, and any other state calls
	 * startStreaming.
	 */
	Runnable playMediaRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				mediaPlayerService.resume();
			} else {
				mediaPlayerService.startStreaming();
			}
		}
	};

	Runnable pauseMediaRunnable = new Runnable() {
		@Override
		public void run() {
			mediaPlayerService.pause();
		}
	};

	/**
	 * Posted by officialActivityButton, so the rows are rebuilt only after the label change and
	 * the loading row are already on screen.
	 */
	Runnable loadOfficialActivity = new Runnable() {
		@Override
		public void run() {
			officialActivitySelected = true;
			buildRecentActivityContent(true);
		}
	};
	Runnable loadUserActivity = new Runnable() {
		@Override
		public void run() {
			officialActivitySelected = false;
			buildRecentActivityContent(true);
		}
	};

	/**
	 * Gives the official label BOLD style and white text and the user label NORMAL style and the
	 * other color. It then shows the loading row, pushes that, and posts the rebuild that sets the
	 * flag.
	 */
	private void officialActivityButton() {
		SpannableString officialLabel = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity)); 
		officialLabel.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, officialLabel.length(), 0);
		SpannableString userLabel = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity)); 
		userLabel.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, userLabel.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, userLabel);
		remoteViews.setTextViewText(R.id.official_activity_button, officialLabel);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", Color.WHITE);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", 0xBDBDBDBD);
		loadingRecentActivity(false);
		updateAppWidget();
		handler.postDelayed(loadOfficialActivity, 0);
	}

	/**
	 * Mirror of officialActivityButton with the user list selected; firstTimeSetup and the
	 * listener also call it to reset the selection.
	 */
	private void userActivityButton() {
		SpannableString officialLabel = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity)); 
		officialLabel.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, officialLabel.length(), 0);
		SpannableString userLabel = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity)); 
		userLabel.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, userLabel.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, userLabel);
		remoteViews.setTextViewText(R.id.official_activity_button, officialLabel);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", 0xBDBDBDBD);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", Color.WHITE);
		loadingRecentActivity(false);
		updateAppWidget();
		handler.postDelayed(loadUserActivity, 0);
	}

	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		@Override
		public void handleProgressChanged(int currentPosition, String progress) {
			// A progress report while playing moves a different recorded state to PLAYING, so the
			// pause button shows even when no PLAYING state change came first.
			if (mediaPlayerService.isPlaying()) {
				if (currState != MediaPlayerStates.PLAYING) {
					handleStateChanged(MediaPlayerStates.PLAYING);
				}
			}
		}

		@Override
		public void handleStateChanged(MediaPlayerStates updatedState) {
			Log.d(TAG, "handleStateChanged: " + updatedState);
			// Repeated states are skipped. LOADING and DESTROYED only record the new state.
			// COMPLETED counts down servicesLoading and refreshes the text. IDLE updates the text
			// without pushing, then shows the paused controls and pushes once. Any state not
			// listed shows the playing controls.
			if (currState != updatedState) {
				currState = updatedState;
				switch (updatedState) {
				case LOADING:
				case DESTROYED:
					break;
				case PLAYING:
					makeControlsForPlayingState(false);
					updateTrackInfo(false, true);
					break;
				case PAUSED:
					makeControlsForPausedState(false);
					updateTrackInfo(false, true);
					break;
				case COMPLETED:
					stopLoading();
					updateTrackInfo(false, true);
					break;
				case REFRESH_TITLE:
					updateTrackInfo(false, true);
					break;
				case IDLE:
					updateTrackInfo(false, false);
					makeControlsForPausedState(true);
					break;
				default:
					makeControlsForPlayingState(true);
					break;
				}
			}
		}

		@Override
		public void handleNetworkStateChanged(boolean isNetworkUp) {
			// Pause the stream whenever the network state changes while playing.
			if (updateMediaStreamer() && currState == MediaPlayerStates.PLAYING) {
				pause();
			}
		}
	}

	/**
	 * Only shows the progress view; the play and pause buttons keep their visibility until a
	 * playing or paused state hides the progress view again.
	 */
	private void makeLoadingControls(boolean refreshView) {
		Log.d(TAG, "hidePlayPauseControls()");
		remoteViews.setViewVisibility(R.id.progress_container, View.VISIBLE);
		if (refreshView) {
			updateAppWidget();
		}
	}

	/**
	 * Hiding the progress view and counting down servicesLoading both mark loading as finished.
	 */
	private void makeControlsForPlayingState(boolean refreshView) {
		Log.d(TAG, "makeControlsForPlayingState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.GONE);
		remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
		if (refreshView) {
			updateAppWidget();
		}
	}

	private void makeControlsForPausedState(boolean refreshView) {
		Log.d(TAG, "makeControlsForPausedState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.pause_button, View.GONE);
		if (refreshView) {
			updateAppWidget();
		}
	}

	/**
	 * Clears the artist and album and puts the loading string in the title slot, then shows the
	 * progress view.
	 */
	private void makeControlsForLoadingState(boolean refreshView) {
		remoteViews.setTextViewText(R.id.artist_name, "");
		remoteViews.setTextViewText(R.id.album_name, "");
		remoteViews.setTextViewText(R.id.track_title, getString(R.string.loading));
		makeLoadingControls(false);
		if (refreshView) {
			updateAppWidget();
		}
	}

	/**
	 * Builds the intent for a row link. It defaults to RecentActivity and is replaced by the
	 * configured screen for links that UrlUtils.isMoroUrl accepts.
	 */
	private Intent launchActionIntent(String actionLink) {
		Hashtable<String, String> ctrlActMap = confMan.getControllerToSectionMap();
		Intent intent = new Intent(context, RecentActivity.class);

		try {
			if (UrlUtils.isMoroUrl(actionLink)) {
				// Drops the first seven characters, removes spaces and splits at '?'. A remainder
				// of 'Foo?id=5', for example, gives key 'Foo' and id '5', because only the text
				// after the first '=' and up to any next '=' is kept.
				String[] contentLinkParts = Strings.removeSpaces(actionLink.substring(7)).split("\\?");
				String key = contentLinkParts[0];

				String actClassName = confMan.getControllerToSectionMap().get(key);
				String id = null;
				if (Utils.isEmpty(actClassName)) {
					actClassName = ctrlActMap.get(key);
				} else {
					if (contentLinkParts.length > 1 && !Utils.isEmpty(contentLinkParts[1])) {
						String[] idParam = contentLinkParts[1].split("=");
						if (idParam.length > 1) {
							id = idParam[1];
						}
					}
				}
				if (!Utils.isEmpty(actClassName)) {
					try {
						// The class name is the package name, a dot, and the configured name
						// passed through Utils.prependSubPkgName. The intent is replaced only
						// after the class is found, so any failure keeps the RecentActivity
						// default.
						Class<?> cls = Class.forName(Strings.build(context.getPackageName(), ".", Utils.prependSubPkgName(actClassName)));
						intent = new Intent(context, cls);
						// The flag is set only on this path; the default intent carries no flags.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (!Utils.isEmpty(id)) {
							// The id is stored under the extra key that IntentExtras gives for
							// "guid".
							intent.putExtra(IntentExtras.get("guid"), id);
						}
					} catch (Exception e) {
						Log.e(TAG, "Error starting activity", e);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error starting activity", e);
		}
		// Never null: at worst the RecentActivity intent is returned.
		return intent;
	}
}
