// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; a banner
// size in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
