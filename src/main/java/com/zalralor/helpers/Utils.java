/*
 * Small helpers. The sub-package table lets the section settings name a screen class by its bare
 * name.
 */
package com.zalralor.helpers;

public class Utils {
	/** The screens' sub-packages, by the start of their class names. */
	private static final String[][] SUB_PACKAGES = {
		{"Sports", "sports"}, {"Roster", "sports"}, {"Music", "music"},
		{"RecentActivity", "recentactivity"}, {"Home", "home"}};

	/** Density-independent units to pixels on this screen. */
	public static int pix(int units) {
		// At a density of 1.5, 10 units become 15 pixels.
		return Math.round(units * App.get().getResources().getDisplayMetrics().density);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** "SportsSchedule" becomes "sports.SportsSchedule"; a name of no known sub-package stays. */
	public static String prependSubPkgName(String className) {
		for (String[] subPackage : SUB_PACKAGES) {
			// The first matching prefix wins, so the order of the table decides for a name that
			// matches two entries.
			if (className.startsWith(subPackage[0])) {
				return Strings.build(subPackage[1], ".", className);
			}
		}
		return className;
	}
}
