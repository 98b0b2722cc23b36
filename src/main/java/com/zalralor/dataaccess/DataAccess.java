/*
 * Builds the model named by a string from a URL on an AsyncTask and reports it to a listener.
 * build knows only "Roster" and "RecentActivity". Any other name throws, and that failure reaches
 * onDataError just as a network failure does.
 */
package com.zalralor.dataaccess;

import android.os.AsyncTask;

import com.zalralor.app_3276.recentactivity.RecentActivityModel;
import com.zalralor.app_3276.sports.AthleteModel;
import com.zalralor.events.OnDataReadyListener;

public class DataAccess {
	public static DataAccess newInstance() {
		return new DataAccess();
	}

	public void getData(String url, String modelName, OnDataReadyListener listener) {
		getFreshData(url, modelName, listener, null);
	}

	/**
	 * Builds the model that modelName stands for from url, off the main thread, and hands it to
	 * the listener on that thread, or the failure to onDataError. Nothing is cached; tag is not
	 * read.
	 */
	public void getFreshData(final String url, final String modelName, final OnDataReadyListener listener, Object tag) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				Object model;
				try {
					model = build(url, modelName);
				} catch (Exception e) {
					// Both callbacks run on the background thread, so a listener that touches
					// views must post to the main thread, as RecentActivity does.
					listener.onDataError(e);
					return null;
				}
				// This call sits outside the try, so an exception thrown by onDataReady itself
				// does not become an onDataError.
				listener.onDataReady(model);
				return null;
			}
		}.execute();
	}

	private Object build(String url, String modelName) throws Exception {
		if ("Roster".equals(modelName)) {
			return new AthleteModel(url);
		} else if ("RecentActivity".equals(modelName)) {
			return new RecentActivityModel(url);
		}
		throw new IllegalArgumentException("No model is named " + modelName);
	}
}
