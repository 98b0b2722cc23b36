/*
 * Opens one image full screen. The activity's only view is an ImageView and the action bar shows
 * the title extra. BitmapManager downloads the URL in the thumbnail extra off the main thread and
 * puts the result into that view.
 */
package com.zalralor.app_3276;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;

/** Shows the image at the thumbnail extra, under the title extra. */
public class ImageDetail extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		ImageView image = new ImageView(this);
		setContentView(image);
		getSupportActionBar().setTitle(extras.getString(IntentExtras.get("title")));
		// Parameters defaults to FIT_CENTER, so the whole image fits the screen and keeps its
		// shape.
		new BitmapManager().loadBitmap(new BitmapManager.Parameters(extras.getString(IntentExtras.get("thumbnail")), image));
	}
}
