/*
 * Names the columns of _search_record_info; the *_COLUMN indexes must match each name's position
 * in PROJECTION, e.g. SEARCH_HISTORY at 1.
 */
package com.lorsanex.xana.db;

import android.provider.BaseColumns;

public class SearchHistoryColumn implements BaseColumns {
	public static final String[] PROJECTION = new String[] { 	SearchHistoryColumn.SEARCH_TIME,
																SearchHistoryColumn.SEARCH_HISTORY,
																SearchHistoryColumn.SEARCH_FLAGE
															};// 3
	
	//Table: _search_record_info
	public static final String SEARCH_TIME 	= "SEARCH_TIME";
	public static final String SEARCH_HISTORY 		= "SEARCH_HISTORY";
	public static final String SEARCH_FLAGE = "SEARCH_Flage";
	
	
	public static final int SEARCH_TIME_COLUMN = 0;
	public static final int SEARCH_HISTORY_COLUMN = 1;
	public static final int SEARCH_FLAGE_COLUMN = 2;
	
}
