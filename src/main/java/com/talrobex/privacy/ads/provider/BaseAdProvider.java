/*
 * Gives every ad source one shared flow. Each public call checks that the source's SDK has loaded,
 * maps the scene key and optional slot id to a slot, fetches the cached controller for it, and
 * forwards the load, show or ready query to that controller. When the SDK isn't ready or no slot
 * resolves, loads close the callback through AdManager.notifyClose and ready checks return false.
 * A successful native or banner show stores its time per scene in AdConfigStore, while splash ads
 * are left for subclasses to override.
 */
package com.talrobex.privacy.ads.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConfigStore;
import com.talrobex.privacy.ads.AdConstants.AdType;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.BaseAdController;
import com.talrobex.privacy.ui.activity.InsertAdHandlerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共广告服务提供类
 */
public abstract class BaseAdProvider extends AdProvider {

    /**
     * Maps a scene key to its default slot id; filled by initSlotIds during construction and read
     * by resolveSlotId when no explicit slot id is passed.
     */
    protected final Map<String, String> slotIds = new HashMap<String, String>();

    /**
     * The id isSdkReady checks with AdManager.isAdLoaded and showInsert hands to
     * InsertAdHandlerActivity.
     */
    protected abstract String getSourceId();

    protected abstract void initSlotIds();

    protected BaseAdProvider() {
        // Runs inside the base constructor before subclass field initializers, so implementations
        // can only rely on slotIds and constants here.
        initSlotIds();
    }

    /**
     * Stores the banner show time per scene; showBanner calls it only after the controller reports
     * that the banner was shown.
     */
    protected void recordBannerShow(String posKey) {
        long currentTime = System.currentTimeMillis();
        AdConfigStore.setLastBannerAdShowTime(posKey, currentTime);
        Logger.info("AdMgr", "记录Banner场景：" + posKey + " 本次显示时间:" + currentTime);
    }

    protected void recordNativeShow(String scene) {
        long currentTime = System.currentTimeMillis();
        AdConfigStore.setLastAdShowTime(scene, currentTime);
        Logger.info("AdMgr", "记录Native场景：" + scene + " 本次显示时间:" + currentTime);
    }

    /**
     * Subclasses whose readiness depends on other source ids override this check.
     */
    protected boolean isSdkReady() {
        return AdManager.getInstance().isAdLoaded(getSourceId());
    }

    @Override
    public void loadNative(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        if (!isSdkReady()) {
            AdManager.notifyClose(callback);
            return;
        }
        BaseAdController ad = getAd(AdType.NATIVE, posKey, posId);
        if (ad == null) {
            AdManager.notifyClose(callback);
            return;
        }
        ad.loadNative(context, posKey, callback);
    }

    @Override
    public void showNative(Context context, String posKey, String posId, View contentView, boolean isChangeMargin, AdManager.AdShowCallback callback) {
        // When the ad isn't ready this returns without touching the callback, unlike showBanner,
        // which still calls onViewShown.
        if (!isNativeReady(context, posKey, posId)) {
            return;
        }
        if (callback != null && callback.canShow()) {
            return;
        }
        BaseAdController ad = getAd(AdType.NATIVE, posKey, posId);
        if (ad == null) {
            if (callback != null) {
                callback.onViewShown();
            }
            return;
        }

        // The show time is recorded only when the controller reports that it showed the ad.
        if (ad.showNative(context, contentView, posKey, callback)) {
            recordNativeShow(posKey);
        }
    }

    @Override
    public void loadInsert(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        if (!isSdkReady()) {
            AdManager.notifyClose(callback);
            return;
        }
        BaseAdController ad = getAd(AdType.INSERT, posKey, posId);
        if (ad == null) {
            AdManager.notifyClose(callback);
            return;
        }
        ad.loadInsert(context, posKey, callback);
    }

    @Override
    public void showInsert(Context context, String posKey, String posId) {
        if (!isInsertReady(context, posKey, posId)) {
            Logger.warn("AdMgr", getClass().getSimpleName() + " insert is not enable");
            return;
        }
        // The interstitial is not shown by the controller here; the resolved slot and this
        // source's id are passed to InsertAdHandlerActivity instead.
        String slot = resolveSlotId(posKey, posId);
        InsertAdHandlerActivity.launch(posKey, slot, getSourceId());
    }

    @Override
    public boolean isNativeReady(Context context, String posKey, String posId) {
        if (!isSdkReady()) {
            return false;
        }
        BaseAdController ad = getAd(AdType.NATIVE, posKey, posId);
        if (ad == null) {
            return false;
        }
        return ad.isNativeReady();
    }

    @Override
    public boolean isInsertReady(Context context, String posKey, String posId) {
        if (!isSdkReady()) {
            Logger.info("AdMgr", getClass().getSimpleName() + ": SDK is not init");
            return false;
        }

        BaseAdController ad = getAd(AdType.INSERT, posKey, posId);
        if (ad == null) {
            return false;
        }
        return ad.isInsertReady();
    }

    @Override
    public void loadBanner(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        if (!isSdkReady()) {
            AdManager.notifyClose(callback);
            return;
        }
        BaseAdController ad = getAd(AdType.BANNER, posKey, posId);
        if (ad == null) {
            AdManager.notifyClose(callback);
            return;
        }
        ad.loadBanner(context, posKey, callback);
    }

    @Override
    public void showBanner(Context context, String posKey, String posId, ViewGroup view, AdManager.AdShowCallback callback) {
        // Unlike showNative, a banner that isn't ready still fires onViewShown on the callback.
        if (!isBannerReady(context, posKey, posId)) {
            if (callback != null) {
                callback.onViewShown();
            }
            return;
        }

        BaseAdController ad = getAd(AdType.BANNER, posKey, posId);
        if (ad == null) {
            if (callback != null) {
                callback.onViewShown();
            }
            return;
        }

        // As with natives, the timestamp is written only on a reported successful show.
        if (ad.showBanner(context, view, posKey, callback)) {
            recordBannerShow(posKey);
        }
    }

    @Override
    public boolean isBannerReady(Context context, String posKey, String posId) {
        if (!isSdkReady()) {
            Logger.info("AdMgr", "SDK is not init");
            return false;
        }

        BaseAdController ad = getAd(AdType.BANNER, posKey, posId);
        if (ad == null) {
            return false;
        }
        return ad.isBannerReady();
    }

    @Override
    public BaseAdController getAd(AdType type, String posKey, String posId) {
        // For example, posKey sceneMainInsert with an empty posId takes the slot mapped in
        // slotIds; an unmapped key gives an empty slot, so no controller is created.
        String slot = resolveSlotId(posKey, posId);
        if (TextUtils.isEmpty(slot)) {
            return null;
        }
        return createAd(slot, type, posKey);
    }

    protected String resolveSlotId(String posKey, String posId) {
        // A non-empty posId overrides the scene mapping; null and empty are treated alike, and
        // both fall back to slotIds, which returns null for an unmapped key.
        if(TextUtils.isEmpty(posId)) {

            return slotIds.get(posKey);
        }
        return posId;
    }

    @Override
    public boolean showSplash(Context context, String posKey, String posId, boolean withFinishCallback) {
        Logger.info("AdMgr", "当前广告源不支持开屏广告: " + getSourceId());
        return false;
    }

    @Override
    public boolean isSplashReady(Context context, String posKey, String posId) {
        return false;
    }

    @Override
    public boolean loadSplash(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        Logger.info("AdMgr", "当前广告源不支持开屏广告: " + getSourceId());
        if (callback != null) {
            callback.onFail();
        }
        return false;
    }
}
