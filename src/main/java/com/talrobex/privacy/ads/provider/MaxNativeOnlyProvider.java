/*
 * Serves only native ads through the MAX SDK under source id 1009, caching one MaxNativeAdAdapter
 * per slot. Five native scenes share pairA, and the unlock scene uses pairB. Interstitial and
 * banner loads call onFail at once, and the remaining calls follow the base flow.
 */
package com.talrobex.privacy.ads.provider;

import android.content.Context;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConstants.AdScene;
import com.talrobex.privacy.ads.AdConstants.AdType;
import com.talrobex.privacy.ads.AdConstants.HashPair;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.BaseAdController;
import com.talrobex.privacy.ads.controller.MaxNativeAdAdapter;

/**
 * 仅支持原生广告
 */
public class MaxNativeOnlyProvider extends BaseAdProvider {


    @Override
    protected String getSourceId() {
        return "1009";
    }

    @Override
    protected void initSlotIds() {
        // Interstitial and banner scenes have no mapping here, so without an explicit posId their
        // ready checks return false.
        slotIds.put(AdScene.sceneImportPhotoNative, HashPair.pairA);
        slotIds.put(AdScene.sceneImportVideoNative, HashPair.pairA);
        slotIds.put(AdScene.sceneMsgBoxNative, HashPair.pairA);
        slotIds.put(AdScene.sceneBoostResultNative, HashPair.pairA);
        slotIds.put(AdScene.sceneCleanResultNative, HashPair.pairA);
        slotIds.put(AdScene.sceneUnlockNative, HashPair.pairB);
    }

    @Override
    public BaseAdController createAd(String slot, AdType type, String posKey) {

        // Keyed by slot, so the five pairA scenes share one adapter built with the first caller's
        // type and posKey.
        BaseAdController controller  = adCache.get(slot);
        if(controller == null){
            controller = new MaxNativeAdAdapter(type,slot, posKey);
            adCache.put(slot,controller);
        }
        return controller;
    }


    @Override
    public void loadInsert(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        // The unsupported type gets onFail rather than AdManager.notifyClose.
        Logger.info("AdMgr", "Max 纯原生 不支持 Insert");
        if (callback != null) {
            callback.onFail();
        }
    }

    @Override
    public void loadNative(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        // Repeats the base SDK check only to log the failure before delegating.
        if (!isSdkReady()) {
            AdManager.notifyClose(callback);
            Logger.warn("AdMgr", "Max sdk not inited");
            return;
        }
        super.loadNative(context, posKey, posId, callback);
    }

    @Override
    public void loadBanner(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        // Banners are refused the same way as interstitials.
        Logger.info("AdMgr", "Max 纯原生 不支持 Banner");
        if (callback != null) {
            callback.onFail();
        }
    }

}
