/*
 * Serves AdMob app-open ads and uses them in place of interstitials. The interstitial load, ready
 * check and show route to the splash methods, and each of these resolves the scene to an open-ad
 * slot and acts on the cached controller. The SDK counts as ready when source 1003 or 1011 has
 * loaded, not by this provider's own id 1003_a. Native and banner calls never load anything: loads
 * call onFail, shows call onViewShown and ready checks return false.
 */
package com.talrobex.privacy.ads.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.privacy.ads.AdConstants.AdScene;
import com.talrobex.privacy.ads.AdConstants.AdType;
import com.talrobex.privacy.ads.AdConstants.KpAdPaths;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.AdmobAdController;
import com.talrobex.privacy.ads.controller.BaseAdController;
import com.talrobex.privacy.ui.activity.InsertAdHandlerActivity;

/**
 * 开屏广告provider
 */
public class SplashAdProvider extends BaseAdProvider {


    @Override
    protected String getSourceId() {
        return "1003_a";
    }

    @Override
    protected void initSlotIds() {
        // 入口
        slotIds.put(AdScene.sceneOperateFileInsert, KpAdPaths.kpAdPath6);
        // 主页面回到前台
        slotIds.put(AdScene.sceneMainInsert, KpAdPaths.kpAdPath2);
        // 预览图片
        slotIds.put(AdScene.scenePreviewPhotosInsert, KpAdPaths.kpAdPath4);
        slotIds.put(AdScene.scenePrivateAppsInsert, KpAdPaths.kpAdPath3);
        // 隐私浏览器
        slotIds.put(AdScene.scenePrivateBrowserInsert, KpAdPaths.kpAdPath7);
        // 启动隐私短信
        slotIds.put(AdScene.sceneMsgBoxInsert, KpAdPaths.kpAdPath5);
        // 软件从插入屏场景
        slotIds.put(AdScene.sceneBoostResultInsert, KpAdPaths.kpAdPath9);
        // 清理垃圾
        slotIds.put(AdScene.sceneCleanResultInsert, KpAdPaths.kpAdPath8);
        // 后台回到前台
        slotIds.put(AdScene.sceneMainOpenAd, KpAdPaths.kpAdPath1);
    }

    @Override
    protected boolean isSdkReady() {
        // Overridden because the base check would ask AdManager about 1003_a instead.
        return AdManager.getInstance().isAdLoaded("1003")
                || AdManager.getInstance().isAdLoaded("1011");
    }

    @Override
    public boolean loadSplash(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        if (!isSdkReady()) {
            AdManager.notifyClose(callback);
            return false;
        }
        // The slot resolves like any other scene; an unmapped scene with no posId yields null and
        // closes the callback.
        BaseAdController adGroup = getAd(AdType.OPEN_AD, posKey, posId);
        if (adGroup == null) {
            AdManager.notifyClose(callback);
            return false;
        }
        return adGroup.loadOpenAd(context, callback);
    }

    @Override
    public boolean showSplash(Context context, String posKey, String posId, boolean withFinishCallback) {

        if (!isSplashReady(context, posKey, posId)) {
            return false;
        }
        BaseAdController adGroup = getAd(AdType.OPEN_AD, posKey, posId);
        if (adGroup == null) {
            return false;
        }

        // withFinishCallback is passed to the controller unchanged, and showInsert always passes
        // true.
        return adGroup.showOpenAd(context, withFinishCallback);
    }

    @Override
    public BaseAdController createAd(String slot, AdType type, String posKey) {
        BaseAdController controller  = adCache.get(slot);
        if(controller == null){
            // Cached per slot like the other providers, with 1003_a passed as an extra constructor
            // argument.
            controller = new AdmobAdController(type,slot, posKey, "1003_a");
            adCache.put(slot,controller);
        }
        return controller;
    }

    @Override
    public void showInsert(Context context, String posKey, String posId) {
        // Readiness is the open-ad check, so an interstitial scene shows only when its open ad has
        // loaded.
        if (!isSplashReady(context, posKey, posId)) {
            return;
        }

        // Only the private apps scene goes through InsertAdHandlerActivity, and it receives posId
        // as passed rather than the resolved slot, so an empty posId reaches the activity empty.
        // Every other scene shows the open ad directly.
        if (AdScene.scenePrivateAppsInsert.equals(posKey)) {
            // 经中转页展示
            InsertAdHandlerActivity.launch(posKey, posId, "1003_a");
        } else {
            // 直接展示
            showSplash(context, posKey, posId, true);
        }
    }

    @Override
    public void loadBanner(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        // Banners are unsupported: the load reports onFail and nothing is requested.
        if (callback != null) {
            callback.onFail();
        }
    }

    @Override
    public void showBanner(Context context, String posKey, String posId, ViewGroup view, AdManager.AdShowCallback callback) {
        // onViewShown fires even though no banner is displayed.
        if (callback != null) {
            callback.onViewShown();
        }
    }

    @Override
    public boolean isBannerReady(Context context, String posKey, String posId) {
        return false;
    }

    @Override
    public boolean isSplashReady(Context context, String posKey, String posId) {
        if (!isSdkReady()) {
            return false;
        }
        BaseAdController adGroup = getAd(AdType.OPEN_AD, posKey, posId);
        if (adGroup == null) {
            return false;
        }
        return adGroup.isOpenAdReady(context);
    }


    @Override
    public void showNative(Context context, String posKey, String posId, View contentView, boolean isChangeMargin, AdManager.AdShowCallback callback) {
        // Natives behave like banners here: the show only fires onViewShown, and the load below
        // only reports onFail.
        if (callback != null) {
            callback.onViewShown();
        }
    }

    @Override
    public void loadNative(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }


    @Override
    public boolean isNativeReady(Context context,String posKey, String posId) {
        return false;
    }

    @Override
    public void loadInsert(Context context, String posKey, String posId, AdManager.AdLoadCallback callback) {
        // An interstitial load is an open-ad load; the boolean from loadSplash is dropped because
        // this method returns void.
        loadSplash(context, posKey, posId, callback);
    }

    @Override
    public boolean isInsertReady(Context context, String posKey, String posId) {
        // An interstitial counts as ready exactly when the scene's open ad is ready.
        return isSplashReady(context, posKey, posId);
    }

}
