/*
 * A ProgressBar subclass that adds no behaviour; its two constructors let it be built in code or
 * inflated from a layout.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinner that a screen shows while it loads. */
public class ProgressView extends ProgressBar {
	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
