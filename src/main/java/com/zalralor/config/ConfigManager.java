/*
 * Reads res/raw/settings.json once, on the first get(), and answers from memory after that. Each
 * URL getter fills a format string from the urls object with its arguments and puts the server in
 * front. The sections keep their order and every key. A second table maps each section's
 * controller to its screen for lookups such as App's music check. App.set must run before the
 * first get(), because the constructor reads resources through App.get().
 */
package com.zalralor.config;

import android.content.Context;

import com.zalralor.app_3276.R;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The settings that ship with the app (res/raw/settings.json): the content server, the URL of
 * each page and feed on it, and the app's sections, each a controller name with the screen it
 * opens and what that screen is given.
 */
public class ConfigManager {
	private static ConfigManager instance;

	private String server;
	private JSONObject urls;
	private List<DataRow> sections = new ArrayList<DataRow>();
	private Hashtable<String, String> controllerToSection = new Hashtable<String, String>();

	/**
	 * Synchronized so that two threads calling first cannot each build an instance.
	 */
	public static synchronized ConfigManager get() {
		if (instance == null) {
			instance = new ConfigManager(App.get());
		}
		return instance;
	}

	private ConfigManager(Context context) {
		try {
			Scanner in = new Scanner(context.getResources().openRawResource(R.raw.settings), "UTF-8");
			// The \A delimiter makes the whole file one token, so next() returns the entire text.
			JSONObject settings = new JSONObject(in.useDelimiter("\\A").next());
			in.close();
			server = settings.getString("server");
			urls = settings.getJSONObject("urls");
			JSONArray list = settings.getJSONArray("sections");
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				DataRow section = new DataRow();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					section.put(key, json.getString(key));
				}
				sections.add(section);
				// A later section with the same controller replaces the earlier one's screen in
				// this table, while both stay in sections.
				controllerToSection.put(section.getValue("controller"), section.getValue("screen"));
			}
		} catch (Exception e) {
			// Any failure, such as a missing server, urls or sections key, aborts construction.
			// get() then throws, and instance stays null for the next call to retry.
			throw new IllegalStateException("The app's settings cannot be read", e);
		}
	}

	private String url(String name, Object... args) {
		// If urls held "like" as "/like/%s/%s", then controller "Music" and id "7" would give the
		// server followed by "/like/Music/7". A name absent from urls gives just the server.
		return server + String.format(urls.optString(name), args);
	}

	public String getRosterUrl(String categoryId) {
		return url("roster", categoryId);
	}

	public String getAthleteProfileUrl(String id) {
		return url("athlete", id);
	}

	public String getSportsGameDetailUrl(String id) {
		return url("game", id);
	}

	public String getSportsScheduleUrl() {
		return url("schedule");
	}

	public String getSportsStandingsUrl() {
		return url("standings");
	}

	public String getRecentActivityUrl() {
		return url("recent_activity");
	}

	public String getMusicUrl() {
		return url("music");
	}

	public String getLikeUrl(String controller, String id) {
		return url("like", controller, id);
	}

	/** The sections in the order of the settings; each row has controller, screen and title. */
	public List<DataRow> getSections() {
		// The list itself is returned, so a change made by one caller is seen by every later
		// caller.
		return sections;
	}

	public boolean hasSection(String controller) {
		return controllerToSection.containsKey(controller);
	}

	public Hashtable<String, String> getControllerToSectionMap() {
		return controllerToSection;
	}
}
