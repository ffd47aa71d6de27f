/*
 * Shows a hint screen telling the user which system setting to turn on, with the text chosen by an
 * int extra, and closes on the first touch anywhere.
 */
package com.talrobex.privacy.ui.activity.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talrobex.privacy.R;

public class PermissionSettingGuideActivity extends Activity {
    /**
     * Values for the KEY_TYPE extra; each one selects one description string in onCreate.
     */
    public static final int TYPE_USAGE_SETTING = 1;
    public static final int TYPE_FLOATING_WINDOW = 2;
    public static final int TYPE_NOTIFICATION = 3;
    public static final int TYPE_AUTOSTART = 4;

    public static final String KEY_TYPE = "key_type";

    private TextView descView;

    public static void start(Context context, int startFrom) {
        Intent intent = new Intent(context, PermissionSettingGuideActivity.class);
        intent.putExtra(KEY_TYPE, startFrom);
        // A context that is not an Activity can only start an activity with the new-task flag, so
        // start() also works from non-activity contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }
        // A missing extra falls back to the usage-access text; a value outside 1 to 4 leaves the
        // layout's own text in place.
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_USAGE_SETTING);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_usage_setting_guide);
        descView = findViewById(R.id.tv_desc);

        if (TYPE_FLOATING_WINDOW == type) {
            descView.setText(getString(R.string.guide_floating_window_desc));
        } else if (TYPE_NOTIFICATION == type) {
            descView.setText(getString(R.string.notification_system_setting_guide_desc));
        } else if (TYPE_USAGE_SETTING == type) {
            descView.setText(getString(R.string.guide_usage_setting_desc));
        } else if (TYPE_AUTOSTART == type) {
            // The autostart text is a format string, filled in with the app name.
            descView.setText(String.format(getString(R.string.permission_setting_nc_autostart_desc), getString(R.string.app_name)));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 点击屏幕任意位置就销毁
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch after the screen has been closed.
        finish();
        return true;
    }

    private void emptyAction() {
    }
}
