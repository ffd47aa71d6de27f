// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; a
// placeholder ad's media, which holds no video.
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
