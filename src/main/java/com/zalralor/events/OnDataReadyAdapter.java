/*
 * Does nothing on either callback, so a caller overrides only the one it needs.
 */
package com.zalralor.events;

public class OnDataReadyAdapter implements OnDataReadyListener {
	public void onDataReady(Object data) { }

	public void onDataError(Exception e) { }
}
