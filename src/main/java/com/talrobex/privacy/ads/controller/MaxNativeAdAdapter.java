/*
 * Loads AppLovin MAX native ads and shows them in a caller's container. loadNative wraps a new
 * loader in CachedNativeAd, arms a 180-second timeout task and starts the load; the SDK callbacks
 * move to the main thread, where a load id and the timedOut flag drop results from stale loads.
 * showNative turns the cached ad into shownAd, destroys the previous shown ad, attaches the view,
 * adjusts the media image after layout, and then starts the next load with the saved listener. The
 * loading flag blocks a second load until success, failure or timeout clears it.
 */
package com.talrobex.privacy.ads.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.util.BlurUtil;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.ViewUtils;

import java.util.concurrent.TimeUnit;

/**
 * Native 广告展示
 */
public class MaxNativeAdAdapter extends BaseAdController {

    /**
     * Base names for log keys; each is joined with the placement before logging.
     */
    private final String loadingEvent = "max_a_native_loading";
    private final String doneEvent = "max_a_native_done";
    private final String clickedEvent = "max_a_native_clicked";

    /**
     * Listener from the latest loadNative call; showNative passes it to the reload it starts, so
     * the next load reports to the same caller.
     */
    private AdManager.AdLoadCallback loadListener;

    /**
     * The ad being loaded or waiting to be shown. After showNative it is the same object as
     * shownAd until the next load replaces it.
     */
    private CachedNativeAd cachedAd;
    /**
     * The ad on screen. It is destroyed when the next ad is shown or in destroyNative().
     */
    private CachedNativeAd shownAd;
    /**
     * True from the start of a load until success, failure or timeout clears it; while it is true,
     * loadNative returns at once.
     */
    private boolean loading = false;
    /**
     * Set only by the timeout task, so SDK callbacks that arrive late for that load are ignored.
     */
    private boolean timedOut = false;
    /**
     * Increased on each load start; a callback whose captured id differs belongs to an older
     * loader and is dropped.
     */
    private int nativeLoadId = 0;
    private String placement;

    /**
     * One instance is reused for every load and is re-armed with that load's listener each time.
     */
    private final AdLoadTimeoutTask timeoutTask;

    public MaxNativeAdAdapter(@NonNull AdConstants.AdType adFormat, @NonNull String posId, @NonNull String scene) {
        super(adFormat, posId, scene, "1009_a");
        // On timeout the load counts as closed: loading is cleared so a new load can start, and
        // the listener is told and then detached so it is not told again.
        timeoutTask = new AdLoadTimeoutTask() {
            @Override
            public void run() {
                loading = false;
                timedOut = true;
                ThreadUtils.removeTask(this);
                AdManager.notifyClose(getListener());
                setListener(null);
                Logger.log("AdMgr", "Max_a_native_load_failed, Error code: 999 internet timeout!");
            }
        };
    }

    @Override
    public boolean isNativeReady() {
        // Ready only when a load has finished, the ad is unshown and it was created under 55
        // minutes ago.
        return cachedAd != null && cachedAd.isValid();
    }

    @Override
    public void loadNative(@Nullable Context context, String placement, @Nullable AdManager.AdLoadCallback listener) {
        // Returns without calling the listener when the format is not NATIVE, a load is running or
        // context is null.
        if (adFormat != AdConstants.AdType.NATIVE || loading || context == null) {
            Logger.log("AdMgr", "Max_A Native 正在加载中 返回...");
            return;
        }
        // Stored before the cache check, so even a load answered from cache updates the listener
        // that later reloads use.
        loadListener = listener;
        // A cached ad that is unshown and under 55 minutes old is reused. One that has been shown
        // stays on screen, held as shownAd, and the new loader below takes the cache.
        if (cachedAd != null && !cachedAd.shown) {
            if (cachedAd.isValid()) {
                Logger.log("AdMgr", "Max_A Native 已有缓存，无需重新加载");
                // A cache hit reports success at once, starts no loader and leaves the loading
                // flag false.
                AdManager.notifySuccess(listener);
                return;
            } else {
                // 缓存无效销毁
                destroyAd(cachedAd);
                Logger.log("AdMgr", "destroy last timeout max_a native ad before start load");
            }
        }

        Logger.log("AdMgr", joinKey(loadingEvent, placement), posId);
        // The loader gets the application context, while the ad view it fills is built from the
        // caller's context.
        MaxNativeAdLoader loader = new MaxNativeAdLoader(posId, AppContext.getContext());
        // A shown wrapper that is replaced here is not destroyed; it stays reachable as shownAd
        // until the next show or destroyNative.
        cachedAd = new CachedNativeAd(loader);
        loading = true;
        timedOut = false;
        // Example: the first load gets id 1; if the timeout fires and a second load starts, the id
        // becomes 2, and a late callback from loader 1 compares 1 with 2 and returns.
        final int loadId = ++nativeLoadId;

        // The listener does nothing; revenue is reported from showNative through reportMaxRevenue.
        cachedAd.getLoader().setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
            }
        });

        cachedAd.getLoader().setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // The shared load state is read and changed only after the work has moved to the
                // main thread.
                ThreadUtils.postOnMain(() -> {
                    if (timedOut || loadId != nativeLoadId) {
                        return;
                    }
                    Logger.log("AdMgr", joinKey(doneEvent, placement),
                            ad.getNetworkName(), posId);
                    loading = false;
                    // The timeout is cancelled and its listener detached, so the timeout cannot
                    // send notifyClose after a success.
                    ThreadUtils.removeTask(timeoutTask);
                    timeoutTask.setListener(null);

                    if (cachedAd != null) {
                        cachedAd.setAd(ad);
                        cachedAd.setAdView(nativeAdView);
                        AdManager.notifySuccess(listener);
                    }
                });
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                ThreadUtils.postOnMain(() -> {
                    if (timedOut || loadId != nativeLoadId) {
                        return;
                    }
                    loading = false;
                    ThreadUtils.removeTask(timeoutTask);
                    timeoutTask.setListener(null);
                    // 拿不到ad, 销毁当前缓存adView
                    Logger.log("AdMgr", "max_a_native_loading_failed"
                            + " ErrorCode = " + error.getCode() + " message:" + error.getMessage(),
                            placement, posId);
                    // cachedAd still points at the destroyed wrapper. Because destroy clears
                    // adView, isValid returns false, and the next loadNative destroys it and
                    // starts a new loader.
                    destroyAd(cachedAd);
                    AdManager.notifyClose(listener);
                });
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                AdManager.getInstance().notifyAdClick();
                // Uses the field set by showNative, not this load's placement argument, because
                // clicks come from an ad that is already shown.
                Logger.log("AdMgr", joinKey(clickedEvent, MaxNativeAdAdapter.this.placement), posId);
            }
        });

        // The timeout is armed before loadAd starts; 180 seconds is 180000 ms.
        timeoutTask.setListener(listener);
        ThreadUtils.postDelayed(timeoutTask, TimeUnit.SECONDS.toMillis(180L));

        // The SDK fills the bound view built from the caller's context; the filled view comes back
        // in onNativeAdLoaded.
        cachedAd.getLoader().loadAd(buildAdView(context));
    }

    /**
     * The media container id depends on the scene. showNative makes the same choice when it looks
     * the container up, so the two choices must stay in step.
     */
    private MaxNativeAdView buildAdView(Context context) {
        // Create the native ad view and set the ad view objects in the native ad view binder.
        MaxNativeAdViewBinder binder =
                new MaxNativeAdViewBinder.Builder(R.layout.max_native_custom_ad_view)
                        .setTitleTextViewId(R.id.ad_headline)
                        .setBodyTextViewId(R.id.ad_body)
                        .setIconImageViewId(R.id.ad_app_icon)
                        .setMediaContentViewGroupId(
                                (TextUtils.equals(scene, AdConstants.AdScene.sceneUnlockNative)) ?
                                        R.id.media_view_container_unlock : R.id.media_view_container
                        )
                        .setCallToActionButtonId(R.id.ad_call_to_action).build();
        return new MaxNativeAdView(binder, context);
    }

    @Override
    public boolean showNative(Context context, @Nullable View nativeContainer, String placement, @Nullable AdManager.AdShowCallback callback) {
        // Any failed condition, including a stale or already shown cache, goes to onShowFailed and
        // returns false.
        if (adFormat == AdConstants.AdType.NATIVE && nativeContainer != null && isNativeReady()) {
            // Marked shown first, so the reload at the end of this block keeps this ad on screen
            // instead of destroying it as invalid.
            cachedAd.shown = true;
            // The previous shown ad is destroyed only now, once its replacement is ready, so a
            // failed show leaves it on screen.
            destroyAd(shownAd);
            shownAd = cachedAd;
            this.placement = placement;
            // The placement is set on the loader only when the ad is shown, not at load time.
            cachedAd.getLoader().setPlacement(placement);
            reportMaxRevenue(cachedAd.getAd(), adFormat.toString());
            reportEvent("ad_result", "max_a_native_show", placement, cachedAd.getAd().getNetworkName());
            Logger.log("AdMgr", joinKey("max_a_native_show", placement),
                    cachedAd.getAd().getNetworkName(), posId);
            // Android refuses to add a view that still has a parent, so the ad view is detached
            // from any earlier container first.
            ViewUtils.removeFromParent(cachedAd.getAdView());
            ((ViewGroup) nativeContainer).removeAllViews();
            ((ViewGroup) nativeContainer).addView(cachedAd.getAdView());
            MaxNativeAdView adView = this.cachedAd.getAdView();
            // Posted so that it runs after layout, when the measured sizes used below are known.
            this.cachedAd.getAdView().post(() -> {
                boolean isUnlockNative = TextUtils.equals(scene, AdConstants.AdScene.sceneUnlockNative);
                FrameLayout mediaContainer = adView.findViewById(isUnlockNative ? R.id.media_view_container_unlock : R.id.media_view_container);
                if (null == mediaContainer) {
                    return;
                }
                // Only an image whose aspect ratio differs from its view gets resized and a
                // blurred background.
                ImageView imageView = findChangedImage(mediaContainer);
                if (imageView == null) {
                    return;
                }
                Drawable imageDrawable = imageView.getDrawable();
                if (!isUnlockNative) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // 如果存在Drawable
                    if (imageDrawable != null) {
                        // Scales the image to the container width. Example: a 1080 px container
                        // with a 1200x600 drawable gives a ratio of 0.9 and a height of 540. If
                        // 150 dp is 450 px, that height is kept as WRAP_CONTENT; a 1200x300
                        // drawable gives 270 and is set to a fixed 150 dp.
                        float matchCurrScaleRatio =
                                mediaContainer.getMeasuredWidth() * 1.0f / imageDrawable.getIntrinsicWidth();
                        int calculateImgH = (int) (imageDrawable.getIntrinsicHeight() * matchCurrScaleRatio);
                        if (calculateImgH < DensityUtils.dpToPx(150.0f)) {
                            layoutParams.height = DensityUtils.dpToPx(150.0f);
                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            imageView.setAdjustViewBounds(true);
                        }
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(layoutParams);
                } else {
                    // In the unlock scene, the media container is stretched to the whole ad view's
                    // measured size instead.
                    ViewGroup.LayoutParams layoutParams = mediaContainer.getLayoutParams();
                    layoutParams.width = adView.getMeasuredWidth();
                    layoutParams.height = adView.getMeasuredHeight();
                    mediaContainer.setLayoutParams(layoutParams);
                }
                // 毛玻璃效果
                if (imageDrawable instanceof BitmapDrawable) {
                    Bitmap blurred = BlurUtil.blur(context, ((BitmapDrawable) imageDrawable).getBitmap(), 20.0f);
                    imageView.setBackground(new BitmapDrawable(context.getResources(), blurred));
                }
            });
            // Starts the next load at once with the saved listener. It does nothing if a load is
            // still running.
            loadNative(AppContext.getContext(), placement, loadListener);
            if (callback != null) {
                callback.onShowSuccess();
            }
            return true;
        }
        if (callback != null) {
            callback.onShowFailed();
        }
        return false;
    }

    /**
     * 获取adview中不规则的image
     *
     * @param viewGroup
     */
    @Override
    @Nullable
    public ImageView findChangedImage(ViewGroup viewGroup) {
        // Depth-first search that returns the first visible ImageView whose drawable height/width
        // ratio differs from its measured ratio. The comparison is exact, so a 1200x600 drawable
        // in a 1080x540 view (both 0.5) is skipped, but one in a 1080x600 view (0.556) is
        // returned. An unmeasured 0x0 view gives NaN, which never compares equal, so it is
        // returned.
        int childCount = viewGroup.getChildCount();
        View view;
        for (int i = 0; i < childCount; i++) {
            view = viewGroup.getChildAt(i);
            if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
                ImageView imageView = (ImageView) view;
                Drawable drawable = imageView.getDrawable();
                if (null != drawable) {
                    float drawableRatio = drawable.getIntrinsicHeight() * 1.0f / drawable.getIntrinsicWidth();
                    float imageViewRatio = view.getMeasuredHeight() * 1.0f / view.getMeasuredWidth();
                    if (drawableRatio != imageViewRatio) {
                        return imageView;
                    }
                }
            }
            // 递归查找子 ViewGroup
            if (view instanceof ViewGroup) {
                // A nested ViewGroup's result is returned only when that subtree finds an image;
                // otherwise the search goes on with later siblings.
                ImageView found = findChangedImage((ViewGroup) view);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Accepts null, because shownAd and cachedAd can both be unset.
     */
    private void destroyAd(CachedNativeAd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public void destroyNative() {
        // Destroys only the shown ad; cachedAd and any load in progress are kept.
        destroyAd(shownAd);
        shownAd = null;
    }

    /**
     * The banner, insert and open-ad members below report not ready, return false or do nothing,
     * because this adapter only serves natives.
     */
    @Override
    public boolean isBannerReady() {
        return false;
    }

    @Override
    public boolean isInsertReady() {
        return false;
    }

    @Override
    public boolean isOpenAdReady(Context context) {
        return false;
    }

    @Override
    public void loadBanner(Context activity, String adPosId, AdManager.AdLoadCallback listener) {
    }

    @Override
    public boolean showBanner(Context activity, ViewGroup bannerContainer, String placement, AdManager.AdShowCallback callback) {
        return false;
    }

    @Override
    public void destroyBanner() {
    }

    @Override
    public boolean loadOpenAd(Context activity, AdManager.AdLoadCallback listener) {
        return false;
    }

    @Override
    public boolean showInsert(Context activity, String placement) {
        return false;
    }

    @Override
    public boolean showOpenAd(Context activity, boolean isWarmStart) {
        return false;
    }

    /**
     * Does nothing, so load state and both ads survive a reset.
     */
    @Override
    public void reset() {

    }

    @Override
    public void loadInsert(Context activity, String posId, AdManager.AdLoadCallback listener) {

    }

    /**
     * 缓存的 Max native 广告
     */
    private static class CachedNativeAd {

        /**
         * Held from construction; destroy() ends it but keeps the reference, so it stays non-null.
         */
        private MaxNativeAdLoader loader;
        private MaxAd ad;
        private MaxNativeAdView adView;
        /**
         * Set by showNative and never cleared; once it is true, isValid is false for good.
         */
        boolean shown;
        /**
         * Taken when the loader is created, not when the load finishes, so the 55-minute window
         * includes load time.
         */
        long createdAt;

        public CachedNativeAd(MaxNativeAdLoader loader) {
            this.loader = loader;
            this.shown = false;
            this.createdAt = System.currentTimeMillis();
        }

        public void setAdView(MaxNativeAdView adView) {
            this.adView = adView;
        }

        public MaxNativeAdLoader getLoader() {
            return loader;
        }

        public MaxAd getAd() {
            return ad;
        }

        public MaxNativeAdView getAdView() {
            return adView;
        }

        public boolean isValid() {
            // 未加载成功
            if (adView == null) {
                return false;
            }
            if (loader == null) {
                return false;
            }
            if (ad == null) {
                return false;
            }
            // 已展示
            if (shown) {
                return false;
            }
            // Strict comparison: an ad created at time T is valid at T+54 minutes and invalid from
            // exactly T+55 minutes.
            return System.currentTimeMillis() - createdAt < TimeUnit.MINUTES.toMillis(55);
        }

        public void setAd(MaxAd ad) {
            this.ad = ad;
        }

        /**
         * Clearing adView makes isValid false afterwards; the ad and the shown flag are left as
         * they are.
         */
        public void destroy() {
            if (loader != null) {
                loader.destroy();
                adView = null;
            }
        }
    }
}
