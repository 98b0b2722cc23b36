/*
 * Turns arrays of property-list dictionaries into DataRows of string values and remembers the last
 * list parsed as getData().
 */
package com.zalralor.framework;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A model whose data is a list of DataRows read from a property list. */
public abstract class AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<DataRow> data = new ArrayList<DataRow>();

	/**
	 * Turns each dictionary of the array under key into a DataRow, leaving out the omitted keys
	 * (null omits none). The rows become getData() and are returned.
	 */
	protected List<DataRow> parseSimpleList(NSDictionary dict, String key, List<String> omittedKeys) {
		List<DataRow> rows = new ArrayList<DataRow>();
		// The key must hold an array of dictionaries; any other shape makes these casts throw
		// ClassCastException.
		for (NSObject item : ((NSArray) dict.objectForKey(key)).getArray()) {
			DataRow row = new DataRow();
			for (Map.Entry<String, NSObject> value : ((NSDictionary) item).entrySet()) {
				if (omittedKeys == null || !omittedKeys.contains(value.getKey())) {
					// Each value is stored as its toString text, whatever its plist type.
					row.put(value.getKey(), value.getValue().toString());
				}
			}
			rows.add(row);
		}
		// Each call replaces data, so after RecentActivityModel parses "official" and then
		// "users", getData() holds only the users rows.
		data = rows;
		return rows;
	}

	public List<DataRow> getData() {
		return data;
	}
}
