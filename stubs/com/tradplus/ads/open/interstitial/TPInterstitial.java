// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; a load
// reports a placeholder interstitial; showing it reports an impression and at once a close.
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

public class TPInterstitial {
    private InterstitialAdListener listener;
    private boolean ready;

    public TPInterstitial(Context context, String adUnitId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TradPlusSdk.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new TPAdInfo());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, String sceneId) {
        if (!ready || listener == null) {
            return;
        }
        ready = false;
        TPAdInfo info = new TPAdInfo();
        listener.onAdImpression(info);
        TradPlusSdk.post(() -> listener.onAdClosed(info));
    }

    public void entryAdScenario(String sceneId) {
    }

    public void onDestroy() {
        ready = false;
        listener = null;
    }
}
