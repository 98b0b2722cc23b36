/*
 * A Gallery under its own name, built from layout XML. DEFAULT_SIZE is the box that adapters fit
 * cover images into unless they are told otherwise.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.Gallery;

/** A row of covers, the selected one in the centre. */
public class CoverFlow extends Gallery {
	/** The largest size of a cover's image. */
	public static final Point DEFAULT_SIZE = new Point(150, 200);

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
