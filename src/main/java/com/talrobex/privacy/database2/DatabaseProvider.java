/*
 * Contract the DAOs rely on: init once with a context, call open before each use, then read
 * getDatabase, which may be null.
 */
package com.talrobex.privacy.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

public interface DatabaseProvider {

    @Nullable
    SQLiteDatabase getDatabase();

    void open();

    void close();

    void init(Context context);
}
