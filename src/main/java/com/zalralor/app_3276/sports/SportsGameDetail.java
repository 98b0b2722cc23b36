/*
 * Loads a game detail page for the inherited id with JavaScript enabled, and posts webViewReady
 * through handler when a page finishes. With no URL override, the default client lets links load
 * in the web view.
 */
package com.zalralor.app_3276.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsGameDetail extends AbstractWebContainer {
    public static final String TAG = SportsGameDetail.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String p_url) {
				handler.post(webViewReady);
			}
		};
	}
	
	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getSportsGameDetailUrl(id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}    
}
