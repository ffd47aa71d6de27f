/*
 * Connects a TrashScanView to the cleaning SDK's trash scan and clear through a TrashCleanHelper
 * obtained for the application context under TAG. The constructor registers a scan callback, a
 * clear callback and a WeakHandler with the helper. The scan callback tracks running sizes and
 * forwards start, progress, per-group results and completion to the view, while the clear callback
 * only logs. View actions such as selection, whitelist toggles and clear or scan requests are
 * passed to the helper, often followed by a view refresh. destroy unregisters the callbacks and
 * releases the helper under the same TAG.
 */
package com.talrobex.privacy.work.presenter.clean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.clean.result.TrashScanContract;
import com.talrobex.privacy.work.helper.clean.TrashCleanHelper;
import com.talrobex.privacy.work.helper.clean.TrashIconMapper;
import com.talrobex.privacy.work.model.clean.CleanCardModel;
import com.qihoo.cleandroid.sdk.i.IClear;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashClearUtils;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;
import com.qihoo.cleandroid.sdk.utils.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrashCleanPresenter extends BasePresenter<TrashScanContract.TrashScanView> implements
        TrashScanContract.TrashScanPresenter {
    private static final String TAG = "b";

    /**
     * Holds the presenter only through a WeakReference, so a message left in the queue does not
     * keep it reachable. handleMessage just defers to Handler's default handling.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<TrashCleanPresenter> presenterRef;

        /**
         * Handler's no-argument constructor binds to the calling thread's Looper, so the presenter
         * must be built on a thread that has one, such as the main thread.
         */
        WeakHandler(TrashCleanPresenter trashCleanPresenter) {
            presenterRef = new WeakReference<>(trashCleanPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    protected Context context;
    /**
     * Set only in the scan callback's onStart and never cleared in this class, so once a scan has
     * reported its start, startScan does nothing.
     */
    private boolean scanStarted;

    private TrashCleanHelper helper;

    /**
     * Both context and helper use the application context rather than the activity. The callback
     * fields are initialized before this body runs even though they are declared further down, so
     * registerCallback receives non-null objects together with the new handler.
     */
    public TrashCleanPresenter(Activity activity) {
        helper = TrashCleanHelper.getInstance(activity.getApplicationContext(), TAG);
        context = activity.getApplicationContext();
        handler = new WeakHandler(this);
        helper.registerCallback(scanCallback, clearCallback, handler);
    }

    public boolean isScanFinished() {
        return helper.isScanFinished();
    }

    public boolean isScanStarted() {
        return scanStarted;
    }

    private WeakHandler handler;

    /**
     * Each method returns early when the context or view is gone, so events arriving after detach
     * are dropped. If onStart is dropped, the size fields keep their old values and scanStarted
     * stays false.
     */
    private IClear.ICallbackScan scanCallback = new IClear.ICallbackScan() {
        // clearableSize and totalSize hold the latest overall totals from the three-argument
        // onFoundJunk, while accumulatedSize and displaySize are derived in onSingleTaskEnd. All
        // four are reset to zero in onStart.
        private long clearableSize;
        private long totalSize;
        private long accumulatedSize;
        private long displaySize;

        @Override
        public void onStart() {
            if (getContext() == null || getView() == null) {
                return;
            }
            Logger.debug(TAG, "onStart scan");
            scanStarted = true;
            totalSize = 0;
            accumulatedSize = 0;
            clearableSize = 0;
            displaySize = 0;
            getView().showScanningView();
        }

        // Runs once per finished scan group. The smoothing step uses integer division: with
        // clearableSize 2000 and displaySize 0, displaySize becomes 100, then 195 on the next
        // group.
        @Override
        public void onSingleTaskEnd(int groupType, long groupSize,
                long groupClearableSize) {
            if (getContext() == null || getView() == null) {
                return;
            }
            Logger.debug(TAG, "onSingleTaskEnd " + groupType + " " + "totalSize:"
                    + FormatUtils.formatTrashSize(groupSize)
                    + " 可清理：" + FormatUtils.formatTrashSize(groupClearableSize));
            // moves the shown size a twentieth of the way toward the clearable size
            displaySize = displaySize + (clearableSize - displaySize) / 20;
            // This is a running sum of group sizes since onStart and is sent to the view as the
            // overall total. Groups of 300 and 500 report 300, then 800.
            accumulatedSize += groupSize;
            Logger.debug(TAG, "dataUpdateRunnable : " + displaySize + " " + accumulatedSize);
            getView().onSingleTaskEnd(groupType, groupSize, groupClearableSize, accumulatedSize);
        }

        @Override
        public void onProgressUpdate(int progress, int max, String desc) {
            if (getContext() == null || getView() == null) {
                return;
            }
            Logger.debug(TAG, "onProgressUpdate scan : " + progress + " " + max + " "
                    + desc);
            getView().updateScanProgress(progress, max, desc);
        }

        // Only records the latest totals for onSingleTaskEnd to use and logs the item; the view is
        // not told. The parameters shadow the fields, which is why this is needed.
        @Override
        public void onFoundJunk(long totalSize, long clearableSize,
                TrashInfo junkInfo) {
            if (getContext() == null || getView() == null) {
                return;
            }
            this.totalSize = totalSize;
            this.clearableSize = clearableSize;
            Logger.verbose(TAG, "onFoundJunk type:" + junkInfo.type + " "
                    + "totalSize:" + FormatUtils.formatTrashSize(totalSize)
                    + " 可清理：" + FormatUtils.formatTrashSize(clearableSize)
                    + " " + junkInfo.desc + " " + junkInfo.path);

        }

        // In this per-group variant, each item is forwarded to the view and nothing is stored.
        @Override
        public void onFoundJunk(int groupType, long groupSize,
                long groupClearableSize, TrashInfo junkInfo) {
            if (getContext() == null || getView() == null) {
                return;
            }
            Logger.verbose(TAG, "onFoundJunk cate:" + groupType + " type:" + junkInfo.type
                    + " " + "totalSize:" + FormatUtils.formatTrashSize(groupSize)
                    + " 可清理：" + FormatUtils.formatTrashSize(groupClearableSize)
                    + " junkInfo:" + junkInfo.packageName + " " + junkInfo.desc);
            getView().onFoundJunk(groupType, groupSize, groupClearableSize, junkInfo);
        }

        @Override
        public void onAllTaskEnd(boolean canceled) {
            if (getContext() == null || getView() == null) {
                return;
            }
            Logger.debug(TAG, "onAllTaskEnd scan isCanceled:" + canceled);
            getView().showScannedView(canceled);
        }

    };
    /**
     * Every method here only logs. The view learns about clearing only through startClear's
     * showClearingView.
     */
    private IClear.ICallbackClear clearCallback = new IClear.ICallbackClear() {

        @Override
        public void onStart() {
            Logger.debug(TAG, "onStart clear");
        }

        @Override
        public void onProgressUpdate(int progress, int max,
                TrashInfo clearingInfo) {
            Logger.debug(TAG, "onProgressUpdate clear progress " + "progress:"
                    + progress + " max:" + max + " " + clearingInfo.type + " "
                    + clearingInfo.desc + " " + clearingInfo.path);
        }

        @Override
        public void onFinish(boolean canceled) {
            Logger.debug(TAG, "onFinish clear");
        }

    };

    /**
     * Whitelisted items are left unchanged. The toggle goes through the same
     * helper.onCheckedChanged as selection, and only this path refreshes the view afterwards.
     */
    @Override
    public void deselectItemInCategory(TrashInfo trashInfo,
            TrashCategory category, TrashInfo parent) {
        if (getContext() == null || getView() == null) {
            return;
        }

        Logger.debug(TAG, "parent.setOnClickListene " + trashInfo);
        if (!trashInfo.isInWhiteList) {
            helper.onCheckedChanged(trashInfo);
            getView().notifyDataSetChanged();
        }
    }

    /**
     * Unlike deselectItemInCategory, this does not notify the view, so any refresh is up to the
     * caller.
     */
    @Override
    public void selectItemInCategory(TrashInfo trashInfo,
            TrashCategory category, TrashInfo parent) {
        if (getContext() == null || getView() == null) {
            return;
        }
        Logger.debug(TAG, "parent.setOnClickListene " + trashInfo);
        if (!trashInfo.isInWhiteList) {
            helper.onCheckedChanged(trashInfo);
        }

    }

    @Override
    public void cancelClear() {
        helper.cancelClear();
    }

    @Override
    public void cancelScan() {
        helper.cancelScan();
    }

    /**
     * Collects the helper's clear list and the selected size that TrashClearUtils reports for the
     * current categories, then hands both to startClear.
     */
    @Override
    public void clear() {
        if (getContext() == null || getView() == null) {
            return;
        }
        List<TrashInfo> list = helper.getClearList();
        long selectSize = TrashClearUtils.getResultInfo(getCategoryList()).selectedSize;
        startClear(list, selectSize);
    }

    /**
     * The cache option is set to "0" before scan() is called. Repeat calls after a scan has
     * reported onStart return without scanning.
     */
    @Override
    public void startScan(boolean checked) {
        if (scanStarted) {
            return;
        }
        helper.setOption("option_usecache_scan", "0");
        helper.scan();
    }

    /**
     * Callbacks are removed before destroy is called, which releases the helper under the same TAG
     * passed to getInstance in the constructor.
     */
    @Override
    public void destroy() {
        Logger.debug(TAG, "destroy");
        helper.unregisterCallback(scanCallback, clearCallback);
        helper.destroy(TAG);
    }

    @Override
    public List<TrashCategory> getCategoryList() {
        return helper.getCategoryList();
    }

    /**
     * Both status checks read the helper's current status on each call, so they reflect the helper
     * rather than any field here.
     */
    @Override
    public boolean isClearing() {
        int status = helper.getStatus();
        return status == 5;
    }

    @Override
    public boolean isScanning() {
        int status = helper.getStatus();
        return status == 4;
    }

    /**
     * Applies the category-level toggle in the helper, then refreshes the view so the new check
     * state shows.
     */
    @Override
    public void onCheckedChanged(TrashCategory parent) {
        if (getContext() == null || getView() == null) {
            return;
        }
        helper.onCheckedChanged(parent);
        getView().notifyDataSetChanged();
    }

    /**
     * Five cards always come first in this fixed order. A sixth is added only when
     * PrivacySettings.getScanUselessApk() is true, which is why the starting capacity is 6.
     */
    @Override
    public List<CleanCardModel> buildClearItems() {
        List<CleanCardModel> items = new ArrayList<>(6);
        items.add(TrashIconMapper.getItem(31));
        items.add(TrashIconMapper.getItem(36));
        items.add(TrashIconMapper.getItem(32));
        items.add(TrashIconMapper.getItem(323));
        items.add(TrashIconMapper.getItem(33));
        if (PrivacySettings.getScanUselessApk()) {
            items.add(TrashIconMapper.getItem(34));
        }
        return items;
    }

    /**
     * The view switches to the clearing state with the current categories before the helper starts
     * clearing.
     */
    @Override
    public void startClear(List<TrashInfo> deleted, long selectSize) {
        if (getContext() == null || getView() == null) {
            return;
        }

        getView().showClearingView(getCategoryList());
        helper.clear();
    }

    /**
     * The helper updates the item's whitelist state, and the view is then refreshed so the change
     * shows.
     */
    @Override
    public void toggleWhitelist(TrashInfo trashInfo) {
        if (getContext() == null || getView() == null) {
            return;
        }
        helper.onWhitelistChanged(trashInfo);
        getView().notifyDataSetChanged();
    }

    @Override
    public void deselectItem(TrashInfo info) {

    }

}
