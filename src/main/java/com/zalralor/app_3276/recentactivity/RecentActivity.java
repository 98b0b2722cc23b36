/*
 * Fetches the recent-activity feed through DataAccess and lists the summary of each row.
 * DataAccess delivers the model on its background thread, so the rows are gathered there and only
 * the adapter is set on the UI thread. A load failure reaches the adapter's empty onDataError and
 * leaves the list empty.
 */
package com.zalralor.app_3276.recentactivity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.zalralor.app_3276.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** The recent-activity feed: the summary of each row, the official ones first. */
public class RecentActivity extends SherlockListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.recent_activity);
		DataAccess.newInstance().getData(ConfigManager.get().getRecentActivityUrl(), "RecentActivity", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				final List<String> rows = new ArrayList<String>();
				// The fixed order of the two names puts official rows first: 2 official and 3 user
				// rows become positions 0 to 4 in that order.
				for (String list : new String[] {"official", "users"}) {
					for (DataRow row : ((RecentActivityModel) data).getRecentActivity(list)) {
						rows.add(row.getValue(R.string.K_SUMMARY));
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						setListAdapter(new ArrayAdapter<String>(RecentActivity.this, android.R.layout.simple_list_item_1, rows));
					}
				});
			}
		});
	}
}
