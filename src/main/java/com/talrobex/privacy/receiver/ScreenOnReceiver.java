/*
 * Keeps the user-present flag in PushConfigPrefs in step with the screen: screen-off clears it,
 * and unlock sets it only if the push scene was tried. Empty and other actions are ignored.
 */
package com.talrobex.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.talrobex.privacy.work.push.PushNotifier;

/**
 * 屏幕关闭与解锁时，更新推送状态
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    public static final String TAG = "ScreenOnReceiver";
    public static final String PRE_SHOW_NOTIFICATION_KEY = "pre_show_notification";
    public static final String PRE_SHOW_NOTIFICATION_SHOW_ACTION = "PRE_SHOW_NOTIFICATION_SHOW";
    public static final String SHOW_NOTIFICATION_ORDER_KEY = "show_notification_order";
    public static final int SHOW_NOTIFICATION_REQUEST_CODE = 123;
    public static final int PRE_SHOW_REQUEST_CODE = 124;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "onReceive action " + action);
        if (TextUtils.isEmpty(action)) return;
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                PushConfigPrefs.setUserPresentThisTime(false);
                break;
            case Intent.ACTION_USER_PRESENT:
                // A return of -1 from tryPushScene leaves the flag as the last screen-off set it,
                // which is false.
                if (PushNotifier.tryPushScene("USER_PRESENT") != -1) {
                    PushConfigPrefs.setUserPresentThisTime(true);
                }
                break;
        }
    }
}
