package com.talrobex.privacy.lib.core.dispatch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 跨进程事件通道：监听服务所在进程调用dispatch，事件在本Provider所在的主进程交给MonitorDispatcher
 */
public class DispatchContentProvider extends ContentProvider {

    private static final String METHOD_DISPATCH = "dispatch";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".lib.dispatch");
    }

    public static void dispatch(Context context, Bundle extras) {
        try {
            context.getContentResolver().call(getUri(context), METHOD_DISPATCH, null, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle call(String method, String arg, final Bundle extras) {
        if (METHOD_DISPATCH.equals(method)) {
            if (extras != null) {
                extras.setClassLoader(DispatchContentProvider.class.getClassLoader());
            }
            // Called on the monitor thread (a binder thread across processes); the listeners show
            // and remove windows such as the floating lock, so they run on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                MonitorDispatcher.getInstance().dispatch(extras);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MonitorDispatcher.getInstance().dispatch(extras);
                    }
                });
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
