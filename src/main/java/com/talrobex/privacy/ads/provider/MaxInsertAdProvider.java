/*
 * Serves interstitial, native and banner scenes through MAX controllers under source id 1009. Most
 * interstitial scenes share tokenA and therefore one cached controller. The private message entry
 * uses tokenB, the native scenes use tokenC and the message box banner uses tokenD. Interstitial
 * loads also require a live Activity before handing off to the base flow.
 */
package com.talrobex.privacy.ads.provider;

import android.app.Activity;
import android.content.Context;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConstants.AdScene;
import com.talrobex.privacy.ads.AdConstants.AdType;
import com.talrobex.privacy.ads.AdConstants.TokenSet;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.BaseAdController;
import com.talrobex.privacy.ads.controller.MaxAdProvider;

/**
 * MAX 插屏广告
 */
public class MaxInsertAdProvider extends BaseAdProvider {


    @Override
    protected String getSourceId() {
        // This is the same id MaxNativeOnlyProvider returns, so both providers depend on one
        // loaded flag in AdManager.
        return "1009";
    }

    @Override
    protected void initSlotIds() {
        // 入口
        slotIds.put(AdScene.sceneOperateFileInsert, TokenSet.tokenA);
        // 主页面回到前台插屏
        slotIds.put(AdScene.sceneMainInsert, TokenSet.tokenA);
        // 预览图片
        slotIds.put(AdScene.scenePreviewPhotosInsert, TokenSet.tokenA);
        slotIds.put(AdScene.scenePrivateAppsInsert, TokenSet.tokenA);
        // 隐私浏览器
        slotIds.put(AdScene.scenePrivateBrowserInsert, TokenSet.tokenA);
        // 启动隐私短信
        slotIds.put(AdScene.sceneMsgBoxInsert, TokenSet.tokenA);
        // 软件从插入屏场景
        slotIds.put(AdScene.sceneBoostResultInsert, TokenSet.tokenA);
        // 清理垃圾
        slotIds.put(AdScene.sceneCleanResultInsert, TokenSet.tokenA);
        // 后台回到前台开屏
        slotIds.put(AdScene.sceneMainOpenAd, TokenSet.tokenA);
        // 隐私短信进入页
        slotIds.put(AdScene.scenePrivateMessageEnterInsert, TokenSet.tokenB);

        // 原生
        slotIds.put(AdScene.sceneImportPhotoNative, TokenSet.tokenC);
        // All six native scenes resolve to tokenC and so share a single controller.
        slotIds.put(AdScene.sceneImportVideoNative, TokenSet.tokenC);
        slotIds.put(AdScene.sceneMsgBoxNative, TokenSet.tokenC);
        slotIds.put(AdScene.sceneBoostResultNative, TokenSet.tokenC);
        slotIds.put(AdScene.sceneCleanResultNative, TokenSet.tokenC);
        slotIds.put(AdScene.sceneUnlockNative, TokenSet.tokenC);
        // banner
        slotIds.put(AdScene.sceneMsgBoxBanner,TokenSet.tokenD);
    }

    @Override
    public BaseAdController createAd(String slot, AdType type, String posKey) {
        // Keyed by slot, so with the shared tokens above, the controller is built with the type
        // and posKey of whichever scene asks first.
        BaseAdController controller  = adCache.get(slot);
        if(controller == null){
            controller = new MaxAdProvider(type,slot, posKey);
            adCache.put(slot,controller);
        }
        return controller;
    }

    @Override
    public void loadInsert(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        if (!isSdkReady()) {
            AdManager.notifyClose(callback);
            return;
        }
        // A plain Context closes the callback instead of starting the interstitial load.
        if(!( context instanceof Activity)){
            Logger.warn("AdMgr", "Max preload Insert ad context is not activity" + posKey);
            AdManager.notifyClose(callback);
            return;
        }

        Activity activity = (Activity)context;

        // A finishing or destroyed Activity also closes the callback rather than starting a load.
        if(activity.isFinishing() || activity.isDestroyed()){
            Logger.warn("AdMgr", "Max preload Insert ad activity is destroyed");
            AdManager.notifyClose(callback);
            return;
        }
        // The base method repeats the SDK check and then resolves the slot and forwards to the
        // controller.
        super.loadInsert(context, posKey, posId, callback);
    }
}
