/*
 * Maps PrivacyItem objects to rows of the cloud_sync_file_record table for greenDAO's AbstractDao,
 * with the same create, drop, bind and read flow as BookMarksInfoDao. The column names do not
 * match the accessors that fill them: file_path holds getName, relative_path getPath, origin_name
 * getDir, file_id getExtra, status getType, file_size getSize, mime_type getHash, storage_id
 * getStatus and version getTag. Reads apply the same pairing in reverse. bindValues, both
 * readEntity methods and the CREATE TABLE list must therefore keep one column order, ordinals 0–9.
 */
package com.talrobex.privacy.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talrobex.privacy.hidefile.PrivacyItem;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "cloud_sync_file_record".
*/
public class CloudSyncFileInfoDao extends org.greenrobot.greendao.AbstractDao<PrivacyItem, Long> {

    public static final String TABLENAME = "cloud_sync_file_record";

    /**
     * Properties of entity PrivacyItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These Property names describe columns. Which entity field fills each column is set by
         * bindValues and readEntity, not by these names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "file_path");
        public final static Property RelativePath = new Property(2, String.class, "relativePath", false, "relative_path");
        public final static Property OriginName = new Property(3, String.class, "originName", false, "origin_name");
        public final static Property FileId = new Property(4, String.class, "fileId", false, "file_id");
        public final static Property Status = new Property(5, int.class, "status", false, "status");
        public final static Property FileSize = new Property(6, long.class, "fileSize", false, "file_size");
        public final static Property MimeType = new Property(7, String.class, "mimeType", false, "mime_type");
        public final static Property StorageId = new Property(8, String.class, "storageId", false, "storage_id");
        public final static Property Version = new Property(9, String.class, "version", false, "version");
    }


    public CloudSyncFileInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public CloudSyncFileInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // status and file_size are NOT NULL because they are filled from primitive int and long
        // accessors; every text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"cloud_sync_file_record\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"file_path\" TEXT," + // 1: filePath
                "\"relative_path\" TEXT," + // 2: relativePath
                "\"origin_name\" TEXT," + // 3: originName
                "\"file_id\" TEXT," + // 4: fileId
                "\"status\" INTEGER NOT NULL ," + // 5: status
                "\"file_size\" INTEGER NOT NULL ," + // 6: fileSize
                "\"mime_type\" TEXT," + // 7: mimeType
                "\"storage_id\" TEXT," + // 8: storageId
                "\"version\" TEXT);"); // 9: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cloud_sync_file_record\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PrivacyItem entity) {
        // Clearing first stops a reused statement from carrying a previous item's values into
        // columns whose field is now null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // getName fills slot 2, the file_path column; each slot number is the column's ordinal
        // plus one.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String dir = entity.getDir();
        if (dir != null) {
            stmt.bindString(4, dir);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(5, extra);
        }
        // getType goes into the integer status column and getSize into file_size; both are
        // primitives and are bound on every call.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getSize());
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(8, hash);
        }
 
        // getStatus is a String and is stored in storage_id, separate from the integer status
        // column in slot 6.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(10, tag);
        }
    }

    /**
     * Uses the same slot mapping as the DatabaseStatement overload above, for Android's
     * SQLiteStatement; the two overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PrivacyItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String dir = entity.getDir();
        if (dir != null) {
            stmt.bindString(4, dir);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(5, extra);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getSize());
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(8, hash);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(10, tag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id at offset yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrivacyItem readEntity(Cursor cursor, int offset) {
        // Constructor arguments are passed in column order, offset+0 to offset+9. With offset 0,
        // file_size is read from column 6. Both NOT NULL columns are read without null checks.
        PrivacyItem entity = new PrivacyItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // relativePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // originName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileId
            cursor.getInt(offset + 5), // status
            cursor.getLong(offset + 6), // fileSize
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mimeType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // storageId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrivacyItem entity, int offset) {
        // Writes back through the setters that mirror the getters bindValues uses, so a row
        // round-trips: file_path returns to setName, storage_id to setStatus, and version to
        // setTag.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDir(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExtra(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setSize(cursor.getLong(offset + 6));
        entity.setHash(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PrivacyItem entity, long rowId) {
        // Stores the new row id so hasKey is true afterwards and updates use that _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrivacyItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows by the key kept in
        // updateKeyAfterInsert.
        return true;
    }


    /** @inheritdoc */
    @Override
    public boolean hasKey(PrivacyItem entity) {
        return entity.getId() != null;
    }

}
