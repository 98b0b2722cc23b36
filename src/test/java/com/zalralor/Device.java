/*
 * Sets up the Robolectric device and drives the app for the tests. start brings up the
 * ContentServer once per JVM, queues every AsyncTask on a paused executor that is new for each
 * call, and makes every media source report a 60000 ms length with no preparation delay. settle
 * drains that executor and the main looper together. launch, tapSection and nextService read what
 * the app started from Robolectric's shadows, and find walks a view tree depth first.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalralor.app_3276.home.Home;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import stubs.ContentServer;

/** The device's part in the tests: the network with the stand-in server, background threads and the media decoder. */
public class Device {
	private static boolean serving;
	private static PausedExecutorService background;

	public static void start() throws IOException {
		// serving is static, so the server is started only once per JVM, and later tests skip this
		// step.
		if (!serving) {
			ContentServer.start(new File("stubs/content"));
			serving = true;
		}
		// A fresh executor on each call means tasks left queued by an earlier test never run in
		// this one; tasks wait here until settle runs them.
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs the background work and what it posts to the main thread, until none is left. */
	public static void settle() {
		do {
			// Each round lets the main looper run 20 ms of posted work and then runs the queued
			// background tasks. A task's onPostExecute can queue more work, so the loop repeats
			// until runAll reports that it ran none.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (background.runAll() > 0);
	}

	/** Opens the screen that the launcher's intent names. */
	public static Activity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the manifest's launcher entry, so launch opens whatever screen is
		// declared there.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, launch).setup().get();
	}

	/** Opens Home from the launcher, taps the section at position, and answers the intent it starts. */
	public static Intent tapSection(int position) throws Exception {
		// The cast assumes that the launcher screen is Home.
		Home home = (Home) launch();
		ListView list = home.getListView();
		shadowOf(list).performItemClick(position);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The intent of the next service that the app started, which must be of that class. */
	public static Intent nextService(Class<?> service) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The test fails if a different service was started next, which also fixes the order in
		// which callers must consume services.
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The first view of that class under root. */
	public static <T extends View> T find(View root, Class<T> type) {
		// root is checked before its children, so the first match in depth-first order wins; null
		// comes back when nothing matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// For a view that is not a ViewGroup, the loop condition is false at once and the body
		// never runs.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}
}
