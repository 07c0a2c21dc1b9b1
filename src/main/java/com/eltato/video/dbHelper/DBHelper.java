/*
 * Creates and upgrades the app's SQLite database from table definitions built by concatenating
 * DBDictionary names. A fresh install runs onCreate and gets all three tables. An upgrade from
 * version 1 adds only the MicroTempList table and keeps existing data.
 */
package com.eltato.video.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "GsssjtDB";

	/**
	 * Raising this runs onUpgrade on existing installs, and onUpgrade acts only when the old
	 * version is 1.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * With IF NOT EXISTS, running a create statement against an existing table changes nothing, so
	 * the upgrade path cannot fail on it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";

	public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createUserInfo_Table());
		db.execSQL(createSearchHistory_Table());
		db.execSQL(createMicroTempList_Table());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			db.execSQL(createMicroTempList_Table());
		}
	}

	/**
	 * 用户信息表 
	 * 
	 * @return
	 */
	private String createUserInfo_Table() {
		StringBuilder sb = new StringBuilder();
		sb.append(CREATE_TABLE);
		sb.append(DBDictionary.UserInfo_Table);
		sb.append("(");
		sb.append(DBDictionary.UserInfo_Tel)
				.append(" text default null");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 热词搜索历史表 
	 * 
	 * @return
	 */
	private String createSearchHistory_Table() {
		StringBuilder sb = new StringBuilder();
		sb.append(CREATE_TABLE);
		sb.append(DBDictionary.SearchHistory_Table);
		sb.append("(");
		// Together these steps yield "CREATE TABLE IF NOT EXISTS SearchHistory(ID integer primary
		// key autoincrement,KeyWord text not null)".
		sb.append(DBDictionary.SearchHistory_ID)
				.append(" integer primary key autoincrement,");
		sb.append(DBDictionary.SearchHistory_KeyWord).append(" text not null");
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 微直播临时表
	 * 
	 * @return
	 */
	private String createMicroTempList_Table() {
		StringBuilder sb = new StringBuilder();
		sb.append(CREATE_TABLE);
		sb.append(DBDictionary.MicroTempList_Table);
		sb.append("(");
		sb.append(DBDictionary.MicroTempList_ID)
				.append(" integer primary key autoincrement,");
		sb.append(DBDictionary.MicroTempList_Json).append(" text not null");
		sb.append(")");
		return sb.toString();
	}

}
