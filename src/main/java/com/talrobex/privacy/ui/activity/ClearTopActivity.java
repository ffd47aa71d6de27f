package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 以 FLAG_ACTIVITY_CLEAR_TASK 启动，创建后立即结束
 */
public class ClearTopActivity extends Activity {
    /**
     * A null context is ignored. The activity finishes in onCreate and shows nothing, so starting
     * it only applies FLAG_ACTIVITY_CLEAR_TASK (with FLAG_ACTIVITY_NEW_TASK).
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ClearTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
