/*
 * Stores memo entries in the note table; the external database helper runs CREATE_TABLE_SQL when
 * it creates the file. Each method calls provider.open and gives up with false, 0 or null when the
 * handle is not open. MemoItem._id links an item to its row: -1 means the item has no row,
 * insertNote writes in the new id, and update and delete find the row by it. getAllNotes returns
 * items with the newest date first.
 */
package com.talrobex.privacy.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.privacy.hidefile.MemoItem;

import java.util.ArrayList;
import java.util.List;

public class NoteDao {
    private static final String TAG = "NoteSQLDao";
    protected static final String COLUMN_ID = "_id";
    protected static final String TABLE_NAME = "note";
    protected static final String COLUMN_TITLE = "title";
    protected static final String COLUMN_CONTENT = "content";
    protected static final String COLUMN_DATE = "date";
    /**
     * Sort clause for getAllNotes: the largest date value comes first.
     */
    protected static final String ORDER_BY_DATE_DESC = COLUMN_DATE + " DESC";

    /**
     * Title and content are not null, so an insert with a null title or content fails and
     * insertNote returns false.
     */
    public static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " (" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_TITLE + " text not null, " +
                    COLUMN_CONTENT + " text not null, " +
                    COLUMN_DATE + " integer);";

    private static final String COUNT_SQL = "select count(*) from " + TABLE_NAME;
    @NonNull
    private DatabaseProvider provider;

    public NoteDao(@NonNull DatabaseProvider provider) {
        this.provider = provider;
    }
    /** 删除日记 */
    public boolean deleteNote(final MemoItem item) {
        // -1 marks an item that was never saved or whose insert failed, so there is no row to
        // delete.
        if (item._id == -1L) {
            return false;
        }
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db)) return false;

        // The numeric id is embedded directly, for example _id='42'; the method returns false when
        // no row matched.
        String where = COLUMN_ID + "='" + item._id + "'";
        if (db.delete(TABLE_NAME, where, null) <= 0) {
            Log.e(TAG, "db delete fail!");
            return false;
        }
        return true;
    }

    /** 插入新日记 */
    public boolean insertNote(MemoItem item) {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db)) return false;

        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, item.title);
        values.put(COLUMN_CONTENT, item.content);
        values.put(COLUMN_DATE, item.date);
        // insert returns the new row id, or -1 on failure; it is stored straight into item so that
        // later update and delete calls can find the row.
        item._id = db.insert(TABLE_NAME, null, values);
        if (item._id == -1L) {
            Log.e(TAG, "db insert fail!");
            return false;
        }
        return true;
    }

    /** 更新日记 */
    public boolean updateNote(MemoItem item) {
        if (item._id == -1L) {
            return false;
        }
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db)) return false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, item.title);
        values.put(COLUMN_CONTENT, item.content);
        values.put(COLUMN_DATE, item.date);
        String where = COLUMN_ID + "='" + item._id + "'";
        // If no row changed, for example because the row was already deleted, the method returns
        // false.
        if (db.update(TABLE_NAME, values, where, null) <= 0) {
            Log.d(TAG, "db update fail!");
            return false;
        }
        return true;
    }

    /** 删除多条日记 */
    public boolean deleteNotes(List<MemoItem> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db)) return false;

        // Joins the ids with or, so ids 3 and 7 give _id='3' or _id='7' and one delete statement
        // removes them all. The method returns true if any row was removed, even when some ids
        // matched nothing.
        int count = items.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(COLUMN_ID + "='" + items.get(i)._id + "'");
            if (i != count - 1) {
                builder.append(" or ");
            }
        }
        String where = builder.toString();
        if (db.delete(TABLE_NAME, where, null) <= 0) {
            Log.e(TAG, "db delete fail!");
            return false;
        }
        return true;
    }


    /**
     * 查询日记数量
     */
    public int count() {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db)) return 0;

        int count = 0;
        // count(*) always yields exactly one row, so the cursor is read at its first position
        // without checking.
        Cursor cur = db.rawQuery(COUNT_SQL, null);
        cur.moveToFirst();
        count = cur.getInt(0);
        cur.close();
        return count;

    }

    /**
     * Null only when the database is not open; an empty table gives an empty list.
     */
    @Nullable
    public List<MemoItem> getAllNotes() {
        provider.open();
        SQLiteDatabase db = provider.getDatabase();
        if (!isDatabaseOpen(db)) return null;

        Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, ORDER_BY_DATE_DESC, null);
        return readNotes(cur);
    }

    /**
     * Same pattern as the backup reader: rows that fail to read are skipped, and an empty cursor
     * throws on its first read, which is caught, so the list comes back empty.
     */
    private List<MemoItem> readNotes(Cursor cur) {
        List<MemoItem> result = new ArrayList<MemoItem>();
        if (cur != null && !cur.isClosed()) {
            cur.moveToFirst();
            MemoItem item;
            do {
                try {
                    item = new MemoItem();
                    item._id = cur.getLong(cur.getColumnIndex(COLUMN_ID));
                    item.title = cur.getString(cur.getColumnIndex(COLUMN_TITLE));
                    item.content = cur.getString(cur.getColumnIndex(COLUMN_CONTENT));
                    item.date = cur.getLong(cur.getColumnIndex(COLUMN_DATE));
                    result.add(item);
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
    private boolean isDatabaseOpen(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }
}
