/*
 * Tests the home-screen widget through the RemoteViews a launcher would show. A shadow applies
 * provider-wide updates to each widget id, so manager.getViewFor reflects them. Setup creates one
 * widget, starts the player and the update service from the intents the provider started, settles,
 * keeps the widget's view, and clears the list of started services. Each tap clicks a widget
 * button, hands the resulting service intent to the update service and settles, and then the
 * widget view is read.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalralor.app_3276.R;
import com.zalralor.app_3276.recentactivity.RecentActivity;
import com.zalralor.app_3276.sports.SportsSchedule;
import com.zalralor.constants.IntentExtras;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.widget.MoroWidgetProvider;
import com.zalralor.widget.MoroWidgetUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetManager.class)
public class WidgetTest {
	/** What the device does with an update for a provider: each of its widgets shows the views. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Looks up every widget id of the provider and applies the views to each one, so that
			// the view the tests hold shows the update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlayerService> player;
	private ServiceController<MoroWidgetUpdateService> service;
	private View widget;

	/** Puts the widget on the home screen, whose provider starts the player and the update service. */
	@Before
	public void setUp() throws Exception {
		Device.start();
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		int id = manager.createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		player = Robolectric.buildService(MediaPlayerService.class, Device.nextService(MediaPlayerService.class)).create();
		// startId 1 is used for the first command; each tap sends 2 afterwards.
		service = Robolectric.buildService(MoroWidgetUpdateService.class, Device.nextService(MoroWidgetUpdateService.class)).create().startCommand(0, 1);
		Device.settle();
		// The view is read once; the tests rely on later updates being applied to this same view.
		widget = manager.getViewFor(id);
		// Clearing the list means nextService in tap sees only the service intents that the taps
		// start.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		service.destroy();
		player.destroy();
	}

	/** Taps a widget button and hands the intent that it starts to the update service. */
	private void tap(int button) {
		widget.findViewById(button).performClick();
		service.withIntent(Device.nextService(MoroWidgetUpdateService.class)).startCommand(0, 2);
		Device.settle();
	}

	private int color(int label) {
		return ((TextView) widget.findViewById(label)).getCurrentTextColor();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private ViewGroup rows() {
		return (ViewGroup) widget.findViewById(R.id.activity_wrapper);
	}

	@Test
	public void widgetShowsTheUsersOrOfficialActivityAndOpensItsLinks() {
		// User activity is the default tab: 8 rows, with its tab label in white.
		assertEquals(8, rows().getChildCount());
		assertEquals("Great game last night!", text(rows().getChildAt(0), R.id.activity_content));
		assertEquals("jo", text(rows().getChildAt(0), R.id.nickname));
		assertEquals("sam commented on the schedule", text(rows().getChildAt(1), R.id.activity_content));
		assertEquals(Color.WHITE, color(R.id.user_activity_button));
		// The official tab shows 3 rows, and its label turns white.
		tap(R.id.official_activity_button);
		assertEquals(3, rows().getChildCount());
		assertEquals("Match day: Lions vs Hawks", text(rows().getChildAt(0), R.id.activity_content));
		assertEquals(Color.WHITE, color(R.id.official_activity_button));
		// Refresh returns to the user tab, and the official label goes back to its unselected
		// colour.
		tap(R.id.refresh_button);
		assertEquals(8, rows().getChildCount());
		assertEquals(Color.WHITE, color(R.id.user_activity_button));
		assertEquals(0xBDBDBDBD, color(R.id.official_activity_button));
		tap(R.id.official_activity_button);
		tap(R.id.user_activity_button);
		assertEquals("Great game last night!", text(rows().getChildAt(0), R.id.activity_content));

		// Rows 2 and 4 link to sections and open them with the row's guid, while row 0 opens the
		// full RecentActivity feed.
		rows().getChildAt(2).findViewById(R.id.activity_content).performClick();
		Intent section = shadowOf(app).getNextStartedActivity();
		assertEquals(SportsSchedule.class.getName(), section.getComponent().getClassName());
		assertEquals("12", section.getStringExtra(IntentExtras.get("guid")));
		rows().getChildAt(4).findViewById(R.id.activity_content).performClick();
		assertEquals("15", shadowOf(app).getNextStartedActivity().getStringExtra(IntentExtras.get("guid")));
		rows().getChildAt(0).findViewById(R.id.activity_content).performClick();
		Intent feed = shadowOf(app).getNextStartedActivity();
		assertEquals(RecentActivity.class.getName(), feed.getComponent().getClassName());
		RecentActivity screen = Robolectric.buildActivity(RecentActivity.class, feed).setup().get();
		Device.settle();
		// The feed screen lists 13 items, more than the 8 rows the widget shows.
		assertEquals(13, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void widgetControlsDriveThePlayerAndShowItsTrack() {
		// Play starts the first track, swaps play for pause and fills in the track, artist and
		// album labels.
		tap(R.id.play_button);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.pause_button).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.play_button).getVisibility());
		assertEquals("The Home Crowd - Live at the Stadium", text(widget, R.id.track_title));
		assertEquals("The Home Crowd", text(widget, R.id.artist_name));
		assertEquals("Match Day", text(widget, R.id.album_name));
		// Next and previous move through the tracks, and the album label follows each one.
		tap(R.id.next_btn);
		assertEquals("Victory Lap", text(widget, R.id.track_title));
		assertEquals("Final Whistle", text(widget, R.id.album_name));
		tap(R.id.previous_btn);
		assertEquals("The Home Crowd - Live at the Stadium", text(widget, R.id.track_title));
		tap(R.id.pause_button);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.pause_button).getVisibility());
		tap(R.id.play_button);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.pause_button).getVisibility());
		// A connectivity-change broadcast stops playback, and the widget shows play again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.settle();
		assertFalse(MediaPlayerService.get().isPlaying());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.play_button).getVisibility());
	}
}
