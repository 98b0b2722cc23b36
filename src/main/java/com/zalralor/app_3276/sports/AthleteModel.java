/*
 * Downloads binary data from a URL and parses it as a property list whose root is a dictionary. It
 * then hands that dictionary's "players" entry and a key list to the inherited parseSimpleList,
 * which builds the rows that Roster reads back through getData.
 */
package com.zalralor.app_3276.sports;

import com.zalralor.app_3276.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class AthleteModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = AthleteModel.class.getName();
	/**
	 * Passed unchanged as the third argument to parseSimpleList.
	 */
	private List<String> omittedKeys = Arrays.asList("position", "height", "weight", "age");

	/**
	 * String resource ids used as keys for DataRow.getValue when Roster and its adapter read
	 * athlete fields.
	 */
	public static final int
		HEADSHOT = R.string.K_HEADSHOT,
		FIRST_NAME = R.string.K_FIRST_NAME,
		LAST_NAME = R.string.K_LAST_NAME,
		NUMBER = R.string.K_NUMBER,
		PLAYER_ID = R.string.K_PLAYER_ID;

	public AthleteModel(String url) throws Exception {
		//Parse data
        byte[] binaryData = HttpClient.get().getBinary(url);
        
        // The cast throws if the parsed root is not a dictionary, and that error propagates out of
        // the constructor like download and parse failures.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        parseSimpleList(rootDict, "players", omittedKeys);
	}
}
