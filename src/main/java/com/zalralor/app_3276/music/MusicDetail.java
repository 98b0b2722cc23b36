/*
 * Shows the song and artist extras as two lines of one TextView. A missing extra reads as empty,
 * so a request with only an artist gives an empty first line and the artist below it.
 */
package com.zalralor.app_3276.music;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.Strings;

/** Shows the song and artist that it was opened with. */
public class MusicDetail extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		TextView text = new TextView(this);
		text.setText(Strings.build(extras.getString(IntentExtras.get("song"), ""), "\n", extras.getString(IntentExtras.get("artist"), "")));
		setContentView(text);
	}
}
