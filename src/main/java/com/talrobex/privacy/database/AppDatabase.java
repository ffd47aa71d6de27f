/*
 * Keeps one process-wide greenDAO session in static fields. init opens the writable database
 * through DatabaseOpenHelper and builds the DaoSession from it. getInstance lazily creates the
 * singleton, whose getDaoSession only reads that static session, so it returns null until init has
 * run.
 */
package com.talrobex.privacy.database;

import android.content.Context;

import com.talrobex.privacy.gen.DaoMaster;
import com.talrobex.privacy.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

public class AppDatabase {
    private static AppDatabase instance;
    private static DaoSession daoSession;
    private static DatabaseOpenHelper openHelper;
    private static Database database;
    private static String DATABASE_NAME = "lds.db";

    private AppDatabase() {
    }

    public static void init(Context context) {
        openHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null);
        context.getDatabasePath(DATABASE_NAME);
        // Opening the writable database is what runs DatabaseOpenHelper.onUpgrade when the stored
        // schema version is older than the current one.
        database = openHelper.getWritableDb();
        daoSession = new DaoMaster(database).newSession();
    }

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = new AppDatabase();
                }
            }
        }
        return instance;
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }
}
