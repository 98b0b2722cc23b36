/*
 * Holds a menu entry's title, icon resource id and click listener, all fixed at construction; view
 * starts null and is filled in later through setView or by direct assignment, since the field is
 * public.
 */
package com.zalralor.models;

import android.view.View;

import com.zalralor.useractions.MoroActionListener;

public class MoroMenuItem {
	public final String title;
	public final int iconResId;
	public final MoroActionListener listener;
	public View view;

	public MoroMenuItem(String title, int iconResId, MoroActionListener listener) {
		this.title = title;
		this.iconResId = iconResId;
		this.listener = listener;
	}

	public void setView(View view) {
		this.view = view;
	}
}
