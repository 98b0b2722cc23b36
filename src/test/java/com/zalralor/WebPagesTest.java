/*
 * Checks that the sports web screens load their pages from the content server and route their
 * links. page builds a screen, finds its WebView and asserts the URL it loaded. The schedule test
 * calls the WebViewClient directly, and the other test also taps the athlete page's Like control
 * and waits for the server's count.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalralor.app_3276.sports.SportsAthleteDetail;
import com.zalralor.app_3276.sports.SportsGameDetail;
import com.zalralor.app_3276.sports.SportsSchedule;
import com.zalralor.app_3276.sports.SportsStandings;
import com.zalralor.constants.IntentExtras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * This must match the host and port ContentServer serves on, because each page's full URL is
	 * compared against it.
	 */
	private static final String SERVER = "http://127.0.0.1:8642";

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	private WebView page(Class<? extends Activity> screen, Intent intent, String url) {
		WebView webView = Device.find(Device.content(Robolectric.buildActivity(screen, intent).setup().get()), WebView.class);
		assertEquals(SERVER + url, shadowOf(webView).getLastLoadedUrl());
		return webView;
	}

	@Test
	public void scheduleGameLinksOpenTheGameAndOtherLinksStay() throws Exception {
		Intent schedule = Device.tapSection(1);
		assertEquals(SportsSchedule.class.getName(), schedule.getComponent().getClassName());
		WebView webView = page(SportsSchedule.class, schedule, "/schedule.html");
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A game link is intercepted and returns true; SportsGameDetail starts with the number
		// after game- as its id (here 42) and the section title.
		assertTrue(client.shouldOverrideUrlLoading(webView, SERVER + "/game-42"));
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SportsGameDetail.class.getName(), game.getComponent().getClassName());
		assertEquals("42", game.getStringExtra(IntentExtras.get("id")));
		assertEquals("Schedule", game.getStringExtra(IntentExtras.get("title")));
		page(SportsGameDetail.class, game, "/game.html?id=42");

		// Other links are intercepted as well but start nothing, and the WebView keeps the
		// schedule page as its last loaded URL.
		assertTrue(client.shouldOverrideUrlLoading(webView, SERVER + "/standings.html"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(SERVER + "/schedule.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void standingsAndAthletePagesLoadAndLikeShowsTheServersCount() throws Exception {
		// Home rows 1, 2 and 3 open the schedule, the standings and the athlete page in this test
		// class.
		page(SportsStandings.class, Device.tapSection(2), "/standings.html");
		Intent athlete = Device.tapSection(3);
		Activity detail = Robolectric.buildActivity(SportsAthleteDetail.class, athlete).setup().get();
		WebView webView = Device.find(Device.content(detail), WebView.class);
		// The athlete section's intent carries id 7, which becomes the page URL's query.
		assertEquals(SERVER + "/athlete.html?id=7", shadowOf(webView).getLastLoadedUrl());
		// Settling runs the work the screen has queued before the Like control is searched for.
		Device.settle();

		ArrayList<View> found = new ArrayList<View>();
		// Views are matched by their text; the first one that shows Like is used.
		detail.getWindow().getDecorView().findViewsWithText(found, "Like", View.FIND_VIEWS_WITH_TEXT);
		TextView like = (TextView) found.get(0);
		// The tap sends the like in the background; after settling, the label shows the count the
		// server answered, 1.
		like.performClick();
		Device.settle();
		assertEquals("1", like.getText().toString());
	}
}
