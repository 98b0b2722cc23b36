/*
 * Sends a like for one item when its control is tapped and shows the count the server answers.
 * execute first picks the TextView to update, then runs an AsyncTask. The task fetches the like
 * URL that ConfigManager builds from controller and id, off the main thread. onPostExecute then
 * writes the trimmed reply on the main thread.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;

import java.io.IOException;

public class OnLikeClickListener extends MoroActionListener {
	public static final String TAG = OnLikeClickListener.class.getName();

	private String id;
	private String controller;
	private TextView countView;

	/** countView shows the count that the server answers; null shows it on the tapped control. */
	public OnLikeClickListener(Activity activity, String id, String controller, TextView countView) {
		super(activity);
		this.id = id;
		this.controller = controller;
		this.countView = countView;
	}

	@Override
	public void execute() {
		final TextView target = countView != null ? countView : (TextView) view;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The reply bytes are decoded as UTF-8 and trimmed, so a body of "1" followed
					// by a newline shows as 1.
					return new String(HttpClient.get().getBinary(ConfigManager.get().getLikeUrl(controller, id)), "UTF-8").trim();
				} catch (IOException e) {
					Log.e(TAG, "The like was not sent", e);
					// A null result tells onPostExecute to leave the shown text as it was.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String count) {
				if (count != null && target != null) {
					target.setText(count);
				}
			}
		}.execute();
	}
}
