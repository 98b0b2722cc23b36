/*
 * Shows an athlete's profile page in a web view and adds a like action for that athlete to the
 * options menu. The athlete id comes from the "id" extra. The profile URL is built from the
 * inherited id field. Link taps inside the page are all cancelled, and webViewReady is posted once
 * a page finishes loading.
 */
package com.zalralor.app_3276.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_3276.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnLikeClickListener;

public class SportsAthleteDetail extends AbstractWebContainer {
    public static final String TAG = SportsAthleteDetail.class.getName();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
 	  String athleteId = extras.getString(IntentExtras.get("id")); 
	  
	  // Existing items are removed before the like item is added, so rebuilding the menu does not
	  // pile up like entries.
	  menu.clear();
	  
	  // The same controller name goes to both the listener and the helper.
	  String controller = "MRSPlayerViewController";
	  OnLikeClickListener likeListener = new OnLikeClickListener(this, athleteId, controller, null);
	  
	  MoroMenuItem moroMenuItem = new MoroMenuItem(
			  this.getString(R.string.like), 
			  MenuHelper.getResId("ab_like_icon"), 
			  likeListener);
	  
	  LikeActionHelper likeActionHelper = new LikeActionHelper(this, athleteId, controller, likeListener);
	  // The helper's view replaces the item's plain title and icon, using the same listener.
	  moroMenuItem.setView(likeActionHelper.getView());
	  
	  menuHelper.addMenuOption(menu, moroMenuItem);
	  return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String p_url) {
				// Returning true cancels every link navigation, so the profile page stays shown.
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
		serviceUrl = confMan.getAthleteProfileUrl(id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}    
}
