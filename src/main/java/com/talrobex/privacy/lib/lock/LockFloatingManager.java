/*
 * Holds at most one full-screen lock overlay and one popup menu, each added to the WindowManager
 * as a system-overlay window and kept in a field that is cleared when the view is removed.
 * showFloatingView removes any existing overlay before adding a new one. The other overlay methods
 * forward success, fingerprint errors, shatter and icon hiding to the current view, and do nothing
 * when there is none. showMenu likewise removes the old menu first, then refuses to add a new one
 * within two seconds of the last one shown. Both windows choose their window type by API level in
 * the same way.
 */
package com.talrobex.privacy.lib.lock;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.applock.param.AppLockParam;
import com.talrobex.privacy.lib.core.ui.view.floating.BaseLockVerifyFloatingView;
import com.talrobex.privacy.lib.core.ui.view.floating.PopupMenuView;

/**
 * 悬浮框锁屏管理类. 使用了悬浮框锁屏的方式.
 */

public class LockFloatingManager {
    public static final String TAG = "LockFloatingManager";
    // 存储的上次show menu的时间，防止连续多次快速进出的时候menu还没消失重新点击显示出现异常
    private long lastMenuShowTime;
    // 发生变化的最短时间. ms
    public static final int SHOW_INTERVAL_MS = 2000;
    /** 悬浮锁屏 */
    private BaseLockVerifyFloatingView floatingView;
    /** 悬浮菜单 */
    private PopupMenuView menuView;

    /** 判断悬浮框是否存在 */
    private boolean hasFloatingView() {
        // This is the guard used by suspend and dismiss so that they become no-ops when no overlay
        // is attached.
        if (null == floatingView) {
            Log.d(TAG, "mFloatingView is null return");
            return false;
        }
        return true;
    }

    /** 创建单例 */
    private static class InstanceHolder {
        static final LockFloatingManager INSTANCE = new LockFloatingManager();
    }

    /** 获取单例 */
    public static LockFloatingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 展示悬浮框锁屏
     * @param context     context
     * @param lockParams lock params
     */
    public void showFloatingView(Context context, AppLockParam lockParams) {
        // The previous overlay is removed first so it is not left attached after the field is
        // overwritten.
        dismissFloatingView(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 竖屏显示
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // These flags are the base set; on Lollipop and above they are replaced below, not
        // combined.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // From API 21 the set adds fullscreen and layout-in-screen so the lock covers the status
        // bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        // API 26 and above require TYPE_APPLICATION_OVERLAY for app overlays, APIs 19 to 22 use
        // TYPE_TOAST, and every other level uses TYPE_SYSTEM_ALERT; API 23, for example, falls to
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0版本使用专用的
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // createView may return null. In that case nothing is added and the field stays null, so
        // later forwarding calls do nothing.
        floatingView = BaseLockVerifyFloatingView.createView(context, lockParams.pwdType, lockParams.lockAppPkgName);
        if (floatingView != null) {
            wm.addView(floatingView, params);
        }
    }

    /**
     * Refreshing only hides the fingerprint icon on the current overlay.
     */
    public void refreshFloatingView() {
        if (floatingView != null) {
            floatingView.hideFingerprintIcon();
        }
    }

    private LockFloatingManager() {
    }

    /** 取消悬浮输入框 */
    public void suspendFloatingView(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (!hasFloatingView() || null == wm) {
            return;
        }
        // Only startShatter is called here; the view stays attached and the field is kept until
        // dismissFloatingView runs.
        floatingView.startShatter();
    }

    /** 取消悬浮菜单 */
    public void dismissMenu(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if ((null != windowManager && null != menuView)) {
            try {
                // A removal failure is only printed, and the field is cleared regardless, so the
                // next showMenu is not blocked by a stale reference.
                windowManager.removeView(menuView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            menuView = null;
        } else {
            Log.d(TAG, "dismissMenu windowManager is null or mMenuView is null");
        }
    }

    public void notifyLockSuccess() {
        if (null != floatingView) {
            // Passes result 3 and mode 3 to the overlay's success handler.
            floatingView.onSuccess(3, 3);
        }
    }

    /** 设置悬浮错误信息 */
    public void setFloatingMessage(String errorMsg) {
        if (null != floatingView) {
            floatingView.showFingerprintError(errorMsg);
        }
    }

    /** 销毁悬浮框*/
    public void dismissFloatingView(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This logs at error level even in the ordinary case where no overlay is present.
        if (!hasFloatingView() || null == wm) {
            Log.e(TAG, "dismissMenu windowManager is null or mFloatingView is null");
            return;
        }
        try {
            wm.removeView(floatingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        floatingView = null;
    }



    /**
     * 显示全局菜单
     * @param context  context
     * @param listener listener
     */
    public void showMenu(Context context, PopupMenuView.MenuListener listener) {
        // The old menu is removed before the interval check. For example, with a menu shown at
        // t=0, a call at t=1500 ms (1500 < 2000) closes the menu and returns without reopening it.
        dismissMenu(context);
        // 短时间内多次进出菜单，因为异常造成多次添加
        if (System.currentTimeMillis() - lastMenuShowTime < SHOW_INTERVAL_MS) {
            Log.e(TAG, "showMenu return, duration time too short");
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The menu is anchored top-right and pushed down by the lock title height so it sits below
        // the title bar.
        params.gravity = Gravity.END | Gravity.TOP;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 竖屏显示
        params.windowAnimations = android.R.style.Animation_Translucent;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.y = context.getResources().getDimensionPixelSize(R.dimen.lock_view_title_height);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0版本使用专用的
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        menuView = new PopupMenuView(context, true);
        menuView.setListener(listener);
        wm.addView(menuView, params);
        // The timestamp is recorded only after addView returns, so a failed add does not start the
        // two-second block.
        lastMenuShowTime = System.currentTimeMillis();
    }
}
