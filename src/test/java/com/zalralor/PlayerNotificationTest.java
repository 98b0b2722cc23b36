package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.app_3276.R;
import com.zalralor.app_3276.home.Home;
import com.zalralor.app_3276.music.MusicDetail;
import com.zalralor.config.PreferencesManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;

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
	private ServiceController<MediaPlayerNotificationService> service;

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	private void send(String action) {
		service.withIntent(new Intent(app, MediaPlayerNotificationService.class).setAction(action)).startCommand(0, 2);
		Device.settle();
	}

	private Notification shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MediaPlayerNotificationService.TAG.hashCode());
	}

	private View player() {
		return shown().contentView.apply(app, new FrameLayout(app));
	}

	private String text(int id) {
		return ((TextView) player().findViewById(id)).getText().toString();
	}

	@Test
	public void notificationShowsTheTrackAndItsButtonsActOnThePlayer() {
		ServiceController<MediaPlayerService> player = Robolectric.buildService(MediaPlayerService.class).create();
		service = Robolectric.buildService(MediaPlayerNotificationService.class, shadowOf(app).getNextStartedService()).create();
		Device.settle();
		assertNull(shown());

		send(MediaPlayerNotificationService.ACTION_PLAY);
		assertEquals("Now playing: Stadium Anthem - The Home Crowd", shown().tickerText.toString());
		assertEquals("Stadium Anthem", text(R.id.track));
		assertEquals("The Home Crowd", text(R.id.artist));
		assertEquals(View.VISIBLE, player().findViewById(R.id.next_button).getVisibility());
		assertEquals(View.GONE, player().findViewById(R.id.play_button).getVisibility());
		Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
		assertEquals(MusicDetail.class.getName(), tap.getComponent().getClassName());
		assertEquals("101", tap.getStringExtra(IntentExtras.get("guid")));
		MusicDetail detail = Robolectric.buildActivity(MusicDetail.class, tap).setup().get();
		assertEquals("Stadium Anthem\nThe Home Crowd", Device.find(Device.content(detail), TextView.class).getText().toString());

		send(MediaPlayerNotificationService.ACTION_PAUSE);
		assertFalse(MediaPlayerService.get().isPlaying());
		assertEquals(View.VISIBLE, player().findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, player().findViewById(R.id.pause_button).getVisibility());

		send(MediaPlayerNotificationService.ACTION_PLAY);
		assertTrue(MediaPlayerService.get().isPlaying());
		assertEquals(View.VISIBLE, player().findViewById(R.id.pause_button).getVisibility());

		send(MediaPlayerNotificationService.ACTION_NEXT);
		assertEquals("Victory Lap", text(R.id.track));
		assertEquals("Brass Section", text(R.id.artist));

		send(MediaPlayerNotificationService.ACTION_CANCEL);
		assertFalse(MediaPlayerService.get().isPlaying());
		assertNull(shown());

		new PreferencesManager(app).putBoolean("has_music_section", false);
		send(MediaPlayerNotificationService.ACTION_PLAY);
		assertEquals(Home.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
		player.destroy();
		service.destroy();
	}
}
