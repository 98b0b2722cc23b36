/*
 * Adds items that always show in the action bar, and resolves drawable names to resource ids in
 * the app's package. getResId returns 0 when no drawable has the name.
 */
package com.zalralor.helpers;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.models.MoroMenuItem;

public class MenuHelper {
	public static int getResId(String drawableName) {
		return App.get().getResources().getIdentifier(drawableName, "drawable", App.get().getPackageName());
	}

	/** Puts the item in the action bar; its view, where it has one, stands in for the icon. */
	public void addMenuOption(Menu menu, final MoroMenuItem item) {
		MenuItem menuItem = menu.add(item.title);
		menuItem.setIcon(item.iconResId);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (item.view != null) {
			menuItem.setActionView(item.view);
		}
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem clicked) {
				// The listener gets the item's action view, which is null for an item added
				// without a view. Returning true marks the click as handled.
				item.listener.onClick(clicked.getActionView());
				return true;
			}
		});
	}
}
