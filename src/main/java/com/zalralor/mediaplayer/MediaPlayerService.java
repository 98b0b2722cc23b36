/*
 * onCreate publishes the instance, prepares the MediaPlayer, listens for connectivity, starts the
 * notification service and loads the playlist in the background. startStreaming resets the player
 * and prepares the current URL asynchronously. onPrepared then starts playback, which posts a
 * progress tick every second. Meanwhile StreamInfoTask probes the same URL for its content type
 * and ShoutCast title. Every state change reaches the observers through setState, and onDestroy
 * undoes the setup.
 */
package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.app_3276.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's player: streams the tracks of the music section's playlist one at a time, and tells
 * the registered observers each state, the progress while playing and each network change.
 * While it runs, get() answers it.
 */
public class MediaPlayerService extends AbstractService implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final String TAG = MediaPlayerService.class.getName();
	/**
	 * The match is non-greedy, so it stops at the first "';": "StreamTitle='A - B';StreamUrl='';"
	 * gives "A - B".
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	/**
	 * The list is static, so observers outlive the service and can register before it runs.
	 * Iteration uses a snapshot, so callbacks may register or unregister safely.
	 */
	private static final List<MediaPlayerObserverAdapter> observers = new CopyOnWriteArrayList<MediaPlayerObserverAdapter>();
	/**
	 * Set in onCreate and cleared in onDestroy; MediaPlayerHelper treats null as no player.
	 */
	private static MediaPlayerService instance;

	private MediaPlayer mediaPlayer;
	private List<DataRow> playlist = new ArrayList<DataRow>();
	private int current = 0;
	private MediaPlayerStates playerState = MediaPlayerStates.IDLE;
	/**
	 * These two fields are volatile because StreamInfoTask writes them on a background thread and
	 * the main thread reads them.
	 */
	private volatile boolean mpegStream = false;
	private volatile String shoutCastSongTitle = "";

	/**
	 * Each connectivity broadcast checks the network again and tells every observer whether it is
	 * up.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			for (MediaPlayerObserverAdapter observer : observers) {
				observer.handleNetworkStateChanged(isNetworkUp());
			}
		}
	};

	/**
	 * The updater reposts itself every 1000 ms only while playing. A pause therefore ends the loop
	 * at the next tick, and resume posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (isPlaying()) {
				for (MediaPlayerObserverAdapter observer : observers) {
					observer.handleProgressChanged(getProgress(), getElapsedTime());
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static MediaPlayerService get() {
		return instance;
	}

	/**
	 * Duplicates are ignored, so an observer hears each event only once.
	 */
	public static void registerObserver(MediaPlayerObserverAdapter observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void unRegisterObserver(MediaPlayerObserverAdapter observer) {
		observers.remove(observer);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so get() already answers during the rest of setup.
		instance = this;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		// Unregistered in onDestroy; registration and unregistration must stay paired.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		startService(new Intent(this, MediaPlayerNotificationService.class));

		// Until onPostExecute runs, the playlist is empty, so startStreaming returns at once and
		// getCurrentPlayingItem gives null. A failed download leaves the playlist empty and is
		// logged.
		new AsyncTask<Void, Void, List<DataRow>>() {
			@Override
			protected List<DataRow> doInBackground(Void... none) {
				try {
					final NSDictionary root = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(confMan.getMusicUrl()));
					// An anonymous subclass with an initializer reaches the protected
					// parseSimpleList; getData() then holds the rows of "songs".
					return new AbstractDataRowModel() {{ parseSimpleList(root, "songs", null); }}.getData();
				} catch (Exception e) {
					Log.e(TAG, "No playlist", e);
					return new ArrayList<DataRow>();
				}
			}

			@Override
			protected void onPostExecute(List<DataRow> songs) {
				// Assigned on the main thread, where the player methods also run.
				playlist = songs;
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		// DESTROYED is sent first, then the progress tick is removed before the player is
		// released, so no tick reads a released player.
		setState(MediaPlayerStates.DESTROYED);
		handler.removeCallbacks(progressUpdater);
		unregisterReceiver(networkReceiver);
		mediaPlayer.release();
		// Cleared so that MediaPlayerHelper treats the player as gone.
		instance = null;
		super.onDestroy();
	}

	/** Streams the current track from its start. */
	public void startStreaming() {
		// Nothing plays before the playlist has loaded or when it is empty.
		if (playlist.isEmpty()) {
			return;
		}
		String url = getCurrentPlayingItem().getValue(R.string.K_URL);
		// The last track's stream type and title are cleared, and REFRESH_TITLE makes observers
		// redraw without them.
		mpegStream = false;
		shoutCastSongTitle = "";
		notifyObservers(MediaPlayerStates.REFRESH_TITLE);
		setState(MediaPlayerStates.LOADING);
		try {
			// reset is needed before setDataSource on a player that has been used. prepareAsync
			// returns at once, and onPrepared follows.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "Cannot play " + url, e);
			setState(MediaPlayerStates.IDLE);
			return;
		}
		// Probes the stream on its own connection, in parallel with the player's preparation.
		new StreamInfoTask().execute(url);
	}

	public void onPrepared(MediaPlayer mp) {
		// With one track the next control is hidden; with 2 or more it is shown.
		notifyObservers(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
		resume();
	}

	public void resume() {
		mediaPlayer.start();
		setState(MediaPlayerStates.PLAYING);
		handler.post(progressUpdater);
	}

	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	/**
	 * Only records COMPLETED; the next track is not started here.
	 */
	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerStates.COMPLETED);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Player error " + what + "/" + extra);
		setState(MediaPlayerStates.IDLE);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	public void playNextItem() {
		moveBy(1);
	}

	public void playPrevItem() {
		moveBy(-1);
	}

	private void moveBy(int step) {
		if (!playlist.isEmpty()) {
			// Wraps both ways: with 3 tracks, current 0 and step -1 give (0 - 1 + 3) % 3 = 2.
			current = (current + step + playlist.size()) % playlist.size();
			startStreaming();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public MediaPlayerStates getPlayerState() {
		return playerState;
	}

	public DataRow getCurrentPlayingItem() {
		return playlist.isEmpty() ? null : playlist.get(current);
	}

	public int getPlaylistCount() {
		return playlist.size();
	}

	/** Milliseconds played of the current track. */
	public int getProgress() {
		return mediaPlayer.getCurrentPosition();
	}

	/** The time played of the current track, as "m:ss". */
	public String getElapsedTime() {
		// 125400 ms gives 125 s, shown as "2:05".
		int seconds = getProgress() / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public boolean isNetworkUp() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network counts as down.
		return info != null && info.isConnected();
	}

	/** Whether the current track's stream is audio/mpeg. */
	public boolean getMpegStream() {
		return mpegStream;
	}

	/** The title that the current ShoutCast stream sends, or "". */
	public String getShoutCastSongTitle() {
		return shoutCastSongTitle;
	}

	/**
	 * setState records the state; notifyObservers alone sends signals such as REFRESH_TITLE and
	 * SHOW_NEXT without changing getPlayerState.
	 */
	private void setState(MediaPlayerStates state) {
		playerState = state;
		notifyObservers(state);
	}

	/**
	 * Observers run synchronously, on the caller's thread.
	 */
	private void notifyObservers(MediaPlayerStates state) {
		for (MediaPlayerObserverAdapter observer : observers) {
			observer.handleStateChanged(state);
		}
	}

	/**
	 * Asks the stream for its type and, where it sends ICY metadata, reads the first block for
	 * its StreamTitle; the observers get REFRESH_TITLE when one is found.
	 */
	private class StreamInfoTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... url) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url[0]).openConnection();
				// Asks a ShoutCast server to interleave ICY metadata blocks with the audio.
				conn.setRequestProperty("Icy-MetaData", "1");
				try {
					mpegStream = "audio/mpeg".equals(conn.getContentType());
					// The interval of audio bytes between metadata blocks; 0 when the header is
					// absent, and then no title is read.
					int metaInt = conn.getHeaderFieldInt("icy-metaint", 0);
					if (metaInt > 0) {
						DataInputStream in = new DataInputStream(conn.getInputStream());
						// Skips the first metaInt bytes of audio to reach the first metadata
						// block.
						in.readFully(new byte[metaInt]);
						// The length byte counts 16-byte units: 3 means 48 bytes, and 0 means an
						// empty block that matches no title.
						byte[] meta = new byte[in.readUnsignedByte() * 16];
						in.readFully(meta);
						Matcher title = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
						if (title.find()) {
							shoutCastSongTitle = title.group(1);
							return true;
						}
					}
				} finally {
					// Disconnects on every path, including after a title is found.
					conn.disconnect();
				}
			} catch (IOException e) {
				Log.w(TAG, "No stream info at " + url[0], e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean titled) {
			// Runs on the main thread, and observers are told only when a title was found.
			if (titled) {
				notifyObservers(MediaPlayerStates.REFRESH_TITLE);
			}
		}
	}
}
