/*
 * Exposes the download history table to other components through a ContentProvider whose authority
 * is the app's package name plus .video.download. Each query, insert, delete and update is
 * synchronized on the provider, opens the shared writable database on demand, and runs on the
 * single table. For changes that touched rows, it notifies observers of the calling URI. The
 * static builders give callers the same URIs that onCreate registers with the matcher, which
 * getType uses to pick a MIME type.
 */
package com.video.cap.download.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FileDownloadProvider extends ContentProvider {

    private static final String TABLE_NAME = DownloadHistory.TABLE_NAME;

    public static final String AUTHORITY_FORMAT = "%s.video.download";
    private static final String BASE_URI_FORMAT = "content://%s/download_history";
    /**
     * The # wildcard matches a numeric last segment, so download_history/7 is an item URI while
     * download_history alone is the directory.
     */
    private static final String ITEM_PATH = TABLE_NAME + "/#";

    private static final int CODE_DIR = 0;
    private static final int CODE_ITEM = 1;

    private UriMatcher uriMatcher;
    private SQLiteDatabase database;
    private SQLManager.OrmDBHelper dbHelper;

    private static String authorityFor(String packageName) {
        return String.format(AUTHORITY_FORMAT, packageName);
    }

    /**
     * For package p the authority is p.video.download and the path is download_history.
     */
    public static Uri buildContentUri(String packageName) {
        return Uri.parse(String.format(BASE_URI_FORMAT, authorityFor(packageName)));
    }

    /**
     * Adds the id as a final path segment, matching ITEM_PATH.
     */
    public static Uri buildItemUri(String packageName, long id) {
        return ContentUris.withAppendedId(buildContentUri(packageName), id);
    }

    @Override
    public boolean onCreate() {
        String packageName = getContext().getPackageName();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authorityFor(packageName), TABLE_NAME, CODE_DIR);
        uriMatcher.addURI(authorityFor(packageName), ITEM_PATH, CODE_ITEM);
        // Takes the process-wide helper; the database itself is opened lazily on first access.
        dbHelper = SQLManager.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName = getTableName(uri);
        if (!TextUtils.isEmpty(tableName)) {
            openDatabase();
            return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CODE_DIR:
                return "vnd.android.cursor.dir/histories";
            case CODE_ITEM:
                return "vnd.android.cursor.item/history";
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String tableName = getTableName(uri);
        if (!TextUtils.isEmpty(tableName)) {
            openDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on error. Only a positive id
            // counts as success, so a failure returns null without notifying.
            long resultId = database.insert(tableName, null, values);
            Uri newUri = ContentUris.withAppendedId(uri, resultId);
            if (resultId > 0) {
                notifyChange(uri);
                return newUri;
            }
        }
        return null;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (!TextUtils.isEmpty(tableName)) {
            openDatabase();
            int affectedCount = database.delete(tableName, selection, selectionArgs);
            if (affectedCount > 0) {
                notifyChange(uri);
                return affectedCount;
            }
        }
        return 0;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (!TextUtils.isEmpty(tableName)) {
            openDatabase();
            int affectedCount = database.update(tableName, values, selection, selectionArgs);
            if (affectedCount > 0) {
                notifyChange(uri);
                return affectedCount;
            }
        }
        return 0;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private void openDatabase() {
        // Reopens when SQLManager.closeDatabase or anything else has closed the shared database
        // since the last call.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Every URI maps to the one table, so the emptiness checks in the callers always pass.
     */
    private static String getTableName(Uri uri) {
        return TABLE_NAME;
    }
}
