// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; the
// listener of banners and native loaders.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
