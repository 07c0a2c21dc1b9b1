/*
 * Wraps the app's SQLite database for three tables: a stored phone number, a keyword search
 * history, and JSON rows that parse to _Micro objects. getInstance creates one shared adapter and
 * opens it writable. Every query and update then goes through the db field, so a method called
 * before openWriteable or openReadable, or after close, has no open database. close releases the
 * database and helper and clears the shared instance, so the next getInstance builds a fresh one.
 */
package com.eltato.video.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltato.video.dbModel.SearchHistoryInfo;
import com.eltato.video.response.model._Micro;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DBAdapter {
	private Context context;
	private DBHelper db_Helper;
	private SQLiteDatabase db;
	/**
	 * Stays null if getInstance is called with a null context before any instance exists;
	 * getInstance then returns null.
	 */
	private static DBAdapter adapterInstance = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public DBAdapter(Context context) {
		this.context = context;
		db_Helper = new DBHelper(this.context);
	}

	public static synchronized DBAdapter getInstance(Context ctx) {
		if (adapterInstance == null && ctx != null) {
			adapterInstance = new DBAdapter(ctx);
			adapterInstance.openWriteable();
		}
		return adapterInstance;
	}

	/**
	 * 以可写的模式打开数据库, 这样对数据库既能读也能写
	 * 
	 * @throws SQLException
	 */
	public void openWriteable() throws SQLException {
		db = db_Helper.getWritableDatabase();
	}

	/**
	 * 以可读的模式打开数据库
	 * 
	 * @throws SQLException
	 */
	public void openReadable() throws SQLException {
		db = db_Helper.getReadableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db_Helper != null) {
			if (db != null) {
				db.close();
			}
			db_Helper.close();
			db_Helper = null;
			// Clearing the shared reference lets getInstance reopen; once db_Helper is null, a
			// second close does nothing.
			adapterInstance = null;
		}
	}

	public long insertUserInfo(String Tel) {
		// Existing rows are removed first, so after this call the table holds only the new number.
		deleteUserInfo();
		ContentValues initialUserValues = new ContentValues();
		initialUserValues.put(DBDictionary.UserInfo_Tel, Tel);
		return db.insert(DBDictionary.UserInfo_Table, null, initialUserValues);
	}

	public void deleteUserInfo() {
		String strSQL = "delete from " + DBDictionary.UserInfo_Table;
		db.execSQL(strSQL);
	}

	public String getUserTel() {
		// An empty table yields the empty string; with several rows the loop keeps the last one
		// read.
		String userTel = "";
		Cursor c = db.query(DBDictionary.UserInfo_Table,
				new String[] { DBDictionary.UserInfo_Tel }, null, null, null,
				null, null);
		int cLen = c.getCount();
		if (cLen > 0) {
			while (c.moveToNext()) {
				userTel = c.getString(c
						.getColumnIndexOrThrow(DBDictionary.UserInfo_Tel));
			}
		}
		c.close();
		return userTel;
	}

	/**
	 * Duplicates are not checked here; GetHotWord can look up an existing row by keyword.
	 */
	public long insertSearchHistory(String KeyWord) {
		ContentValues initialSearchHistoryValues = new ContentValues();
		initialSearchHistoryValues.put(DBDictionary.SearchHistory_KeyWord,
				KeyWord);
		return db.insert(DBDictionary.SearchHistory_Table, null,
				initialSearchHistoryValues);
	}

	public void deleteSearchHistory(String KeyWord) {
		String strSQl = "delete from  " + DBDictionary.SearchHistory_Table;
		strSQl += " where " + DBDictionary.SearchHistory_KeyWord + " = ?";
		// The keyword is bound as a parameter rather than spliced into the SQL, and every row with
		// that keyword is removed.
		db.execSQL(strSQl, new Object[] { KeyWord });
	}

	public void deleteAllSearchHistory() {
		String strSQl = "delete from  " + DBDictionary.SearchHistory_Table;
		db.execSQL(strSQl);
	}

	public Cursor GetHotWord(String hotword) {
		return db.query(DBDictionary.SearchHistory_Table, null, "KeyWord=? ", new String[]{hotword}, null, null, null);
	}
	
	public Cursor GetAllHotWord() {
		// The ordering is appended to the selection text, so rows come newest first by ID; the
		// caller receives the open cursor.
		return db.query(DBDictionary.SearchHistory_Table, null, " 1=1 order by ID desc", null, null, null, null);
	}

	/**
	 * Rows come newest first and entries whose ID is not positive are skipped. Any error, such as
	 * a non-numeric ID, makes the method return null instead of a partial list.
	 */
	public ArrayList<SearchHistoryInfo> getSearchHistoryList() {
		ArrayList<SearchHistoryInfo> searchHistoryList = new ArrayList<SearchHistoryInfo>();
		try {
			Cursor cursor = db.query(DBDictionary.SearchHistory_Table,
					new String[] { DBDictionary.SearchHistory_KeyWord,
							DBDictionary.SearchHistory_ID },
					null, null, null, null, "ID desc ");
			int cursorLen = cursor.getCount();
			if (cursorLen > 0) {
				while (cursor.moveToNext()) {
					SearchHistoryInfo tmpSearchHistoryInfo = new SearchHistoryInfo();
					tmpSearchHistoryInfo.ID = Integer.parseInt(cursor
							.getString(cursor
									.getColumnIndexOrThrow(DBDictionary.SearchHistory_ID)));
					tmpSearchHistoryInfo.KeyWord = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DBDictionary.SearchHistory_KeyWord));

					if (tmpSearchHistoryInfo.ID > 0) {
						searchHistoryList.add(tmpSearchHistoryInfo);
					}

				}
			}
			return searchHistoryList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public long insertMicroTemp(String Json) {
		ContentValues initialMicroTempListValues = new ContentValues();
		initialMicroTempListValues.put(DBDictionary.MicroTempList_Json,
				Json);
		return db.insert(DBDictionary.MicroTempList_Table, null,
				initialMicroTempListValues);
	}

	public void deleteMicroTemp(String MicroTempID) {
		String strSQl = "delete from  " + DBDictionary.MicroTempList_Table;
		strSQl += " where " + DBDictionary.MicroTempList_ID + " = ?";
		db.execSQL(strSQl, new Object[] { MicroTempID });
	}
	
	public void updateMicroTemp(String MicroTempID, String Json) {
		String strSQl = "update " + DBDictionary.MicroTempList_Table;
		strSQl += " set " + DBDictionary.MicroTempList_Json + " = ?";
		strSQl += " where " + DBDictionary.MicroTempList_ID + " = ?";
		db.execSQL(strSQl, new Object[] { Json, MicroTempID });
	}
	
	/**
	 * Returns null for an empty table as well as on error, never an empty list. Each row's MicroID
	 * is set from its table ID, so it can be passed to deleteMicroTemp or updateMicroTemp.
	 */
	public ArrayList<_Micro> getMicroTempList() {
		ArrayList<_Micro> microList = null;
		try {
			Cursor cursor = db.query(DBDictionary.MicroTempList_Table,
					new String[] { DBDictionary.MicroTempList_Json,DBDictionary.MicroTempList_ID },
					null, null, null, null, "ID desc ");
			int cursorLen = cursor.getCount();
			if (cursorLen > 0) {
				microList = new ArrayList<_Micro>();
				while (cursor.moveToNext()) {
					String tmpJson = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DBDictionary.MicroTempList_Json));
					Gson gson = new Gson();
					// A row whose JSON parses to null or fails to parse aborts the loop, and the
					// whole result becomes null.
					_Micro tmpMicroInfo = gson.fromJson(tmpJson, _Micro.class);
					tmpMicroInfo.MicroID = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DBDictionary.MicroTempList_ID));

						microList.add(tmpMicroInfo);
				}
				
			}
			cursor.close();
		} catch (Exception e) {
				e.printStackTrace();			
			microList = null;

		}
		return microList;
	}
}
