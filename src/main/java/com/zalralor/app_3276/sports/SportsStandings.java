/*
 * Loads the standings page from the configured URL with JavaScript enabled, and posts webViewReady
 * when it finishes loading.
 */
package com.zalralor.app_3276.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsStandings extends AbstractWebContainer {
    public static final String TAG = SportsStandings.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String p_url) {
				// Every link tap is cancelled, keeping the standings page in place.
				return true;
			}
	
			@Override
			public void onPageFinished(WebView view, String p_url) {
				handler.post(webViewReady);
			}
		};
	}
	
	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getSportsStandingsUrl();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}    
}
