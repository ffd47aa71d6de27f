/*
 * Describes one row of the file_hide_backup table, pairing a file's current path with its original
 * path and an update time. The column constants name the table schema, and ALL_COLUMNS lists all
 * four of them for queries. toContentValues turns an instance into the ContentValues map that
 * Android database calls take, leaving out any field that still holds its unset default.
 */
package com.talrobex.privacy.hidefile;

import android.content.ContentValues;
import android.text.TextUtils;

public final class FileHideBackup {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "file_hide_backup";


    /**
     * id
     */
    public static final String COLUMN_ID = "_id";

    /**
     * 当前文件路径
     */
    public static final String COLUMN_CURRENT_PATH = "current_file_path";


    /**
     * 原文件路径
     */
    public static final String COLUMN_ORIGIN_PATH = "origin_file_path";

    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_CURRENT_PATH,
            COLUMN_ORIGIN_PATH,
            COLUMN_UPDATE_TIME
    };

    /**
     * -1 marks an id that has not been assigned; toContentValues omits the _id column while it
     * stays negative.
     */
    private long id = -1;

    private String currentFilePath;
    private String originFilePath;
    private long updateTime;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getOriginFilePath() {
        return originFilePath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public void setOriginFilePath(String originFilePath) {
        this.originFilePath = originFilePath;
    }

    public void setCurrentFilePath(String currentFilePath) {
        this.currentFilePath = currentFilePath;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public static ContentValues toContentValues(FileHideBackup info) {
        ContentValues values = new ContentValues();
        // Only set columns are written: for example, id -1, both paths set and updateTime 0 give a
        // map with just the two path columns. Empty or null paths are skipped because
        // TextUtils.isEmpty covers both, and a null info throws NullPointerException.
        if (info.id >= 0) values.put(COLUMN_ID, info.id);
        if (!TextUtils.isEmpty(info.getCurrentFilePath())) values.put(COLUMN_CURRENT_PATH, info.getCurrentFilePath());
        if (!TextUtils.isEmpty(info.getOriginFilePath())) values.put(COLUMN_ORIGIN_PATH, info.getOriginFilePath());
        if (info.getUpdateTime() > 0) values.put(COLUMN_UPDATE_TIME, info.getUpdateTime());
        return values;
    }
}
