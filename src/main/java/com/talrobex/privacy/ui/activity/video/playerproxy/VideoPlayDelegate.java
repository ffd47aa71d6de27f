/*
 * Wraps another VideoPlay and forwards every interface method to it unchanged, returning its
 * result where there is one. It keeps no state besides the wrapped instance, so all behaviour
 * comes from the object passed to the constructor.
 */
package com.talrobex.privacy.ui.activity.video.playerproxy;

import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoPlayDelegate implements VideoPlay {

    /**
     * Set once in the constructor; a null here would fail on the first forwarded call.
     */
    private VideoPlay delegate;

    public VideoPlayDelegate(VideoPlay videoPlay) {
        this.delegate = videoPlay;
    }

    @Override
    public void setupPlayer() {
        delegate.setupPlayer();
    }

    @Override
    public void startPlayback() {
        delegate.startPlayback();
    }

    @Override
    public boolean isFullScreen() {
        return delegate.isFullScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public void setVideoList(@NonNull List<Video> videoList, int startIndex) {
        delegate.setVideoList(videoList, startIndex);
    }

    @Override
    public void setPlayCallback(PlayCallback callback) {
        delegate.setPlayCallback(callback);
    }

    @Override
    public void setBackListener(OnBackListener listener) {
        delegate.setBackListener(listener);
    }
}
