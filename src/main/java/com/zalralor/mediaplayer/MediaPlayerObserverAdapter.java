/*
 * Observers override only the callbacks they need. The service calls them synchronously, on
 * whichever thread raised the event.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/** What the player tells its observers; each does nothing until overridden. */
public abstract class MediaPlayerObserverAdapter {
	public void handleStateChanged(MediaPlayerStates state) { }

	public void handleProgressChanged(int currentPosition, String progress) { }

	public void handleNetworkStateChanged(boolean isNetworkUp) { }
}
