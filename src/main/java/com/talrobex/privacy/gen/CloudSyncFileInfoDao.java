package com.talrobex.privacy.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talrobex.privacy.hidefile.PrivacyItem;

import n.d.a.i_2;
import n.d.a.m.c_2;

/** 
 * DAO for table "cloud_sync_file_record".
*/
public class CloudSyncFileInfoDao extends n.d.a.a<PrivacyItem, Long> {

    public static final String TABLENAME = "cloud_sync_file_record";

    /**
     * Properties of entity PrivacyItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column indexes 0 to 9 here must match the column order in createTable and the cursor
         * offsets below. Each bind index is the column index plus one.
         */
        public final static i_2 Id = new i_2(0, Long.class, "id", true, "_id");
        public final static i_2 FilePath = new i_2(1, String.class, "filePath", false, "file_path");
        public final static i_2 RelativePath = new i_2(2, String.class, "relativePath", false, "relative_path");
        public final static i_2 OriginName = new i_2(3, String.class, "originName", false, "origin_name");
        public final static i_2 FileId = new i_2(4, String.class, "fileId", false, "file_id");
        public final static i_2 Status = new i_2(5, int.class, "status", false, "status");
        public final static i_2 FileSize = new i_2(6, long.class, "fileSize", false, "file_size");
        public final static i_2 MimeType = new i_2(7, String.class, "mimeType", false, "mime_type");
        public final static i_2 StorageId = new i_2(8, String.class, "storageId", false, "storage_id");
        public final static i_2 Version = new i_2(9, String.class, "version", false, "version");
    }


    public CloudSyncFileInfoDao(n.d.a.o.a config) {
        super(config);
    }
    
    public CloudSyncFileInfoDao(n.d.a.o.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(n.d.a.m.a db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // status and file_size are NOT NULL, so both are always bound from primitives. All text
        // columns may be NULL.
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
    public static void dropTable(n.d.a.m.a db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cloud_sync_file_record\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void a(c_2 stmt, PrivacyItem entity) {
        // Clearing first leaves every skipped null field bound as NULL instead of a value from the
        // previous row.
        stmt.clearBindings();
 
        // A null id leaves _id unbound so AUTOINCREMENT assigns it.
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
        // Indexes 6 and 7 are bound unconditionally because both columns reject NULL.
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
    protected final void a(SQLiteStatement stmt, PrivacyItem entity) {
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
    public Long b(Cursor cursor, int offset) {
        // offset lets the key be read from a row whose columns do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrivacyItem a(Cursor cursor, int offset) {
        // Constructor arguments follow the column order 0 to 9. The two primitive columns have no
        // null check.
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
    public void a(Cursor cursor, PrivacyItem entity, int offset) {
        // Offsets 0 to 9 are read in the same column order the binders write, each bind index
        // minus one.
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
    protected final Long a(PrivacyItem entity, long rowId) {
        // The database-assigned row id is written back into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long e(PrivacyItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean n() {
        return true;
    }


    /** @inheritdoc */
    @Override
    public boolean g(PrivacyItem entity) {
        // An entity counts as having a key once its id is set.
        return entity.getId() != null;
    }

}
