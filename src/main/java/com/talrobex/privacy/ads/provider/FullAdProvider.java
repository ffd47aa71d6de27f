/*
 * Serves the full set of interstitial, app-open, native and banner scenes through AdMob
 * controllers, mapping each scene key to its configured ad path. The SDK counts as ready when
 * either source 1003 or 1011 has loaded. One AdmobAdController is cached per slot, and every other
 * call follows the base class flow.
 */
package com.talrobex.privacy.ads.provider;

import com.talrobex.privacy.ads.AdConstants.AdScene;
import com.talrobex.privacy.ads.AdConstants.AdType;
import com.talrobex.privacy.ads.AdConstants.CpAdPaths;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.AdmobAdController;
import com.talrobex.privacy.ads.controller.BaseAdController;

/**
 * ADMOB 全量广告源
 */
public class FullAdProvider extends BaseAdProvider {

    @Override
    protected String getSourceId() {
        return "1003";
    }

    @Override
    protected void initSlotIds() {
        // 入口
        slotIds.put(AdScene.sceneOperateFileInsert, CpAdPaths.cpAdPath05);
        // 主页面回到前台插屏
        slotIds.put(AdScene.sceneMainInsert, CpAdPaths.cpAdPath01);
        // 预览图片
        slotIds.put(AdScene.scenePreviewPhotosInsert, CpAdPaths.cpAdPath03);
        slotIds.put(AdScene.scenePrivateAppsInsert, CpAdPaths.cpAdPath02);
        // 隐私浏览器
        slotIds.put(AdScene.scenePrivateBrowserInsert, CpAdPaths.cpAdPath06);
        // 启动隐私短信
        slotIds.put(AdScene.sceneMsgBoxInsert, CpAdPaths.cpAdPath04);
        // 软件从插入屏场景
        slotIds.put(AdScene.sceneBoostResultInsert, CpAdPaths.cpAdPath08);
        // 清理垃圾
        slotIds.put(AdScene.sceneCleanResultInsert, CpAdPaths.cpAdPath07);
        // 后台回到前台开屏
        slotIds.put(AdScene.sceneMainOpenAd, CpAdPaths.cpAdPath09);
        // 隐私短信进入页
        slotIds.put(AdScene.scenePrivateMessageEnterInsert, CpAdPaths.cpAdPath13);


        // 原生
        slotIds.put(AdScene.sceneImportPhotoNative, CpAdPaths.ysAdPath04);
        slotIds.put(AdScene.sceneImportVideoNative, CpAdPaths.ysAdPath05);
        slotIds.put(AdScene.sceneMsgBoxNative, CpAdPaths.ysAdPath12);
        slotIds.put(AdScene.sceneBoostResultNative, CpAdPaths.ysAdPath03);
        slotIds.put(AdScene.sceneCleanResultNative, CpAdPaths.ysAdPath02);
        slotIds.put(AdScene.sceneUnlockNative, CpAdPaths.ysAdPath11);
        // The message box banner sits in the same map as the native and interstitial scenes; the
        // ad type comes from which method the caller uses, not from the map.
        slotIds.put(AdScene.sceneMsgBoxBanner,CpAdPaths.bnAdPath01);

    }

    @Override
    protected boolean isSdkReady() {
        // Either loaded source is enough, so this provider still works when only 1011 is marked
        // loaded.
        return AdManager.getInstance().isAdLoaded("1003")
               || AdManager.getInstance().isAdLoaded("1011");
    }

    @Override
    public BaseAdController createAd(String slot, AdType type, String posKey) {
        // The lookup and insert run under the provider lock, so concurrent calls for one slot get
        // the same controller. Because the cache is keyed by slot only, type and posKey matter
        // only on the first call; a later call with another type gets the existing controller.
        synchronized (this){
            BaseAdController adController = adCache.get(slot);
            if(adController == null){
                adController = new AdmobAdController(type,slot, posKey);
                adCache.put(slot,adController);
            }
            return adController;
        }

    }


}
