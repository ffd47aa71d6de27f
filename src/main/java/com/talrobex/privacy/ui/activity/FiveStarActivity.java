/*
 * Host activity that shows the rate-us dialog from any context and finishes itself once
 * RateUsHelper reports that the dialog was dismissed.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.RateUsHelper;

public class FiveStarActivity extends AppCompatActivity implements RateUsHelper.DismissCallback {
    public static void start() {
        Intent in = new Intent(AppContext.getContext(), FiveStarActivity.class);
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(in);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
        }
        setFinishOnTouchOutside(true);
        showFiveStarPraiseDialog();
    }

    @Override
    public void onDismiss() {
        finish();
        // Zero animations on finish, so the host closes without a visible transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 显示五星好评对话框
     */
    public void showFiveStarPraiseDialog() {
        // The value 7 is passed to RateUsHelper as given, and this activity serves as the dismiss
        // callback.
        RateUsHelper.showRateDialog(FiveStarActivity.this, 7, this);
    }
}
