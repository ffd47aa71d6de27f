/*
 * Finishes creating, changing or resetting a lock password on a plain white screen without skin
 * support. onSuccess handles only mode 2: it shows a toast for the lock type, stores the type
 * unless the password is being changed, and may clear the back stack on reset. It returns the lock
 * and operation types as the result before finishing. Other callbacks only send guide statistics,
 * and onCreate queries purchases.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockCreateActivity;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;

/**
 * 创建或修改密码的activity
 */
public class PrivacySpaceLockCreateActivity extends BaseLockCreateActivity {

    @Override
    protected boolean supportSkin() {
        return false;
    }

    @Nullable
    @Override
    protected Drawable defaultBgDrawable() {
        return null;
    }

    @Override
    protected int defaultBgColor() {
        return ResourcesCompat.getColor(getResources(), R.color.white, null);
    }

    @Override
    protected int getPwdType() {
        // Returns the base class's mLockType; the toasts in onSuccess treat 1 as pattern and 2 as
        // PIN.
        return mLockType;
    }

    @Override
    public void onSuccess(int mode, int type) {
        // Any other mode returns without a result and leaves the screen open.
        if (2 == mode) {
            if (1 == mLockType) {
                ToastHelper.showToastAsync(getString(R.string.pattern_saved));
            } else if (2 == mLockType) {
                ToastHelper.showToastAsync(getString(R.string.pin_saved));
            }

            // OPERATION_CHANGE_PWD keeps the stored password type unchanged.
            if (mOperationType != OPERATION_CHANGE_PWD) {
                AppLockDataManager.getInstance().setPwdType(mLockType);
            }
            // For OPERATION_RESET_PWD not started from another app's lock, the back stack is
            // cleared and MainActivity is launched before this screen finishes.
            if (OPERATION_RESET_PWD == mOperationType &&
                    !mFromLockOtherApp) {
                // The back stack is cleared first and MainActivity is started afterwards, so only
                // the new main screen and this finishing one remain.
                ActivityStack.finishAllActivities();
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                startActivity(mainActivityIntent);
            }
            // setReady(false) runs for every operation type before the result is set.
            AppLockDataManager.getInstance().setReady(false);
            Intent result = new Intent();
            // AppLockSettingActivity.onActivityResult reads this extra; a nonzero value there
            // rebuilds the rows or chooses the saved toast.
            result.putExtra("key_lock_pwd_type", mLockType);
            result.putExtra("key_operation_type", mOperationType);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Purchases are queried on every creation, including recreations.
        PayManager.getInstance().queryPurchases();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_switch_lock_type) {
            // Sent only for the switch-lock-type view, and after the base class has handled the
            // click.
            StatisticsReporter.getInstance().sendStatistic("first_guide", "switch_lock_click", false);
        }
    }

    @Override
    public void setLockPassWordNumStatus(int num) {
        // Only 1 and 2 send an event, tagged pwd1 or pwd2; other values send nothing.
        if (num == 1) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("first_guide", "newusers_setpwd_show", "pwd1", false);
        } else if (num == 2) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("first_guide", "newusers_setpwd_show", "pwd2", false);
        }
    }
}
