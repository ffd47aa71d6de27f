/*
 * Drives the cleaning SDK's process scan and clear through ProcessClearHelper and passes their
 * start and finish events to the attached ClearView. The constructor wires the two callback
 * objects into the helper. startScan, cancelScan, startClear and cancelClear forward to the helper
 * and record the requested step in state. Scan results are copied into appList when a scan
 * finishes. Both destroy paths cancel whatever is still running and then destroy the helper.
 */
package com.talrobex.privacy.work.presenter.clean;

import android.content.Context;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.clean.result.ClearContract;
import com.qihoo.cleandroid.sdk.ResultSummaryInfo;
import com.qihoo.cleandroid.sdk.i.processclear.AppPackageInfo;
import com.qihoo.cleandroid.sdk.i.processclear.ICallbackClear;
import com.qihoo.cleandroid.sdk.i.processclear.ICallbackScan2;
import com.qihoo.cleandroid.sdk.i.processclear.ProcessClearHelper;

import java.util.ArrayList;
import java.util.List;

public class ProcessClearPresenter extends BasePresenter<ClearContract.ClearView> implements
        ClearContract.ClearPresenter {
    public final String tag = "ProcessClearPresenter";
    ProcessClearHelper helper;
    /**
     * This is only the starting capacity of appList; the list grows past five entries as needed.
     */
    private final int initialCapacity = 5;
    /**
     * Holds the last requested action and is set after each helper call. No callback changes it,
     * so after a scan finishes it still reads STATE_SCANNING until another action is requested.
     */
    int state = STATE_IDLE;
    /**
     * The same list object is kept for the presenter's life: startScan empties it, the scan's
     * onFinished fills it, and getAppList hands it out directly.
     */
    final ArrayList<AppPackageInfo> appList;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_CANCEL_SCAN = 2;
    public static final int STATE_CLEARING = 3;
    public static final int STATE_CANCEL_CLEAR = 4;

    private final ICallbackScan2 scanCallback = new ICallbackScan2() {

        @Override
        public void onStart() {
            Logger.debug(tag, "start process scan");
            if (getView() != null) {
                getView().onStartScan();
            }
        }

        @Override
        public void onProgressUpdate(int progress, int max) {
            Logger.debug(tag, "onProgress " + progress + " " + max + " ");
        }

        // Results are appended even when resultCode is nonzero. Any nonzero code is reported to
        // the view as a cancelled scan: 0 gives onStopScan(false) and 1 gives onStopScan(true).
        @Override
        public void onFinished(int resultCode) {
            Logger.debug(tag, "scan process finished resultCode: " + resultCode);
            ResultSummaryInfo info = helper.getResultSummaryInfo();
            appList.addAll(helper.getScanResultList());
            boolean isCancel = resultCode != 0;
            if (getView() != null) {
                getView().onStopScan(isCancel);
            }

        }

        @Override
        public void onFoundJunk(long totalCount, long curJunkSize, AppPackageInfo junkInfo) {
        }
    };

    private final ICallbackClear clearCallback = new ICallbackClear() {

        @Override
        public void onStart() {
            Logger.debug(tag, "start process clear");
            if (getView() != null) {
                getView().onStartClear();
            }
        }

        @Override
        public void onProgress(int i, int j, String s, int k) {

        }

        // As with the scan, a nonzero resultCode reaches the view as cancelled = true.
        @Override
        public void onFinished(int resultCode) {
            Logger.debug(tag, "clear process finished resultCode: " + resultCode);
            if (getView() != null) {
                getView().onStopClear(resultCode != 0);
            }
        }

    };

    Context context;

    /**
     * scanCallback and clearCallback are field initializers, which Java runs before this
     * constructor body, so setCallback receives both objects rather than null.
     */
    public ProcessClearPresenter(Context context) {
        appList = new ArrayList<>(initialCapacity);
        this.context = context;
        helper = new ProcessClearHelper(context);
        helper.setCallback(scanCallback, clearCallback);
    }

    @Override
    public void startScan() {
        // The list is emptied before scanning so that an earlier scan's entries are not mixed with
        // those appended in onFinished.
        appList.clear();
        helper.scan();
        state = STATE_SCANNING;
    }

    @Override
    public void cancelScan() {
        helper.cancelScan();
        state = STATE_CANCEL_SCAN;
    }

    @Override
    public void startClear() {
        helper.clear();
        state = STATE_CLEARING;
    }

    /**
     * Cancels at most one operation. An unfinished scan takes priority, and a clear is cancelled
     * only once the scan reports finished. The helper is destroyed in every case.
     */
    public void stopAndDestroy() {
        if (!helper.isScanFinished()) {
            helper.cancelScan();
        } else if (!helper.isClearFinished()) {
            helper.cancelClear();
        }
        helper.destroy();
    }

    public List<AppPackageInfo> getAppList() {
        return appList;
    }

    public int getState() {
        return state;
    }

    /**
     * Reads the helper's list directly, whereas getAppList returns the entries copied when the
     * last scan finished.
     */
    public List<AppPackageInfo> getScanResultList() {
        return helper.getScanResultList();
    }

    public ResultSummaryInfo getResultSummary() {
        return helper.getResultSummaryInfo();
    }

    @Override
    public void cancelClear() {
        helper.cancelClear();
        state = STATE_CANCEL_CLEAR;
    }

    /**
     * super.onDestroy runs first, then the same cancel-then-destroy sequence as stopAndDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!helper.isScanFinished()) {
            helper.cancelScan();
        } else if (!helper.isClearFinished()) {
            helper.cancelClear();
        }
        helper.destroy();
    }
}
