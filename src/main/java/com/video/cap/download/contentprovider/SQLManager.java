/*
 * Provides one process-wide SQLiteOpenHelper for the download database, created lazily with
 * double-checked locking. Its cursor factory produces cursors that log the database path when
 * closed. The helper creates the download_history table from DownloadHistory's column names at
 * version 1.
 */
package com.video.cap.download.contentprovider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import androidx.annotation.Nullable;

public class SQLManager {

    /**
     * Volatile, so a thread that skips the lock sees a fully constructed helper.
     */
    private static volatile OrmDBHelper instance = null;

    public static OrmDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SQLManager.class) {
                if (instance == null) {
                    // Uses the application context so the singleton does not keep a shorter-lived
                    // caller's context alive.
                    instance = new OrmDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void closeDatabase() {
        if (instance != null) {
            // getWritableDatabase opens the database if it is closed, so in that case this call
            // opens it and then closes it. FileDownloadProvider reopens it on its next access.
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
    }

    static class OrmDBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "file_download.db";

        public OrmDBHelper(@Nullable Context context) {
            super(context, DATABASE_NAME, new LeakLessCursorFactory(), 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns in order: history_id as the autoincrementing key, status, url, the content
            // JSON, and update_time.
            String sql = "create table if not exists %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER);";
            sql = String.format(sql, DownloadHistory.TABLE_NAME,
                    DownloadHistory.COLUMN_HISTORY_ID, DownloadHistory.COLUMN_STATUS,
                    DownloadHistory.COLUMN_URL, DownloadHistory.COLUMN_CONTENT,
                    DownloadHistory.COLUMN_UPDATE_TIME);
            Log.d("SqlDBHelper", "create table: " + sql);
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private static class LeakLessCursorFactory implements SQLiteDatabase.CursorFactory {

        @Override
        public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver, String editTable, SQLiteQuery sqLiteQuery) {
            return new LeakLessCursor(sqLiteCursorDriver, editTable, sqLiteQuery);
        }
    }

    /**
     * Cursor that logs the path of its database when it is closed.
     */
    private static class LeakLessCursor extends SQLiteCursor {
        static final String TAG = "LeakLessCursor";

        public LeakLessCursor(SQLiteCursorDriver sqLiteCursorDriver, String editTable, SQLiteQuery sqLiteQuery) {
            super(sqLiteCursorDriver, editTable, sqLiteQuery);
        }

        @Override
        public void close() {
            // The database is fetched before closing so its path can still be logged after
            // super.close releases the cursor.
            SQLiteDatabase db = getDatabase();
            super.close();
            if (db != null) {
                Log.d(TAG, "Closing LeakLessCursor: " + db.getPath());
            }
        }
    }
}
