/*
 * Wraps the TradPlus SDK so that one controller instance loads, caches and displays a single ad
 * format (banner, interstitial or native), chosen by the adFormat passed to the constructor. Load
 * and show calls for any other format return early. Each accepted load builds a new SDK object and
 * registers a listener; on success the object is stored in a TimedAdCache subclass, whose isFresh
 * check (with a 55-minute limit) decides whether later loads reuse it and whether shows may
 * proceed. Load results are moved to the main thread before they touch the shared loading flag and
 * cache fields. Show methods attach the cached ad to the caller's view or activity, report the
 * scene, then mark or drop the cache so each ad is used once; a native impression also starts the
 * next native load.
 */
package com.talrobex.privacy.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.util.BlurUtil;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.ViewUtils;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TradPlusAdManager extends BaseAdController {

    /**
     * Cached ads waiting to be displayed, one per format. Each is replaced on a successful load;
     * the interstitial and native ones are also set to null once shown.
     */
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private BannerAd bannerAd;

    /**
     * One in-flight flag for all three load paths. It is set before an SDK load starts and cleared
     * only in the main-thread result handlers or, for native, by the timeout task.
     */
    private boolean loading = false;

    /**
     * Show callback and scene of the latest showBanner call, read later by the banner listener's
     * impression and show-failure handlers, which may fire after showBanner returns.
     */
    private AdManager.AdShowCallback bannerCallback;
    /**
     * Show callback and scene of the latest showNative call; nativeScenario is also the scene used
     * for the reload triggered by an impression.
     */
    private AdManager.AdShowCallback nativeDisplayCallback;
    private String nativeScenario = "";
    /**
     * Scene of the latest interstitial show, used only in the listener's log lines.
     */
    private String interstitialScenario = "";
    private String bannerScenario = "";

    /**
     * Callback of the latest native load, kept so the reload started by an impression reports to
     * the same caller.
     */
    private AdManager.AdLoadCallback nativeLoadCallback;
    /**
     * Set by the timeout task and reset when each native load starts; together with nativeLoadId
     * it makes the listener drop results of a load that was given up.
     */
    private boolean nativeTimedOut = false;
    /**
     * Incremented for each native load; each listener captures its own id and ignores results once
     * a newer load has started.
     */
    private int nativeLoadId = 0;
    /**
     * Banner currently attached to a container. It is kept apart from bannerAd because a later
     * load replaces bannerAd while this one is still on screen; it is destroyed when another
     * banner is shown or destroyBanner runs.
     */
    private BannerAd shownBannerAd;

    public TradPlusAdManager(@NonNull AdConstants.AdType adFormat, @NonNull String posId, @NonNull String tag) {
        super(adFormat, posId, tag, "1011");
    }
    
    // 进本次广告场景上报
    public void entryInterstitialScenario(String scene) {
        // Reports only when an interstitial is cached; the scene is first mapped through the
        // provider-side getPlatformName before it reaches the SDK's entryAdScenario.
        if (interstitialAd != null && interstitialAd.getValue() != null) {
            interstitialAd.getValue().entryAdScenario(com.talrobex.privacy.ads.provider.TradPlusAdManager.getPlatformName(scene));
        }
    }

    // 进本次广告场景上报
    public void entryNativeScenario(String scene) {
        // Same as the interstitial variant but for the cached native ad. Nothing happens when none
        // is loaded or when showNative has already handed it off and cleared the field.
        if (nativeAd != null && nativeAd.getValue() != null) {
            nativeAd.getValue().entryAdScenario(com.talrobex.privacy.ads.provider.TradPlusAdManager.getPlatformName(scene));
        }
    }

    /**
     * Open ads are not handled by this controller: readiness, load and show all report false
     * without touching the SDK.
     */
    @Override
    public boolean isOpenAdReady(final Context context) {
        return false;
    }

    @Override
    public boolean loadOpenAd(final Context context, final AdManager.AdLoadCallback adLoadCallback) {
        return false;
    }

    @Override
    public boolean showOpenAd(final Context activity, final boolean shouldHaveSplash) {
        return false;
    }

    @Override
    public boolean isBannerReady() {
        // Ready means a cached banner exists that has not been shown and is under 55 minutes old,
        // per BannerAd.isFresh.
        return bannerAd != null && bannerAd.isFresh();
    }

    @Override
    public void loadBanner(@Nullable final Context context, final String scene, @Nullable final AdManager.AdLoadCallback adLoadCallback) {
        // Returns without notifying the callback when the format differs, another load is running,
        // or there is no context.
        if (adFormat != AdConstants.AdType.BANNER || loading || context == null) {
            AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_banner_preloading, 返回", scene), posId);
            return;
        }
        // A cached banner that was already shown is left alone here, since it may still be on
        // screen and shownBannerAd owns its destruction. An unshown one is reused if fresh,
        // otherwise destroyed before reloading.
        if (bannerAd != null && !bannerAd.shown) {
            if (bannerAd.isFresh()) {
                AdLogUtils.Logger.log("AdMgr", "tradplus_banner 有缓存用缓存的");
                AdManager.notifySuccess(adLoadCallback);
                return;
            } else {
                destroyCache(bannerAd);
                AdLogUtils.Logger.log("AdMgr", "destroy last timeout traplus banner ad before start load");
            }
        }
        loading = true;
        AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_banner_loading", scene), posId);

        TPBanner tpBanner = new TPBanner(context);
        // Requests a 320 by 50 size through the SDK's custom params.
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("width", 320);
        customParams.put("height", 50);
        tpBanner.setCustomParams(customParams);
        tpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                // Revenue is reported for each impression; the log uses bannerScenario, the scene
                // of the last showBanner call.
                reportTradPlusRevenue(tpAdInfo, adFormat.toString());
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_display", bannerScenario) + " Source:" + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // Result handlers run on the main thread, so the loading flag and bannerAd are
                // written only there; a failure reaches the caller through notifyClose.
                ThreadUtils.runOnMain(() -> {
                    loading = false;
                    bannerAd = new BannerAd(tpBanner);
                    bannerAd.adInfo = tpAdInfo;
                    AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_banner_done", scene) + " Source:" + tpAdInfo.adSourceName, posId);
                    AdManager.notifySuccess(adLoadCallback);
                });
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                ThreadUtils.runOnMain(() -> {
                    loading = false;
                    AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_banner_load_failed", scene) + " code : " + tpAdError.getErrorCode() + " errMsg= " + tpAdError.getErrorMsg());
                    AdManager.notifyClose(adLoadCallback);
                });
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                // A display failure releases the waiting show callback through onViewShown, then
                // clears it so a second failure does not call it again.
                if (bannerCallback != null) {
                    bannerCallback.onViewShown();
                    bannerCallback = null;
                }
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_display_failed", bannerScenario) + " Source:" + tpAdInfo.adSourceName + " code : " + tpAdError.getErrorCode() + " errMsg=" + tpAdError.getErrorMsg());
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
            }
        });
        // Automatic display is turned off so the banner appears only when showBanner calls showAd.
        tpBanner.closeAutoShow();
        tpBanner.loadAd(posId, com.talrobex.privacy.ads.provider.TradPlusAdManager.getPlatformName(scene));
    }

    @Override
    public boolean showBanner(final Context activity, final ViewGroup viewGroup, @NonNull String scene, final AdManager.AdShowCallback adShowCallback) {
        // A wrong format, a banner that is not ready, or a missing container still invokes
        // onViewShown before returning false, so a caller waiting on the callback gets an answer.
        if (adFormat != AdConstants.AdType.BANNER || !isBannerReady() || viewGroup == null) {
            
            if (adShowCallback != null) {
                adShowCallback.onViewShown();
            }
            return false;
        }
        // Stored for the listener's show-failure handler.
        bannerCallback = adShowCallback;
        bannerScenario = scene;
        if (bannerAd.adInfo != null) {
            reportEvent("ad_result", "tradplus_banner_show", scene, bannerAd.adInfo.adSourceName);
        }
        // The view is detached from any previous parent first, because Android rejects adding a
        // view that already has one; the container is then cleared so only this banner remains in
        // it.
        ViewUtils.removeFromParent(bannerAd.getValue());
        viewGroup.removeAllViews();
        // Full width, height taken from the banner_height dimension, centered in the container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.banner_height));
        lp.gravity = Gravity.CENTER;
        bannerAd.getValue().setLayoutParams(lp);
        viewGroup.addView(bannerAd.getValue());
        String sceneId = com.talrobex.privacy.ads.provider.TradPlusAdManager.getPlatformName(scene);
        bannerAd.getValue().showAd();

        // Marking it shown makes isFresh false, so the next loadBanner fetches a new banner. The
        // previously shown banner, if it is a different object, is destroyed now that it has been
        // replaced on screen.
        bannerAd.shown = true;
        if (shownBannerAd != null && shownBannerAd != bannerAd) {
            destroyCache(shownBannerAd);
        }
        shownBannerAd = bannerAd;
        AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_banner_show", scene), posId, "场景Id: " + sceneId);
        // On success the callback gets onViewHidden, the opposite call from the failure paths.
        if (adShowCallback != null) {
            adShowCallback.onViewHidden();
        }
        return true;
    }

    @Override
    public void destroyBanner() {
        // Only the displayed banner is destroyed; an unshown cached bannerAd stays available for a
        // later show.
        if (shownBannerAd != null) {
            destroyCache(shownBannerAd);
            shownBannerAd = null;
        }
    }

    @Override
    public boolean isInsertReady() {
        // Ready requires the SDK object to report isReady and to be under 55 minutes old; see
        // InterstitialAd.isFresh.
        return interstitialAd != null && interstitialAd.isFresh();
    }

    @Override
    public void loadInsert(@Nullable final Context context, final String scene, @Nullable final AdManager.AdLoadCallback adLoadCallback) {
        // Unlike banner and native, a rejected interstitial load tells the caller through onFail.
        if (adFormat != AdConstants.AdType.INSERT || loading || context == null) {
            AdLogUtils.Logger.log("AdMgr", "tradplus_insert 正在加载中，返回" + scene, posId);
            if (adLoadCallback != null) {
                adLoadCallback.onFail();
            }
            return;
        }
        if (isInsertReady()) {
            AdLogUtils.Logger.log("AdMgr", "tradplus_insert 有缓存用缓存的");
            AdManager.notifySuccess(adLoadCallback);
            return;
        }
        // Reaching this point with a cached ad means it is stale or not ready, so it is destroyed
        // and cleared before the new load.
        if (interstitialAd != null) {
            destroyCache(interstitialAd);
            interstitialAd = null;
        }
        loading = true;
        AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_loading", scene), posId);
        TPInterstitial tpInterstitial = new TPInterstitial(context, posId);

        tpInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_displayed", interstitialScenario), tpAdInfo.adSourceName, posId);
               reportTradPlusRevenue(tpAdInfo, adFormat.toString()); 
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_close", interstitialScenario) + " Source:" + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // The loaded ad replaces the cache on the main thread; success and failure both
                // clear loading.
                ThreadUtils.runOnMain(() -> {
                    AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_done", scene), tpAdInfo.adSourceName, posId);
                    loading = false;
                    interstitialAd = new InterstitialAd(tpInterstitial);
                    interstitialAd.adInfo = tpAdInfo;
                    AdManager.notifySuccess(adLoadCallback);
                });
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                ThreadUtils.runOnMain(() -> {
                    loading = false;
                    // The failed SDK object is destroyed here because it was never stored in
                    // interstitialAd.
                    tpInterstitial.onDestroy();
                    AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_load_failed", scene) + " errMsg=" + tpAdError.getErrorMsg());
                    AdManager.notifyClose(adLoadCallback);
                });
            }

            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_display_failed", interstitialScenario) + " Source:" + tpAdInfo.adSourceName + " code : " + tpAdError.getErrorCode() + " errMsg=" + tpAdError.getErrorMsg());
            }
        });
        tpInterstitial.loadAd();
    }

    @Override
    public boolean showInsert(final Context context, final String scene) {
        if (adFormat != AdConstants.AdType.INSERT) {
            return false;
        }

        // Interstitials need an Activity to present; other contexts are refused with a log line.
        if (!(context instanceof Activity)) {
            AdLogUtils.Logger.log("AdMgr", scene + " tradplus_insert_display context must be Activity", posId);
            return false;
        }

        // recordAdShown runs only after showInterstitial has actually displayed the ad.
        if (showInterstitial((Activity) context, scene)) {
            recordAdShown(scene);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNativeReady() {
        return nativeAd != null && nativeAd.isFresh();
    }

    @Override
    public void loadNative(@Nullable final Context context, final String scene, @Nullable final AdManager.AdLoadCallback adLoadCallback) {
        // As in loadBanner, a rejected load returns without notifying the callback.
        if (adFormat != AdConstants.AdType.NATIVE || loading || context == null) {
            AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native 正在加载，返回", scene), posId);
            return;
        }
        // Stored before the cache check, so the reload driven by an impression uses the latest
        // caller's callback even when this call returns early with a cached ad.
        this.nativeLoadCallback = adLoadCallback;
        // A shown native ad is skipped; an unshown one is reused if fresh, otherwise destroyed
        // before reloading.
        if (nativeAd != null && !nativeAd.shown) {
            if (nativeAd.isFresh()) {
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native 已经加载完毕 返回", scene), posId);
                AdManager.notifySuccess(adLoadCallback);
                return;
            } else {
                destroyCache(nativeAd);
                AdLogUtils.Logger.log("AdMgr", "destroy last timeout native ad before start load");
            }
        }
        loading = true;
        // Each load clears the timed-out flag and takes a new id. Example: load 1 times out and
        // sets nativeTimedOut; load 2 resets it and sets nativeLoadId to 2, so a late onAdLoaded
        // from load 1 fails the id check and is dropped.
        nativeTimedOut = false;
        final int loadId = ++nativeLoadId;
        AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_loading", scene), posId);
        
        // The SDK native object is built with the application context, not the caller's context.
        TPNative tpNative = new TPNative(AppContext.getContext(), posId);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                ThreadUtils.runOnMain(() -> {
                    if (nativeTimedOut || loadId != nativeLoadId) {
                        return;
                    }
                    loading = false;
                    nativeAd = new NativeAd(tpNative);
                    nativeAd.adInfo = tpAdInfo;
                    // For a current result the pending timeout is cancelled and its listener
                    // cleared, so the caller is not notified a second time.
                    ThreadUtils.removeCallbacks(timeoutRunnable);
                    timeoutRunnable.setListener(null);
                    AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_done", scene) + " Source:" + tpAdInfo.adSourceName, posId);
                    AdManager.notifySuccess(adLoadCallback);
                });
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                // An impression refills the cache. showNative has already cleared nativeAd, so
                // this reload proceeds unless another load is running, using the captured context,
                // the last shown scene and the stored callback.
                ThreadUtils.runOnMain(() -> {
                    loadNative(context, nativeScenario, nativeLoadCallback);
                });
                reportTradPlusRevenue(tpAdInfo, adFormat.toString());
                if (nativeDisplayCallback != null) {
                    nativeDisplayCallback.onViewHidden();
                }
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_displayed", nativeScenario), tpAdInfo.adSourceName, posId);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                // Clicks are forwarded to the shared AdManager instance.
                AdManager.getInstance().notifyAdClick();
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                ThreadUtils.runOnMain(() -> {
                    if (nativeTimedOut || loadId != nativeLoadId) {
                        return;
                    }
                    loading = false;
                    ThreadUtils.removeCallbacks(timeoutRunnable);
                    timeoutRunnable.setListener(null);
                    AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_load_failed", scene) + " code : " + tpAdError.getErrorCode() + " errMsg= " + tpAdError.getErrorMsg());
                    AdManager.notifyClose(adLoadCallback);
                });
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_display_failed", nativeScenario) + " Source:" + tpAdInfo.adSourceName + " code : " + tpAdError.getErrorCode() + " errMsg=" + tpAdError.getErrorMsg());
                // A display failure answers the show callback with onViewShown, matching
                // showNative's not-ready path; unlike the banner handler, the callback is not
                // cleared.
                if (nativeDisplayCallback != null) {
                    nativeDisplayCallback.onViewShown();
                }
            }
        });
        // The timeout is armed for 180 seconds with this load's callback, unless a current result
        // cancels it first.
        timeoutRunnable.setListener(adLoadCallback);
        ThreadUtils.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(180));
        tpNative.loadAd();
    }

    // Gives up a native load that has not called back in time and ignores its late result
    private final AdLoadTimeoutTask timeoutRunnable = new AdLoadTimeoutTask() {
        @Override
        public void run() {
            loading = false;
            nativeTimedOut = true;
            ThreadUtils.removeCallbacks(this);
            AdManager.notifyClose(getListener());
            setListener(null);
            AdLogUtils.Logger.log("AdMgr", "tradplus_native_load_failed, Error code: 999 internet timeout!");
        }
    };

    @Override
    public boolean showNative(Context context, final View parentView, @NonNull String scene, @Nullable final AdManager.AdShowCallback adShowCallback) {
        // The not-ready path answers with onViewShown and returns false, as in showBanner.
        if (adFormat != AdConstants.AdType.NATIVE || !isNativeReady() || parentView == null) {
            if (adShowCallback != null) {
                adShowCallback.onViewShown();
            }
            return false;
        }
        // The unlock scene uses its own layout and skips the image height adjustment below.
        boolean isUnlockScene = TextUtils.equals(scene, AdConstants.AdScene.sceneUnlockNative);

        nativeDisplayCallback = adShowCallback;
        nativeScenario = scene;
        if (nativeAd.adInfo != null) {
            reportEvent("ad_result", "tradplus_native_show", scene, nativeAd.adInfo.adSourceName);
        }
        String sceneId = com.talrobex.privacy.ads.provider.TradPlusAdManager.getPlatformName(scene);
        // The ad is marked shown and the cache is cleared right after showAd, so isNativeReady
        // stays false until the reload driven by an impression, or another loadNative, succeeds.
        nativeAd.shown = true;
        if (isUnlockScene) {
            nativeAd.getValue().showAd((ViewGroup) parentView, R.layout.tp_unlock_native_ad_list_item, sceneId);
        } else {
            nativeAd.getValue().showAd((ViewGroup) parentView, R.layout.tp_native_ad_list_item, sceneId);
        }
        nativeAd = null;
        parentView.setVisibility(View.VISIBLE);
        final boolean needUpdateLayout = isUnlockScene;
        // Sizing runs in a posted runnable so the parent is measured after showAd has filled it.
        // The runnable stops if the main image container is absent or findChangedImage yields no
        // view.
        parentView.post(() -> {
            FrameLayout nativeMainImage = parentView.findViewById(R.id.tp_native_main_image);
            if (nativeMainImage == null) {
                return;
            }

            ViewGroup.LayoutParams imageLp = nativeMainImage.getLayoutParams();
            // The main image container is stretched to the parent's measured size.
            imageLp.width = parentView.getMeasuredWidth();
            imageLp.height = parentView.getMeasuredHeight();
            nativeMainImage.setLayoutParams(imageLp);

            ImageView changedImage = findChangedImage(nativeMainImage);
            if (changedImage == null) {
                return;
            }
            Drawable drawable = changedImage.getDrawable();
            if (!needUpdateLayout) {
                ViewGroup.LayoutParams changeLayoutParams = changedImage.getLayoutParams();
                if (drawable != null) {
                    // Height scales with width. Example: a container 1080 px wide and a 600 by 300
                    // drawable give a ratio of 1.8 and a height of 540. Below 150 dp the height is
                    // fixed at 150 dp; otherwise the image wraps its content with adjusted bounds.
                    float ratio = nativeMainImage.getMeasuredWidth() * 1.0f / drawable.getIntrinsicWidth();
                    int changedHeight = (int) (drawable.getIntrinsicHeight() * ratio);
                    if (changedHeight < DensityUtils.dpToPx(150f)) {
                        changeLayoutParams.height = DensityUtils.dpToPx(150f);
                    } else {
                        changeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        changedImage.setAdjustViewBounds(true);
                    }
                }
                changedImage.setLayoutParams(changeLayoutParams);
            }
            changedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // For bitmap drawables, a copy blurred by BlurUtil with 20f becomes the background
            // behind the fit-centered image.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = BlurUtil.blur(context, ((BitmapDrawable) drawable).getBitmap(), 20f);
                changedImage.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        });
        AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_native_show", scene), posId, "场景Id: " + sceneId);
        return true;
    }

    @Override
    public void destroyNative() {

    }

    @Override
    public void reset() {

    }


    /**
     * Public entry that skips showInsert's format and Activity checks and does not call
     * recordAdShown. It needs only a ready cached interstitial, shows it, and drops the cache so
     * the same ad is never shown twice.
     */
    public boolean showInterstitial(Activity activity, String scene) {
        if (!isInsertReady()) {
            return false;
        }
        interstitialScenario = scene;
        if (interstitialAd.adInfo != null) {
            reportEvent("ad_result", "tradplus_insert_show", scene, interstitialAd.adInfo.adSourceName);
        }
        String platformName = com.talrobex.privacy.ads.provider.TradPlusAdManager.getPlatformName(scene);
        interstitialAd.getValue().showAd(activity, platformName);
        interstitialAd = null;

        AdLogUtils.Logger.log("AdMgr", joinKey("tradplus_insert_show", scene), posId, "场景Id: " + platformName);
        return true;
    }
    
    /**
     * Interstitial cache entry. Freshness also asks the SDK's isReady besides the 55-minute age
     * check, and there is no shown check because the manager discards the entry on show.
     */
    private static class InterstitialAd extends TimedAdCache<TPInterstitial> {
        TPAdInfo adInfo;

        public InterstitialAd(TPInterstitial ad) {
            super(ad);
        }

        @Override
        public void destroy() {
            // The SDK object is released once; later calls see null and do nothing.
            if (value != null) {
                value.onDestroy();
                value = null;
            }
        }

        @Override
        public boolean isFresh() {
            if (value == null) {
                return false;
            }
            if (!value.isReady()) {
                return false;
            }
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
        }
    }

    /**
     * Native cache entry, fresh only while unshown and younger than 55 minutes: loaded 54 minutes
     * ago counts as fresh, 56 minutes ago does not.
     */
    private static class NativeAd extends TimedAdCache<TPNative> {
        TPAdInfo adInfo;

        public NativeAd(TPNative ad) {
            super(ad);
        }

        @Override
        public void destroy() {
            if (value != null) {
                value.onDestroy();
                value = null;
            }
        }

        @Override
        public boolean isFresh() {
            if (value == null) {
                return false;
            }
            if (shown) {
                return false;
            }
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
        }
    }

    /**
     * Banner cache entry with the same rule as NativeAd. showBanner sets the shown flag but keeps
     * the object cached while it is on screen.
     */
    private static class BannerAd extends TimedAdCache<TPBanner> {
        TPAdInfo adInfo;

        public BannerAd(TPBanner ad) {
            super(ad);
        }

        @Override
        public void destroy() {
            if (value != null) {
                value.onDestroy();
                value = null;
            }
        }

        @Override
        public boolean isFresh() {
            if (value == null) {
                return false;
            }
            if (shown) {
                return false;
            }
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
        }
    }
}
