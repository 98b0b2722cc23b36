/*
 * Checks that tapping the first row of the launcher's Home list starts Roster with the title and
 * category extras that this section defines; Roster itself is never opened.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalralor.app_3276.sports.Roster;
import com.zalralor.constants.IntentExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void launcherOpensHomeAndATapOpensThatSectionsScreen() throws Exception {
		Intent roster = Device.tapSection(0);
		assertEquals(Roster.class.getName(), roster.getComponent().getClassName());
		assertEquals("Roster", roster.getStringExtra(IntentExtras.get("title")));
		assertEquals("team", roster.getStringExtra(IntentExtras.get("category")));
	}
}
