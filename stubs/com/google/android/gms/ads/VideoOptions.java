// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; video
// options are accepted and ignored.
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
