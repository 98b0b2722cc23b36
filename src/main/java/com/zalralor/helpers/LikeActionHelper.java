/*
 * Builds the like control as a text label with an icon on its left, found by drawable name. Taps
 * go straight to the listener passed in.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalralor.app_3276.R;
import com.zalralor.useractions.OnLikeClickListener;

public class LikeActionHelper {
	private Activity activity;
	private OnLikeClickListener likeListener;

	public LikeActionHelper(Activity activity, String id, String controller, OnLikeClickListener likeListener) {
		this.activity = activity;
		this.likeListener = likeListener;
	}

	/** The like control: a tap runs the listener, which shows the server's answer on it. */
	public View getView() {
		TextView view = new TextView(activity);
		view.setText(R.string.like);
		// getResId gives 0 when no drawable has that name, and 0 here means no icon.
		view.setCompoundDrawablesWithIntrinsicBounds(MenuHelper.getResId("ab_like_icon"), 0, 0, 0);
		view.setOnClickListener(likeListener);
		return view;
	}
}
