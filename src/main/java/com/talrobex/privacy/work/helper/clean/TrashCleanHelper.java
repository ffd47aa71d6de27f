package com.talrobex.privacy.work.helper.clean;

import android.content.Context;
import android.os.Handler;

import com.qihoo.cleandroid.sdk.i.IClear;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;
import com.qihoo.cleandroid.sdk.utils.ClearSDKUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared trash cleaner per tag: getInstance hands out the same helper for a tag until
 * destroy(tag) releases it. Every call goes through to the SDK's IClear.
 */
public class TrashCleanHelper {
    private static final Map<String, TrashCleanHelper> sInstances = new HashMap<>();

    private final IClear mClear;

    private TrashCleanHelper(Context context) {
        mClear = ClearSDKUtils.getClearImpl(context);
    }

    public static synchronized TrashCleanHelper getInstance(Context context, String tag) {
        TrashCleanHelper helper = sInstances.get(tag);
        if (helper == null) {
            helper = new TrashCleanHelper(context);
            sInstances.put(tag, helper);
        }
        return helper;
    }

    public void registerCallback(IClear.ICallbackScan scanCallback, IClear.ICallbackClear clearCallback, Handler handler) {
        mClear.registerCallback(scanCallback, clearCallback, handler);
    }

    public void unregisterCallback(IClear.ICallbackScan scanCallback, IClear.ICallbackClear clearCallback) {
        mClear.unregisterCallback(scanCallback, clearCallback);
    }

    public void setOption(String key, String value) {
        mClear.setOption(key, value);
    }

    public void scan() {
        mClear.scan();
    }

    public void cancelScan() {
        mClear.cancelScan();
    }

    public void clear() {
        mClear.clear();
    }

    public void cancelClear() {
        mClear.cancelClear();
    }

    public int getStatus() {
        return mClear.getStatus();
    }

    public boolean isScanFinished() {
        return mClear.isScanFinished();
    }

    public List<TrashCategory> getCategoryList() {
        return mClear.getCategoryList();
    }

    public List<TrashInfo> getClearList() {
        return mClear.getClearList();
    }

    public void onCheckedChanged(TrashInfo info) {
        mClear.onCheckedChanged(info);
    }

    public void onCheckedChanged(TrashCategory category) {
        mClear.onCheckedChanged(category);
    }

    public void onWhitelistChanged(TrashInfo info) {
        mClear.onWhitelistChanged(info);
    }

    public void destroy(String tag) {
        synchronized (TrashCleanHelper.class) {
            if (sInstances.get(tag) != this) {
                return;
            }
            sInstances.remove(tag);
        }
        mClear.destroy();
    }
}
