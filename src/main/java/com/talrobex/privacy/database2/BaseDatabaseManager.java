/*
 * Keeps one shared SQLiteDatabase handle and an initialized flag for subclasses, which do the real
 * opening in openDatabase. init stores the application context and opens the database, and open
 * simply repeats the openDatabase call. close releases the handle and clears the flag, so the next
 * openDatabase builds a new handle. Only init sets context, so it has to run before the first
 * open.
 */
package com.talrobex.privacy.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDatabaseManager implements DatabaseProvider{
    /**
     * Set by subclasses after a successful open and cleared by close; volatile so other threads
     * see the change.
     */
    private volatile boolean initialized = false;
    protected Context context;
    // 负责单张表的创建与升级
    protected interface SchemaCallback {
        void onCreate(SQLiteDatabase db);
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    protected volatile SQLiteDatabase database;
    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void open() {
        openDatabase();
    }

    @Override
    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
            // Clearing the flag stops the next openDatabase from returning early, so it opens a
            // fresh handle.
            setInitialized(false);
        }
    }

    protected boolean isInitialized() {
        return initialized;
    }

    @Override
    public void init(Context context) {
        // Keeping the application context rather than the caller's keeps the database from being
        // tied to one activity's lifetime.
        this.context = context.getApplicationContext();
        openDatabase();
    }

    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    protected abstract void openDatabase();

}
