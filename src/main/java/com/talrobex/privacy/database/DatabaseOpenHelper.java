/*
 * Opens the app's greenDAO database and moves an older schema forward on upgrade. Tables
 * introduced in later versions are created first, if they do not already exist. Every listed table
 * then goes through MigrationHelper so that existing rows carry over to the new schema.
 */
package com.talrobex.privacy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrobex.privacy.gen.BookMarksInfoDao;
import com.talrobex.privacy.gen.CloudSyncFileInfoDao;
import com.talrobex.privacy.gen.DaoMaster;
import com.talrobex.privacy.gen.FileHideInfoDao;
import com.talrobex.privacy.gen.SearchHistoryDao;
import com.talrobex.privacy.gen.SearchWebKeysDao;
import com.talrobex.privacy.gen.SearchWebSitesDao;
import com.talrobex.privacy.gen.UserDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by migrating all tables data");
        // Each check looks only at oldVersion, so the steps add up. For example, upgrading from
        // version 3 skips SearchHistory, which already exists, and creates CloudSyncFileInfo plus
        // the two search-web tables.
        if (oldVersion < 2) {
            SearchHistoryDao.createTable(db, true);
        }
        if (oldVersion < 4) {
            CloudSyncFileInfoDao.createTable(db, true);
        }
        if (oldVersion < 5) {
            SearchWebKeysDao.createTable(db, true);
            SearchWebSitesDao.createTable(db, true);
        }

        // This runs for any real upgrade, and it comes after the create steps so that every table
        // it migrates is already present.
        if (oldVersion < newVersion) {
            MigrationHelper.getInstance().migrate(db, FileHideInfoDao.class, UserDao.class, BookMarksInfoDao.class, SearchHistoryDao.class,
                    CloudSyncFileInfoDao.class, SearchWebKeysDao.class, SearchWebSitesDao.class);
        }
    }
}
