/*
 * Forwards each call to the static MediaPlayerService.get(). When the service is not running, most
 * calls do nothing or answer false or zero. The service class itself keeps the observers, so they
 * can be registered before the service starts.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.models.DataRow;

/** A handle on the running MediaPlayerService; with none running, it plays nothing. */
public class MediaPlayerHelper {
	public void registerObserver(MediaPlayerObserverAdapter observer) {
		MediaPlayerService.registerObserver(observer);
	}

	public void unRegisterObserver(MediaPlayerObserverAdapter observer) {
		MediaPlayerService.unRegisterObserver(observer);
	}

	public boolean isPlaying() {
		MediaPlayerService player = MediaPlayerService.get();
		return player != null && player.isPlaying();
	}

	/** Pauses while playing; else resumes a paused track, or streams the current one. */
	public void togglePlay() {
		MediaPlayerService player = MediaPlayerService.get();
		if (player == null) {
			return;
		} else if (player.isPlaying()) {
			player.pause();
		} else if (player.getPlayerState() == MediaPlayerStates.PAUSED) {
			player.resume();
		} else {
			player.startStreaming();
		}
	}

	public void playNextItem() {
		if (MediaPlayerService.get() != null) {
			MediaPlayerService.get().playNextItem();
		}
	}

	public void pause() {
		if (MediaPlayerService.get() != null) {
			MediaPlayerService.get().pause();
		}
	}

	public DataRow getCurrentPlayingItem() {
		return MediaPlayerService.get().getCurrentPlayingItem();
	}

	public int getPlaylistCount() {
		return MediaPlayerService.get() == null ? 0 : MediaPlayerService.get().getPlaylistCount();
	}
}
