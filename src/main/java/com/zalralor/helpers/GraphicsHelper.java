/*
 * Draws the whole source, stretched, into a new width-by-height ARGB_8888 bitmap. The shape is not
 * kept, so a square drawn at 200x100 comes out squashed.
 */
package com.zalralor.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class GraphicsHelper {
	/** Always a new bitmap, so the caller may recycle the source. */
	public static Bitmap getScaledBitmap(Bitmap source, int width, int height) {
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), null);
		return scaled;
	}
}
