/*
 * Holds the rows a CoverFlow shows, the activity used to build views and a BitmapManager for the
 * cover images; subclasses supply the views. setItems keeps the given list itself and tells the
 * CoverFlow to redraw, so the adapter and the caller share one list.
 */
package com.zalralor.coverflow;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** The covers of a CoverFlow, one an item; an item's id is its position. */
public abstract class AbstractCoverFlowAdapter extends BaseAdapter {
	protected Activity activity;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected BitmapManager bitmapMgr = new BitmapManager();
	/** The size that a cover's image is fitted in. */
	protected int fitInX = CoverFlow.DEFAULT_SIZE.x, fitInY = CoverFlow.DEFAULT_SIZE.y;

	public AbstractCoverFlowAdapter(Activity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * A position outside 0 to getCount()-1 makes the list throw.
	 */
	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
