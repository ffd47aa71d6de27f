/*
 * Restarts the app at SplashActivity: on creation it finishes every activity tracked by
 * ActivityStack, launches the splash screen with the new-task, clear-top and single-top flags, and
 * finishes itself without showing any UI.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrobex.privacy.base.ActivityStack;

/** 管理隐私空间页面 */
public class ManagerSpaceActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.finishAllActivities();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }
}
