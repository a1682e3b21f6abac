/*
 * Records search texts with a flag in _search_record_info, keeping one row per text.
 * insertSearchInfo first asks isHasSearchInfo: a known text only gets a fresh SEARCH_TIME through
 * update, a new one is inserted with the current time and flag. selectSearchInforList returns the
 * texts for one flag ordered by SEARCH_TIME. As in the other helpers, open() must set mSqlDB
 * before any call and close() releases it.
 */
package com.lorsanex.xana.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryHelper {

	private final Context mContext;
	private SQLiteDatabase mSqlDB;
	private DaoBase mDbHelper;
	
	public SearchHistoryHelper(Context context) {
		this.mContext = context;
	}

	public SearchHistoryHelper open() {
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		if (mSqlDB != null) {
			mSqlDB.close();
		}
	}
	/**
	 * insert: add history tags.
	 */
	public long insertSearchInfo(String InforName,String flag) {
			// Stays -1 both when an existing text is refreshed and when the insert fails, so only
			// a row id means a row was added.
			long count = -1;
			
			// The match is on text alone, so a text saved under one flag is refreshed, not added
			// again, when searched under another, and its flag stays unchanged.
			if(isHasSearchInfo(InforName)){
				update(InforName);
			}else{
				ContentValues initialValues = new ContentValues();
				initialValues.put(SearchHistoryColumn.SEARCH_HISTORY, InforName);
				initialValues.put(SearchHistoryColumn.SEARCH_TIME, System.currentTimeMillis());
				initialValues.put(SearchHistoryColumn.SEARCH_FLAGE, flag);
				// Insert errors are swallowed, leaving count at -1.
				try {
					count = mSqlDB.insert("_search_record_info", null, initialValues);
				} catch (Exception e) {
				}
			}
		return count;
	}
	
	/**
	 * 判断Info在数据库中是否存在
	 * 
	 * @param Info
	 * @return 如果数据库中有Info就返回true
	 */
	public boolean isHasSearchInfo(String Info) {
		String where = SearchHistoryColumn.SEARCH_HISTORY + "= ?";
		boolean isHas = false;
		Cursor cursor = null;
		// Any query error is swallowed and reported as false.
		try {
			cursor = mSqlDB.query("_search_record_info", null, where, new String[] { String.valueOf(Info) }, null,null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isHas = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return isHas;
	}
	
	/**
	 * update: refresh the search time of an entry.
	 */
	public boolean update(String content) {
		ContentValues values = new ContentValues();
		// Sets the time to now for every row with this text; the flag is left as it is.
		values.put(SearchHistoryColumn.SEARCH_TIME, String.valueOf(System.currentTimeMillis()));
		String where = SearchHistoryColumn.SEARCH_HISTORY + "= ?";
		return mSqlDB.update("_search_record_info", values, where, new String[] { String.valueOf(content) }) > 0;
	}
	
	/**
	 * delete: delete one entry.
	 */
	public boolean delete(String InforName) {
		String whereClause = SearchHistoryColumn.SEARCH_HISTORY + "= ?";
		int result = mSqlDB.delete("_search_record_info", whereClause, new String[] { String.valueOf(InforName) });
		return result > 0;
	}

	/**
	 * select: search texts with the given flag, oldest first.
	 */
	public List<String> selectSearchInforList(String Flage,String Time) {
		List<String> searchInformations = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String selection = SearchHistoryColumn.SEARCH_FLAGE + "=?";
			String[] selectionArgs = new String[] { Flage };
			// No direction is given, so SQLite sorts ascending.
			String orderBy = SearchHistoryColumn.SEARCH_TIME;
			
			cursor = mSqlDB.query("_search_record_info", SearchHistoryColumn.PROJECTION, selection,selectionArgs, null, null, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
		            while (!cursor.isAfterLast()) {
		                final String saved_search = cursor.getString(cursor
		        				.getColumnIndex(SearchHistoryColumn.SEARCH_HISTORY));
		    			searchInformations.add(saved_search);
		    			cursor.moveToNext();
		            }
				}
				cursor.close();
				// Cleared after closing so the finally block does not close it a second time.
				cursor = null;
			}else{
				// Collections.emptyList() is immutable, so callers cannot add to the list returned
				// in this case.
				searchInformations =  Collections.emptyList();
			}
			
		} catch (Exception e) {
			// After an exception the texts read so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return searchInformations;
	}
	
	/**
	 * truncate: delete all entries.
	 */
	public boolean truncate() {
		int result = mSqlDB.delete("_search_record_info", null, null);
		return result > 0;
	}
}
