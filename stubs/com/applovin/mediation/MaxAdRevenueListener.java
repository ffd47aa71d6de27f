// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; the
// revenue listener, never called since placeholders earn nothing.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
