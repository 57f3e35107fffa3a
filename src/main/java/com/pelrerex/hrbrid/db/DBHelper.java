/*
 * Opens the local SQLite database holding a report table and a push-message table. Creation drops
 * both tables and then recreates them. Every version upgrade reruns creation, so an upgrade
 * discards all stored rows.
 */
package com.pelrerex.hrbrid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	private final static String TAG = DBHelper.class.getSimpleName();
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "binatone.db";
	
	public static final String TB_REPORT = "tbReport";
	
	public static final String TB_PUSH = "tbPush";
	
	/**
	 * Every table must be listed here for dropTables to clear it on creation or upgrade.
	 */
	private final static String[] TABLES = new String[] {TB_REPORT, TB_PUSH};

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Drops run first so that the upgrade path, which calls onCreate on an existing database,
		// starts from empty tables. On a fresh database the drops do nothing.
		ArrayList<String> drops = dropTables();
		for(String str : drops) {
			db.execSQL(str);
		}
		ArrayList<String> tbs = createTables();
		for(String str : tbs) {
			db.execSQL(str);
		}
	}
	
	private ArrayList<String> createTables() {
		ArrayList<String> sqls = new ArrayList<String>();
		// The table itself allows duplicate rows. Only the array form of ReportDao.addReport
		// deletes rows with a matching userId, deviceType and startTime before inserting.
		String sql = "create table if not exists " + TB_REPORT + "(_id integer primary key autoincrement,"
				+ "userId integer,deviceType integer,startTime integer,"
				+ "duration integer,data text)";
		sqls.add(sql);
		
		// This column order fixes the indices PushDao.fillBean reads: _id 0, title 1, message 2,
		// _action 3, timestamp 4.
		sql = "create table if not exists " + TB_PUSH + "(_id integer primary key autoincrement,"
				+ "title text,message text,_action text,timestamp integer)";
		sqls.add(sql);
		
		return sqls;
	}
	
	private ArrayList<String> dropTables() {
		ArrayList<String> sqls = new ArrayList<String>();
		int len = TABLES.length;
        for(int i=0; i<len; i++) {
        	sqls.add("drop table if exists " + TABLES[i]);
        }
        return sqls;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
}
