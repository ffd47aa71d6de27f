/*
 * Handles taps on the floating lock-screen popup menu. Each item handler logs an event, opens
 * password retrieval, settings or themes, then dismisses both the menu and the floating view. A
 * tap outside only closes the menu. The forgot-password and settings handlers also call
 * setReady(false) on the lock data manager before starting their screen.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.ui.view.floating.PopupMenuView;
import com.talrobex.privacy.lib.lock.LockFloatingManager;
import com.talrobex.privacy.ui.activity.RetrievePwdActivity;
import com.talrobex.privacy.ui.activity.ThemeActivity;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class FloatingMenuClickListener implements PopupMenuView.MenuListener {
    /**
     * Used both to start activities and to dismiss the floating views, so it must stay valid for
     * the menu's lifetime.
     */
    private Context mContext;

    public FloatingMenuClickListener(Context context) {
        mContext = context;
    }

    @Override
    public void onForgetPwdItemClick() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_forget_password", false);
        Intent intent = RetrievePwdActivity.getStartIntent(mContext, true);
        DeviceIdUtils.prepareIntent(intent);
        // setReady(false) runs before startActivity; the settings handler follows the same order.
        AppLockDataManager.getInstance().setReady(false);
        mContext.startActivity(intent);
        LockFloatingManager.getInstance().dismissMenu(mContext);
        LockFloatingManager.getInstance().dismissFloatingView(mContext);
    }

    @Override
    public void onMenuOutSideClick() {
        // Only the menu goes away here; the floating view stays on screen.
        LockFloatingManager.getInstance().dismissMenu(mContext);
    }

    @Override
    public void onSettingsItemClick() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_setting", false);
        AppLockDataManager.getInstance().setReady(false);
        // Passing false opens settings as not authed, so initRecyclerView loads the rows with
        // mAuthed false.
        Intent intent = AppLockSettingActivity.getStartIntent(mContext, false);
        DeviceIdUtils.prepareIntent(intent);
        mContext.startActivity(intent);
        LockFloatingManager.getInstance().dismissMenu(mContext);
        LockFloatingManager.getInstance().dismissFloatingView(mContext);
    }

    @Override
    public void onThemesItemClick() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_theme", false);
        // Unlike the other two items, this one does not call setReady(false) before leaving.
        ThemeActivity.start(mContext);
        LockFloatingManager.getInstance().dismissMenu(mContext);
        LockFloatingManager.getInstance().dismissFloatingView(mContext);
    }
}
