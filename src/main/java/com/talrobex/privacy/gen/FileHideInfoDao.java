package com.talrobex.privacy.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talrobex.privacy.hidefile.FileHideInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FILE_HIDE_INFO".
*/
public class FileHideInfoDao extends AbstractDao<FileHideInfo, Long> {

    public static final String TABLENAME = "FILE_HIDE_INFO";

    /**
     * Properties of entity FileHideInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property OriginalFilePath = new Property(2, String.class, "originalFilePath", false, "ORIGINAL_FILE_PATH");
        public final static Property CurrentFilePath = new Property(3, String.class, "currentFilePath", false, "CURRENT_FILE_PATH");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property FileSuffix = new Property(5, String.class, "fileSuffix", false, "FILE_SUFFIX");
        public final static Property OriginalFileDir = new Property(6, String.class, "originalFileDir", false, "ORIGINAL_FILE_DIR");
        public final static Property CurrentFileDir = new Property(7, String.class, "currentFileDir", false, "CURRENT_FILE_DIR");
        public final static Property Rotate = new Property(8, Float.class, "rotate", false, "ROTATE");
        public final static Property DeleteFilePath = new Property(9, String.class, "deleteFilePath", false, "DELETE_FILE_PATH");
        public final static Property DataMimeType = new Property(10, String.class, "dataMimeType", false, "DATA_MIME_TYPE");
        public final static Property Size = new Property(11, long.class, "size", false, "SIZE");
        public final static Property Duration = new Property(12, long.class, "duration", false, "DURATION");
        public final static Property Width = new Property(13, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(14, int.class, "height", false, "HEIGHT");
        public final static Property CropPath = new Property(15, String.class, "cropPath", false, "CROP_PATH");
        public final static Property IconRes = new Property(16, int.class, "iconRes", false, "ICON_RES");
    }

    public FileHideInfoDao(DaoConfig config) {
        super(config);
    }

    public FileHideInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_HIDE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"ORIGINAL_FILE_PATH\" TEXT," + // 2: originalFilePath
                "\"CURRENT_FILE_PATH\" TEXT," + // 3: currentFilePath
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 4: updateTime
                "\"FILE_SUFFIX\" TEXT," + // 5: fileSuffix
                "\"ORIGINAL_FILE_DIR\" TEXT," + // 6: originalFileDir
                "\"CURRENT_FILE_DIR\" TEXT," + // 7: currentFileDir
                "\"ROTATE\" REAL," + // 8: rotate
                "\"DELETE_FILE_PATH\" TEXT," + // 9: deleteFilePath
                "\"DATA_MIME_TYPE\" TEXT," + // 10: dataMimeType
                "\"SIZE\" INTEGER NOT NULL," + // 11: size
                "\"DURATION\" INTEGER NOT NULL," + // 12: duration
                "\"WIDTH\" INTEGER NOT NULL," + // 13: width
                "\"HEIGHT\" INTEGER NOT NULL," + // 14: height
                "\"CROP_PATH\" TEXT," + // 15: cropPath
                "\"ICON_RES\" INTEGER NOT NULL );"); // 16: iconRes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_HIDE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileHideInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String originalFilePath = entity.getOriginalFilePath();
        if (originalFilePath != null) {
            stmt.bindString(3, originalFilePath);
        }
        String currentFilePath = entity.getCurrentFilePath();
        if (currentFilePath != null) {
            stmt.bindString(4, currentFilePath);
        }
        stmt.bindLong(5, entity.getUpdateTime());
        String fileSuffix = entity.getFileSuffix();
        if (fileSuffix != null) {
            stmt.bindString(6, fileSuffix);
        }
        String originalFileDir = entity.getOriginalFileDir();
        if (originalFileDir != null) {
            stmt.bindString(7, originalFileDir);
        }
        String currentFileDir = entity.getCurrentFileDir();
        if (currentFileDir != null) {
            stmt.bindString(8, currentFileDir);
        }
        Float rotate = entity.getRotate();
        if (rotate != null) {
            stmt.bindDouble(9, rotate);
        }
        String deleteFilePath = entity.getDeleteFilePath();
        if (deleteFilePath != null) {
            stmt.bindString(10, deleteFilePath);
        }
        String dataMimeType = entity.getDataMimeType();
        if (dataMimeType != null) {
            stmt.bindString(11, dataMimeType);
        }
        stmt.bindLong(12, entity.getSize());
        stmt.bindLong(13, entity.getDuration());
        stmt.bindLong(14, entity.getWidth());
        stmt.bindLong(15, entity.getHeight());
        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(16, cropPath);
        }
        stmt.bindLong(17, entity.getIconRes());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileHideInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileHideInfo readEntity(Cursor cursor, int offset) {
        FileHideInfo entity = new FileHideInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileHideInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOriginalFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
        entity.setFileSuffix(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOriginalFileDir(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCurrentFileDir(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRotate(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setDeleteFilePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDataMimeType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSize(cursor.getLong(offset + 11));
        entity.setDuration(cursor.getLong(offset + 12));
        entity.setWidth(cursor.getInt(offset + 13));
        entity.setHeight(cursor.getInt(offset + 14));
        entity.setCropPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIconRes(cursor.getInt(offset + 16));
     }

    @Override
    protected final Long updateKeyAfterInsert(FileHideInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileHideInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileHideInfo entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
