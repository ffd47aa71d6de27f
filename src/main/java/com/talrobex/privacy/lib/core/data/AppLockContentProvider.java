/*
 * Exposes the lock's on/off switch across processes through ContentProvider.call: the static
 * getStatus and setStatus helpers send a method name and Bundle to CONTENT_URI, and the provider's
 * call dispatches on that name to AppLockPrefs using the provider's own Context. Because
 * AppLockPrefs keeps the status in a static field, routing every read and write through the
 * provider keeps that copy in the provider's process. The table methods insert, update, delete,
 * query and getType just return null or 0.
 */
package com.talrobex.privacy.lib.core.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.privacy.lib.lock.AppLockManager;

public class AppLockContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.talrobex.privacy.lock.SharedPrefProvider");
    private static final int PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;
    public static final String KEY_SWITCH_STATUS = "key_switch_status";
    public static final String GET_STATUS_METHOD = "getStatus";
    public static final String SET_STATUS_METHOD = "setStatus";
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = -1;


    /**
     * Relies on AppLockManager already holding a Context; the overloads taking a Context avoid
     * that.
     */
    private static ContentResolver getResolver() {
        return AppLockManager.getInstance().getContext().getContentResolver();
    }

    private static ContentResolver getResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * A null reply is read as STATUS_OFF.
     */
    public static int getStatus() {
        Bundle bundle = getResolver().call(AppLockContentProvider.CONTENT_URI, GET_STATUS_METHOD, null, null);
        if (bundle != null) {
            return bundle.getInt(KEY_SWITCH_STATUS);
        } else {
            return STATUS_OFF;
        }
    }

    public static int getStatus(Context context) {
        Bundle bundle = getResolver(context).call(AppLockContentProvider.CONTENT_URI, GET_STATUS_METHOD, null, null);
        if (bundle != null) {
            return bundle.getInt(KEY_SWITCH_STATUS);
        } else {
            return STATUS_OFF;
        }
    }

    public static void setStatus(boolean isOpen) {
        // This helper only sends 1 or -1, never 0, which AppLockPrefs treats as a not-yet-loaded
        // cache.
        int status = isOpen ? STATUS_ON : STATUS_OFF;
        Bundle data = new Bundle();
        data.putInt(KEY_SWITCH_STATUS, status);
        getResolver().call(CONTENT_URI, SET_STATUS_METHOD, null, data);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }


    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    /**
     * SET stores the status and then falls through to super.call, which on the base
     * ContentProvider returns null; GET always returns a Bundle holding the current status under
     * KEY_SWITCH_STATUS. Any other method name also goes to super.call.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        final int status;
        Bundle result;
        switch (method) {
            case SET_STATUS_METHOD:
                // A missing extras Bundle leaves the stored status unchanged.
                if (extras != null) {
                    status = extras.getInt(KEY_SWITCH_STATUS);
                    AppLockPrefs.setOpenStatus(status, getContext());
                }
                break;
            case GET_STATUS_METHOD:
                result = new Bundle();
                status = AppLockPrefs.getOpenStatus(getContext());
                result.putInt(KEY_SWITCH_STATUS, status);
                return result;
        }
        return super.call(method, arg, extras);
    }
}
