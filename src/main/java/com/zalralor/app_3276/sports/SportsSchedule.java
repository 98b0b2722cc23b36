/*
 * Loads the schedule page and intercepts every link tap. A URL containing "game-" opens
 * SportsGameDetail for that game, while all other taps are ignored.
 */
package com.zalralor.app_3276.sports;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractWebContainer;

public class SportsSchedule extends AbstractWebContainer {
    public static final String TAG = SportsSchedule.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String p_url) {
				
				 if (p_url.contains("game-")) {	        	
					 String scheduleTag = "game-";
							
					 int i = p_url.lastIndexOf(scheduleTag);
					 // Takes the text after the last "game-", so a URL ending in game-4512 gives
					 // id 4512. It also overwrites this activity's own id field.
					 id = p_url.substring(i + scheduleTag.length(), p_url.length());

					 Intent intent = new Intent(context, SportsGameDetail.class);		        	    
					 if (id != null) {
							intent.putExtra(IntentExtras.get("id"), id);
					}
					intent.putExtra(IntentExtras.get("title"), title);
					
					startActivity(intent);	 
				}
				
				// True for every URL, so the schedule page never navigates within the web view.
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
		serviceUrl = confMan.getSportsScheduleUrl();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}    
}
