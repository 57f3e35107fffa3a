/*
 * Stores sleep reports in DBHelper's report table through a lazily created instance whose data
 * methods are all synchronized. A report is matched by user, device type and start time. The array
 * form of addReport replaces matching rows inside one transaction, while the single-report forms
 * only insert. Reads rebuild SleepReport objects and pass the stored data text to
 * JsonParser.getJsonElement. Each method opens and closes the database itself.
 */
package com.pelrerex.hrbrid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelrerex.hrbrid.common.bean.SleepReport;
import com.pelrerex.hrbrid.util.JsonParser;

import java.util.ArrayList;

public class ReportDao {
    private final static String TAG = ReportDao.class.getSimpleName();
    private static volatile ReportDao instance;
    private static final byte[] mLock = new byte[0];
    private DBHelper dbHelper;

    private ReportDao(Context con) {
        dbHelper = new DBHelper(con);
    }

    /**
     * Double-checked creation. Only the first caller's context is kept for the helper.
     */
    public static ReportDao getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new ReportDao(context);
                }
            }
        }
        return instance;
    }

    public synchronized void addReport(SleepReport report) {
        // Stores the data's toString() text, which getReport and getLastReport later hand to
        // JsonParser.getJsonElement. The nested synchronized call re-enters the same monitor.
        addReport(report.getUserID(), report.getDeviceType(), report.getStartTime(), report.getDuration(), report.getData().toString());
    }

    public synchronized void addReport(SleepReport[] reports) {
        // A null or empty array does nothing and never opens the database.
        if(null != reports && reports.length > 0){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deleting rows with the same userId, deviceType and startTime first makes a re-sent
            // report replace the stored one instead of adding a duplicate.
            String del = "delete from " + DBHelper.TB_REPORT + " where userId=? and deviceType=? and startTime=?";
            SQLiteStatement stat = db.compileStatement(del);
            // All deletes and inserts commit together. Batching them also avoids a separate commit
            // per row.
            db.beginTransaction();
            for(int i = 0; i < reports.length; i++){
                // Values are bound as text. SQLite applies the columns' integer affinity in the
                // comparison, so the string "42" still matches a stored integer 42.
                stat.bindString(1, String.valueOf(reports[i].getUserID()));
                stat.bindString(2, String.valueOf(reports[i].getDeviceType()));
                stat.bindString(3, String.valueOf(reports[i].getStartTime()));
                stat.execute();
            }

            // All inserts run after all deletes. If the array holds two reports with the same key,
            // both are kept.
            String insert = "insert into " + DBHelper.TB_REPORT
                    + "(userId, deviceType, startTime, duration, data) values(?,?,?,?,?)";
            SQLiteStatement stat1 = db.compileStatement(insert);
            for(int i = 0; i < reports.length; i++){
                stat1.bindString(1, String.valueOf(reports[i].getUserID()));
                stat1.bindString(2, String.valueOf(reports[i].getDeviceType()));
                stat1.bindString(3, String.valueOf(reports[i].getStartTime()));
                stat1.bindString(4, String.valueOf(reports[i].getDuration()));
                stat1.bindString(5, reports[i].getData().toString());
                stat1.execute();
            }
            // Without this mark, endTransaction would roll back every delete and insert above.
            db.setTransactionSuccessful();
            db.endTransaction();
            stat.close();
            stat1.close();
            db.close();
        }
    }

    /**
     * Inserts without deleting, so calling this twice for the same report leaves two rows.
     */
    public synchronized void addReport(int userId, short deviceType, int startTime, int duration, String data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into " + DBHelper.TB_REPORT
                + "(userId, deviceType, startTime, duration, data) values(?,?,?,?,?)";
        db.execSQL(sql, new Object[]{userId, deviceType, startTime, duration, data});
        db.close();
    }

    public synchronized ArrayList<SleepReport> getReport(int userId, int startTime, int endTime) {
        ArrayList<SleepReport> list = new ArrayList<SleepReport>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select userId, deviceType, startTime, duration, data"
                + " from " + DBHelper.TB_REPORT + " where userId = ? and startTime>=? and startTime <= ?";
        // The string arguments are compared against integer columns. Integer affinity converts
        // them, so the range test is numeric rather than textual.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(startTime), String.valueOf(endTime)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SleepReport report = new SleepReport();
                report.setUserID(cursor.getInt(0));
                report.setDeviceType(cursor.getShort(1));
                report.setStartTime(cursor.getInt(2));
                report.setDuration(cursor.getInt(3));
                String json = cursor.getString(4);
                report.setData(JsonParser.getJsonElement(json));
                list.add(report);
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    public synchronized SleepReport getLastReport(int userId) {
        SleepReport report = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select userId, deviceType, startTime, duration, data"
                + " from " + DBHelper.TB_REPORT + " where userId = ?"
                + " order by startTime desc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                report = new SleepReport();
                report.setUserID(cursor.getInt(0));
                report.setDeviceType(cursor.getShort(1));
                report.setStartTime(cursor.getInt(2));
                report.setDuration(cursor.getInt(3));
                String json = cursor.getString(4);
                report.setData(JsonParser.getJsonElement(json));
            }
            cursor.close();
        }
        db.close();
        return report;
    }

}
