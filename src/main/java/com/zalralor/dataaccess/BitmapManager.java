/*
 * Loads one image per call on its own AsyncTask. The download and the optional preCacheRunnable
 * run in the background. The main thread then sets the scale type and the bitmap and runs
 * imageFinished. Parameters carries the request in and the bitmap out, so both runnables can read
 * params.bitmap.
 */
package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

public class BitmapManager {
	public static class Parameters {
		public String url;
		public View view;
		/** Given to the view with the image; null leaves the view's own. */
		public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
		/** Runs off the main thread once bitmap is downloaded, before it is shown. */
		public Runnable preCacheRunnable;
		/** Runs on the main thread once bitmap is shown. */
		public Runnable imageFinished;
		public Bitmap bitmap;

		public Parameters(String url, View view) {
			this.url = url;
			this.view = view;
		}
	}

	/** Downloads the image off the main thread, then shows it on the parameters' ImageView. */
	public void loadBitmap(final Parameters params) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				// A failed download leaves bitmap null, so the view is cleared later rather than
				// keeping its old image.
				params.bitmap = ImageAccess.get().getImage(params.url);
				if (params.preCacheRunnable != null) {
					params.preCacheRunnable.run();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				// The view must be an ImageView, or this cast throws on the main thread.
				ImageView imageView = (ImageView) params.view;
				if (params.scaleType != null) {
					imageView.setScaleType(params.scaleType);
				}
				imageView.setImageBitmap(params.bitmap);
				if (params.imageFinished != null) {
					params.imageFinished.run();
				}
			}
		}.execute();
	}
}
