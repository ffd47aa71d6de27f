// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; a load
// reports a placeholder interstitial; showing it reports it displayed and at once hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAd.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new MaxAd());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        if (!ready || listener == null) {
            return;
        }
        ready = false;
        MaxAd ad = new MaxAd();
        listener.onAdDisplayed(ad);
        MaxAd.post(() -> listener.onAdHidden(ad));
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
