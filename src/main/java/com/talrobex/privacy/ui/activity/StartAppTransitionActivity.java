/*
 * A headless trampoline activity: on creation it finishes every activity tracked by ActivityStack,
 * launches SplashActivity in a new task, starts MonitorAppService, reports where the launch came
 * from, and then finishes itself. Callers enter through start, which stores a source tag under
 * KEY_FROM. When no tag is present but the intent action is ACTION_VIEW, the open is counted as a
 * browser launch. A later intent delivered to a live instance only restarts the monitor service
 * and finishes.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.lib.core.service.MonitorAppService;
import com.talrobex.privacy.lib.permission.AccessChecker;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class StartAppTransitionActivity extends Activity {
    /**
     * Extra key read by reportOpenSource; its value becomes the extra label of the app_open
     * statistic.
     */
    public static final String KEY_FROM = "key_from";
    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String FROM_DIAL = "from_dial";
    public static final String FROM_BROWSER = "from_browser";
    public static final String FROM_THEME = "from_theme";

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, StartAppTransitionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the passed context need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    private void startMonitorService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AccessChecker.hasUsageAccess(this)) {
            startService(new Intent(this, MonitorAppService.class));
        } else {
            startService(new Intent(this, MonitorAppService.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the tracked activities first means the app restarts from the splash screen
        // rather than resuming a previous screen.
        ActivityStack.forceFinishAllActivities();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        startMonitorService();
        reportOpenSource();
        // Finishing at once keeps this activity off the back stack; it never sets a content view.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startMonitorService();
        finish();
    }

    private void reportOpenSource() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra(KEY_FROM);
        // An explicit tag wins: start(ctx, FROM_DIAL) reports from_dial, and the ACTION_VIEW check
        // is consulted only when the tag is null or empty.
        if (!TextUtils.isEmpty(from)) {
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                    "app_env",
                    "app_open",
                    from,
                    true
            );
        } else {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                StatisticsReporter.getInstance().sendStatisticWithExtra(
                        "app_env",
                        "app_open",
                        FROM_BROWSER,
                        true
                );
            }
        }
    }
}
