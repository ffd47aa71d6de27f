// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; the native
// ad view inflates the binder's layout; a load puts plain placeholder texts in it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    void fillPlaceholder() {
        setText(binder.titleId, "Ad");
        setText(binder.bodyId, "Placeholder ad");
        setText(binder.callToActionId, "Open");
    }

    private void setText(int id, String text) {
        if (findViewById(id) instanceof TextView) {
            ((TextView) findViewById(id)).setText(text);
        }
    }
}
