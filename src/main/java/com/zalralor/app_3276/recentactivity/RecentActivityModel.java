/*
 * Downloads a property list from the URL and keeps its "official" and "users" arrays as lists of
 * rows, keyed by those names. The download and parse run in the constructor, so the model must be
 * built off the main thread, as DataAccess does.
 */
package com.zalralor.app_3276.recentactivity;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import java.util.HashMap;
import java.util.List;

/** The recent-activity feed: its "official" and "users" lists. */
public class RecentActivityModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	private HashMap<String, List<DataRow>> lists = new HashMap<String, List<DataRow>>();

	public RecentActivityModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		for (String list : new String[] {"official", "users"}) {
			lists.put(list, parseSimpleList(rootDict, list, null));
		}
	}

	/**
	 * Any name other than "official" or "users" gives null.
	 */
	public List<DataRow> getRecentActivity(String list) {
		return lists.get(list);
	}
}
