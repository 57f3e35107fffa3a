/*
 * Stores push messages in DBHelper's push table through one lazily created instance. Every data
 * method is synchronized on that instance, and each one opens the database, runs its statement and
 * closes it again. addMessage empties the table before inserting, so the table keeps only the most
 * recently added message.
 */
package com.pelrerex.hrbrid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrerex.hrbrid.common.bean.LocalMessage;

import java.util.ArrayList;
import java.util.List;

public class PushDao {
	private final static String TAG = PushDao.class.getSimpleName();
	private static volatile PushDao instance;
	private static final byte[] mLock = new byte[0];
	private DBHelper dbHelper;
	
	private PushDao(Context con) {
		dbHelper = new DBHelper(con);
	}
	
	/**
	 * Double-checked lazy creation. The volatile field lets other threads see the fully built
	 * object. Only the first caller's context is used to build the helper.
	 */
	public static PushDao getInstance(Context context) {
		if(instance == null) {
			synchronized (mLock) {
				if(instance == null) {
					instance = new PushDao(context);
				}
			}
		}
		return instance;
	}
	
	public synchronized void addMessage(String title, String message, String action, int timestamp) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clears every row first, so after this call the table holds just this one message.
		db.execSQL("delete from " + DBHelper.TB_PUSH);
		String sql = "insert into " + DBHelper.TB_PUSH + "(title, message, _action, timestamp) values(?,?,?,?)";
		db.execSQL(sql, new Object[] {title, message, action, timestamp});
		db.close();
	}
	
	public synchronized void updateMessage(int id, int timestamp) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update " + DBHelper.TB_PUSH + " set timestamp = ? where _id = ?";
		db.execSQL(sql, new Object[] {timestamp, id});
		db.close();
	}
	
	public synchronized void delMessage(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from " + DBHelper.TB_PUSH + " where _id = ?";
		db.execSQL(sql, new Object[] {id});
		db.close();
	}
	
	public synchronized void clearMessage() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from " + DBHelper.TB_PUSH;
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Returns an empty list, never null, when the table has no rows or the cursor is null.
	 */
	public synchronized List<LocalMessage> getMessage() {
		List<LocalMessage> list = new ArrayList<LocalMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + DBHelper.TB_PUSH;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null) {
			while(cursor.moveToNext()) {
				LocalMessage msg = fillBean(cursor);
				list.add(msg);
			}
			cursor.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * Reads by column position and relies on select * returning DBHelper's column order: _id,
	 * title, message, _action, timestamp.
	 */
	public LocalMessage fillBean(Cursor cursor) {
		LocalMessage msg = new LocalMessage();
		msg.setId(cursor.getInt(0));
		msg.setTitle(cursor.getString(1));
		msg.setMessage(cursor.getString(2));
		msg.setAction(cursor.getString(3));
		msg.setTimestamp(cursor.getInt(4));
		return msg;
	}
	
}
