/*
 * Shows a "strong reminder" that carries an unread count, and later takes it down. A caller uses
 * sendPushById to broadcast ACTION_PUSH_BY_ID, and PushReceiver turns that into showStrongReminder
 * for PUSH_ID_88005. That call shows an overlay window if overlay drawing is allowed, or an
 * activity on Android 9 and below, then arms the shared static hideRunnable to fire 8 seconds
 * later. Tapping the overlay removes it and broadcasts ACTION_CLICK, which the same receiver turns
 * into a SplashActivity launch; ACTION_CANCEL_SHRINK hides the reminder at once.
 */
package com.talrobex.privacy.work.newpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.ui.activity.SplashActivity;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.manager.ForegroundManager;

public class PushMgr {

    public static final String LOG_TAG = "PushMgr";

    public static final String ACTION_CLICK = "com.talrobex.privacy_action_click";
    public static final String ACTION_PUSH_BY_ID = "com.talrobex.privacy_action_push_by_id";
    public static final String ACTION_CANCEL_SHRINK = "com.talrobex.privacy_action_cancel_shrink";

    public static final String EXTRA_MODEL_ID = "key_model_id";
    public static final String EXTRA_UNREAD_COUNT = "key_unRead_count";
    public static final String EXTRA_FROM = "key_from";

    public static final String FROM_FLOAT_WINDOW = "from_float_window";
    public static final String FROM_ACTIVITY = "from_activity";

    /**
     * Package-private entry point used by PushReceiver; it adds nothing to dispatchStrongReminder.
     */
    static void showStrongReminder(int unreadCount) {
        dispatchStrongReminder(unreadCount);
    }

    /**
     * 分发展示方式
     */
    private static void dispatchStrongReminder(int unreadCount) {
        // The overlay path is tried first; the activity path is only a fallback when overlay
        // drawing is not permitted.
        if (AppNavigator.canDrawOverlays(AppContext.get())) {
            // 弹出浮窗
            if (!showFloatReminder(unreadCount)) {
                // showFloatReminder returns true on every path, so control always reaches the hide
                // scheduling below.
                return;
            }
        } else {
            // 无悬浮窗权限时，仅在 Android 9 及以下展示强提醒Activity
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                Logger.debug(LOG_TAG, "有后台弹出权限，展示强提醒Activity");
                showActivityReminder(unreadCount);
            }
        }
        // Dropping any pending hide before re-arming means a second reminder extends the display:
        // shown at t=0 s and again at t=5 s, it hides at t=13 s, not t=8 s.
        ThreadUtils.removeFromMainThread(hideRunnable);
        scheduleHide(false);
    }

    private static boolean showFloatReminder(int unreadCount) {
        // The window sits top-centre, full width and 90dp high, just below the status bar.
        FloatView.getInstance(AppContext.get())
                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setHeight(DensityUtils.dpToPx(90.0F))
                .setSize(true, false)
                .setOffsetY(false, DensityUtils.getStatusBarHeight(AppContext.get()))
                .inflateView(R.layout.layout_notification_nc_clean, (view) -> {
                    // The count and click handler are bound inside the inflate callback, so they
                    // are set on the view that was just inflated.
                    bindFloatView(view, unreadCount);
                })
                .show();
        Logger.debug(LOG_TAG, "弹出强提醒悬浮窗");
        return true;
    }

    private static boolean showActivityReminder(int unreadCount) {
        // The reminder activity gets the same model ID and count that the overlay would show.
        Intent resultIntent = ImitateNotificationActivity.createIntentStrongReminder(AppContext.get(), PushConfig.PUSH_ID_88005, unreadCount);
        // Required because the start uses the application context, not an Activity; Android
        // refuses startActivity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.get().startActivity(resultIntent);
        return true;
    }

    /**
     * Fills the overlay layout with a white background, the count as text, a fixed description
     * string and a tap handler. The tap removes the overlay first and then broadcasts ACTION_CLICK
     * tagged FROM_FLOAT_WINDOW, so the receiver starts the next screen, not this view.
     */
    private static void bindFloatView(View view, int unreadCount) {
        ViewGroup root = (ViewGroup) view.findViewById(R.id.root_container);
        root.setBackgroundColor(AppContext.get().getResources().getColor(R.color.white));
        ((TextView) view.findViewById(R.id.tv_notification_num)).setText("" + unreadCount);
        ((TextView) view.findViewById(R.id.tv_notification_num_desc)).setText(AppContext.get().getResources().getString(R.string.notification_new_msg));
        view.setOnClickListener((clickedView) -> {
            FloatView.getInstance(AppContext.get()).removeView(R.layout.layout_notification_nc_clean);
            Intent intent = createClickIntent(unreadCount, FROM_FLOAT_WINDOW);
            // createClickIntent always returns a new Intent, so this check always passes.
            if (intent != null) {
                AppContext.get().sendBroadcast(intent);
            }
        });
    }

    /**
     * A single shared instance, so removeFromMainThread in dispatchStrongReminder can find and
     * cancel the exact runnable that scheduleHide posted.
     */
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The removal path is chosen from the overlay permission at hide time, mirroring the
            // branch dispatchStrongReminder takes at show time.
            if (AppNavigator.canDrawOverlays(AppContext.get())) {
                Logger.debug(LOG_TAG, "收回强提醒悬浮窗");
                FloatView.getInstance(AppContext.get())
                        .removeView(R.layout.layout_notification_nc_clean);
            } else {
                Logger.debug(LOG_TAG, "收回强提醒Activity");
                ImitateNotificationActivity.destroySelf();
            }
        }
    };

    /**
     * true runs hideRunnable on the main thread right away; false posts it to run after 8000 ms.
     */
    public static void scheduleHide(boolean isCancel) {
        if (isCancel) {
            ThreadUtils.runOnMainThread(hideRunnable);
        } else {
            ThreadUtils.runOnMainThreadDelayed(hideRunnable, 8000L);
        }
    }

    public static Intent createClickIntent(int unreadCount, String from) {
        // The click intent always names PUSH_ID_88005, which is the only click case the receiver
        // handles.
        Intent intent = new Intent(PushMgr.ACTION_CLICK);
        intent.putExtra(PushMgr.EXTRA_MODEL_ID, PushConfig.PUSH_ID_88005);
        intent.putExtra(PushMgr.EXTRA_UNREAD_COUNT, unreadCount);
        intent.putExtra(PushMgr.EXTRA_FROM, from);
        return intent;
    }

    /**
     * data travels in EXTRA_UNREAD_COUNT; the receiver acts only when pushId is PUSH_ID_88005 and
     * ignores any other ID.
     */
    public static void sendPushById(int pushId, int data) {
        Intent intent = new Intent(PushMgr.ACTION_PUSH_BY_ID);
        intent.putExtra(PushMgr.EXTRA_MODEL_ID, pushId);
        intent.putExtra(PushMgr.EXTRA_UNREAD_COUNT, data);
        AppContext.get().sendBroadcast(intent);
    }

    public static class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(LOG_TAG, "Push receiver Action " + action);
            if (ACTION_CLICK.equals(action)) {
                // -1 is the default when the extra is absent, so a click intent without a model ID
                // is logged and dropped.
                int pushId = intent.getIntExtra(EXTRA_MODEL_ID, -1);
                if (pushId == -1) {
                    Logger.debug(LOG_TAG, "未找到对应的 push model，无法执行点击事件");
                    return;
                }
                switch (pushId) {
                    case PushConfig.PUSH_ID_88005:
                        // Overlay clicks never set this extra, so they read false and take the
                        // special-reminder branch, which also reports a click statistic.
                        boolean isPermanentNotification = intent.getBooleanExtra("key_is_permanent_notification",
                                false);
                        Intent intent1 = new Intent(context, SplashActivity.class);
                        intent1.putExtra("from_notification", true);
                        if (isPermanentNotification) {
                            intent1.putExtra("from", "from_private_msg_notification");
                            // The refresh flag is forwarded only in the permanent-notification
                            // case, and defaults to false.
                            intent1.putExtra("flag_refresh_page",
                                    intent.getBooleanExtra("flag_refresh_page", false));
                        } else {
                            intent1.putExtra("from", "from_special_reminder");
                            StatisticsReporter.getInstance().sendStatistic("private_msg",
                                    "private_msg_special_reminder_click", false);
                        }
                        // NEW_TASK is needed because a receiver's context is not an Activity.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When the app is not in the foreground, CLEAR_TASK also drops the
                        // existing task, so SplashActivity starts in a fresh one.
                        if (!ForegroundManager.isForeground()) {
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        context.startActivity(intent1);
                        break;
                    default:
                        break;
                }
            } else if (ACTION_PUSH_BY_ID.equals(action)) {
                // A missing ID yields -1, which matches no case and falls to default, so no
                // separate check is needed.
                int pushId = intent.getIntExtra(EXTRA_MODEL_ID, -1);
                switch (pushId) {
                    case PushConfig.PUSH_ID_88005:
                        // A missing count defaults to 0, and a count of 0 is still shown.
                        int unreadCount = intent.getIntExtra(EXTRA_UNREAD_COUNT, 0);
                        showStrongReminder(unreadCount);
                        break;
                    default:
                        break;
                }
            } else if (ACTION_CANCEL_SHRINK.equals(action)) {
                int pushId = intent.getIntExtra(EXTRA_MODEL_ID, -1);
                if (pushId == PushConfig.PUSH_ID_88005) {
                    // Hides immediately rather than after the 8-second delay.
                    scheduleHide(true);
                }
            }
        }
    }
}
