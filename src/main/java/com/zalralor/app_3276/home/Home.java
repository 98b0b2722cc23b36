/*
 * Lists the sections from the bundled settings by title and opens the screen of the tapped one.
 * The titles are built in the order of sections, so a tap's position indexes the same section
 * whose title was shown. The screen class is looked up by name only when tapped, and every key of
 * the section is passed on as an extra.
 */
package com.zalralor.app_3276.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** The launcher screen: the app's sections; a tap opens one's screen with all that its settings give. */
public class Home extends SherlockListActivity {
	public static final String TAG = Home.class.getName();

	private List<DataRow> sections;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sections = ConfigManager.get().getSections();
		List<String> titles = new ArrayList<String>();
		for (DataRow section : sections) {
			titles.add(section.getValue("title"));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		DataRow section = sections.get(position);
		try {
			// A section whose screen is "MusicDetail" resolves to the app package followed by
			// ".music.MusicDetail". A name that Utils does not map stays directly under the
			// package.
			Intent intent = new Intent(this, Class.forName(Strings.build(getPackageName(), ".", Utils.prependSubPkgName(section.getValue("screen")))));
			// Every key is copied, not only title, so the opened screen can read extras such as
			// its category or id.
			for (String key : section.keySet()) {
				intent.putExtra(IntentExtras.get(key), section.getValue(key));
			}
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			// A screen name with no matching class is only logged, so the tap then does nothing.
			Log.e(TAG, "No screen for " + section.getValue("controller"), e);
		}
	}
}
