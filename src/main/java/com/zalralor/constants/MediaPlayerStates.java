/*
 * The states and one-off signals that MediaPlayerService sends its observers.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
	IDLE, LOADING, PLAYING, PAUSED, COMPLETED, REFRESH_TITLE, SHOW_NEXT, HIDE_NEXT, DESTROYED
}
