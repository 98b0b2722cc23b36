package com.zalralor.helpers;

import android.graphics.Point;

public class UrlUtils {
	/** The largest size of the same shape as width x height that fits in maxX x maxY. */
	public static Point calculateMaxFit(int width, int height, int maxX, int maxY) {
		// The smaller ratio wins: 400x200 into 150x200 gives min(0.375, 1.0) = 0.375, so the
		// result is 150x75.
		float scale = Math.min((float) maxX / width, (float) maxY / height);
		return new Point(Math.round(width * scale), Math.round(height * scale));
	}

	public static boolean isMoroUrl(String url) {
		return url != null && url.startsWith("moro://");
	}
}
