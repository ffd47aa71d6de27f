// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; ad formats.
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL, REWARDED
}
