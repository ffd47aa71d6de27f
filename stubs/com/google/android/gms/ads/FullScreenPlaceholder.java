// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; showing a
// full-screen placeholder ad reports it shown and at once dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenPlaceholder {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showPlaceholder() {
        FullScreenContentCallback c = callback;
        if (c != null) {
            c.onAdShowedFullScreenContent();
            Placeholder.post(c::onAdDismissedFullScreenContent);
        }
    }
}
