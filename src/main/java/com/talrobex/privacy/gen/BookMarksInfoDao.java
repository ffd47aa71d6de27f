/*
 * Maps BookMarkInfo objects to rows of the BOOK_MARKS_INFO SQLite table for greenDAO's
 * AbstractDao. AbstractDao calls the overrides here to create and drop the table, write an
 * entity's fields into a prepared statement, and rebuild entities from a cursor. One column order
 * runs through all of them: Properties ordinals 0–4, the CREATE TABLE list, statement slots 1–5
 * and cursor positions offset+0 to offset+4. Adding or moving a column means changing every one of
 * these places together, or values land in the wrong column.
 */
package com.talrobex.privacy.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talrobex.privacy.hidefile.BookMarkInfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "BOOK_MARKS_INFO".
*/
public class BookMarksInfoDao extends org.greenrobot.greendao.AbstractDao<BookMarkInfo, Long> {

    public static final String TABLENAME = "BOOK_MARKS_INFO";

    /**
     * Properties of entity BookMarkInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in "_id"; each ordinal must match the cursor offset
         * used for that field in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public BookMarksInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public BookMarksInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, leaving an
        // existing table untouched instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_MARKS_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON_URL\" TEXT," + // 2: iconUrl
                "\"URL\" TEXT," + // 3: url
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_MARKS_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookMarkInfo entity) {
        // Bindings are cleared first because the statement is reused. A null field is then just
        // left unbound and is written as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so on insert SQLite assigns the AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        // updateTime is a primitive long and its column is NOT NULL, so it is always bound here.
        stmt.bindLong(5, entity.getUpdateTime());
    }

    /**
     * Uses the same slot order as the DatabaseStatement overload, for Android's raw
     * SQLiteStatement; the two overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookMarkInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; a NULL _id gives a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookMarkInfo readEntity(Cursor cursor, int offset) {
        // Example: with offset 2, name comes from cursor column 3 and updateTime from column 6.
        // updateTime is read without a null check because its column is NOT NULL.
        BookMarkInfo entity = new BookMarkInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getLong(offset + 4) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookMarkInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BookMarkInfo entity, long rowId) {
        // Copies the new SQLite row id into the entity, so hasKey becomes true and later updates
        // and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookMarkInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }


    /** @inheritdoc */
    @Override
    public boolean hasKey(BookMarkInfo entity) {
        return entity.getId() != null;
    }

}
