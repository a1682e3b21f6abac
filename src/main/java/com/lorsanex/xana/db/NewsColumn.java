/*
 * Names the columns of the favorites table and, in PROJECTION, the query order that the *_COLUMN
 * indexes rely on, e.g. TITLE sits at position 2 and is read with TITLE_COLUMN = 2.
 */
package com.lorsanex.xana.db;

import android.provider.BaseColumns;

public class NewsColumn implements BaseColumns {
	
	public static final String[] PROJECTION = new String[] { 
						NewsColumn.ID, 				// ID 0
						NewsColumn.DOC_ID, 			// doc_id	1
						NewsColumn.TITLE,				// TITLE	2
						NewsColumn.PIC_LINK,			// PIC_LINK		3
						NewsColumn.LINK_URL,			// LINK_URL	4
						NewsColumn.COMMENT,			// comment	5
						NewsColumn.FROM_ENGLISH		// from_english	6
					};// 7

	public static final String ID = "ID";
	public static final String DOC_ID = "DOC_ID";
	public static final String TITLE = "TITLE";
	public static final String PIC_LINK = "PIC_LINK";
	public static final String LINK_URL = "LINK_URL";
	public static final String COMMENT = "COMMENT";
	public static final String FROM_ENGLISH = "FROM_ENGLISH";
	
	/**
	 * Each index must equal its field's position in PROJECTION; reordering one without the other
	 * makes cursors read the wrong column.
	 */
	public static final int ID_COLUMN = 0;
	public static final int DOC_ID_COLUMN = 1;
	public static final int TITLE_COLUMN = 2;
	public static final int PIC_LINK_COLUMN = 3;
	public static final int LINK_URL_COLUMN = 4;
	public static final int COMMENT_COLUMN = 5;
	public static final int FROM_ENGLISH_COLUMN = 6;
}
