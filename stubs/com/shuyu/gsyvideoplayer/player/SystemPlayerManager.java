// Replacement for GSYVideoPlayer's SystemPlayerManager: plays through the
// system MediaPlayer. The listener is whichever player view shows the video at the time.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

public class SystemPlayerManager {
    public interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onVideoSizeChanged(int width, int height);
    }

    private MediaPlayer mediaPlayer;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void prepare(Context context, String url, Map<String, String> headers) throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> { if (listener != null) listener.onPrepared(); });
        mediaPlayer.setOnCompletionListener(mp -> { if (listener != null) listener.onCompletion(); });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onError(what, extra);
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            if (listener != null) listener.onVideoSizeChanged(w, h);
        });
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            mediaPlayer.setDataSource(url);
        } else {
            mediaPlayer.setDataSource(context, uri, headers);
        }
        mediaPlayer.prepareAsync();
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    public void seekTo(long ms) {
        if (mediaPlayer != null) mediaPlayer.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
