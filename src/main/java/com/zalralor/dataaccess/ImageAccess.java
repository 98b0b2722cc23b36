/*
 * Fetches a URL's bytes through HttpClient and decodes them as a bitmap. Network failures are
 * logged and give null, and bytes that are not an image also give null from BitmapFactory.
 */
package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalralor.helpers.HttpClient;

import java.io.IOException;

public class ImageAccess {
	public static final String TAG = ImageAccess.class.getName();
	private static final ImageAccess instance = new ImageAccess();

	public static ImageAccess get() {
		return instance;
	}

	/** Downloads and decodes the image at url; null when it cannot be had. */
	public Bitmap getImage(String url) {
		try {
			byte[] data = HttpClient.get().getBinary(url);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.e(TAG, "No image at " + url, e);
			return null;
		}
	}
}
