// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; the AdMob
// init result is accepted and ignored.
package com.tradplus.ads.google;

public class GoogleInitManager {
    private static final GoogleInitManager INSTANCE = new GoogleInitManager();

    public static GoogleInitManager getInstance() {
        return INSTANCE;
    }

    public void sendResult(String network, boolean success) {
    }
}
