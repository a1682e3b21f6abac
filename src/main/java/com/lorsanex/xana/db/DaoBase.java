/*
 * Creates and opens the app's SQLite database through SQLiteOpenHelper and wraps its common
 * operations. getInstance hands out one shared helper. onCreate builds five tables: a news id
 * list, search history, favorite news and two channel tables that share LanMuColumn's layout.
 * onUpgrade drops and rebuilds them. execSQL, insert, delete and update each fetch the writable
 * database, catch SQLException and report failure by a printed trace or a -1 result rather than by
 * throwing, and the transaction methods act on that same writable handle.
 */
package com.lorsanex.xana.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 数据库的基类
 */
public class DaoBase extends SQLiteOpenHelper {
	private static String sDatabaseName = "xanaandroid.db";// 数据库名
	public static final String COLLECTION_NEWS_TABLE_INFO = "collection_news_info";// 新闻收藏表
	public static final String SEARCH_RECORD_TABLE_INFO = "_search_record_info";// 查询记录
	public static final String FAVORITE_NEWS_TABLE_INFO = "_favorite_news_info";// 收藏新闻
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	private static final int DATABASE_VERSION = 1;// 默认版本
	public static final String TREND_COLUNM_TABLE_INFO = "_trend_column_info";
	public static final String AFFAIRS_COLUNM_TABLE_INFO = "_affairs_column_info";
	public SQLiteDatabase mDatabase = null;// 操作类
	private static DaoBase sDaoBaseInstance = null;// 单例变量

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DaoBase(Context context) {
		super(context, sDatabaseName, null, DATABASE_VERSION);
	}

	/**
	 * The first context passed is kept for the life of the instance; later calls return that
	 * instance and ignore their own context.
	 */
	public static DaoBase getInstance(Context context) {
		if (sDaoBaseInstance == null) {
			sDaoBaseInstance = new DaoBase(context);
		}
		return sDaoBaseInstance;
	}

	/**
	 * SQLiteOpenHelper calls this when the database is first created; IF NOT EXISTS in each
	 * statement lets a rerun from onUpgrade skip any table that was kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createNewsCollectionInfo(db);
		createSearchRecordDB(db);
		createFavoriteNewsDB(db);
		createTrendColumnInfor(db);
		createAffairsColumnInfor(db);
	}

	/**
	 * The columns come from LanMuColumn; COLUMN_SUBCRIBE and COLUMN_ORDER are integers defaulting
	 * to 0, and the rest are text defaulting to an empty string.
	 */
	private void createTrendColumnInfor(SQLiteDatabase db) {
		String info_sql = "CREATE TABLE IF NOT EXISTS "
				+ TREND_COLUNM_TABLE_INFO + "("
				+ LanMuColumn.OPTION_ID + "  varchar(10)  default '',"
				+ LanMuColumn.OPTION_NAME + " varchar(10)  default '',"
				+ LanMuColumn.OPTION_TYPE + " varchar(10)  default '',"
				+ LanMuColumn.OPTION_URL + " varchar(20)  default '',"
				+ LanMuColumn.COLUMN_FROM + " varchar(10)  default '',"
				+ LanMuColumn.COLUMN_SUBCRIBE
				+ " integer  default 0,"
				+ LanMuColumn.COLUMN_ORDER
				+ " integer  default 0 )";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建新闻收藏DB
	 * 
	 * @param db
	 */
	private void createNewsCollectionInfo(SQLiteDatabase db) {
		String info_sql = "CREATE TABLE IF NOT EXISTS "
				+ COLLECTION_NEWS_TABLE_INFO + "(id varchar(50)  default '')";
		// A failure here is dropped without a printed trace, unlike in the other create methods.
		try {
			db.execSQL(info_sql);
		} catch (SQLException e) {

		}
	}

	/**
	 * 创建查询记录DB
	 * 
	 * @param db
	 */
	private void createSearchRecordDB(SQLiteDatabase db) {
		String info_sql = "CREATE TABLE IF NOT EXISTS " + SEARCH_RECORD_TABLE_INFO + "("
				+ "SEARCH_TIME" + " varchar(20)  default '',"
				+ "SEARCH_HISTORY" + " varchar(200)  default '',"
				+ "SEARCH_Flage" + " varchar(10)  default '')";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建收藏新闻DB
	 * 
	 * @param db
	 */
	private void createFavoriteNewsDB(SQLiteDatabase db) {
		// ID is an AUTOINCREMENT integer primary key, so it is the row id that insert returns;
		// COMMENT and FROM_ENGLISH default to 1.
		String info_sql = "CREATE TABLE IF NOT EXISTS " + FAVORITE_NEWS_TABLE_INFO + "("
				+ "ID" + " integer primary key AUTOINCREMENT,"
				+ "DOC_ID" + " varchar(20)  default '',"
				+ "TITLE" + " varchar(200)  default '',"
				+ "PIC_LINK" + " varchar(50)  default '',"
				+ "LINK_URL" + " varchar(50)  default '',"
				+ "COMMENT" + " tinyint(1)  default 1,"
				+ "FROM_ENGLISH" + " tinyint(1)  default 1 )";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This has the same layout as the trend table and is built from the same LanMuColumn names.
	 */
	private void createAffairsColumnInfor(SQLiteDatabase db) {
		String info_sql = "CREATE TABLE IF NOT EXISTS "
				+ AFFAIRS_COLUNM_TABLE_INFO + "("
				+ LanMuColumn.OPTION_ID + "  varchar(10)  default '',"
				+ LanMuColumn.OPTION_NAME + " varchar(10)  default '',"
				+ LanMuColumn.OPTION_TYPE + " varchar(10)  default '',"
				+ LanMuColumn.OPTION_URL + " varchar(20)  default '',"
				+ LanMuColumn.COLUMN_FROM + " varchar(10)  default '',"
				+ LanMuColumn.COLUMN_SUBCRIBE
				+ " integer  default 0,"
				+ LanMuColumn.COLUMN_ORDER
				+ " integer  default 0 )";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The trend table is not dropped, and onCreate's IF NOT EXISTS leaves it and its rows in
		// place; a statement that fails skips the rest, including onCreate.
		try {
			db.execSQL(" DROP TABLE IF EXISTS " + COLLECTION_NEWS_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + SEARCH_RECORD_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + FAVORITE_NEWS_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + AFFAIRS_COLUNM_TABLE_INFO);
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清空表数据
	 */
	public void deleteAllData() {
		// Each delete runs through execSQL, so a failing statement is printed and the remaining
		// tables are still cleared.
		execSQL("Delete from " + COLLECTION_NEWS_TABLE_INFO);
		execSQL("Delete from " + SEARCH_RECORD_TABLE_INFO);
		execSQL("Delete from " + FAVORITE_NEWS_TABLE_INFO);
		execSQL("Delete from " + AFFAIRS_COLUNM_TABLE_INFO);
		execSQL("Delete from " + TREND_COLUNM_TABLE_INFO);
	}

	/**
	 * 数据库查询操作
	 * 
	 * @param - sql
	 * @return - Cursor 返回一个游标
	 */
	public Cursor select(String sql) {
		// The cursor is closed by the caller. The other helpers leave the shared database open, so
		// a write made while it is read does not invalidate it.
		return this.getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * 数据库执行操作
	 * 
	 * @param - sql
	 */
	public synchronized void execSQL(String sqlString) {
		// The database stays open after every call, so these helpers can run inside
		// beginTransaction/endTransaction.
		SQLiteDatabase sd = this.getWritableDatabase();
		try {
			sd.execSQL(sqlString);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库插入操作
	 * 
	 * @param - table,initialValues
	 * @return - long, 返回插入的行号
	 */
	public long insert(String table, ContentValues initialValues) {
		SQLiteDatabase sd = this.getWritableDatabase();
		ContentValues values;
		// initialValues is copied, so the caller's object is not modified; null becomes an empty
		// set of values.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// -1 is also what SQLiteDatabase.insert returns when it fails, so callers check a single
		// value for both cases.
		long rowId = -1;
		try {
			rowId = sd.insert(table, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * 数据库删除操作
	 * 
	 * @param - table,删除的表名 whereClause , 删除的 条件 whereArgs, 删除条件的参数
	 * @return - int, 返回删除的行数
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase sd = this.getWritableDatabase();
		// -1 marks a caught SQLException, as distinct from 0 for no matching rows; a null
		// whereClause deletes every row.
		int count = -1;
		try {
			count = sd.delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 数据库修改操作
	 * 
	 * @param - table,修改的表名 value , 修改的 值 whereClause, 修改的条件 whereArgs, 修改条件的参数
	 * @return - int, 返回修改的行数
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase sd = this.getWritableDatabase();
		// As in delete, -1 means the update threw and 0 means no row matched.
		int count = -1;
		try {
			count = sd.update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Opens the same database handle that execSQL, insert, delete and update use.
	 */
	public void beginTransaction() {
		this.getWritableDatabase().beginTransaction();
	}

	/**
	 * Call this after the work succeeds and before endTransaction, which commits only if this was
	 * called and otherwise rolls back.
	 */
	public void setTransactionSuccessful() {
		this.getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		this.getWritableDatabase().endTransaction();
	}
}
