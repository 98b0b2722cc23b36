/*
 * Wires a CoverFlow to its adapter and its click and selection listeners in one call, and styles a
 * cover title as bold white text.
 */
package com.zalralor.helpers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralor.coverflow.CoverFlow;

public class ViewBuilder {
	public static void coverFlow(CoverFlow coverFlow, BaseAdapter adapter,
			AdapterView.OnItemClickListener onClick, AdapterView.OnItemSelectedListener onSelected) {
		coverFlow.setAdapter(adapter);
		coverFlow.setOnItemClickListener(onClick);
		coverFlow.setOnItemSelectedListener(onSelected);
	}

	public static void coverFlowTitleText(TextView text) {
		text.setTextColor(Color.WHITE);
		text.setTypeface(Typeface.DEFAULT_BOLD);
	}
}
