/*
 * Keeps favorite news items in the _favorite_news_info table and maps them to and from
 * FavoriteBean. open() creates a DaoBase and its writable database, which all other methods use
 * through mSqlDB, so it must be called before them and close() after. Items are matched by DOC_ID
 * for update, delete and the existence check, and read back filtered by FROM_ENGLISH with the
 * highest ID first.
 */
package com.lorsanex.xana.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorsanex.xana.model.FavoriteBean;

import java.util.ArrayList;

public class NewsContentHelper {

	private final Context mContext;

	/**
	 * Null until open(); calls made before it throw NullPointerException.
	 */
	private SQLiteDatabase mSqlDB;

	private DaoBase mDbHelper;
	
	public NewsContentHelper(Context context) {
		this.mContext = context;
	}

	public NewsContentHelper open() {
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
	 * Replaces the stored favorites with the given list; false when an insert fails and the old
	 * favorites are kept.
	 */
	public boolean insertAllNewsDatas(ArrayList<FavoriteBean> NewsList, boolean IsDelete) {
		try {
			// For a null or empty list no transaction starts, nothing is cleared and true is
			// returned.
			if (NewsList != null && NewsList.size() > 0) {
				mSqlDB.beginTransaction();
				truncate();
				for (int i = 0; i < NewsList.size(); i++) {
					// Returning here skips setTransactionSuccessful, so the finally block's
					// endTransaction undoes the truncate and any rows already added.
					if (insertNewsInfo(NewsList.get(i)) == -1) {
						return false;
					}
				}

				mSqlDB.setTransactionSuccessful();
			}
		} finally {
			if (NewsList != null && NewsList.size() > 0) {
				mSqlDB.endTransaction();
			}
		}
		return true;
	}
	
	/**
	 * insert: add news info.
	 */
	public long insertNewsInfo(FavoriteBean favorite) {
		// Stays -1 on failure; SQLiteDatabase.insert itself also returns -1 on an error.
		long count = -1;
		ContentValues initialValues = new ContentValues();
		initialValues.put(NewsColumn.DOC_ID, favorite.getDocId());
		initialValues.put(NewsColumn.TITLE, favorite.getTitle());
		initialValues.put(NewsColumn.PIC_LINK, favorite.getPicLink());
		initialValues.put(NewsColumn.LINK_URL, favorite.getLinkUrl());
		// Stored as 1 or 0; getSectionsListInfo reads only 1 as true.
		initialValues.put(NewsColumn.COMMENT, favorite.isComment() ? 1 : 0);
		initialValues.put(NewsColumn.FROM_ENGLISH, favorite.getFromEnglish());
		try {
			count = mSqlDB.insert("_favorite_news_info", null, initialValues);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
		return count;
	}

	/**
	 * update: news info by doc id.
	 */
	public boolean update(FavoriteBean favorite) {
		ContentValues values = new ContentValues();
		values.put(NewsColumn.TITLE, favorite.getTitle());
		values.put(NewsColumn.PIC_LINK, favorite.getPicLink());
		values.put(NewsColumn.LINK_URL, favorite.getLinkUrl());
		values.put(NewsColumn.COMMENT, favorite.isComment() ? 1 : 0);
		values.put(NewsColumn.FROM_ENGLISH, favorite.getFromEnglish());
		// DOC_ID is the key here and is not changed; returns false when no stored row has it.
		String where = NewsColumn.DOC_ID + "= ?";
		return mSqlDB.update("_favorite_news_info", values, where, new String[] { String.valueOf(favorite.getDocId()) }) > 0;
	}
	
	/**
	 * delete: delete one news by doc id.
	 */
	public boolean delete(String DocId) {
		String whereClause = NewsColumn.DOC_ID + "= ?";
		int result = mSqlDB.delete("_favorite_news_info", whereClause, new String[] { String.valueOf(DocId) });
		return result > 0;
	}

	/**
	 * select: whether a news with the doc id is stored.
	 */
	public boolean select(String DocId) {
		// The doc id is bound as an argument rather than joined into the SQL text.
		String sql = "select * from _favorite_news_info where " + NewsColumn.DOC_ID + "=?";
		Cursor c = mSqlDB.rawQuery(sql, new String[] { String.valueOf(DocId) });
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	public ArrayList<FavoriteBean> getSectionsListInfo(int From) {
		ArrayList<FavoriteBean> newsList = new ArrayList<FavoriteBean>();
		Cursor c = null;
		// Highest ID first, so rows with larger IDs appear at the top of the list.
		String sortOrder = NewsColumn.ID + " DESC";
		try {
			c = mSqlDB.query("_favorite_news_info", NewsColumn.PROJECTION, NewsColumn.FROM_ENGLISH + "=?",
					new String[] { String.valueOf(From) }, null, null, sortOrder);
		} catch (Exception e) {
			return newsList;
		}
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				FavoriteBean section = new FavoriteBean();
				String DocId = c.getString(NewsColumn.DOC_ID_COLUMN);
				String Title = c.getString(NewsColumn.TITLE_COLUMN);
				String PicLink = c.getString(NewsColumn.PIC_LINK_COLUMN);
				String LinkUrl = c.getString(NewsColumn.LINK_URL_COLUMN);
				// ID is queried but not copied into the bean.
				int Comment = c.getInt(NewsColumn.COMMENT_COLUMN);
				int FromEnglish = c.getInt(NewsColumn.FROM_ENGLISH_COLUMN);
				
				section.setDocId(DocId);
				section.setTitle(Title);
				section.setPicLink(PicLink);
				section.setLinkUrl(LinkUrl);
				section.setComment(Comment == 1);
				section.setFromEnglish(FromEnglish);
				newsList.add(section);
				c.moveToNext();
			}
		}
		c.close();
		
		return newsList;
	}

	/**
	 * truncate: delete all favorites.
	 */
	public boolean truncate() {
		// Deleting with no where clause removes every row; false when the table was already empty.
		int result = mSqlDB.delete("_favorite_news_info", null, null);
		return result > 0;
	}
}
