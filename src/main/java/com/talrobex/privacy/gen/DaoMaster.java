package com.talrobex.privacy.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FileHideInfoDao.createTable(db, ifNotExists);
        BookMarksInfoDao.createTable(db, ifNotExists);
        CloudSyncFileInfoDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        SearchWebKeysDao.createTable(db, ifNotExists);
        SearchWebSitesDao.createTable(db, ifNotExists);
        VideoHunterScriptInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FileHideInfoDao.dropTable(db, ifExists);
        BookMarksInfoDao.dropTable(db, ifExists);
        CloudSyncFileInfoDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        SearchWebKeysDao.dropTable(db, ifExists);
        SearchWebSitesDao.dropTable(db, ifExists);
        VideoHunterScriptInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FileHideInfoDao.class);
        registerDaoClass(BookMarksInfoDao.class);
        registerDaoClass(CloudSyncFileInfoDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(SearchWebKeysDao.class);
        registerDaoClass(SearchWebSitesDao.class);
        registerDaoClass(VideoHunterScriptInfoDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
