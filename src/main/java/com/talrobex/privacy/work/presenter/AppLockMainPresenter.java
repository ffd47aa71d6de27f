/*
 * Groups the app list from AppManager into up to four titled sections by each entry's order value:
 * 1 locked, 2 recommend, 3 advanced, anything else installed. Empty sections are left out. The
 * full grouping is built on a background thread and swapped into lockedGroups on the main thread.
 * A search builds searchGroups on the background thread while holding its lock, then tells the
 * view on the main thread. Loading does nothing until AppManager reports loaded, so the finish
 * broadcast caught by the inner receiver reruns it.
 */
package com.talrobex.privacy.work.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.work.contract.AppLockContract;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.work.model.TitledList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the grouped app list for the lock screen. It keeps a full grouping and a search grouping,
 * and the isSearch flag picks which one is displayed.
 */
public class AppLockMainPresenter extends BasePresenter<AppLockContract.View> implements AppLockContract.Presenter {
    private static final String LOG_TAG = "AppLockMainPresenter";

    /**
     * Used both to register the receiver and to fetch the section title strings.
     */
    private Context context;

    /**
     * Public, so callers may change it; within this class only the constructor sets it false and
     * searchApps sets it true, so after a search the search grouping stays selected.
     */
    public boolean isSearch;
    /**
     * Holds every section of the full list, not only the locked one; its monitor guards the swap
     * in loadAppLockData and the write in toggleAppLock.
     */
    private final ArrayList<TitledList<AppLockAppInfo>> lockedGroups = new ArrayList<>();
    /**
     * Its monitor is held while searchApps rebuilds it and while toggleAppLock writes to it.
     */
    private final ArrayList<TitledList<AppLockAppInfo>> searchGroups = new ArrayList<>();

    /**
     * The same instance must be passed to unregister, so it is created once per presenter.
     */
    private CustomBroadcastReceiver loadReceiver = new CustomBroadcastReceiver();

    public AppLockMainPresenter(Context context) {
        this.context = context;
        isSearch = false;
    }

    /**
     * Returns the live list, not a copy. It is refilled on the main thread after each background
     * load.
     */
    public List<TitledList<AppLockAppInfo>> getGroupList() {
        return isSearch ? searchGroups : lockedGroups;
    }

    /**
     * Must be paired with release. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void registerLoadReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action is registered, which is why the receiver below compares against it
        // alone.
        filter.addAction("com.talrobex.privacy.loadapp.finish");
        context.registerReceiver(loadReceiver, filter);
    }

    public void startLoading() {
        // Registering before loading means that if AppManager is not ready yet, the finish
        // broadcast sent once it is ready still reaches this presenter and triggers a reload.
        registerLoadReceiver();
        loadAppLockData(true);
    }

    public void release() {
        // Must follow a matching registerLoadReceiver or startLoading call.
        context.unregisterReceiver(loadReceiver);
    }

    @Override
    public boolean isAppLockEnabled() {
        // The stored status is compared with 1; any other value reads as disabled.
        return 1 == AppLockContentProvider.getStatus();
    }

    @Override
    public int getLockedAppCount() {
        // Counts the entries of the locked map; a null map counts as 0.
        HashMap map = AppManager.getInstance().getLockedMap();
        if (map == null) {
            return 0;
        } else {
            return map.entrySet().size();
        }
    }

    @Override
    public void loadAppLockData(boolean isNewData) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // 如果sdk未加载,等待回调
                if (!AppManager.getInstance().isLoaded()) {
                    return;
                }
                Logger.debug("huweibin", "####loadAppLockData###");
                ArrayList<AppLockAppInfo> lockedList = new ArrayList<>();
                ArrayList<AppLockAppInfo> recommendList = new ArrayList<>();
                ArrayList<AppLockAppInfo> advanceList = new ArrayList<>();
                ArrayList<AppLockAppInfo> otherList = new ArrayList<>();
                // Each app lands in exactly one bucket. For orders [1, 3, 5, 1] the result is
                // Locked (2 apps), Advanced (1) and Installed (1), with Recommend left out because
                // it is empty.
                for (AppLockAppInfo info : AppManager.getInstance().getAppList()) {
                    if (info.order == 1) {
                        lockedList.add(info);
                    } else if (info.order == 2) {
                        recommendList.add(info);
                    } else if (info.order == 3) {
                        advanceList.add(info);
                    } else {
                        otherList.add(info);
                    }
                }
                // Sections are assembled in a local list, so the shared list is only touched in
                // one step on the main thread.
                final ArrayList<TitledList<AppLockAppInfo>> groups = new ArrayList<>();
                if (!lockedList.isEmpty()) {
                    TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                            context.getResources().getString(R.string.locked_apps), lockedList
                    );
                    groups.add(group);
                }
                if (!recommendList.isEmpty()) {
                    TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                            context.getResources().getString(R.string.recommend), recommendList
                    );
                    groups.add(group);
                }
                if (!advanceList.isEmpty()) {
                    TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                            context.getResources().getString(R.string.advanced), advanceList
                    );
                    groups.add(group);
                }
                if (!otherList.isEmpty()) {
                    TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                            context.getResources().getString(R.string.installed), otherList
                    );
                    groups.add(group);
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear and addAll happen under the lock, so toggleAppLock, which takes
                        // the same lock, never sees a half-filled list.
                        synchronized (lockedGroups) {
                            lockedGroups.clear();
                            lockedGroups.addAll(groups);
                        }
                        // The view may have detached while the load ran.
                        if (getView() != null) {
                            getView().onLoadAppLockData(isNewData);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void searchApps(final String search) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The whole rebuild runs under the searchGroups lock, and isSearch turns true
                // before any result exists, so getGroupList switches to the search grouping at
                // once.
                synchronized (searchGroups) {
                    isSearch = true;
                    Logger.debug("huweibin", "search=" + search);
                    ArrayList<AppLockAppInfo> lockedList = new ArrayList<>();
                    ArrayList<AppLockAppInfo> recommendList = new ArrayList<>();
                    ArrayList<AppLockAppInfo> advanceList = new ArrayList<>();
                    ArrayList<AppLockAppInfo> otherList = new ArrayList<>();
                    for (AppLockAppInfo info : AppManager.getInstance().getAppList()) {
                        // Case-insensitive substring match on the app name; an empty search
                        // matches every app, since contains("") is always true.
                        if (!info.appName.toLowerCase().contains(search.toLowerCase())) {
                            continue;
                        }
                        if (info.order == 1) {
                            lockedList.add(info);
                        } else if (info.order == 2) {
                            recommendList.add(info);
                        } else if (info.order == 3) {
                            advanceList.add(info);
                        } else {
                            otherList.add(info);
                        }
                    }
                    // Cleared only after filtering, so the previous results stay in place during
                    // the scan.
                    searchGroups.clear();
                    if (!lockedList.isEmpty()) {
                        TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                                context.getResources().getString(R.string.locked_apps), lockedList
                        );
                        searchGroups.add(group);
                    }
                    if (!recommendList.isEmpty()) {
                        TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                                context.getResources().getString(R.string.recommend), recommendList
                        );
                        searchGroups.add(group);
                    }
                    if (!advanceList.isEmpty()) {
                        TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                                context.getResources().getString(R.string.advanced), advanceList
                        );
                        searchGroups.add(group);
                    }
                    if (!otherList.isEmpty()) {
                        TitledList<AppLockAppInfo> group = new TitledList<AppLockAppInfo>(
                                context.getResources().getString(R.string.installed), otherList
                        );
                        searchGroups.add(group);
                    }
                    // Logs the number of sections, not the number of matching apps.
                    Logger.debug("huweibin","search app count=" + searchGroups.size());
                }
                // Posted after the lock is released, so the background thread no longer holds it
                // when the view is notified.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().onSearchAppLock();
                        }
                    }
                });
            }
        });
    }

    /**
     * 切换移入移除锁状态
     * @return 操作后的info
     */
    public AppLockAppInfo toggleAppLock(int parentIndex, int childIndex) {
        // Indices refer to whichever grouping getGroupList returns at this moment, so they
        // must come from the currently shown list.
        List<TitledList<AppLockAppInfo>> groups = isSearch ? searchGroups : lockedGroups;
        // Throws IndexOutOfBoundsException if either index is outside the current grouping.
        TitledList<AppLockAppInfo> group = groups.get(parentIndex);
        AppLockAppInfo info = group.items.get(childIndex);
        // A locked app is unlocked and its order is recomputed from AppManager; an unlocked app is
        // marked 1 before lockApp is called.
        if (info.order == 1) {
            AppManager.getInstance().unlockApp(info);
            info.order = AppManager.getInstance().getLockState(info);
        } else {
            info.order = 1;
            AppManager.getInstance().lockApp(info);
        }
        // Stores the changed entry through AppManager after either branch.
        AppManager.getInstance().updateApp(info);
        // info is the same object already at this position, so the entry stays in its current
        // section until the next load or search regroups the list.
        group.items.set(childIndex, info);
        // group is already the element at parentIndex, so the write leaves the contents as they
        // were; it is done under the same lock the loaders hold.
        if (isSearch) {
            synchronized (searchGroups) {
                searchGroups.set(parentIndex, group);
            }
        } else {
            synchronized (lockedGroups) {
                lockedGroups.set(parentIndex, group);
            }
        }
        return info;
    }

    @Override
    public void setAppLockEnabled(boolean enabled) {
        // Stores the flag through AppLockContentProvider, the same store that isAppLockEnabled
        // reads.
        AppLockContentProvider.setStatus(enabled);
    }

    /**
     * An inner class, so each receiver holds a reference to this presenter until it is
     * unregistered.
     */
    public class CustomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.talrobex.privacy.loadapp.finish")) {
                // Always passes true as isNewData.
                loadAppLockData(true);
            }
        }
    }
}
