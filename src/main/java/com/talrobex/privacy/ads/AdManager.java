package com.talrobex.privacy.ads;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConstants.AdScene;
import com.talrobex.privacy.ads.AdConstants.AdType;
import com.talrobex.privacy.ads.controller.BaseAdController;
import com.talrobex.privacy.ads.provider.AdProvider;
import com.talrobex.privacy.ads.provider.FullAdProvider;
import com.talrobex.privacy.ads.provider.MaxInsertAdProvider;
import com.talrobex.privacy.ads.provider.MaxNativeOnlyProvider;
import com.talrobex.privacy.ads.provider.SplashAdProvider;
import com.talrobex.privacy.ads.provider.TradPlusAdManager;
import com.talrobex.privacy.ads.provider.engine.AdEngineRegistry;
import com.talrobex.privacy.ads.provider.engine.MaxAdEngine;
import com.talrobex.privacy.ads.provider.engine.TradPlusAdEngine;
import com.talrobex.privacy.subscription.PayManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告门面：按场景的云控配置(AdConfigStore)依优先级选择广告源(provider)加载和展示，
 * 展示前由 AdDisplayPolicy 判断 VIP、间隔和新用户屏蔽。
 */
public class AdManager {

    private static final String TAG = "AdMgr";

    public static final AdManager instance = new AdManager();

    // 广告源 id -> provider，id 与 AdConfig.PriorityItem.source 相同
    private final Map<String, AdProvider> adapters = new HashMap<>();
    private final AdEngineRegistry engineRegistry = new AdEngineRegistry();
    private final Map<String, List<AdEventListener>> loadListeners = new HashMap<>();
    private final Map<String, List<AdInteractionListener>> interactionListeners = new HashMap<>();
    private final Map<String, List<AdBannerListener>> bannerListeners = new HashMap<>();
    private String currentScene;
    // 已把原生广告放进结果页列表的场景，页面结束时移除
    public final List<String> clickHistory = new CopyOnWriteArrayList<>();

    public interface AdLoadCallback {
        void onSuccess();

        void onFail();
    }

    public abstract static class AdShowCallback {
        /** 返回 true 时不展示 */
        public boolean canShow() {
            return false;
        }

        public void onViewShown() {
        }

        public void onViewHidden() {
        }

        public void onShowSuccess() {
        }

        public void onShowFailed() {
        }
    }

    public abstract static class AdShowListener extends AdShowCallback {
        public abstract void onShowFailure();

        @Override
        public void onShowFailed() {
            onShowFailure();
        }
    }

    public interface AdEventListener {
        void onLoaded(String scene);
    }

    public interface AdInteractionListener {
        void onAdClick(String scene);

        void onAdDismiss(String scene);
    }

    public interface AdBannerListener {
        void onBannerLoaded(String scene);
    }

    private AdManager() {
        adapters.put(AdConstants.AdUnitIds.INSERT_AD_ID, new FullAdProvider());
        adapters.put(AdConstants.AdUnitIds.INSERT_AD_ID_A, new SplashAdProvider());
        adapters.put(AdConstants.AdUnitIds.NATIVE_AD_ID, new MaxInsertAdProvider());
        adapters.put(AdConstants.AdUnitIds.NATIVE_AD_ID_A, new MaxNativeOnlyProvider());
        adapters.put(AdConstants.AdUnitIds.BANNER_AD_ID, new TradPlusAdManager());
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static void notifySuccess(AdLoadCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void notifyClose(AdLoadCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }

    public void initAds(Application application) {
        engineRegistry.addEngine(new MaxAdEngine())
                .addEngine(new TradPlusAdEngine())
                .setCallback(engine -> Logger.log(TAG, "engine ready " + engine.getChannelId()));
        engineRegistry.initEngines(application);
    }

    public boolean isAdLoaded(String sourceId) {
        return engineRegistry.isLoaded(sourceId);
    }

    public AdProvider getAdapter(String source) {
        return adapters.get(source);
    }

    // ---------- 加载 ----------

    public void loadAdForScene(Context context, String scene) {
        AdType type = typeOf(scene);
        AdConfig config = AdConfigStore.getAdConfig(scene, type);
        if (!config.enabled || PayManager.getInstance().isVipPurchased() || config.priorityList == null) {
            return;
        }
        for (AdConfig.PriorityItem item : config.priorityList) {
            AdProvider provider = adapters.get(item.source);
            if (provider == null) {
                continue;
            }
            AdLoadCallback callback = new AdLoadCallback() {
                @Override
                public void onSuccess() {
                    notifyLoaded(scene, type);
                }

                @Override
                public void onFail() {
                    Logger.log(TAG, "load failed " + scene + " source=" + item.source);
                }
            };
            switch (type) {
                case NATIVE:
                    provider.loadNative(context, scene, item.adId, callback);
                    break;
                case BANNER:
                    provider.loadBanner(context, scene, item.adId, callback);
                    break;
                case OPEN_AD:
                    provider.loadSplash(context, scene, item.adId, callback);
                    break;
                default:
                    provider.loadInsert(context, scene, item.adId, callback);
                    break;
            }
            return;
        }
    }

    public void loadInterstitialAd(Context context, String scene) {
        loadAdForScene(context, scene);
    }

    public void loadNativeAd(Context context, String scene) {
        loadAdForScene(context, scene);
    }

    public void loadOpenAd(Context context, String scene) {
        loadAdForScene(context, scene);
    }

    /** 主页插屏 */
    public void loadDefaultAd(Context context) {
        loadAdForScene(context, AdScene.sceneMainInsert);
    }

    /** 主页之外的文件操作插屏 */
    public void loadExtraAd(Context context) {
        loadAdForScene(context, AdScene.sceneOperateFileInsert);
    }

    /** 解锁后进入主页的插屏 */
    public void loadHomeAd(Context context) {
        loadAdForScene(context, AdScene.sceneMainInsert);
    }

    /** 解锁完成页原生 */
    public void loadFinishAd(Context context) {
        loadAdForScene(context, AdScene.sceneUnlockNative);
    }

    /** 清理结果页插屏和原生 */
    public void loadExitAds(Context context) {
        loadAdForScene(context, AdScene.sceneCleanResultInsert);
        loadAdForScene(context, AdScene.sceneCleanResultNative);
    }

    /** 加速结果页插屏和原生 */
    public void onActivityResumed(Context context) {
        loadAdForScene(context, AdScene.sceneBoostResultInsert);
        loadAdForScene(context, AdScene.sceneBoostResultNative);
    }

    /** 隐私应用插屏 */
    public void loadPopupAd(Context context) {
        loadAdForScene(context, AdScene.scenePrivateAppsInsert);
    }

    /** 隐私浏览器插屏 */
    public void loadStartupAds(Context context) {
        loadAdForScene(context, AdScene.scenePrivateBrowserInsert);
    }

    /** 文件操作完成插屏 */
    public void loadRewardAd(Context context) {
        loadAdForScene(context, AdScene.sceneOperateFileInsert);
    }

    /** 预览图片插屏 */
    public void loadSplashAd(Context context) {
        loadAdForScene(context, AdScene.scenePreviewPhotosInsert);
    }

    /** 消息盒子插屏、原生和 Banner */
    public void preloadAllAds(Context context) {
        loadAdForScene(context, AdScene.sceneMsgBoxInsert);
        loadAdForScene(context, AdScene.sceneMsgBoxNative);
        loadAdForScene(context, AdScene.sceneMsgBoxBanner);
    }

    // ---------- 展示 ----------

    public boolean showInsertAd(Context context, String scene) {
        return showInsertAtIndex(context, scene, -1);
    }

    /** index 为 -1 时按优先级找第一个已就绪的广告源，否则只用该位置的广告源 */
    public boolean showInsertAtIndex(Context context, String scene, int index) {
        if (!AdDisplayPolicy.canShowInsert(scene)) {
            return false;
        }
        List<AdConfig.PriorityItem> items = AdConfigStore.getAdConfig(scene, AdType.INSERT).priorityList;
        for (int i = 0; items != null && i < items.size(); i++) {
            AdConfig.PriorityItem item = items.get(i);
            AdProvider provider = adapters.get(item.source);
            if ((index < 0 || index == i) && provider != null && provider.isInsertReady(context, scene, item.adId)) {
                provider.showInsert(context, scene, item.adId);
                return true;
            }
        }
        return false;
    }

    /** 开屏场景展示开屏广告，其它场景展示插屏 */
    public boolean showAd(Context context, String scene) {
        if (!TextUtils.equals(scene, AdScene.sceneMainOpenAd)) {
            return showInsertAd(context, scene);
        }
        if (!AdDisplayPolicy.canShowOpenAd(scene)) {
            return false;
        }
        AdConfig.PriorityItem item = readyItem(context, scene, AdType.OPEN_AD);
        return item != null && adapters.get(item.source).showSplash(context, scene, item.adId, false);
    }

    /** 原生广告是否可在结果页展示 */
    public boolean showNativeAd(Context context, String scene) {
        return AdDisplayPolicy.canShowNative(scene) && readyItem(context, scene, AdType.NATIVE) != null;
    }

    /** 在结果页列表的 view 中展示原生广告 */
    public boolean showAd(Context context, String scene, View view, boolean isChangeMargin, AdShowCallback callback) {
        AdConfig.PriorityItem item = readyItem(context, scene, AdType.NATIVE);
        if (item == null) {
            if (callback != null) {
                callback.onShowFailed();
            }
            return false;
        }
        adapters.get(item.source).showNative(context, scene, item.adId, view, isChangeMargin, callback);
        return true;
    }

    public boolean showNativeAdInView(Context context, String scene, ViewGroup container, AdShowCallback callback) {
        boolean allowed = TextUtils.equals(scene, AdScene.sceneUnlockNative)
                ? AdDisplayPolicy.canShowNativeUnlock() && !AdDisplayPolicy.skipNativeByCount()
                : AdDisplayPolicy.canShowNative(scene);
        return allowed && showAd(context, scene, container, false, callback);
    }

    public void showBannerInView(Context context, String scene, ViewGroup container, AdShowCallback callback) {
        AdConfig.PriorityItem item = AdDisplayPolicy.canShowBanner() ? readyItem(context, scene, AdType.BANNER) : null;
        if (item == null) {
            if (callback != null) {
                callback.onViewHidden();
            }
            return;
        }
        adapters.get(item.source).showBanner(context, scene, item.adId, container, callback);
    }

    private AdConfig.PriorityItem readyItem(Context context, String scene, AdType type) {
        List<AdConfig.PriorityItem> items = AdConfigStore.getAdConfig(scene, type).priorityList;
        if (items == null) {
            return null;
        }
        for (AdConfig.PriorityItem item : items) {
            AdProvider provider = adapters.get(item.source);
            if (provider == null) {
                continue;
            }
            boolean ready;
            switch (type) {
                case NATIVE:
                    ready = provider.isNativeReady(context, scene, item.adId);
                    break;
                case BANNER:
                    ready = provider.isBannerReady(context, scene, item.adId);
                    break;
                case OPEN_AD:
                    ready = provider.isSplashReady(context, scene, item.adId);
                    break;
                default:
                    ready = provider.isInsertReady(context, scene, item.adId);
                    break;
            }
            if (ready) {
                return item;
            }
        }
        return null;
    }

    // ---------- 销毁 ----------

    /** 销毁该场景的 Banner */
    public void finishAdByScene(String scene) {
        for (BaseAdController controller : controllersOf(scene, AdType.BANNER)) {
            controller.destroyBanner();
        }
    }

    /** 销毁该场景的原生 */
    public void destroyAdByScene(String scene) {
        for (BaseAdController controller : controllersOf(scene, AdType.NATIVE)) {
            controller.destroyNative();
        }
    }

    private List<BaseAdController> controllersOf(String scene, AdType type) {
        List<BaseAdController> list = new CopyOnWriteArrayList<>();
        List<AdConfig.PriorityItem> items = AdConfigStore.getAdConfig(scene, type).priorityList;
        for (int i = 0; items != null && i < items.size(); i++) {
            AdProvider provider = adapters.get(items.get(i).source);
            BaseAdController controller = provider == null ? null : provider.getAd(type, scene, items.get(i).adId);
            if (controller != null) {
                list.add(controller);
            }
        }
        return list;
    }

    // ---------- 场景与监听 ----------

    public void setCurrentScene(String scene) {
        currentScene = scene;
    }

    public String getCurrentScene() {
        return currentScene;
    }

    public void clearCurrentScene() {
        currentScene = null;
    }

    public void addLoadListener(String scene, AdEventListener listener) {
        listenersOf(loadListeners, scene).add(listener);
    }

    public void removeLoadListener(String scene, AdEventListener listener) {
        listenersOf(loadListeners, scene).remove(listener);
    }

    public void addInteractionListener(String scene, AdInteractionListener listener) {
        listenersOf(interactionListeners, scene).add(listener);
    }

    public void removeInteractionListener(String scene, AdInteractionListener listener) {
        listenersOf(interactionListeners, scene).remove(listener);
    }

    public void addBannerListener(String scene, AdBannerListener listener) {
        listenersOf(bannerListeners, scene).add(listener);
    }

    public void removeBannerListener(String scene, AdBannerListener listener) {
        listenersOf(bannerListeners, scene).remove(listener);
    }

    /** 点击没有场景参数，通知所有交互监听 */
    public void notifyAdClick() {
        Map<String, List<AdInteractionListener>> snapshot;
        synchronized (interactionListeners) {
            snapshot = new HashMap<>(interactionListeners);
        }
        for (Map.Entry<String, List<AdInteractionListener>> entry : snapshot.entrySet()) {
            for (AdInteractionListener listener : entry.getValue()) {
                listener.onAdClick(entry.getKey());
            }
        }
    }

    public void notifyAdDismiss(String scene) {
        for (AdInteractionListener listener : listenersOf(interactionListeners, scene)) {
            listener.onAdDismiss(scene);
        }
    }

    private void notifyLoaded(String scene, AdType type) {
        for (AdEventListener listener : listenersOf(loadListeners, scene)) {
            listener.onLoaded(scene);
        }
        if (type == AdType.BANNER) {
            for (AdBannerListener listener : listenersOf(bannerListeners, scene)) {
                listener.onBannerLoaded(scene);
            }
        }
    }

    private static <T> List<T> listenersOf(Map<String, List<T>> map, String scene) {
        synchronized (map) {
            List<T> list = map.get(scene);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                map.put(scene, list);
            }
            return list;
        }
    }

    /** 场景名的后缀决定广告类型 */
    private static AdType typeOf(String scene) {
        if (scene.endsWith("_native")) {
            return AdType.NATIVE;
        }
        if (scene.endsWith("_banner")) {
            return AdType.BANNER;
        }
        if (scene.endsWith("_open_ad")) {
            return AdType.OPEN_AD;
        }
        return AdType.INSERT;
    }
}
