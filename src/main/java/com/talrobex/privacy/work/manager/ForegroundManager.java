/*
 * Tracks whether any activity of the app is in the started state, by counting starts and stops
 * through lifecycle callbacks that register installs. Inside the main process isForeground reads
 * that counter directly. Other processes go through the ContentProvider: they call CONTENT_URI,
 * and call() answers from the counter of the process hosting the provider. Nothing is counted
 * until register has been called, and it is usually called from the Application.
 */
package com.talrobex.privacy.work.manager;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.work.newpush.ImitateNotificationActivity;

public class ForegroundManager extends ContentProvider {

    /**
     * Number of activities started but not yet stopped. For example, if A starts, then B starts,
     * then A stops, the count is 1. Only the callbacks from register change it, and because it is
     * static it is per process.
     */
    private static int activityCount = 0;

    private static String TAG = "ActivityMonitor";

    public static final String METHOD_NAME = "method_name";
    public static final String IS_FOREGROUND = "is_foreground";
    public static final String IS_FOREGROUND_RESULT_KEY = "is_foreground_result_key";

    /**
     * The authority must match the declared provider, or the cross-process call in isForeground
     * cannot reach call().
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.talrobex.privacy.activitylifecycle.manager");

    private static ContentResolver getResolver() {
        return AppContext.get().getContentResolver();
    }

    /**
     * The provider exposes no data. delete, getType, insert, query and update all return fixed
     * empty values, so only call() has any effect.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }


    /**
     * 是否是前台
     */
    public static boolean isForeground() {
        // In the main process the counter is read as it is, without the
        // ImitateNotificationActivity adjustment that call() makes.
        if (DebugUtils.isMainProcess()) {
            return activityCount > 0;
        } else {
            // 其他进程通过ContentProvider查询
            Bundle result = getResolver().call(CONTENT_URI, IS_FOREGROUND, null, null);
            // A null Bundle or a missing key both count as background, so a failed or empty reply
            // gives false.
            return result != null && result.getBoolean(IS_FOREGROUND_RESULT_KEY, false);
        }
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // The method name is not checked, so IS_FOREGROUND and any other name get the same answer.
        final Bundle result = new Bundle();
        // Leaves ImitateNotificationActivity out of a local copy of the counter while it is running,
        // so that activity is not counted as foreground. The shared counter is not changed.
        int count = activityCount;
        // For example, if the count is 1 and that one is ImitateNotificationActivity, the local
        // copy drops to 0 and the result is false.
        if (ActivityStack.isActivityRunning(ImitateNotificationActivity.class.getName())) {
            --count;
        }
        result.putBoolean(IS_FOREGROUND_RESULT_KEY, count > 0);
        return result;

    }

    /**
     * Each call adds another callback, so calling it twice would count every start and stop twice.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.log(TAG, "onCreate:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Started and stopped come in pairs for each activity, which keeps the counter at
                // zero or above in normal use.
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.log(TAG, "onActivityDestroyed:" + activity.getClass().getSimpleName());
            }
        });
    }
}
