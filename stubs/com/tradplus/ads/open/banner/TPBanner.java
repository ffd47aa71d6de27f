// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; a banner
// view that loads a placeholder and, when shown, holds a plain placeholder text.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.Map;

public class TPBanner extends FrameLayout {
    private BannerAdListener listener;

    public TPBanner(Context context) {
        super(context);
    }

    public void setCustomParams(Map<String, Object> params) {
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void closeAutoShow() {
    }

    public void loadAd(String adUnitId, String sceneId) {
        TradPlusSdk.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(new TPAdInfo());
            }
        });
    }

    public void showAd() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdImpression(new TPAdInfo());
        }
    }

    public void onDestroy() {
        removeAllViews();
        listener = null;
    }
}
