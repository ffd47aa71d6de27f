// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; a load
// reports a placeholder native ad; showing it inflates the given layout into the parent.
package com.tradplus.ads.open.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.TradPlusSdk;

public class TPNative {
    private NativeAdListener listener;

    public TPNative(Context context, String adUnitId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TradPlusSdk.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(new TPAdInfo(), new TPBaseAd());
            }
        });
    }

    public void showAd(ViewGroup parent, int layoutId, String sceneId) {
        parent.removeAllViews();
        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, true);
        if (listener != null) {
            listener.onAdImpression(new TPAdInfo());
        }
    }

    public void entryAdScenario(String sceneId) {
    }

    public void onDestroy() {
        listener = null;
    }
}
