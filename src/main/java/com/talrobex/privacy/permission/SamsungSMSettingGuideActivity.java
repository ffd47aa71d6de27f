package com.talrobex.privacy.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrobex.privacy.R;

/**
 * Shown over Samsung's device care settings: how to keep the app out of the sleeping apps so it
 * can start by itself.
 */
public class SamsungSMSettingGuideActivity extends Activity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, SamsungSMSettingGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_setting_guide);
        TextView descView = findViewById(R.id.tv_desc);
        descView.setText(getString(R.string.permission_setting_samsung_autostart_desc, getString(R.string.app_name)));
    }
}
