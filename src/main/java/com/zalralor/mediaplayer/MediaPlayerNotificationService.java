/*
 * Keeps an ongoing status-bar notification in step with a media player, and lets the
 * notification's buttons drive that player. An observer registered on the MediaPlayerHelper in
 * onCreate receives player state changes and rebuilds, re-posts or removes the notification. The
 * buttons send ACTION_* intents back to onStartCommand, which calls the same helper. The
 * notification, its RemoteViews, the builder and a Wi-Fi lock are shared fields:
 * createNotification must run first, on the first PLAYING state, to make the builder, go
 * foreground and take the lock, and removeNotification stops the foreground, cancels the
 * notification, releases the lock and nulls the notification.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.app_3276.R;
import com.zalralor.app_3276.home.Home;
import com.zalralor.app_3276.music.MusicDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {
	
	public static final String TAG = MediaPlayerNotificationService.class.getName();
			
	/**
	 * One instance is kept so that onDestroy unregisters the same object that onCreate registered.
	 */
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	/**
	 * Null until createNotification runs; acquired there and released in removeNotification.
	 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * Only set by buildNotificationPlayer, which runs only on Honeycomb and up, so it stays null
	 * on older versions; every method that edits it checks for null first.
	 */
	private RemoteViews notificationPlayer;
    /**
     * A null value means no notification is shown, and the state handlers and updateNotification
     * then do nothing.
     */
    private Notification notification;
    private NotificationManager notificationMan;
    /**
     * Created once in createNotification and reused by buildNotification and clearNotification;
     * those two are only reached while a notification exists, which guarantees the builder has
     * been made.
     */
    private NotificationCompat.Builder mBuilder;
    
    private MediaPlayerHelper mediaPlayerHelper;
    
    /**
     * The four action strings are the intents sent by the notification buttons and dispatched in
     * onStartCommand.
     */
    public static final String ACTION_PLAY = "com.zalralor.app_3276.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.app_3276.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.zalralor.app_3276.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.app_3276.ACTION_CANCEL";
     
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	mediaPlayerHelper = new MediaPlayerHelper();
    	mediaPlayerHelper.registerObserver(observer);
    	notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    	Log.d(TAG, "onCreate()");
    }
    
    @Override
    public  void onDestroy() {
    	removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
    	// A sticky restart can deliver a null intent, and in that case no action is taken.
    	if (intent != null) {
    		String action = intent.getAction();
	    	if (ACTION_PLAY.equals(action)) {
	        	// Toggling only when the state differs keeps repeated taps harmless: a second play
	        	// tap never pauses.
	        	if (!mediaPlayerHelper.isPlaying()) mediaPlayerHelper.togglePlay();
	        } else if (ACTION_PAUSE.equals(action)) {
	        	if (mediaPlayerHelper.isPlaying()) mediaPlayerHelper.togglePlay();
	        } else if (ACTION_NEXT.equals(action)) {
	        	mediaPlayerHelper.playNextItem();
	        } else if (ACTION_CANCEL.equals(action)) {
	        	// Cancel pauses and removes the notification but leaves the service running.
	        	mediaPlayerHelper.pause();
	        	removeNotification();
	        }
    	}
    	
    	// If we get killed, after returning from here, restart
    	return START_STICKY;
    }
    
    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
	    public void handleStateChanged(MediaPlayerStates state) {	
	    	Log.d(TAG, "********* New Play State " + state.toString());
	        
	        switch (state) {
	            case LOADING:
	            	makeControlsForLoadingState();
	                break;
	                
	            case PLAYING:
	            	makeControlsForPlayingState();
	                break;
	                
	            // Any state that is not playing shows the play button.
	            case PAUSED:
	            case COMPLETED:
	            case IDLE:
	            	makeControlsForPausedState();
	            	break;
	            	
	            case REFRESH_TITLE:
	            	updatePlayerContent(false);
	            	break;
	            
	            case DESTROYED:
	            	updatePlayerContent(true);
	            	break;
	            	
	            case SHOW_NEXT:
	            	showNextControls();
	            	break;
	            	
	            case HIDE_NEXT:
	            	hideNextControls();
	            	break;
	                
	            // Unlisted states are treated like loading.
	            default:
	            	makeControlsForLoadingState();
	        }
	
	    }

	    private void hideNextControls() {
	    	if (notificationPlayer != null) {
	    		notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
	    		updateNotification();
	    	}
	    }

	    private void showNextControls() {
	    	if (notificationPlayer != null) {
	    		notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
	    		updateNotification();
	    	}
		}

	    // Called when the current item changes or there is a loading indicator needed
	    private void updatePlayerContent(boolean clear) {
    		// Without a notification nothing happens here, so only the PLAYING state ever creates
    		// one; clear=true shows a loading placeholder on Honeycomb and up or removes the
    		// notification below that, and clear=false rebuilds it from the current item.
    		if (notification != null) {
    			if (clear) {
                	if (Versions.minHoneycomb()) { // leave the player for Honeycomb and up
	    				clearNotification();
                	} else { // remove for lower versions
	    				removeNotification();
                	}
	    		} else {
		        	buildNotification();
		        	updateNotification();
	    		}
    		}
	    }

		private void makeControlsForLoadingState() {
	    	updatePlayerContent(true);
	    }
	
	    private void makeControlsForPausedState() {
	    	if (notification != null) {
	    		// The plain notification used below Honeycomb has no play button, so pausing there
	    		// drops the notification and leaves the foreground.
	    		if (Versions.minHoneycomb()) {
		    		showPlay();
	    			updateNotification();
	    		}  else {
	    			removeNotification();
	    		}
	    	}
	    }
	
	    private void makeControlsForPlayingState() {
	    	// The first PLAYING state creates the notification; later ones on Honeycomb and up
	    	// switch to the pause button and rebuild, and below Honeycomb an existing notification
	    	// is left as it is.
	    	if (notification == null) {
	    		createNotification();
	    	} else if (Versions.minHoneycomb()) {
		        showPause();
		        updatePlayerContent(false);
	    	}
	    }
	
	
	    @Override
	    public void handleNetworkStateChanged(boolean isConnected) {
	    	// Whatever the connectivity, the notification ends up removed and the Wi-Fi lock
	    	// released.
	    	makeControlsForPausedState();
	    	removeNotification();
	    }
    }
    
    
	
	/**
	 * Exactly one of the play and pause buttons is visible; callers re-post with
	 * updateNotification.
	 */
	private void showPlay() {
        if (notificationPlayer != null) {
        	notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
        	notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
	}
	
	private void showPause() {
        if (notificationPlayer != null) {
        	notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
        	notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
	}
	
	
	/**
	 * Reads the current item's fields, sets ticker and content, and points a tap at the music
	 * detail or home screen; the notification field holds the result for callers to post.
	 */
	private void buildNotification() {
		// get the vals out of the current data row
    	DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
    	String guid = currentItem.getValue(R.string.K_GUID);
    	
    	String song = currentItem.getValue(R.string.K_TITLE);
    	String artist = currentItem.getValue(R.string.K_ARTIST);
    	String thumbUrl = currentItem.getValue(R.string.K_THUMBNAIL);
    	
    	CharSequence tickerText = buildTickerText(artist, song);
    	
    	mBuilder.setTicker(tickerText);

    	
    	// attach the bigger notificationPlayer
    	if (Versions.minHoneycomb()) { // on Honeycomb and up, attach the custom RemoteViews
    		mBuilder.setContent(buildNotificationPlayer(artist, song, thumbUrl));
    	} else {
	    	mBuilder.setContentTitle(tickerText);
	    	mBuilder.setContentText(artist);
    	}
    	
    	// by default, show the Home view
    	Class<?> targetActivity = Home.class;
    	// check if we have a configured Music section
    	if (prefMan.getBoolean("has_music_section")) {
    		targetActivity = MusicDetail.class;
    	}
    	
	    Intent notificationIntent = new Intent(this, targetActivity);       
	    notificationIntent.putExtra(IntentExtras.get("guid"), guid);
	    notificationIntent.putExtra(IntentExtras.get("artist"), artist);
	    notificationIntent.putExtra(IntentExtras.get("song"), song);
	    // If the target activity is already on top, it receives this intent instead of a new
	    // instance being started.
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    
	    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
	    // carries the current track's guid, not the one from the first post.
	    PendingIntent contentIntent =  PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(contentIntent);

	    notification = mBuilder.build();
	}
	
	
	/**
	 * Keeps the notification posted with a loading label rather than removing it, so the service
	 * stays in the foreground between tracks.
	 */
	private void clearNotification() {
    	if (Versions.minHoneycomb()) { // on Honeycomb and up, attach the custom RemoteViews
    		// A null thumbnail URL means no download is started for the placeholder.
    		mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
    	}else{
	    	mBuilder.setContentTitle(getString(R.string.loading));
	    	mBuilder.setContentText("");
    	}
		notification = mBuilder.build();
		updateNotification();
	}
	
	private String buildTickerText(String artist, String song) {
    	return Strings.build(getResources().getString(R.string.now_playing),
					    		" ",
								song,
								" ",
						        "-",
						        " ",
						        artist);
	}
	
	private RemoteViews buildNotificationPlayer(String artist, String song, String thumbUrl) {		
    	// Each rebuild starts from new RemoteViews, so the actions and bitmaps of earlier rebuilds
    	// do not pile up in the notification.
    	notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
    	
    	notificationPlayer.setTextViewText(R.id.track, song);
    	notificationPlayer.setTextViewText(R.id.artist, artist);
    	notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
    	
    	// The default icon shows until DownloadThumbnail delivers the image.
    	if (!Utils.isEmpty(thumbUrl)) new DownloadThumbnail().execute(thumbUrl);
    	
    	if (mediaPlayerHelper.isPlaying()) {
    		showPause();
    	} else {
    		showPlay();
    	}
    	
    	
    	// The next button shows only with at least two playlist items; SHOW_NEXT and HIDE_NEXT can
    	// change it later.
    	if (mediaPlayerHelper.getPlaylistCount() > 1) {
    		notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
    	} else {
    		notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
    	}
    	
    	// handle all the button click events
    	Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
    	playIntent.setAction(ACTION_PLAY);
    	// All four PendingIntents use request code 0, but their actions differ, so the system
    	// keeps them as separate intents.
    	PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);
    	notificationPlayer.setOnClickPendingIntent(R.id.play_button, pendingPlayIntent);
    	
    	Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
    	pauseIntent.setAction(ACTION_PAUSE);
    	PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
    	notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pendingPauseIntent);
    	
    	Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
    	nextIntent.setAction(ACTION_NEXT);
    	PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);
    	notificationPlayer.setOnClickPendingIntent(R.id.next_button, pendingNextIntent); 
    	
    	Intent cancelIntent = new Intent(this, MediaPlayerNotificationService.class);
    	cancelIntent.setAction(ACTION_CANCEL);
    	PendingIntent pendingCancelIntent = PendingIntent.getService(this, 0, cancelIntent, 0);
    	notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, pendingCancelIntent);    	
    	
		return notificationPlayer;
	}
	
    /**
     * Order matters: the builder must exist before buildNotification, and startForeground needs
     * the notification it sets; any exception is only logged.
     */
    private void createNotification() {
    	try {
    		mBuilder = new NotificationCompat.Builder(this);    
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);
			buildNotification();
			
        	// Also start this service in the Foreground so it does not get
        	// killed when the Activity finishes
			startForeground(TAG.hashCode(), notification);    
			
			// Set the wifi lock to prevent sleeping or lull in download over wifi
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// A full Wi-Fi lock keeps the radio active while streaming with the screen off.
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
			if (!wifiLock.isHeld()) wifiLock.acquire();
    	} catch (Exception e) {
    		Log.e(TAG, "Error in createNotification", e);
    	}
    }
    
    
    private void removeNotification() {
    	// After notification is nulled, updateNotification and the observer handlers do nothing
    	// until the next PLAYING state creates a new notification.
    	stopForeground(true);
    	notificationMan.cancel(TAG.hashCode());
    	notification = null;    	
    	if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }
    
    private void updateNotification() {
    	if (notification != null) {
    		notificationMan.notify(TAG.hashCode(), notification);
    	}
    }
    
    
    private class DownloadThumbnail extends AsyncTask<String, Void, Bitmap> {
    	/**
    	 * Captured when the task is built, right after buildNotificationPlayer assigns its new
    	 * RemoteViews, so comparing it later tells whether a rebuild has happened since.
    	 */
    	private final RemoteViews views = notificationPlayer;
    	
		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread; a null bitmap is ignored in onPostExecute.
			return ImageAccess.get().getImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// The thumbnail loads asynchronously, so the notification may have been removed by the
			// time it arrives, or rebuilt for another track. In that case the bitmap is dropped
			// rather than posting the notification again.
			if (result != null && views == notificationPlayer && notification != null) {
				notificationPlayer.setImageViewBitmap(R.id.thumbnail, result);
				updateNotification();
			}
		}
    }
	
}
