/*
 * The two outcomes DataAccess reports; exactly one of them is called per request.
 */
package com.zalralor.events;

/** Receives what DataAccess loads, on the thread that loaded it. */
public interface OnDataReadyListener {
	void onDataReady(Object data);

	void onDataError(Exception e);
}
