// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; a request
// holds nothing and no device is a test device.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
