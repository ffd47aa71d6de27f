// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; the ad
// view listener.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
