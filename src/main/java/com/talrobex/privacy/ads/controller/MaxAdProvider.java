/*
 * Loads and shows AppLovin MAX ads, with each instance serving one ad format: interstitials
 * through MaxInterstitialAd, and banners and 300x250 MREC "native" slots through MaxAdView. Each
 * load method checks adFormat and the shared loading flag, then creates an SDK object. On the
 * SDK's success callback it wraps that object in a holder, which the matching ready and show
 * methods read. A holder counts as usable until it is shown or 55 minutes have passed. SDK
 * callbacks switch to the UI thread before changing state, and results reach the caller through
 * AdManager.notifySuccess or notifyClose.
 */
package com.talrobex.privacy.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdDisplayPolicy;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.util.ViewUtils;

import java.util.concurrent.TimeUnit;

/**
 * Every load and show method returns early when adFormat differs from its own format, so the
 * native and banner paths can share adHolder and the loading flag without mixing.
 */
public class MaxAdProvider extends BaseAdController {

    /**
     * Holds the cached MaxAdView for either MREC or banner, depending on adFormat. It is set only
     * in a load success callback; showNative clears it, while showBanner keeps it and marks it
     * shown.
     */
    private MaxAdViewHolder adHolder;
    /**
     * Holds a ready interstitial. Each successful load destroys the old one before replacing it,
     * and showInsert sets it to null, so one loaded interstitial is shown at most once.
     */
    private MaxInterstitialHolder interstitial;
    /**
     * Stays true from the start of a load until its success, failure or timeout, and every load
     * method returns at once while it is set. Only the MREC path has a timeout, so for the other
     * two formats it stays set until the SDK calls back.
     */
    private boolean loading = false;
    /**
     * Holds the last placement passed to showNative; it is read only by the MREC display log.
     */
    private String nativePlacement = "";
    /**
     * Set before showAd, so that onAdHidden and onAdDisplayFailed report the dismissal under the
     * placement of the interstitial being shown.
     */
    private String insertPlacement = "";
    /**
     * Holds the last placement passed to showBanner; it is used only in the banner display log.
     */
    private String bannerPlacement = "";
    // Set once the MREC load has timed out, so late load callbacks are ignored.
    private boolean isAdLoadedDF = false;
    /**
     * Counts MREC loads. Each load's callbacks capture their own id and are ignored once a newer
     * load has changed this value.
     */
    private int nativeLoadId = 0;
    /**
     * Runs 180 seconds after an MREC load starts, unless a success or failure callback removes it
     * first. It marks the load as timed out, frees the loading flag and reports the callback it
     * was given through AdManager.notifyClose. It then drops that callback. The view is not
     * destroyed here; a late callback destroys it.
     */
    private final AdLoadTimeoutTask loadTimeout = new AdLoadTimeoutTask() {
        @Override
        public void run() {
            loading = false;
            isAdLoadedDF = true;
            ThreadUtils.removeCallbacks(this);
            AdManager.notifyClose(getListener());
            setListener(null);
            Logger.debug("AdMgr", "Max_mrec_load_failed, Error code: 999 internet timeout!");
        }
    };

    /**
     * posId is the MAX ad unit id given to every SDK object built here. scene is read back as
     * this.scene in the cache-hit logs.
     */
    public MaxAdProvider(AdConstants.AdType adFormat, String posId, String scene) {
        super(adFormat, posId, scene, "1009");
    }

    /**
     * Performs the same test as isBannerReady, because both formats share adHolder. It is true
     * only for a holder that is unexpired and not yet shown.
     */
    @Override
    public boolean isNativeReady() {
        return adHolder != null && adHolder.isValid();
    }

    /**
     * This provider serves no app-open ads, so all three open-ad methods return false without
     * loading anything.
     */
    @Override
    public boolean showOpenAd(Context context, boolean checkAppLifeCount) {
        return false;
    }

    @Override
    public boolean isOpenAdReady(Context context) {
        return false;
    }

    @Override
    public boolean loadOpenAd(Context activity, AdManager.AdLoadCallback callback) {
        return false;
    }

    /**
     * Shows the cached interstitial under the given placement and then forgets the holder. The SDK
     * object stays alive until onAdHidden or onAdDisplayFailed destroys it. Returns false with no
     * side effects when no valid interstitial is cached. Unlike the Context overload, this method
     * does not check adFormat.
     */
    public boolean showInsert(String placement) {
        if (isInsertReady()) {
            insertPlacement = placement;
            interstitial.getInterstitialAd().showAd(placement);
            interstitial.shown = true;
            reportEvent("ad_result", "max_insert_show", placement, interstitial.networkName);
            interstitial = null;
            Logger.debug("AdMgr", joinKey("max_insert_show", placement));
            return true;
        }
        return false;
    }

    @Override
    public boolean isBannerReady() {
        return adHolder != null && adHolder.isValid();
    }

    @Override
    public boolean isInsertReady() {
        return interstitial != null && interstitial.isValid();
    }

    /**
     * The first two guards return without touching the callback, covering wrong format, a load in
     * progress, a null context and an existing cache. Only a non-Activity or finishing Activity
     * context is reported through notifyClose, because MaxInterstitialAd is built from an
     * Activity.
     */
    @Override
    public void loadInsert(final Context context, final String scene, final AdManager.AdLoadCallback callback) {
        if (adFormat != AdConstants.AdType.INSERT || loading || context == null) {
            Logger.debug("AdMgr", scene + " 插屏正在加载，无需重新加载");
            return;
        }
        if (isInsertReady()) {
            Logger.debug("AdMgr", scene + " 插屏已有缓存，无需重新加载");
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            AdManager.notifyClose(callback);
            return;
        }
        loading = true;
        Logger.debug("AdMgr", joinKey("max_insert_loading", scene), posId);
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(posId, (Activity) context);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // On the UI thread, any older holder is destroyed before the new ad replaces it,
                // and only then is the caller told of success.
                ThreadUtils.runOnUiThread(() -> {
                    Logger.debug("AdMgr", joinKey("max_insert_done", scene), posId, ad.getNetworkName());
                    loading = false;
                    if (interstitial != null) {
                        interstitial.destroy();
                    }
                    interstitial = new MaxInterstitialHolder(interstitialAd);
                    interstitial.networkName = ad.getNetworkName();
                    AdManager.notifySuccess(callback);
                });
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                ThreadUtils.runOnUiThread(() -> {
                    loading = false;
                    // Destroys the failed SDK object; whatever interstitial was cached before
                    // stays cached.
                    interstitialAd.destroy();
                    Logger.debug("AdMgr", joinKey("max_insert_failed", scene) + " errMsg=" + error.getMessage());
                    AdManager.notifyClose(callback);
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger.debug("AdMgr", "onAdDisplayed", posId, ad.getNetworkName());
                reportMaxRevenue(ad, adFormat.toString());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Once the ad closes, it records the show and announces the dismissal under
                // insertPlacement, then releases the SDK object that showInsert stopped tracking.
                ThreadUtils.runOnUiThread(() -> {
                    Logger.debug("AdMgr", "onAdHidden", posId, ad.getNetworkName());
                    recordAdShown(insertPlacement);
                    AdManager.getInstance().notifyAdDismiss(insertPlacement);
                    interstitialAd.destroy();
                });
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger.debug("AdMgr", "onAdClicked", posId, ad.getNetworkName());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger.error("AdMgr", "onAdDisplayFailed:" + error.getMessage(), posId, ad.getNetworkName());
                // A failed display is announced as a dismissal, the same as a normal close, and
                // the object is destroyed.
                ThreadUtils.runOnUiThread(() -> {
                    AdManager.getInstance().notifyAdDismiss(insertPlacement);
                    interstitialAd.destroy();
                });
            }

        });
        interstitialAd.loadAd();
    }

    /**
     * On a successful show this records the placement with recordAdShown, and onAdHidden calls it
     * again when the ad closes.
     */
    @Override
    public boolean showInsert(Context context, String placement) {
        if (adFormat != AdConstants.AdType.INSERT) {
            return false;
        }
        if (showInsert(placement)) {
            recordAdShown(placement);
            return true;
        }
        return false;
    }

    /**
     * Moves the cached MREC view into adLayout, which is cast to ViewGroup. Any failed guard calls
     * onViewShown and returns false; success calls onViewHidden. The holder is marked shown and
     * then dropped, so the next loadNative starts a fresh load instead of reusing the cache.
     */
    @Override
    public boolean showNative(Context context, View adLayout, String placement, AdManager.AdShowCallback callback) {
        if (adFormat != AdConstants.AdType.NATIVE || !isNativeReady() || adLayout == null) {
            if (callback != null) {
                callback.onViewShown();
            }
            return false;
        } else {
            this.nativePlacement = placement;
            reportEvent("ad_result", "max_native_show", placement, adHolder.networkName);
            // The view is detached from its earlier parent first, because a View can have only one
            // parent and addView throws if it already has one.
            ViewUtils.removeFromParent(adHolder.getAdView());
            ViewGroup container = (ViewGroup) adLayout;
            container.removeAllViews();
            // Shows the slot full width and 250 dp tall, centered, replacing the 300x250 dp size
            // set at load time.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(context, 250)
            );
            layoutParams.gravity = Gravity.CENTER;
            adHolder.getAdView().setLayoutParams(layoutParams);
            container.addView(adHolder.getAdView());
            adHolder.shown = true;
            adHolder.adView.setPlacement(placement);
            adHolder = null;
            if (callback != null) {
                callback.onViewHidden();
            }
            return true;
        }
    }

    /**
     * A cached holder that has not been shown is reused if it is still within 55 minutes, and
     * otherwise destroyed before the new load. Each load resets the timeout flag, takes a new id
     * and schedules loadTimeout. Whichever of success, failure or timeout comes first settles the
     * callback, and the later ones are ignored.
     */
    @Override
    public void loadNative(final Context context, final String scene, final AdManager.AdLoadCallback callback) {
        if (adFormat != AdConstants.AdType.NATIVE || loading || context == null) {
            return;
        }
        if (adHolder != null && !adHolder.shown) {
            if (adHolder.isValid()) {
                Logger.debug("AdMgr", "MAX MREC Native已有缓存，无需重新加载: " + this.scene);
                AdManager.notifySuccess(callback);
                return;
            } else {
                destroyHolder(adHolder);
                Logger.debug("AdMgr", "destroy last timeout max native ad before start load");
            }
        }
        loading = true;
        isAdLoadedDF = false;
        // For example, if the first load times out and a second load starts, nativeLoadId becomes
        // 2 and isAdLoadedDF is false again. A late success from the first load then sees loadId 1
        // and only destroys its own view.
        final int loadId = ++nativeLoadId;
        Logger.debug("AdMgr", joinKey("max_native_loading", scene), posId);
        final MaxAdView adView = new MaxAdView(posId, MaxAdFormat.MREC, context);
        // Sizes the view to 300x250 dp before loading. dpToPx scales by screen density, so at 3x,
        // 300 dp becomes 900 px.
        int widthPx = AppLovinSdkUtils.dpToPx(context, 300);
        int heightPx = AppLovinSdkUtils.dpToPx(context, 250);
        adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                ThreadUtils.runOnUiThread(() -> {
                    // A success that arrives after the timeout is dropped. The view is destroyed
                    // and the callback is not notified again.
                    if (isAdLoadedDF || loadId != nativeLoadId) {
                        adView.destroy();
                        return;
                    }
                    loading = false;
                    ThreadUtils.removeCallbacks(loadTimeout);
                    loadTimeout.setListener(null);
                    // Auto refresh is stopped so the cached view keeps the ad it loaded while it
                    // waits to be shown.
                    adView.stopAutoRefresh();
                    Logger.debug("AdMgr", joinKey("max_native_done", scene), posId, ad.getNetworkName());
                    adHolder = new MaxAdViewHolder(adView);
                    adHolder.networkName = ad.getNetworkName();
                    AdManager.notifySuccess(callback);
                });
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                ThreadUtils.runOnUiThread(() -> {
                    // Destroys the view even when the result is stale, because no holder will ever
                    // wrap it.
                    adView.destroy();
                    if (isAdLoadedDF || loadId != nativeLoadId) {
                        return;
                    }
                    Logger.debug("AdMgr", "onAdLoadFailed:" + error.getMessage(), posId);
                    loading = false;
                    ThreadUtils.removeCallbacks(loadTimeout);
                    loadTimeout.setListener(null);
                    AdManager.notifyClose(callback);
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger.debug("AdMgr", "onAdDisplayed " + nativePlacement, posId, ad.getNetworkName());
                reportMaxRevenue(ad, adFormat.toString());
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                AdManager.getInstance().notifyAdClick();
                Logger.debug("AdMgr", "onAdClicked", posId, ad.getNetworkName());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Logger.debug("AdMgr", "onAdHidden", posId, ad.getNetworkName());
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Logger.debug("AdMgr", "onAdCollapsed", posId);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                Logger.debug("AdMgr", "onAdExpanded", posId);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger.debug("AdMgr", "onAdDisplayFailed:" + error.getMessage(), posId, ad.getNetworkName());
            }
        });
        // The listener is set before scheduling so that a timeout reports to this load's caller;
        // 180 seconds is 180,000 ms.
        loadTimeout.setListener(callback);
        ThreadUtils.runOnUiThreadDelayed(loadTimeout, TimeUnit.SECONDS.toMillis(180L));
        adView.loadAd();
    }

    /**
     * Only logs, through destroyAd; the cached holder and any view already shown are left in
     * place.
     */
    @Override
    public void destroyNative() {
        destroyAd();
    }

    /**
     * Follows the same cache handling as loadNative, but with no timeout, load id or stale check,
     * so loading stays set until the SDK reports. A holder that was already shown is not destroyed
     * here; it is simply replaced on the next success.
     */
    @Override
    public void loadBanner(final Context context, final String scene, final AdManager.AdLoadCallback callback) {
        if (adFormat != AdConstants.AdType.BANNER || loading || context == null) {
            return;
        }
        if (adHolder != null && !adHolder.shown) {
            if (adHolder.isValid()) {
                Logger.debug("AdMgr", "MAX Banner有缓存用缓存:" + this.scene);
                AdManager.notifySuccess(callback);
                return;
            } else {
                destroyHolder(adHolder);
                Logger.debug("AdMgr", "destroy last timeout max native ad before start load");
            }
        }
        loading = true;
        Logger.debug("AdMgr", joinKey("max_banner_loading", scene), posId);
        final MaxAdView adView = new MaxAdView(posId, context);
        // Height comes from the banner_height dimension, resolved through AppContext rather than
        // the passed context, and width fills the parent.
        int heightPx = AppContext.get().getResources().getDimensionPixelSize(R.dimen.banner_height);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                ThreadUtils.runOnUiThread(() -> {
                    loading = false;
                    adView.stopAutoRefresh();
                    Logger.debug("AdMgr", joinKey("max_banner_done", scene), posId, ad.getNetworkName());
                    adHolder = new MaxAdViewHolder(adView);
                    adHolder.networkName = ad.getNetworkName();
                    AdManager.notifySuccess(callback);
                });
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                ThreadUtils.runOnUiThread(() -> {
                    adView.destroy();
                    Logger.debug("AdMgr", "onAdLoadFailed:" + error.getMessage(), posId);
                    loading = false;
                    AdManager.notifyClose(callback);
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger.debug("AdMgr", "onAdDisplayed " + bannerPlacement, posId, ad.getNetworkName());
                reportMaxRevenue(ad, adFormat.toString());
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger.debug("AdMgr", "onAdClicked", posId, ad.getNetworkName());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Logger.debug("AdMgr", "onAdHidden", posId, ad.getNetworkName());
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Logger.debug("AdMgr", "onAdCollapsed", posId);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                Logger.debug("AdMgr", "onAdExpanded", posId);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger.debug("AdMgr", "onAdDisplayFailed:" + error.getMessage(), posId, ad.getNetworkName());
                ThreadUtils.runOnUiThread(() -> {
                    // Destroys whatever holder is current when a display fails. After showBanner
                    // that is the displayed holder, unless a later load has replaced it.
                    destroyHolder(adHolder);
                });
            }
        });
        adView.stopAutoRefresh();
        adView.loadAd();
    }

    /**
     * Only logs through destroyAd; nothing is released.
     */
    @Override
    public void destroyBanner() {
        destroyAd();
    }

    /**
     * Works like showNative but takes its height from banner_height, and it keeps adHolder after
     * marking it shown. isBannerReady then returns false, while a banner display failure can still
     * reach the view and destroy it.
     */
    @Override
    public boolean showBanner(Context context, ViewGroup adLayout, String placement, AdManager.AdShowCallback callback) {
        if (adFormat != AdConstants.AdType.BANNER || !isBannerReady() || adLayout == null) {
            if (callback != null) {
                callback.onViewShown();
            }
            return false;
        } else {
            bannerPlacement = placement;
            reportEvent("ad_result", "max_banner_show", placement, adHolder.networkName);
            ViewUtils.removeFromParent(adHolder.getAdView());
            adLayout.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppContext.get().getResources().getDimensionPixelSize(R.dimen.banner_height)
            );
            layoutParams.gravity = Gravity.CENTER;
            adHolder.getAdView().setLayoutParams(layoutParams);
            adLayout.addView(adHolder.getAdView());
            adHolder.shown = true;
            adHolder.adView.setPlacement(placement);
            if (callback != null) {
                callback.onViewHidden();
            }
            return true;
        }
    }

    /**
     * Leaves all holders, flags and placements untouched.
     */
    @Override
    public void reset() {
    }

    /**
     * Accepts null. The holder nulls its own view on destroy, so a second call does nothing, but
     * adHolder itself is not cleared.
     */
    private void destroyHolder(MaxAdViewHolder holder) {
        if (holder != null) {
            holder.destroy();
        }
    }

    private void destroyAd() {
        AdDisplayPolicy.logScene(scene, "Destroy max native ad, do nothing");
    }

    /**
     * Wraps a MaxAdView with its creation time and a shown flag. isValid requires a view, a false
     * shown flag and an age under 55 minutes.
     */
    private static class MaxAdViewHolder {
        MaxAdView adView;
        long createdAt;
        boolean shown;
        String networkName = "";

        public MaxAdViewHolder(MaxAdView adView) {
            this.adView = adView;
            this.createdAt = System.currentTimeMillis();
            this.shown = false;
        }

        public void destroy() {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        }

        public MaxAdView getAdView() {
            return adView;
        }

        public boolean isValid() {
            if (adView == null) {
                return false;
            }
            if (shown) {
                return false;
            }
            // For example, a holder created at t ms stays valid while now minus t is under
            // 3,300,000 ms, which is 55 minutes.
            return System.currentTimeMillis() - createdAt < TimeUnit.MINUTES.toMillis(55);
        }
    }

    /**
     * Applies the same 55-minute lifetime to an interstitial. Validity also depends on the SDK's
     * isReady rather than the shown flag, which showInsert sets but isValid never reads.
     */
    private static class MaxInterstitialHolder {
        MaxInterstitialAd interstitialAd;
        long createdAt;
        boolean shown;
        String networkName = "";

        public MaxInterstitialHolder(MaxInterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
            this.createdAt = System.currentTimeMillis();
            this.shown = false;
        }

        public void destroy() {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                // Nulling the reference after destroy makes a repeated call harmless and makes
                // isValid return false.
                interstitialAd = null;
            }
        }

        public MaxInterstitialAd getInterstitialAd() {
            return interstitialAd;
        }

        public boolean isValid() {
            if (interstitialAd == null) {
                return false;
            }
            if (!interstitialAd.isReady()) {
                return false;
            }
            return System.currentTimeMillis() - createdAt < TimeUnit.MINUTES.toMillis(55);
        }
    }
}
