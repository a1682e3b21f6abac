/*
 * Stores and reads column entries (id, name, type, URL, source, subscribed flag, order) in tables
 * of the app database. open() builds a DaoBase and keeps its writable SQLiteDatabase in mSqlDB,
 * which every other method uses, so open() must run first and close() last. Writes take the table
 * name as an argument, while the two readers are fixed to _trend_column_info and
 * _affairs_column_info and rebuild TrendColumnData or AffairsColumnData objects. SectionComparator
 * sorts entries by ascending order both before a bulk write and after each read.
 */
package com.lorsanex.xana.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.lorsanex.xana.model.AffairsColumnData;
import com.lorsanex.xana.model.BaseType;
import com.lorsanex.xana.model.TrendColumnData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LanMuDataHelper {

	private final Context mContext;

	/**
	 * Null until open() is called; any query or write made before that throws
	 * NullPointerException.
	 */
	private SQLiteDatabase mSqlDB;

	private DaoBase mDbHelper;
	
	public LanMuDataHelper(Context context) {
		this.mContext = context;
	}

	public LanMuDataHelper open() {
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
	 * Replaces the table contents with the given columns, sorted by order.
	 */
	public boolean insertAllColumnDatas(String TableName, ArrayList<BaseType> columnList, boolean IsDelete) {
		// A null or empty list does nothing here: no transaction starts and the old rows stay, yet
		// the method still returns true.
		try {
			if (columnList != null && columnList.size() > 0) {
				mSqlDB.beginTransaction();
				// Clearing runs inside the transaction, so if anything below throws before
				// setTransactionSuccessful, endTransaction rolls the delete back and the old rows
				// remain.
				truncate(TableName);
				Comparator<BaseType> comp = new SectionComparator();
				// Sorts the caller's own list in place, so rows go in by ascending order; e.g.
				// orders 4, 1, 2 are inserted as 1, 2, 4.
				Collections.sort(columnList, comp);
				for (int i = 0; i < columnList.size(); i++) {
					// The row id from insertColumnInfo is not checked, so a row that fails to
					// insert is only logged and the rest still commit.
					insertColumnInfo(TableName, columnList.get(i));
				}
				mSqlDB.setTransactionSuccessful();
			}
		} finally {
			// Same test as before beginTransaction, so endTransaction runs only when a transaction
			// was started.
			if (columnList != null && columnList.size() > 0) {
				mSqlDB.endTransaction();
			}
		}
		return true;
	}
	
	/**
	 * insert: add column info.
	 */
	public long insertColumnInfo(String TableName, BaseType columnInfo) {
		// Stays -1 when the insert fails or throws; otherwise it becomes the new row id.
		long count = -1;
		ContentValues initialValues = new ContentValues();
		initialValues.put("OPTION_ID", columnInfo.getOptionId());
		initialValues.put("OPTION_NAME", columnInfo.getOptionName());
		initialValues.put("OPTION_TYPE", columnInfo.getOptionType());
		initialValues.put("OPTION_URL", columnInfo.getOptionUrl());
		initialValues.put("COLUMN_FROM", columnInfo.getIsFrom());
		// The subscribed flag is stored as 1 or 0, and the readers turn only 1 back into true.
		initialValues.put("COLUMN_SUBCRIBE", columnInfo.getSubcribe() ? 1 : 0);
		initialValues.put("COLUMN_ORDER", columnInfo.getOrder());
		try {
			count = mSqlDB.insert(TableName, null, initialValues);
		} catch (Exception e) {
			Log.e(VolleyLog.TAG, e.getMessage());
		}
		return count;
	}

	/**
	 * update: subscription state of one column.
	 */
	public boolean update(String TableName, BaseType columnInfo) {
		ContentValues values = new ContentValues();
		// Only the subscribed column is changed; name, order and the other fields of columnInfo
		// are ignored, and rows are matched by option id as text.
		values.put("COLUMN_SUBCRIBE", columnInfo.getSubcribe());
		String where = "OPTION_ID= ?";
		// Returns false when no row has this option id.
		return mSqlDB.update(TableName, values, where, new String[] { String.valueOf(columnInfo.getOptionId()) }) > 0;
	}
	
	/**
	 * delete: delete one column.
	 */
	public boolean delete(String TableName, BaseType columnInfo) {
		String whereClause = "OPTION_ID= ?";
		int result = mSqlDB.delete(TableName, whereClause, new String[] { String.valueOf(columnInfo.getOptionId()) });
		return result > 0;
	}

	public ArrayList<TrendColumnData> getTrendSectionsListInfo(int Subcribes) {
		ArrayList<TrendColumnData> List = new ArrayList<TrendColumnData>();
		Cursor c = null;
		String selection = "";
		// Only 1 or 0 filters; any other value, e.g. -1, leaves the selection empty so every row
		// is returned.
		if (Subcribes == 1 || Subcribes == 0) {
			selection = "COLUMN_SUBCRIBE = " + Subcribes;
		}
		String sortOrder = "COLUMN_ORDER ASC";
		try {
			// The *_COLUMN indexes used below are positions in LanMuColumn.PROJECTION, so both
			// must change together.
			c = mSqlDB.query("_trend_column_info", LanMuColumn.PROJECTION, selection, null, null, null, sortOrder);
		} catch (Exception e) {
			// A failed query yields an empty list rather than an exception.
			return List;
		}
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				TrendColumnData section = new TrendColumnData();
				String ID = c.getString(LanMuColumn.OPTION_ID_COLUMN);
				String Name = c.getString(LanMuColumn.OPTION_NAME_COLUMN);
				String Url = c.getString(LanMuColumn.OPTION_URL_COLUMN);
				String Type = c.getString(LanMuColumn.OPTION_TYPE_COLUMN);
				String IsFrom = c.getString(LanMuColumn.COLUMN_FROM_COLUMN);
				int Order = c.getInt(LanMuColumn.COLUMN_ORDER_COLUMN);
				int isSubcribe = c.getInt(LanMuColumn.COLUMN_SUBCRIBE_COLUMN);
				boolean subcribe = false;
				if (isSubcribe == 1) {
					subcribe = true;
				}
				section.setOptionId(ID);
				section.setOptionName(Name);
				section.setOptionUrl(Url);
				section.setOptionType(Type);
				section.setSubcribe(subcribe);
				section.setIsFrom(IsFrom);
				section.setOrder(Order);
				List.add(section);
				c.moveToNext();
			}
		}
		c.close();
		Comparator<BaseType> comp = new SectionComparator();
		// The query already sorts by COLUMN_ORDER; this stable sort keeps that order, so equal
		// orders stay as the query returned them.
		Collections.sort(List, comp);
		return List;
	}

	public ArrayList<AffairsColumnData> getAffairsSectionsListInfo(int Subcribes) {
		ArrayList<AffairsColumnData> List = new ArrayList<AffairsColumnData>();
		Cursor c = null;
		String selection = "";
		if (Subcribes == 1 || Subcribes == 0) {
			selection = "COLUMN_SUBCRIBE = " + Subcribes;
		}
		String sortOrder = "COLUMN_ORDER ASC";
		try {
			// Same steps as getTrendSectionsListInfo, but on the affairs table and with the
			// AffairsLanMuColumn indexes.
			c = mSqlDB.query("_affairs_column_info", AffairsLanMuColumn.PROJECTION, selection, null, null, null,
					sortOrder);
		} catch (Exception e) {
			return List;
		}
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				AffairsColumnData section = new AffairsColumnData();
				String ID = c.getString(AffairsLanMuColumn.OPTION_ID_COLUMN);
				String Name = c.getString(AffairsLanMuColumn.OPTION_NAME_COLUMN);
				String Url = c.getString(AffairsLanMuColumn.OPTION_URL_COLUMN);
				String Type = c.getString(AffairsLanMuColumn.OPTION_TYPE_COLUMN);
				String IsFrom = c.getString(AffairsLanMuColumn.COLUMN_FROM_COLUMN);
				int Order = c.getInt(AffairsLanMuColumn.COLUMN_ORDER_COLUMN);
				int isSubcribe = c.getInt(AffairsLanMuColumn.COLUMN_SUBCRIBE_COLUMN);
				boolean subcribe = false;
				if (isSubcribe == 1) {
					subcribe = true;
				}
				section.setOptionId(ID);
				section.setOptionName(Name);
				section.setOptionUrl(Url);
				section.setOptionType(Type);
				section.setSubcribe(subcribe);
				section.setIsFrom(IsFrom);
				section.setOrder(Order);
				List.add(section);
				c.moveToNext();
			}
		}
		c.close();
		Comparator<BaseType> comp = new SectionComparator();
		Collections.sort(List, comp);
		return List;
	}
	
	/**
	 * truncate: delete all rows of the table.
	 */
	public boolean truncate(String TableName) {
		// A null where clause deletes every row; the result is false when the table was already
		// empty.
		int result = mSqlDB.delete(TableName, null, null);
		return result > 0;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing LanMuDataHelper.
	 */
	public class SectionComparator implements Comparator<BaseType> {  
		  
		// order from small to big  
	    public int compare(BaseType arg0, BaseType arg1) {  
	    	
	        // Only the sign of the difference is used: orders 3 and 5 give -2, so -1 is returned
	        // and 3 sorts first; equal orders give 0.
	        int com1 = arg0.getOrder() - arg1.getOrder();  
	  
	        if (com1 > 0) {  
	            return 1;  
	        } else if (com1 == 0) {  
	            return 0;  
	        } else {  
	            return -1;  
	        }  
	    }  
	}  
}
