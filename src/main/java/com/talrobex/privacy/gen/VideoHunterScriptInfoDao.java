package com.talrobex.privacy.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talrobex.privacy.hidefile.MediaSelectInfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "VIDEO_HUNTER_SCRIPT_INFO".
*/
public class VideoHunterScriptInfoDao extends org.greenrobot.greendao.AbstractDao<MediaSelectInfo, Long> {

    public static final String TABLENAME = "VIDEO_HUNTER_SCRIPT_INFO";

    /**
     * Properties of entity MediaSelectInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Domain = new Property(1, String.class, "title", false, "DOMAIN");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property ThumbPath = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property MimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Uri = new Property(5, String.class, "uri", false, "URI");
        public final static Property Mode = new Property(6, String.class, "mode", false, "MODE");
    }


    public VideoHunterScriptInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public VideoHunterScriptInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_HUNTER_SCRIPT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOMAIN\" TEXT," + // 1: title
                "\"PATH\" TEXT," + // 2: path
                "\"THUMB_PATH\" TEXT," + // 3: thumbPath
                "\"MIME_TYPE\" TEXT," + // 4: mimeType
                "\"URI\" TEXT," + // 5: uri
                "\"MODE\" TEXT );"); // 6: mode
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_HUNTER_SCRIPT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaSelectInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(4, thumbPath);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(6, uri);
        }
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(7, mode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaSelectInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(4, thumbPath);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(6, uri);
        }
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(7, mode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MediaSelectInfo readEntity(Cursor cursor, int offset) {
        return new MediaSelectInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
        );
    }

    @Override
    public void readEntity(Cursor cursor, MediaSelectInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUri(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MediaSelectInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaSelectInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaSelectInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
