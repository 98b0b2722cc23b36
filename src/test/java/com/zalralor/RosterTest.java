/*
 * Drives Roster through its cover flow. The first test opens Roster from the intent of the Home
 * tap and settles so that the roster feed and the headshots load. It then checks that the labels
 * follow the selection, that a click opens the athlete and that a long press opens the headshot.
 * The second test swaps in a category with no roster and checks the error state.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_3276.ImageDetail;
import com.zalralor.app_3276.R;
import com.zalralor.app_3276.sports.Roster;
import com.zalralor.app_3276.sports.SportsAthleteDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RosterTest {
	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@Test
	public void coversAndLabelsFollowTheRosterTapOpensTheAthleteAndLongPressTheHeadshot() throws Exception {
		Roster roster = Robolectric.buildActivity(Roster.class, Device.tapSection(0)).setup().get();
		// Settling lets the roster download and the image loads finish before the counts and
		// labels are read.
		Device.settle();
		CoverFlow coverFlow = (CoverFlow) roster.findViewById(R.id.coverflow);
		TextView name = (TextView) roster.findViewById(R.id.title);
		TextView number = (TextView) roster.findViewById(R.id.number);
		assertEquals(3, coverFlow.getCount());
		assertEquals(View.VISIBLE, roster.findViewById(R.id.bottombar).getVisibility());
		assertEquals("Ann Lee", name.getText().toString());
		assertEquals("7", number.getText().toString());

		// The name and number labels change only after the work posted by the selection change has
		// run, hence the settle.
		coverFlow.setSelection(1);
		Device.settle();
		assertEquals("Bob Diaz", name.getText().toString());
		assertEquals("12", number.getText().toString());
		// Bob's 120x150 headshot fits the 150x200 cover as 150x188, framed with 25 and 20 more.
		RelativeLayout cover = (RelativeLayout) coverFlow.getSelectedView();
		assertEquals(175, cover.getLayoutParams().width);
		assertEquals(208, cover.getLayoutParams().height);
		// Child 1 of the cover is the headshot; a BitmapDrawable there shows that the image has
		// loaded.
		assertTrue(((ImageView) cover.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		// Clicking position 1 starts SportsAthleteDetail with that athlete's id, 12, and the
		// section title as extras.
		coverFlow.performItemClick(cover, 1, 1);
		Intent athlete = shadowOf(roster).getNextStartedActivity();
		assertEquals(SportsAthleteDetail.class.getName(), athlete.getComponent().getClassName());
		assertEquals("12", athlete.getStringExtra(IntentExtras.get("id")));
		assertEquals("Roster", athlete.getStringExtra(IntentExtras.get("title")));

		// The long press opens ImageDetail with the headshot's URL as its thumbnail extra.
		cover.performLongClick();
		Intent image = shadowOf(roster).getNextStartedActivity();
		assertEquals(ImageDetail.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra(IntentExtras.get("thumbnail")).endsWith("/img/bob.png"));
		ImageDetail detail = Robolectric.buildActivity(ImageDetail.class, image).setup().get();
		Device.settle();
		BitmapDrawable shown = (BitmapDrawable) Device.find(Device.content(detail), ImageView.class).getDrawable();
		// ImageDetail shows the headshot at its own width of 120, not at the cover's size.
		assertEquals(120, shown.getBitmap().getWidth());
	}

	@Test
	public void aCategoryWithNoRosterShowsTheErrorAndNoBottomBar() throws Exception {
		// The category extra is overwritten with a value for which the server has no roster.
		Intent intent = Device.tapSection(0).putExtra(IntentExtras.get("category"), "none");
		Roster roster = Robolectric.buildActivity(Roster.class, intent).setup().get();
		Device.settle();
		assertEquals(roster.getString(R.string.error_msg_no_app_data), ((TextView) roster.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, roster.findViewById(R.id.bottombar).getVisibility());
		// The large spinner must be hidden once the empty result arrives, and no further screen
		// may start.
		assertEquals(View.GONE, roster.findViewById(R.id.progress_component_large).getVisibility());
		assertNull(shadowOf(roster).getNextStartedActivity());
	}
}
