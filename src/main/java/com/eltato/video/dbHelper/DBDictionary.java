/*
 * Names of the SQLite tables and columns shared by DBHelper, which creates the tables, and
 * DBAdapter, which queries them; both ID constants name the same column.
 */
package com.eltato.video.dbHelper;

public class DBDictionary {

	/**
	 * 用户信息表
	 */
	public static final String UserInfo_Table = "UserInfo";
	public static final String  UserInfo_Tel = "Tel";

	/**
	 * 热词搜索历史表
	 */
	public static final String SearchHistory_Table = "SearchHistory";
	public static final String SearchHistory_ID = "ID";
	public static final String  SearchHistory_KeyWord = "KeyWord";
	
	/**
	 * 微直播临时表
	 */
	public static final String MicroTempList_Table = "MicroTempList";
	public static final String MicroTempList_ID = "ID";
	public static final String MicroTempList_Json = "Json";
}
