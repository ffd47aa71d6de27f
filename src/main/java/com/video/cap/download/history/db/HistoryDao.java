/*
 * Reads and writes download history rows through the app's ContentResolver, using content URIs
 * that FileDownloadProvider builds from the package name. One shared instance is created lazily
 * from the application context. query turns each cursor row into a DownloadHistory, newest
 * update_time first, while insert, update and delete pass ContentValues or selections straight to
 * the resolver.
 */
package com.video.cap.download.history.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.video.cap.download.contentprovider.Content;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.contentprovider.FileDownloadProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务操作的DAO类.
 */
public class HistoryDao {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static HistoryDao instance;

    private ContentResolver resolver;

    private String packageName;

    private HistoryDao(Context context) {
        this.resolver = context.getContentResolver();
        this.packageName = context.getPackageName();
    }

    /**
     * The context from the first call fixes the resolver and package name, and later contexts are
     * ignored; only its application context is kept by the singleton.
     */
    public static HistoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryDao.class) {
                if (instance == null) {
                    instance = new HistoryDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Matches history_id both in the item URI and in the selection, and returns the resolver's
     * updated-row count, or 0 for a null history.
     */
    public int update(DownloadHistory history) {
        if (history != null) {
            String selection = "history_id=?";
            String[] selectionArgs = new String[]{String.valueOf(history.getHistoryId())};
            return resolver.update(FileDownloadProvider.buildItemUri(packageName, history.getHistoryId()), history.toContentValues(), selection, selectionArgs);
        }
        return 0;
    }

    public List<DownloadHistory> query(String selection, String[] selectionArgs) {
        // 获取下载记录列表.
        final Uri uri = FileDownloadProvider.buildContentUri(packageName);
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, "update_time DESC");
        List<DownloadHistory> histories = new ArrayList<>();
        // A null or empty cursor yields an empty list, never null.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DownloadHistory history = new DownloadHistory();
                // A column missing from the cursor (index -1) leaves that field at its
                // DownloadHistory default.
                int colIndex = cursor.getColumnIndex("history_id");
                if (colIndex > -1) history.setHistoryId(cursor.getLong(colIndex));

                colIndex = cursor.getColumnIndex("update_time");
                if (colIndex > -1) history.setUpdateTime(cursor.getLong(colIndex));

                colIndex = cursor.getColumnIndex("status");
                if (colIndex > -1) history.setStatus(cursor.getInt(colIndex));

                colIndex = cursor.getColumnIndex("url");
                if (colIndex > -1) history.setUrl(cursor.getString(colIndex));

                colIndex = cursor.getColumnIndex("content");
                // The content column holds JSON text that Content.fromJson turns into an object.
                if (colIndex > -1) history.setContent(Content.fromJson(cursor.getString(colIndex)));

                histories.add(history);
            }
        }
        // Closing after the loop also covers the empty-cursor case.
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return histories;
    }

    public Uri insert(DownloadHistory history) {
        if (history != null) {
            Uri uri = FileDownloadProvider.buildContentUri(packageName);
            return resolver.insert(uri, history.toContentValues());
        }
        return null;
    }

    public int delete(String selection, String[] selectionArgs) {
        Uri uri = FileDownloadProvider.buildContentUri(packageName);
        return resolver.delete(uri, selection, selectionArgs);
    }

}
