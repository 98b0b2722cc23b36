/*
 * Base for the cover screens of one category. onCreate reads the category and title extras and
 * sets up the settings, a main-thread Handler and the context. Subclasses build the CoverFlow,
 * title and progress views and load the items. Loader threads post error, or their own Runnables,
 * through handler so that view changes run on the main thread.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalralor.app_3276.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of covers for the items of one category, given by the intent with the screen's
 * title. The subclass loads the items and hands them to onDataReady, or posts error.
 */
public abstract class AbstractSimpleCoverflowActivity extends SherlockActivity implements OnDataReadyListener {
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected CoverFlow coverFlow;
	protected TextView coverflowTitle;
	protected ProgressView progress;
	protected String serviceUrl;
	protected ConfigManager confMan;
	protected String categoryId;
	protected String title;
	protected Handler handler;
	protected Context context;

	/** The data cannot be had: the progress goes and the title shows the error. */
	protected Runnable error = new Runnable() {
		public void run() {
			// The subclass must set progress and coverflowTitle before error is posted, or this
			// line throws.
			progress.setVisibility(View.GONE);
			coverflowTitle.setText(R.string.error_msg_no_app_data);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The Handler is created here on the main thread, so Runnables posted to it from loader
		// threads run on the main thread.
		handler = new Handler();
		confMan = ConfigManager.get();
		Bundle extras = getIntent().getExtras();
		categoryId = extras.getString(IntentExtras.get("category"));
		title = extras.getString(IntentExtras.get("title"));
	}

	/**
	 * Call only after onCreate, because title is read there.
	 */
	protected void configActionBar() {
		getSupportActionBar().setTitle(title);
	}

	/** The data key of each item's image. */
	protected abstract String getImageKey();
}
