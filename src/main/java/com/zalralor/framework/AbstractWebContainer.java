/*
 * Builds the screen in onCreate. It reads the id and title extras, places a WebView under a
 * centred progress view and titles the action bar. Only then does it ask the subclass for its
 * client and to load the page. The two abstract calls come last, so they can use every field set
 * above them.
 */
package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.views.ProgressView;

/**
 * A screen that shows one web page: the subclass gives the client and loads the page, and its
 * client posts webViewReady once the page has loaded, which takes the progress away.
 */
public abstract class AbstractWebContainer extends SherlockActivity {
	protected Bundle extras;
	protected String id;
	protected String title;
	protected String serviceUrl;
	protected Context context;
	protected Handler handler;
	protected WebView webView;
	protected ConfigManager confMan;
	protected MenuHelper menuHelper = new MenuHelper();
	private ProgressView progress;

	/**
	 * This touches a view, so it must run on the main thread, for example posted through handler
	 * from the client.
	 */
	protected Runnable webViewReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler();
		confMan = ConfigManager.get();
		extras = getIntent().getExtras();
		id = extras.getString(IntentExtras.get("id"));
		title = extras.getString(IntentExtras.get("title"));

		FrameLayout frame = new FrameLayout(this);
		webView = new WebView(this);
		frame.addView(webView);
		progress = new ProgressView(this);
		// Added after the WebView, so it draws on top of the page until webViewReady hides it.
		frame.addView(progress, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(frame);
		getSupportActionBar().setTitle(title);

		// The client is set before loading, so it receives the callbacks for the first page.
		webView.setWebViewClient(createWebViewClient());
		loadWebView();
	}

	protected abstract WebViewClient createWebViewClient();

	protected abstract void loadWebView();
}
