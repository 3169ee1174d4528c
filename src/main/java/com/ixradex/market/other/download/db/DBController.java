/*
 * Stores one row per download (id, name, icon, url) in a SQLite table through a single lazily
 * created instance. Writes replace any row with the same id, and deletes go by id. Android
 * database errors are rethrown as java.sql.SQLException, so callers handle one checked exception
 * type.
 */
package com.ixradex.market.other.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixradex.market.other.download.domain.MyBusinessInfLocal;

import java.sql.SQLException;

/**
 * 下载记录数据库（SQLite）：保存应用下载记录，下载移除后删除。
 */
public class DBController {

    private static final String DB_NAME = "my_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "my_business_info";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DBController sInstance;
    private final SQLiteOpenHelper mHelper;

    private DBController(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id is INTEGER PRIMARY KEY, so it doubles as the rowid and an insert with an
                // existing id conflicts.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, icon TEXT, url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DBController getInstance(Context context) throws SQLException {
        if (sInstance == null) {
            synchronized (DBController.class) {
                if (sInstance == null) {
                    // Application context, so the singleton does not hold an activity.
                    sInstance = new DBController(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 按 id 新增或覆盖一条下载记录
     */
    public void createOrUpdateMyDownloadInfo(MyBusinessInfLocal info) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("name", info.getName());
        values.put("icon", info.getIcon());
        values.put("url", info.getUrl());
        try {
            // CONFLICT_REPLACE removes the old row with this id and inserts the new one, so saving
            // twice leaves one record.
            mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    /**
     * 删除 id 对应的下载记录
     */
    public void deleteMyDownloadInfo(int id) throws SQLException {
        try {
            mHelper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }
}
