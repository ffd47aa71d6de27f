// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; a plain
// placeholder ad from no network, earning nothing.
package com.applovin.mediation;

public class MaxAd {
    public String getNetworkName() {
        return "placeholder";
    }

    public double getRevenue() {
        return 0;
    }

    public static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }
}
