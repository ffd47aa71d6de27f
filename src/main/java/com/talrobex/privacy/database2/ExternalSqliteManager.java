/*
 * Opens one writable SQLite file, named by DB_NAME, in SpaceStorage's database directory, but only
 * when an external root is set. When the file is first created, the helper runs each registered
 * SchemaCallback in turn, which creates the backup and note tables, and it forwards upgrades the
 * same way. openDatabase does nothing while the manager is initialized and the file still exists.
 * Otherwise it closes any old handle and opens a new one.
 */
package com.talrobex.privacy.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.util.stats.SpaceStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ExternalSqliteManager extends BaseDatabaseManager {
    public static final String DB_NAME = "lds_backup.db";

    /**
     * Filled once when the class loads; the order of the adds is the order in which tables are
     * created.
     */
    private static final List<SchemaCallback> CALLBACKS = new ArrayList<>();

    // 创建表的操作
    static {
        CALLBACKS.add(new BackupTableCallback());
        CALLBACKS.add(new NoteTableCallback());
    }


    /**
     * Returns the absolute file path, or an empty string when no external root is set, which
     * openDatabase treats as unable to open.
     */
    private String getDbPath() {
        if (!TextUtils.isEmpty(SpaceStorage.INSTANCE.getExternalRoot())) {
            File file = new File(SpaceStorage.INSTANCE.getDatabaseDir(), DB_NAME);
            return file.getAbsolutePath();
        }

        return "";
    }

    @Override
    protected synchronized void openDatabase() {
        String dbPath = getDbPath();
        if (TextUtils.isEmpty(dbPath)) {
            Logger.log("ExternalSqlLiteManager", "无法在外部sd存储数据库: " + dbPath);
            return;
        }

        // Returns early only when both conditions hold; if the file was removed while initialized,
        // a new file with fresh tables is created.
        if (isInitialized() && new File(dbPath).exists()) {
            return;
        }

        // The old connection is closed before the field is overwritten, so it is not left open and
        // unreachable.
        if (database != null && database.isOpen()) {
            database.close();
        }
        // On failure the error is only logged and the flag is not set to true; database then holds
        // null or a closed handle, so the DAOs see it as not open.
        try {
            database = new ExternalOpenHelper(context, dbPath).getWritableDatabase();
            setInitialized(true);
            Logger.log("ExternalSqlLiteManager", "初始化数据库成功: " + dbPath);
        }catch (Exception e) {
            Logger.log("ExternalSqlLiteManager", "初始化数据库失败: " + dbPath);
        }

    }

    /**
     * 辅助创建创建数据库的帮助类
     */
    private static final class ExternalOpenHelper extends SQLiteOpenHelper {

        private ExternalOpenHelper(@NonNull Context context, String name) {
            // Schema version 1, so onUpgrade runs only if this number is raised; name is the full
            // path from getDbPath.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (SchemaCallback callback : CALLBACKS) {
                callback.onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (SchemaCallback callback : CALLBACKS) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }

    private static class BackupTableCallback implements SchemaCallback {

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These columns are the ones HiddenFileBackupDao reads and writes.
            String sql = String.format("create table if not exists %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s INTEGER);", "file_hide_backup", "_id", "current_file_path", "origin_file_path", "update_time");
            Log.d("ExternalSqlLiteManager", "create table: " + sql);
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private static class NoteTableCallback implements SchemaCallback {

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The note table's schema lives in NoteDao, so the table and its DAO use the same
            // column names.
            db.execSQL(NoteDao.CREATE_TABLE_SQL);
            Log.e("ExternalSqlLiteManager", "create table: " + NoteDao.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
