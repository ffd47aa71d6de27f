/*
 * Holds one AdMob app-open ad for a fixed ad unit id, loading it, caching it and showing it on an
 * Activity. loadAd starts a request guarded by a 10-second timeout and a generation counter, and
 * the stored AdLoadCallback hears the outcome at most once, from the load callback or the timeout.
 * showAd needs an Activity and an available ad, and the full-screen callbacks clear the cache on
 * dismissal or failure. isAvailable is the shared gate, and resetting loadTimeMillis to 0 is how
 * the code marks the cached ad unusable.
 */
package com.talrobex.privacy.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class OpenAdHolder {
    private static final String TAG = "AdMgr";
    private long loadTimeMillis; //广告加载时间
    /**
     * Set only once the SDK reports the ad on screen, and cleared on dismissal or show failure.
     */
    private boolean isShowing = false;
    private boolean isLoading = false;
    private String posId;
    private String cacheSuffix;
    /**
     * Set by the timeout; an ad that arrives later is still cached, but the callback is no longer
     * notified.
     */
    private boolean timedOut = false;
    /**
     * Incremented per started load; each load callback captures its value and ignores itself once
     * a newer load has begun.
     */
    private int loadGeneration = 0;
    /**
     * Listener for the current load, nulled after its single onSuccess or onFail.
     */
    private AdManager.AdLoadCallback callback;
    private AppOpenAd appOpenAd;

    public OpenAdHolder(String cacheSuffix, String posId) {
        this.posId = posId;
        this.cacheSuffix = cacheSuffix;
    }

    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    public boolean loadAd(Context context, AdManager.AdLoadCallback callback) {
        // Returns true either when a cached ad is ready, with onSuccess called at once, or when a
        // new request starts; it returns false only while a load is pending.
        if(isAvailable()) {
            Logger.log(TAG, "当前open ad is available " + posId);
            if(callback != null) {
                callback.onSuccess();
            }
            return true;
        }

        if(isLoading) {
            Logger.log(TAG, String.format("posId: %s is loading, object: %s", posId, this.toString()));
            return false;
        }

        this.callback = callback;
        isShowing = false;
        isLoading = true;
        final int generation = ++loadGeneration;

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                Logger.log(TAG, "admobx open ad is onAppOpenAdLoaded " + posId);
                // Example: load 1 times out and load 2 starts with generation 2, so load 1's late
                // ad is dropped instead of overwriting state.
                if (generation != loadGeneration) {
                    return;
                }
                ThreadUtils.removeCallbacks(timeoutRunnable);
                loadTimeMillis = System.currentTimeMillis();
                isLoading = false;
                OpenAdHolder.this.appOpenAd = appOpenAd;

                // The ad stays cached, so a later isAvailable can be true even though the caller
                // already got onFail.
                if (timedOut) {
                    return;
                }

                if (OpenAdHolder.this.callback != null) {
                    OpenAdHolder.this.callback.onSuccess();
                }
                OpenAdHolder.this.callback = null;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (generation != loadGeneration) {
                    return;
                }
                ThreadUtils.removeCallbacks(timeoutRunnable);

                if (timedOut) {
                    return;
                }

                Logger.log(TAG, "admobx open ad is onAppOpenAdFailedToLoad,errorCode: " + (loadAdError == null ? "unknown" : String.valueOf(loadAdError.getCode())) + "; " + posId);

                loadTimeMillis = 0;
                isLoading = false;
                if (OpenAdHolder.this.callback != null) {
                    OpenAdHolder.this.callback.onFail();
                }
                OpenAdHolder.this.callback = null;
            }
        };


        Logger.log(TAG, "admob ready to load open ad, posId :" + posId);
        AdRequest request = buildAdRequest();
        AppOpenAd.load(context.getApplicationContext(), posId, request,  AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        // Removing first keeps at most one pending timeout per holder.
        ThreadUtils.removeCallbacks(timeoutRunnable);
        ThreadUtils.postDelayed(timeoutRunnable, 10 * 1000L);
        // Reset after posting, so a timeout from an earlier load no longer suppresses this one's
        // callback.
        timedOut = false;
        Logger.log(TAG, "is test device: " + request.isTestDevice(context));

        return true;
    }

    public boolean showAd(Context context, final String scene) {

        if(!(context instanceof  Activity)) {
            Logger.log(TAG, "admob open ad is must be called by activity");
            return false;
        }

        if(!isAvailable()) {
            Logger.log(TAG, "admob open ad is not available");
            return false;
        }

        // isShowing only becomes true after onAdShowedFullScreenContent, so this blocks repeat
        // shows while the ad is on screen.
        if(isShowing) {
            Logger.log(TAG, "admob open ad is show");
            return false;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAvailable() returns false.
                        Logger.log(TAG, "admobx open ad is onAdDismissedFullScreenContent " + posId);
                        // Stores the dismissal time per scene; canShowOpenAd reads
                        // getLastOpenAdShowTime for its interval check.
                        AdConfigStore.setLastOpenAdShowTime(scene, System.currentTimeMillis());
                        appOpenAd = null;
                        isShowing = false;
                        loadTimeMillis = 0;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Logger.log(TAG, "admobx open ad is onAdFailedToShowFullScreenContent " + posId);
                        isShowing = false;
                        appOpenAd = null;
                        loadTimeMillis = 0;

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.log(TAG, "admobx open ad is onAdShowedFullScreenContent " + posId);
                        StatisticsReporter.getInstance()
                                .sendStatisticWithExtra("ad_result",
                                        buildCacheKey("admobx_a_open_ad_show"), posId, false);
                        isShowing = true;
                    }
                };

        Logger.log(TAG, "admob ready to show open ad");
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show((Activity) context);
        // Zeroing the load time makes isAvailable false immediately, so a second showAd before the
        // show callback fires is rejected.
        loadTimeMillis = 0;
        return true;
    }

    /**
     * Fires 10 seconds after a load starts unless the load callbacks remove it, and reports
     * failure to the pending callback.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(TAG, "admobx open ad is timeout " + posId);
            timedOut = true;
            loadTimeMillis = 0;
            isLoading = false;
            if (callback != null) {
                callback.onFail();
            }
            callback = null;
        }
    };

    /**
     * With suffix "main" this yields "admobx_a_open_ad_show__main".
     */
    private String buildCacheKey(String base) {
        return base + "__" + cacheSuffix;
    }

    public boolean isAvailable() {
        // Four hours is 14,400,000 ms; a load time of 0 always exceeds it, so zeroed holders
        // report unavailable.
        final long HOUR_4 = 4L * 3600 * 1000;
        return appOpenAd != null && ((System.currentTimeMillis() - loadTimeMillis) < HOUR_4);
    }
}
