/*
 * Turns Android click callbacks into execute(): onClick stores the clicked view before it calls
 * execute, so a subclass always reads the view of the current click, while activity stays fixed
 * from construction.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

/** A user action: a click runs execute(), with the clicked view in view. */
public abstract class MoroActionListener implements View.OnClickListener {
	protected Activity activity;
	protected View view;

	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		view = v;
		execute();
	}

	public abstract void execute();
}
