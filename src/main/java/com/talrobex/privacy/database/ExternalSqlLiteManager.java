/*
 * Gives a single shared entry point to the second database layer. One DatabaseProvider is created
 * with the instance, and init hands it the context on the main thread. Both DAO getters lazily
 * wrap that same provider, so close shuts down the storage behind both DAOs at once.
 */
package com.talrobex.privacy.database;

import android.content.Context;

import androidx.annotation.MainThread;

import com.talrobex.privacy.database2.DatabaseProvider;
import com.talrobex.privacy.database2.ExternalSqliteManager;
import com.talrobex.privacy.database2.HiddenFileBackupDao;
import com.talrobex.privacy.database2.NoteDao;

/**
 * SqlLite 数据库管理类。
 */
public class ExternalSqlLiteManager {
    public static final String LOG_TAG = "ExternalSqlLiteManager";
    private final DatabaseProvider provider = new ExternalSqliteManager();

    private HiddenFileBackupDao legacyManager;
    private NoteDao sessionManager;

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private volatile static ExternalSqlLiteManager instance;

    private ExternalSqlLiteManager() {
    }

    public static ExternalSqlLiteManager getInstance() {
        if (instance == null) {
            synchronized (ExternalSqlLiteManager.class) {
                if (instance == null) {
                    instance = new ExternalSqlLiteManager();
                }
            }
        }
        return instance;
    }

    @MainThread
    public void init(Context context) {
        provider.init(context);
    }

    @Deprecated
    public synchronized HiddenFileBackupDao getLegacyManager() {
        if (legacyManager == null) {
            legacyManager = new HiddenFileBackupDao(provider);
        }
        return legacyManager;
    }


    public synchronized NoteDao getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new NoteDao(provider);
        }
        return sessionManager;
    }

    public synchronized void close() {
        if (provider != null) {
            provider.close();
        }
    }
}
