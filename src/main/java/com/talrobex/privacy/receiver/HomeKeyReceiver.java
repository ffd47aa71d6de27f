/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its reason extra to tell a Home press,
 * full-screen gesture or recent-apps from a screen lock. Every reason, including null, is first
 * passed to the EventDispatcher observers. Home, gesture and recent-apps then mark
 * AppLockDataManager ready, and lock only logs.
 */
package com.talrobex.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.work.browser.EventDispatcher;

public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeWatcherReceiver";
    private static final String REASON_KEY = "reason";
    private static final String RECENT_APPS_REASON = "recentapps";
    public static final String HOME_KEY_REASON = "homekey";
    private static final String LOCK_REASON = "lock";
    private static final String FS_GESTURE_REASON = "fs_gesture";

    public static final int REASON_UNKNOWN = 0;

    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The Home and recent-apps branches both end here, so both have the same effect on the lock
     * state.
     */
    private void onHomeKeyPressed(Context context) {
        AppLockDataManager.getInstance().setReady(true);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action: " + action);
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(REASON_KEY);

            EventDispatcher.getInstance().notifyObservers(reason);

            Log.i(TAG, "from: " + reason);
            // Calling equalsIgnoreCase on the constants copes with a null reason, which then falls
            // through every branch.
            if (HOME_KEY_REASON.equalsIgnoreCase(reason) || FS_GESTURE_REASON.equalsIgnoreCase(reason)) {
                //短按Home键
                Log.i(TAG, "Home Key");
                onHomeKeyPressed(context);
            } else if (RECENT_APPS_REASON.equalsIgnoreCase(reason)) {
                //长按Home键 或者 activity切换键
                Log.i(TAG, "long press home key or activity switch");
                onHomeKeyPressed(context);
            } else if (LOCK_REASON.equalsIgnoreCase(reason)) {
                //锁屏
                Log.i(TAG, "lock");
            }
        }
    }

}
