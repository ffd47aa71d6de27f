/*
 * Implements VideoPlay on top of a GsyVideoPlayerView from the GSYVideoPlayer library; a static
 * block selects the system player manager and a render type for all instances. setupPlayer
 * configures the view and registers listeners that move through the playlist, toggle full screen,
 * report statistics, and forward prepared, complete and error events to the PlayCallback.
 * setVideoList copies the list, clamps the start index and plays that item, and next/previous
 * reuse the same path. The playing and paused flags, changed by those library callbacks and by
 * onPause/onResume, decide whether orientation changes and resumes reach the player.
 */
package com.talrobex.privacy.ui.activity.video.playerproxy.gsy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlay;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.view.GsyVideoPlayerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GsyVideoPlay implements VideoPlay {

    private Context context;

    private GsyVideoPlayerView playerView;

    private PlayCallback playCallback;

    private OnBackListener backListener;

    /**
     * 是否正在播放
     */
    private boolean playing = false;

    /**
     * 是否暂停状态
     */
    private boolean paused = false;

    private OrientationHelper orientationHelper;

    private List<Video> videoList = new ArrayList<>();

    /**
     * 当前索引
     */
    private int currentIndex;

    public GsyVideoPlay(GsyVideoPlayerView videoView) {
        this.playerView = videoView;
        this.context = videoView.getContext();
        // The view's context is cast to Activity, so the view must live in an Activity or
        // construction throws.
        this.orientationHelper = new OrientationHelper((Activity) context, playerView);
        // Stays disabled until onPrepared turns it on, so the device is not rotated before a video
        // is ready.
        orientationHelper.setEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes go to the player only while a video is playing and the host is not
        // paused.
        if (playing && !paused) {
            getCurrentPlayer().onOrientationChanged((Activity) context, newConfig, orientationHelper, true, true);
        }
    }

    @Override
    public void onDestroy() {
        // The callback is detached first, so no event from this object reaches PlayCallback while
        // the player is released.
        getCurrentPlayer().setVideoAllCallBack(null);
        getCurrentPlayer().resetShowType();
        orientationHelper.releaseListener();
        getCurrentPlayer().release();
    }

    @Override
    public void onPause() {
        // Pauses whether or not anything is playing; the paused flag then blocks configuration
        // handling until onResume.
        getCurrentPlayer().onVideoPause();
        paused = true;
    }

    @Override
    public void onResume() {
        // Resumes only if a video was playing, but always clears paused.
        if (playing) {
            getCurrentPlayer().onVideoResume();
        }
        paused = false;
    }

    /**
     * While full screen, the library shows a separate full-window player, so commands must go to
     * it rather than the embedded view.
     */
    private GsyVideoPlayerView getCurrentPlayer() {
        if (playerView.getFullWindowPlayer() != null) {
            return (GsyVideoPlayerView) playerView.getFullWindowPlayer();
        }
        return playerView;
    }

    @Override
    public void startPlayback() {
        // Only syncs the mute state; playback itself is started by playVideo through
        // startPlayLogic.
        getCurrentPlayer().syncMuteState();
    }

    @Override
    public boolean isFullScreen() {
        // Rotates back to portrait and returns what GSYVideoManager.backFromWindowFull reports for
        // this context; the change-screen listener calls this to leave full screen.
        orientationHelper.backToPortrait();
        return GSYVideoManager.backFromWindowFull(context);
    }

    @Override
    public void setPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }

    @Override
    public void setBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    @Override
    public void setupPlayer() {

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playerView.setThumbImageView(imageView);

        // Automatic rotation is off, so orientation is driven by orientationHelper through the
        // listeners below.
        playerView.setIsTouchWiget(true);
        playerView.setLockLand(false);
        playerView.setAutoFullWithSize(false);
        playerView.setShowFullAnimation(false);
        playerView.setNeedLockFull(true);
        playerView.setRotateViewAuto(false);
        playerView.setShowPauseCover(true);

        // In full screen this reports "vertical" and leaves full screen; otherwise it rotates to
        // landscape first, then opens the full-window player.
        playerView.setChangeScreenListener(view -> {
            if (playerView.isIfCurrentIsFullscreen()) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("player", "click_spin", "vertical", false);
                isFullScreen();
            } else {
                orientationHelper.rotateToLandscape();
                playerView.startWindowFullscreen(context, true, true);
                StatisticsReporter.getInstance().sendStatisticWithExtra("player", "click_spin", "horizontal", false);
            }
        });

        // The lock button's state is passed to orientationHelper.
        playerView.setLockClickListener((view, lock) -> orientationHelper.setLocked(lock));

        playerView.setPlayNextListener(new GsyVideoPlayerView.PlaylistListener() {

            @Override
            public void onNext() {
                // Does nothing at the last item: with 3 videos and currentIndex 2, no move
                // happens.
                if (currentIndex < videoList.size() - 1) {
                    currentIndex++;
                    playVideo(videoList.get(currentIndex));
                    StatisticsReporter.getInstance().sendStatistic("player", "click_next", false);
                }
            }

            @Override
            public void onPrevious() {
                // Does nothing at index 0.
                if (currentIndex > 0) {
                    currentIndex--;
                    playVideo(videoList.get(currentIndex));
                    StatisticsReporter.getInstance().sendStatistic("player", "click_previous", false);
                }
            }
        });

        playerView.getBackButton().setOnClickListener(view -> {
            if (backListener != null) {
                backListener.onBack();
            }
        });

        playerView.setVideoAllCallBack(new GSYSampleCallBack() {

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Forwarding goes to PlayCallback only when one is set.
                super.onAutoComplete(url, objects);
                if (playCallback != null) {
                    playCallback.onComplete(url, objects);
                }
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                super.onClickResume(url, objects);
                // A click to resume marks the video as playing again, so a later onResume resumes
                // it.
                playing = true;
                StatisticsReporter.getInstance().sendStatisticWithExtra("player", "click_play", "continue", false);
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
            }


            @Override
            public void onClickStop(String url, Object... objects) {
                // The flag is cleared before the superclass runs, so onResume will not restart a
                // video the user stopped.
                playing = false;
                super.onClickStop(url, objects);
                StatisticsReporter.getInstance().sendStatisticWithExtra("player", "click_play", "pause", false);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                if (playCallback != null) {
                    playCallback.onPlayError(url, objects);
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                playing = true;
                // The first prepared video enables orientation handling.
                orientationHelper.setEnabled(true);
                if (playCallback != null) {
                    playCallback.onPrepared(url, objects);
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                // Leaving full screen by any route also restores portrait.
                orientationHelper.backToPortrait();
            }
        });
    }

    @Override
    public void setVideoList(List<Video> videoList, int startIndex) {
        // A null or empty list only logs; the previous list and index stay as they were.
        if (videoList != null && !videoList.isEmpty()) {

            // With a single video, the next/previous controls are hidden.
            if (videoList.size() == 1) {
                playerView.setNavigationHidden(true);
            } else {
                playerView.setNavigationHidden(false);
            }

            Logger.log(TAG, "video play url size: " + videoList.size());
            // The items are copied into this object's own list, so later changes to the caller's
            // list do not affect the playlist.
            this.videoList.clear();
            this.videoList.addAll(videoList);

            currentIndex = startIndex;
            // An index past the end is clamped to the last item: startIndex 5 with 3 videos plays
            // index 2.
            if (startIndex >= this.videoList.size()) {
                currentIndex = this.videoList.size() - 1;
            }
            playVideo(this.videoList.get(currentIndex));

        } else {
            Logger.log(TAG, "video play url is empty");
        }
    }

    /**
     * 播放给定视频
     */
    private void playVideo(Video video) {
        // Sets up the URL with caching off and an empty title, sets the headers, then starts
        // playback. All calls go to getCurrentPlayer, so a video changed while in full screen
        // plays in the full-window player.
        Logger.log(TAG, "current play video path: " + video.getUrl());
        // 更新url路径
        getCurrentPlayer().setUp(video.getUrl(), false, "");
        // Headers are passed to the player when there is at least one, otherwise they are cleared.
        if (video.getHeaders() != null && !video.getHeaders().isEmpty()) {
            getCurrentPlayer().setMapHeadData(video.getHeaders());
        } else {
            // An empty map keeps the previous video's headers from being sent with this URL.
            getCurrentPlayer().setMapHeadData(new HashMap<>());
        }
        // 开始播放
        getCurrentPlayer().startPlayLogic();
    }

    static {
        // 指定播放器实现
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(SystemPlayerManager.class);
        // 渲染类型
        GSYVideoType.setRenderType(0);
    }

}
