/*
 * Reads and writes rows of file_hide_backup, matched by current_file_path, on whatever handle the
 * provider supplies. Each public method first calls provider.open and checks that the handle is
 * open, and gives up with null, 0 or no action when it is not. Lookups go through queryByPath and
 * readBackups. saveAll inserts or updates a list inside one transaction, updateByPath changes the
 * row found by path, and saveMap runs updateByPath for each map entry inside a transaction.
 */
package com.talrobex.privacy.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.hidefile.FileHideBackup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HiddenFileBackupDao {
    @NonNull
    private DatabaseProvider provider;

    public HiddenFileBackupDao(@NonNull DatabaseProvider provider) {
        this.provider = provider;
    }

    /**
     * Maps each cursor row to a FileHideBackup, skips rows whose columns fail to read, and closes
     * the cursor. With an empty cursor moveToFirst fails, so the first read throws and the
     * exception is swallowed, and an empty list is returned.
     */
    private List<FileHideBackup> readBackups(Cursor cur) {
        List<FileHideBackup> result = new ArrayList<>();
        if (cur != null && !cur.isClosed()) {
            cur.moveToFirst();
            FileHideBackup backup;
            do {
                try {
                    backup = new FileHideBackup();
                    backup.setId(cur.getLong(cur.getColumnIndex("_id")));
                    backup.setCurrentFilePath(cur.getString(cur.getColumnIndex("current_file_path")));
                    backup.setOriginFilePath(cur.getString(cur.getColumnIndex("origin_file_path")));
                    backup.setUpdateTime(cur.getLong(cur.getColumnIndex("update_time")));
                    result.add(backup);
                }
                catch (Exception e) {
                    // ignore
                }
            }
            while (cur.moveToNext());
            cur.close();
        }
        return result;
    }

    /**
     * Returns every row whose current_file_path equals path, or null when the database is
     * unavailable or the query throws; callers treat null and an empty list alike.
     */
    private List<FileHideBackup> queryByPath(String path) {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (isDatabaseOpen(db)) {
            try {
                Cursor cursor = db.query("file_hide_backup", FileHideBackup.ALL_COLUMNS, String.format("%s=?", "current_file_path"), new String[]{path}, null, null, null);
                return readBackups(cursor);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public FileHideBackup findByPath(String path) {
        if (TextUtils.isEmpty(path)) return null;

        List<FileHideBackup> backupList = queryByPath(path);

        // If several rows share the path, the first row from the cursor is the one returned.
        return (backupList != null && !backupList.isEmpty()) ? backupList.get(0) : null;
    }

    private boolean isDatabaseOpen(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }
    /**
     * Matches each item by its current path: an existing row lends its _id and is updated,
     * otherwise a new row is inserted. Returns inserted plus updated rows, for example 3 for two
     * new paths and one known path. Returns 0 for an empty list, a closed database or any
     * exception, and an exception rolls back the whole transaction.
     */
    public long saveAll(@NonNull List<FileHideBackup> list) {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db) || list.isEmpty())
            return 0;

        int count = 0;
        db.beginTransaction();
        try {
            for (FileHideBackup backup : list) {
                // The lookup reads the same handle inside the open transaction, so rows inserted
                // earlier in the loop are visible; two items with one path end as one row,
                // inserted and then updated, counting 2.
                List<FileHideBackup> existBackup = queryByPath(backup.getCurrentFilePath());
                if (existBackup == null || existBackup.isEmpty()) {
                    if (db.insert("file_hide_backup", null, FileHideBackup.toContentValues(backup)) != -1) count++;
                }else {
                    backup.setId(existBackup.get(0).getId());
                    count += db.update("file_hide_backup", FileHideBackup.toContentValues(backup), String.format("%s=?", "_id"), new String[]{String.valueOf(backup.getId())});
                }

            }
            // Without this call, endTransaction rolls back everything written in the loop.
            db.setTransactionSuccessful();
            return count;
        }catch (Exception e) {
            Logger.log("ExternalSqlLiteManager", e.getMessage());
        } finally {
            // Errors from endTransaction are swallowed so they cannot replace the result already
            // chosen.
            try {
                db.endTransaction();

            }catch (Exception ignore) {
            }
        }

        return 0;
    }

    /**
     * 使用当前文件路径更新备份信息
     * @param currentFilePath 当前文件的路径
     * @param backup 备份信息
     * @return 影响的行数
     */
    public long updateByPath(String currentFilePath,FileHideBackup backup) {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db) || TextUtils.isEmpty(currentFilePath) || backup == null) {
            return 0;
        }
        List<FileHideBackup> backups = queryByPath(currentFilePath);
        // Nothing is inserted when no row has this path; the method then returns 0.
        if (backups == null || backups.isEmpty()) {
            return 0;
        }

        // Copies the stored _id onto the caller's object, which is changed in place, so the update
        // targets exactly that row.
        backup.setId(backups.get(0).getId());
        int rowChanged;
        try {
            rowChanged = db.update("file_hide_backup", FileHideBackup.toContentValues(backup), String.format("%s=?", "_id"), new String[]{String.valueOf(backup.getId())});
        }catch (Exception e) {
            return 0;
        }

        return rowChanged;
    }


    /**
     * 按当前文件路径批量更新备份信息
     * @param map files{k: currentFilePath, v: 备份信息}
     * @return 影响的行数
     */
    public long saveMap(Map<String, FileHideBackup> map) {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (map == null || map.isEmpty() || !isDatabaseOpen(db)) {
            return 0;
        }

        int count = 0;
        db.beginTransaction();
        try {
            for (Map.Entry<String, FileHideBackup> entry : map.entrySet()) {
                // updateByPath catches its own errors and returns 0, so a failed entry only lowers
                // the count and does not roll back the other entries.
                count += updateByPath(entry.getKey(), entry.getValue());
            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            Logger.log("ExternalSqlLiteManager", e.getMessage());
            return 0;
        }
        finally {
            db.endTransaction();
        }

        return count;
    }

    /**
     * Deletes every row with this current path; an empty path, a closed database or a delete error
     * leaves the table untouched, and nothing is reported.
     */
    public void deleteByPath(String currentFilePath) {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (TextUtils.isEmpty(currentFilePath) || !isDatabaseOpen(db)) return;

        try {
            db.delete("file_hide_backup", "current_file_path=?", new String[]{currentFilePath});
        }catch (Exception ignore) {

        }
    }
}
