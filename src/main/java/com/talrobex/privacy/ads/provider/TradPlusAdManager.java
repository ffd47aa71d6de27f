/*
 * Routes TradPlus ad requests by scene: each scene maps to a slot id in slotIds and to a token in
 * sceneTokens, and loadInsertAd or loadNativeAd fetch or create one cached controller per scene
 * and call its entry method. The loadNative, loadBanner and loadInsert overrides do not load until
 * TradPlusSdk reports its initialization is done, and close the request through
 * AdManager.notifyClose instead. getSourceId returns the same value that TradPlusAdEngine uses as
 * its channel id.
 */
package com.talrobex.privacy.ads.provider;

import android.content.Context;
import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.BaseAdController;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.HashMap;

public class TradPlusAdManager extends BaseAdProvider {

    /**
     * Static table from scene to a KeyTable token, filled once when the class loads: first the
     * insert scenes and sceneMainOpenAd, then the native and banner scenes.
     * scenePrivateMessageEnterInsert gets a slot id in initSlotIds but is not put in this table.
     */
    private static final HashMap<String, String> sceneTokens = new HashMap<>();

    static {
        sceneTokens.put(AdConstants.AdScene.sceneCleanResultInsert, AdConstants.KeyTable.tokenH);
        sceneTokens.put(AdConstants.AdScene.sceneBoostResultInsert, AdConstants.KeyTable.tokenG);
        sceneTokens.put(AdConstants.AdScene.sceneMsgBoxInsert, AdConstants.KeyTable.tokenI);
        sceneTokens.put(AdConstants.AdScene.scenePrivateBrowserInsert, AdConstants.KeyTable.tokenJ);
        sceneTokens.put(AdConstants.AdScene.scenePrivateAppsInsert, AdConstants.KeyTable.tokenK);
        sceneTokens.put(AdConstants.AdScene.scenePreviewPhotosInsert, AdConstants.KeyTable.tokenL);
        sceneTokens.put(AdConstants.AdScene.sceneOperateFileInsert, AdConstants.KeyTable.tokenM);
        sceneTokens.put(AdConstants.AdScene.sceneMainInsert, AdConstants.KeyTable.tokenN);
        sceneTokens.put(AdConstants.AdScene.sceneMainOpenAd, AdConstants.KeyTable.tokenO);


        sceneTokens.put(AdConstants.AdScene.sceneCleanResultNative, AdConstants.KeyTable.tokenP);
        sceneTokens.put(AdConstants.AdScene.sceneBoostResultNative, AdConstants.KeyTable.tokenQ);
        sceneTokens.put(AdConstants.AdScene.sceneImportPhotoNative, AdConstants.KeyTable.tokenR);
        sceneTokens.put(AdConstants.AdScene.sceneImportVideoNative, AdConstants.KeyTable.tokenS);
        sceneTokens.put(AdConstants.AdScene.sceneMsgBoxNative, AdConstants.KeyTable.tokenT);
        sceneTokens.put(AdConstants.AdScene.sceneUnlockNative, AdConstants.KeyTable.tokenU);
        sceneTokens.put(AdConstants.AdScene.sceneMsgBoxBanner, AdConstants.KeyTable.tokenV);
    }

    /**
     * A null or empty scene gives an empty string, while any other scene is looked up in
     * sceneTokens, so a scene never put there yields null rather than an empty string.
     */
    public static String getPlatformName(String adScene) {
        if (TextUtils.isEmpty(adScene)) {
            return "";
        }

        return sceneTokens.get(adScene);
    }

    @Override
    public BaseAdController createAd(String scene, AdConstants.AdType adType, String slotId) {
        // The cache is keyed by scene alone, so once a controller exists for a scene, later calls
        // return it and ignore the adType and slotId passed in.
        BaseAdController adTask = adCache.get(scene);
        if (adTask == null) {
            adTask = new com.talrobex.privacy.ads.controller.TradPlusAdManager(adType, scene, slotId);
            adCache.put(scene, adTask);
        }
        return adTask;
    }

    @Override
    protected void initSlotIds() {
        // Many scenes share one slot id. The insert scenes and sceneMainOpenAd all use tokenB, and
        // the native scenes use tokenC except sceneUnlockNative, which uses tokenE. The banner
        // uses tokenD and scenePrivateMessageEnterInsert uses tokenF.
        slotIds.put(AdConstants.AdScene.sceneOperateFileInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.sceneMainInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.scenePreviewPhotosInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.scenePrivateAppsInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.scenePrivateBrowserInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.sceneMsgBoxInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.sceneCleanResultInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.sceneBoostResultInsert, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.sceneMainOpenAd, AdConstants.KeyTable.tokenB);
        slotIds.put(AdConstants.AdScene.scenePrivateMessageEnterInsert, AdConstants.KeyTable.tokenF);

        slotIds.put(AdConstants.AdScene.sceneImportPhotoNative, AdConstants.KeyTable.tokenC);
        slotIds.put(AdConstants.AdScene.sceneImportVideoNative, AdConstants.KeyTable.tokenC);
        slotIds.put(AdConstants.AdScene.sceneMsgBoxNative, AdConstants.KeyTable.tokenC);
        slotIds.put(AdConstants.AdScene.sceneBoostResultNative, AdConstants.KeyTable.tokenC);
        slotIds.put(AdConstants.AdScene.sceneCleanResultNative, AdConstants.KeyTable.tokenC);
        slotIds.put(AdConstants.AdScene.sceneUnlockNative, AdConstants.KeyTable.tokenE);
        slotIds.put(AdConstants.AdScene.sceneMsgBoxBanner, AdConstants.KeyTable.tokenD);
    }

    // 入口
    public void loadInsertAd(String scene) {
        // The cast relies on this scene's cached controller being a controller.TradPlusAdManager. A scene
        // first created as NATIVE stays NATIVE here.
        com.talrobex.privacy.ads.controller.TradPlusAdManager task =
                (com.talrobex.privacy.ads.controller.TradPlusAdManager)
                        createAd(scene, AdConstants.AdType.INSERT, slotIds.get(scene));
        task.entryInterstitialScenario(scene);
    }

    // 入口
    public void loadNativeAd(String scene) {
        // As in loadInsertAd, the slot id is read from slotIds for this scene and only takes
        // effect when this call creates the controller. A scene cached earlier as INSERT stays
        // INSERT.
        com.talrobex.privacy.ads.controller.TradPlusAdManager task =
                (com.talrobex.privacy.ads.controller.TradPlusAdManager)
                        createAd(scene, AdConstants.AdType.NATIVE, slotIds.get(scene));
        task.entryNativeScenario(scene);
    }


    @Override
    public void loadNative(Context context, String scene, String slotId, AdManager.AdLoadCallback adLoadCallback) {
        // Guard on the SDK being initialized. When it is not, the caller's callback gets a close
        // notice and the base class load is skipped, so no request is made. loadBanner and
        // loadInsert use the same guard.
        if (!TradPlusSdk.getIsInit()) {
            Logger.info("AdMgr", "TradPlus sdk initialize Sdk not finish");
            AdManager.notifyClose(adLoadCallback);
            return;
        }
        super.loadNative(context, scene, slotId, adLoadCallback);
    }


    @Override
    public void loadBanner(Context context, String scene, String slotId, AdManager.AdLoadCallback adLoadCallback) {
        if (!TradPlusSdk.getIsInit()) {
            Logger.info("AdMgr", "TradPlus sdk initialize Sdk not finish");
            AdManager.notifyClose(adLoadCallback);
            return;
        }
        super.loadBanner(context, scene, slotId, adLoadCallback);
    }

    @Override
    public void loadInsert(Context context, String scene, String slotId, AdManager.AdLoadCallback adLoadCallback) {
        if (!TradPlusSdk.getIsInit()) {
            Logger.info("AdMgr", "TradPlus sdk initialize Sdk not finish");
            AdManager.notifyClose(adLoadCallback);
            return;
        }
        super.loadInsert(context, scene, slotId, adLoadCallback);
    }

    @Override
    protected String getSourceId() {
        return "1011";
    }
}
