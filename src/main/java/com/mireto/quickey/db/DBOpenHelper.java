/*
 * Creates the SQLite file quickey.db with three tables and gives the DAOs two synchronized
 * helpers. execute binds its arguments by position and returns the changed row count. query copies
 * every row into a map from column name to string. Both close the database in finally, so each
 * call reopens it, and SQL errors become 0 or an empty list instead of exceptions.
 */
package com.mireto.quickey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计用的数据库: 统计开关状态 (kcountstatus), 待补发的统计记录 (knetwork), 待统计的订单 (person)
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "QUICKEY-DB";
    private static final String DB_NAME = "quickey.db";
    /**
     * onUpgrade is empty, so raising VERSION without adding upgrade SQL leaves existing tables as
     * they are.
     */
    private static final int VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The knetwork num column defaults to 0. KNetworkDAO inserts without it, so a new row
        // starts at zero retries.
        db.execSQL("CREATE TABLE kcountstatus (id INTEGER PRIMARY KEY AUTOINCREMENT, appkey TEXT,"
                + " channel TEXT, pakgever TEXT, kstatus INTEGER, kcount INTEGER)");
        db.execSQL("CREATE TABLE knetwork (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " params TEXT, num INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE person (id INTEGER PRIMARY KEY AUTOINCREMENT, corder TEXT,"
                + " checkgm INTEGER, custom TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 执行一条带参数的写语句, 返回改动的行数 (出错为 0) */
    synchronized int execute(String sql, Object... args) {
        // The lock covers only this helper instance, and each DAO shown builds its own
        // DBOpenHelper.
        try {
            SQLiteStatement st = getWritableDatabase().compileStatement(sql);
            try {
                // Placeholders count from 1, so args[0] binds ?1.
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg == null) {
                        st.bindNull(i + 1);
                    } else if (arg instanceof Integer || arg instanceof Long) {
                        st.bindLong(i + 1, ((Number) arg).longValue());
                    } else {
                        st.bindString(i + 1, arg.toString());
                    }
                }
                // The DAOs treat a return value above 0 as success.
                return st.executeUpdateDelete();
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, sql, e);
            return 0;
        } finally {
            // Closing after every call means no database handle stays open between DAO calls.
            close();
        }
    }

    /** 查询, 每行为 列名 -> 值 (出错为空列表) */
    synchronized List<Map<String, String>> query(String sql, String[] selectionArgs) {
        // The list is also empty when the query fails, so a caller cannot tell an error from a
        // table with no rows.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
            try {
                while (c.moveToNext()) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // getString returns numbers as text and a NULL column as null. For
                        // example, an integer 3 comes back as "3".
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                    rows.add(row);
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, sql, e);
        } finally {
            close();
        }
        return rows;
    }
}
