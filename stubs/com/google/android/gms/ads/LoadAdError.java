// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; a load
// error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
