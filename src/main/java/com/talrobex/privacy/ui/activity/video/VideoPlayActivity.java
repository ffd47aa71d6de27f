/*
 * Plays a list of videos starting from a chosen index, which start() passes as a Bundle nested
 * inside the Intent. Playback goes through the VideoPlay interface, here a VideoPlayDelegate
 * around GsyVideoPlay bound to the layout's player view, and lifecycle, configuration and back
 * events are forwarded to it. The nested bundle is saved and restored when the activity is
 * recreated. A receiver for the volume-change broadcast calls startPlayback on the player.
 */
package com.talrobex.privacy.ui.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlay;
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlayDelegate;
import com.talrobex.privacy.ui.activity.video.playerproxy.gsy.GsyVideoPlay;
import com.talrobex.privacy.view.GsyVideoPlayerView;
import com.talrobex.privacy.work.presenter.PlaceholderPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoPlayActivity extends BaseActivity<PlaceholderPresenter> implements VideoPlay.PlayCallback, VideoPlay.OnBackListener {
    /**
     * The video list and the start position are stored inside this nested bundle under the other
     * two keys, not directly on the Intent.
     */
    private static final String EXTRA_VIDEO_BUNDLE = "video_bundle";
    private static final String EXTRA_STRING_VIDEO = "video_params";
    private static final String EXTRA_INT_POSITION = "play_position";
    private Bundle mExtraBundle;
    private VideoPlay mVideoPlay;
    private VolumeChangeReceiver mVolumeChangeReceiver;

    /**
     * @param listVideo 视频列表
     * @param startPos  开始的位置
     */
    public static void start(Context context, ArrayList<VideoPlay.Video> listVideo, int startPos) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_STRING_VIDEO, listVideo);
        bundle.putInt(EXTRA_INT_POSITION, startPos);
        intent.putExtra(EXTRA_VIDEO_BUNDLE, bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        GsyVideoPlayerView playerView = findViewById(R.id.video_player);
        mVideoPlay = new VideoPlayDelegate(new GsyVideoPlay(playerView));
        mVideoPlay.setupPlayer();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While the player is in full screen the back key is ignored here, and the activity does
        // not finish.
        if (mVideoPlay.isFullScreen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded to the player so it can adjust to the new configuration, such as a rotation.
        mVideoPlay.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first launch reads the bundle from the Intent; after recreation it comes from the
        // state that onSaveInstanceState stored. If the extra is missing, mExtraBundle is null and
        // the lines below fail, so the activity needs to be launched through start().
        if (null == savedInstanceState) {
            mExtraBundle = getIntent().getBundleExtra(EXTRA_VIDEO_BUNDLE);
        } else {
            mExtraBundle = savedInstanceState.getBundle(EXTRA_VIDEO_BUNDLE);
        }

        // initView is the only place that sets mVideoPlay, so it must have run before
        // super.onCreate returns.
        mVideoPlay.setPlayCallback(this);
        mVideoPlay.setVideoList(mExtraBundle.getParcelableArrayList(EXTRA_STRING_VIDEO),
                mExtraBundle.getInt(EXTRA_INT_POSITION));
        mVideoPlay.setBackListener(this);
        // The receiver is registered once and keeps only a weak reference, so a pending broadcast
        // cannot keep the activity from being collected.
        if (null == mVolumeChangeReceiver) {
            mVolumeChangeReceiver = new VolumeChangeReceiver(this);
            final IntentFilter filter = new IntentFilter(VolumeChangeReceiver.VOLUME_CHANGED_ACTION);
            registerReceiver(mVolumeChangeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released first, then the receiver registered in onCreate is unregistered.
        mVideoPlay.onDestroy();
        if (mVolumeChangeReceiver != null) {
            unregisterReceiver(mVolumeChangeReceiver);
        }
    }

    @Override
    protected void onPause() {
        // The player pauses before the framework's onPause and resumes before its onResume.
        mVideoPlay.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mVideoPlay.onResume();
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a bundle exists; otherwise the restore path in onCreate gets null.
        if (mExtraBundle != null) {
            outState.putBundle(EXTRA_VIDEO_BUNDLE, mExtraBundle);
        }
    }

    /**
     * Completion, error and prepared events are received but do nothing in this screen.
     */
    @Override
    public void onComplete(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onPrepared(String url, Object... objects) {

    }

    @Override
    protected PlaceholderPresenter createPresenter() {
        return new PlaceholderPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_player_main_layout;
    }

    /**
     * Each volume-change broadcast calls startPlayback, whatever state the player is in.
     */
    private void notifyVolumeChanged() {
        if (mVideoPlay != null) {
            mVideoPlay.startPlayback();
        }
    }

    private static class VolumeChangeReceiver extends BroadcastReceiver {
        private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        private WeakReference<VideoPlayActivity> activityRef;

        private VolumeChangeReceiver(VideoPlayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is dropped once the activity has been garbage-collected.
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction()) && activityRef.get() != null) {
                activityRef.get().notifyVolumeChanged();
            }
        }
    }
}
