/*
 * Exercises the player notification from end to end. Setup places the widget, whose provider
 * starts the player and the widget update service, and then builds the notification service from
 * the intent the player started. Each step sends an intent to MediaPlayerNotificationService,
 * settles, and inflates the posted RemoteViews to read texts and button visibility. A tap clicks a
 * button in the inflated views and feeds the started service intent back in, as the system would.
 * The test also checks which screen the notification opens and that its parcel size stays the same
 * after track changes.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_3276.R;
import com.zalralor.app_3276.home.Home;
import com.zalralor.app_3276.music.MusicDetail;
import com.zalralor.config.PreferencesManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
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

@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {
	private Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlayerService> player;
	private ServiceController<MediaPlayerNotificationService> service;

	/** The widget's provider starts the player, and the player its notification service. */
	@Before
	public void setUp() throws Exception {
		Device.start();
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		// Services must be taken in the order they were started: the player, then the widget
		// update service, then the notification service, or nextService fails.
		player = Robolectric.buildService(MediaPlayerService.class, Device.nextService(MediaPlayerService.class)).create();
		// The widget update service's intent is consumed only to reach the next one; that service
		// is never built here.
		Device.nextService(MoroWidgetUpdateService.class);
		service = Robolectric.buildService(MediaPlayerNotificationService.class, Device.nextService(MediaPlayerNotificationService.class)).create();
		// Lets the player's background preparation and any posted work finish before the test body
		// runs.
		Device.settle();
	}

	@After
	public void tearDown() {
		player.destroy();
		service.destroy();
	}

	private void send(Intent intent) {
		// Passes flags 0 and startId 2, the command that follows the create in setUp; settle then
		// runs the work that the command queued.
		service.withIntent(intent).startCommand(0, 2);
		Device.settle();
	}

	/** Taps the notification's button and hands its intent to the service. */
	private void tap(int button) {
		player().findViewById(button).performClick();
		send(Device.nextService(MediaPlayerNotificationService.class));
	}

	private Notification shown() {
		// The notification is read under the id TAG.hashCode(); null means none is posted under
		// that id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MediaPlayerNotificationService.TAG.hashCode());
	}

	private View player() {
		// The RemoteViews are inflated again on each call, so every read reflects the latest
		// posted notification; the FrameLayout serves only as the inflation parent.
		return shown().contentView.apply(app, new FrameLayout(app));
	}

	/** The size of the notification's views as the system receives them. */
	private int payload() {
		// Writes the RemoteViews into a Parcel and measures it; this is the size the
		// notification's views take when they are sent.
		Parcel parcel = Parcel.obtain();
		shown().contentView.writeToParcel(parcel, 0);
		return parcel.dataSize();
	}

	private String text(int id) {
		return ((TextView) player().findViewById(id)).getText().toString();
	}

	@Test
	public void notificationShowsTheTrackAndItsButtonsActOnThePlayer() {
		// Nothing is posted before the first play action.
		assertNull(shown());

		send(new Intent(app, MediaPlayerNotificationService.class).setAction(MediaPlayerNotificationService.ACTION_PLAY));
		assertEquals("Now playing: Stadium Anthem - The Home Crowd", shown().tickerText.toString());
		assertEquals("Stadium Anthem", text(R.id.track));
		assertEquals("The Home Crowd", text(R.id.artist));
		assertEquals(View.VISIBLE, player().findViewById(R.id.next_button).getVisibility());
		assertEquals(View.GONE, player().findViewById(R.id.play_button).getVisibility());
		assertEquals(64, ((BitmapDrawable) ((ImageView) player().findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth());
		// Recorded now and compared after two next taps bring back the first track; equal sizes
		// show that repeated updates leave the payload the same size.
		int payload = payload();
		// contentIntent is a PendingIntent, and its saved intent shows which screen a tap opens
		// and which guid it carries.
		Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
		assertEquals(MusicDetail.class.getName(), tap.getComponent().getClassName());
		assertEquals("101", tap.getStringExtra(IntentExtras.get("guid")));
		// Opening MusicDetail with that intent shows the track and the artist on two lines in its
		// first TextView.
		MusicDetail detail = Robolectric.buildActivity(MusicDetail.class, tap).setup().get();
		assertEquals("Stadium Anthem\nThe Home Crowd", Device.find(Device.content(detail), TextView.class).getText().toString());

		// Pause stops playback and swaps the visible button from pause to play; play reverses
		// both.
		tap(R.id.pause_button);
		assertFalse(MediaPlayerService.get().isPlaying());
		assertEquals(View.VISIBLE, player().findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, player().findViewById(R.id.pause_button).getVisibility());

		tap(R.id.play_button);
		assertTrue(MediaPlayerService.get().isPlaying());
		assertEquals(View.VISIBLE, player().findViewById(R.id.pause_button).getVisibility());

		// The second next tap comes back to Stadium Anthem, the first track.
		tap(R.id.next_button);
		assertEquals("Victory Lap", text(R.id.track));
		assertEquals("Brass Section", text(R.id.artist));
		tap(R.id.next_button);
		assertEquals("Stadium Anthem", text(R.id.track));
		assertEquals(payload, payload());

		// Cancel stops playback and removes the notification.
		tap(R.id.cancel_button);
		assertFalse(MediaPlayerService.get().isPlaying());
		assertNull(shown());

		// With the music-section preference set to false, the notification's tap opens Home
		// instead of MusicDetail.
		new PreferencesManager(app).putBoolean("has_music_section", false);
		send(new Intent(app, MediaPlayerNotificationService.class).setAction(MediaPlayerNotificationService.ACTION_PLAY));
		assertEquals(Home.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
