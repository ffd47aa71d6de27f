// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; the native
// loader fills the given view with a plain placeholder ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
    }

    public void loadAd(MaxNativeAdView adView) {
        MaxAd.post(() -> {
            if (listener != null) {
                adView.fillPlaceholder();
                listener.onNativeAdLoaded(adView, new MaxAd());
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
