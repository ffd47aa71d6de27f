/*
 * Opens the app from the phone dialer in two ways. One is the system secret-code broadcast. The
 * other is an outgoing call to a fixed code, or to "#" followed by the stored number password. For
 * an outgoing call, a match clears the result data, which cancels the call, before
 * StartAppTransitionActivity starts with the from_dial source.
 */
package com.talrobex.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.ui.activity.StartAppTransitionActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";
    private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    private static final String DIAL_SECRET_CODE = "*#*#1234#*#*";

    private void launchFromDial(Context context) {
        StartAppTransitionActivity.start(context, "from_dial");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            Logger.warn(TAG, "not action");
            return;
        }

        if (action.equals(SECRET_CODE_ACTION)) {
            launchFromDial(context);
        } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String num = getResultData();
            if (DIAL_SECRET_CODE.equals(num)) {
                // 清空拨出的数字
                setResultData(null);
                launchFromDial(context);
                return;
            }
            // 拨打 # 加数字密码也可打开
            if (!TextUtils.isEmpty(num) && num.startsWith("#") && num.length() > 1) {
                String password = num.substring(1);
                if (isPasswordMatch(password)) {
                    setResultData(null);
                    launchFromDial(context);
                }
            }
        }
    }

    /**
     * Compares with the stored number password after removing dashes, and falls back to "0000"
     * when none is set. For example, a stored "1-2-3-4" matches a dialed #1234.
     */
    private boolean isPasswordMatch(String password) {
        String numberPwd = AppLockDataManager.getInstance().getNumberPwd();
        numberPwd = TextUtils.isEmpty(numberPwd) ? "0000" : numberPwd;
        numberPwd = numberPwd.replaceAll("-", "");
        return TextUtils.equals(password, numberPwd);
    }
}
