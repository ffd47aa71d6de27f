// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; an
// interstitial load reports a placeholder ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholder;
import com.google.android.gms.ads.Placeholder;

public class InterstitialAd extends FullScreenPlaceholder {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Placeholder.post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        showPlaceholder();
    }
}
