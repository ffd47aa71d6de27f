/*
 * Video player view built on the GSY standard player, adding a mute toggle, a screen-ratio
 * chooser, previous and next buttons, a screen button and a screen lock. Each changeUiTo* override
 * lets the base class lay out its controls first, then shows or hides the added buttons and lock
 * icon to match; while the screen is locked, the bottom bar and added buttons stay hidden. Mute
 * state is saved through PrivacySettings and restored in init, and clicks on mute, ratio and lock
 * are reported to StatisticsReporter. Listeners and the navigation setting are copied onto the
 * player created for fullscreen.
 */
package com.talrobex.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.video.playerproxy.gsy.OrientationHelper;
import com.talrobex.privacy.ui.widget.ScreenChooseView;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GsyVideoPlayerView extends StandardGSYVideoPlayer implements View.OnClickListener {
    /**
     * Kept so the fullscreen copy can hide the same previous and next buttons.
     */
    private boolean hideNavigation = false;
    private CheckBox voiceCheck;
    private ImageView changeScreenButton;
    private ScreenChooseView screenChooser;
    private ImageView changeSizeButton;
    /**
     * Receives clicks on changeScreenButton after the base class has handled the click.
     */
    private View.OnClickListener changeScreenListener;

    /**
     * Music-stream volume from just before muting, restored on unmute.
     */
    private int savedVolume;

    private ImageView lastButton;
    private ImageView nextButton;

    private PlaylistListener playlistListener;

    public GsyVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GsyVideoPlayerView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GsyVideoPlayerView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gsy_video_player_layout;
    }

    /**
     * Show type 0 is the adapt mode the ratio chooser also maps its index 0 to; it is set through
     * a static call on GSYVideoType, not on this view.
     */
    public void resetShowType() {
        GSYVideoType.setShowType(0);
    }

    /**
     * Clear variants hide the added buttons and lock icon; show, error and normal variants make
     * them visible.
     */
    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
    }

    /**
     * When the screen is locked, the show state is narrowed so the bottom bar and added buttons
     * stay hidden while the lock icon remains.
     */
    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        changeScreenButton.setVisibility(VISIBLE);
        voiceCheck.setVisibility(VISIBLE);
        setViewShowState(mLockScreen, VISIBLE);
        if (mLockCurScreen) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(changeScreenButton, INVISIBLE);
            setViewShowState(voiceCheck, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        changeScreenButton.setVisibility(VISIBLE);
        voiceCheck.setVisibility(VISIBLE);
        setViewShowState(mLockScreen, VISIBLE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        changeScreenButton.setVisibility(VISIBLE);
        voiceCheck.setVisibility(VISIBLE);
        setViewShowState(mLockScreen, VISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        changeScreenButton.setVisibility(VISIBLE);
        voiceCheck.setVisibility(VISIBLE);
        setViewShowState(mLockScreen, VISIBLE);
        if (mLockCurScreen) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(changeScreenButton, INVISIBLE);
            setViewShowState(voiceCheck, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
    }

    /**
     * Buffering keeps the added buttons hidden even in the show state; locking additionally hides
     * the bottom bar.
     */
    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
        if (mLockCurScreen) {
            setViewShowState(mBottomContainer, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        changeScreenButton.setVisibility(VISIBLE);
        voiceCheck.setVisibility(VISIBLE);
        setViewShowState(mLockScreen, VISIBLE);
        if (mLockCurScreen) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(changeScreenButton, INVISIBLE);
            setViewShowState(voiceCheck, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        setViewShowState(mLockScreen, INVISIBLE);
        if (mLockCurScreen) {
            setViewShowState(mBottomContainer, INVISIBLE);
        }
    }

    /**
     * Sets the music stream to 30% of its maximum, truncated: a maximum of 15 gives (int) 4.5 = 4.
     */
    public void setVolumeToLow() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f), 0);
    }

    /**
     * Cancelling before starting restarts the countdown, so controls stay up for a full period
     * after each interaction.
     */
    public void restartDismissTimer() {
        cancelDismissControlViewTimer();
        startDismissControlViewTimer();
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        changeScreenButton.setVisibility(INVISIBLE);
        voiceCheck.setVisibility(INVISIBLE);
        // The ratio chooser uses GONE so it takes no layout space while hidden.
        screenChooser.setVisibility(GONE);
        setViewShowState(mLockScreen, INVISIBLE);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        voiceCheck = findViewById(R.id.voice_control);

        changeScreenButton = findViewById(R.id.change_screen);
        screenChooser = findViewById(R.id.choose_screen_layout);
        changeSizeButton = findViewById(R.id.change_size);
        lastButton = findViewById(R.id.video_last);
        nextButton = findViewById(R.id.video_next);
        changeSizeButton.setOnClickListener(v -> {
            screenChooser.setVisibility(VISIBLE);
            // 需要重新计时下
            restartDismissTimer();
        });

        changeScreenButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);

        // 默认就判断下当前是否声音，如果没声音就设置为静音
        savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The checkbox state after the click is the new choice: checked mutes, saving the current
        // volume and setting the stream to 0; unchecked restores the saved volume, using 1 when it
        // was 0 so unmuting is always audible.
        voiceCheck.setOnClickListener(v -> {
            boolean muted = voiceCheck.isChecked();
            if (muted) {
                savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                setVolume(savedVolume == 0 ? 1 : savedVolume);
            }
            PrivacySettings.setVideoColumeLastState(muted);
            // 需要重新计时下
            restartDismissTimer();
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                    "player",
                    "click_mute",
                    muted ? "mute" : "has_sound",
                    false
            );
        });
        // A saved mute wins over the device volume; otherwise the box mirrors the current volume
        // and is checked only when the volume is 0.
        boolean lastState = PrivacySettings.getVideoColumeLastState();
        if (lastState) {
            voiceCheck.setChecked(true);
            setVolume(0);
        } else {
            voiceCheck.setChecked(savedVolume > 0 ? false : true);
        }

        // Chooser indices map to GSY show types and report labels: 0 to 0 "adapt", 1 to 4 "full",
        // 2 to 1 "16:9", 3 to 2 "4:3".
        screenChooser.setChooseSizeListener(type -> {
            String extraValue = "adapt";
            if (type == 0) {
                GSYVideoType.setShowType(0);
                extraValue = "adapt";
            } else if (type == 2) {
                GSYVideoType.setShowType(1);
                extraValue = "16:9";
            } else if (type == 1) {
                GSYVideoType.setShowType(4);
                extraValue = "full";
            } else if (type == 3) {
                GSYVideoType.setShowType(2);
                extraValue = "4:3";
            }

            // The button icon and the texture view are refreshed after the show type is set, so
            // both match the new mode.
            changeSizeButton.setImageResource(screenChooser.getCurrentScreenImage());
            changeTextureViewShowType();
            // 需要重新计时下
            restartDismissTimer();
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                    "player",
                    "click_screen_mode",
                    extraValue,
                    false
            );
        });

        // 显示锁屏按钮
        mLockScreen.setVisibility(VISIBLE);
    }

    @Override
    protected void lockTouchLogic() {
        // Locking swaps to the locked icon and hides every control; unlocking only swaps the icon
        // back. Touch gestures on the video are enabled exactly when unlocked, and the new state
        // is then reported.
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.drawable.ic_video_unlock);
            mLockCurScreen = false;
        } else {
            mLockScreen.setImageResource(R.drawable.ic_lock_video);
            mLockCurScreen = true;
            hideAllWidget();
        }
        setIsTouchWiget(!mLockCurScreen);
        // 点击锁屏按钮时上报统计
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "player",
                "click_lock",
                mLockCurScreen ? "lock" : "unlock",
                false
        );
    }

    @Override
    public void onAutoCompletion() {
        // When a video ends, playback moves on through the playlist listener if one is set.
        super.onAutoCompletion();
        if (playlistListener != null) {
            playlistListener.onNext();
        }
    }

    @Override
    public void onClick(View v) {
        // The base player handles its own buttons first. changeScreenListener takes
        // changeScreenButton clicks; the previous and next ids reach the playlist listener only
        // when that first case does not apply.
        super.onClick(v);
        if (changeScreenListener != null && v == changeScreenButton) {
            changeScreenListener.onClick(v);
        } else if (playlistListener != null) {
            if (v.getId() == R.id.video_last) {
                playlistListener.onPrevious();
            } else if (v.getId() == R.id.video_next) {
                playlistListener.onNext();
            }
        }
    }

    /**
     * Writes the stream directly without changing voiceCheck, savedVolume or the saved mute flag.
     */
    public void setVolume(int volum) {
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volum, 0);
    }

    /**
     * Tap handler. The ratio chooser always closes first; when locked with mNeedLockFull set, only
     * the lock icon shows and a throttled toast explains the lock. Otherwise, for each listed
     * player state, a visible bottom bar means the controls are cleared and a hidden one means
     * they are shown; other states change nothing.
     */
    protected void toggleControls() {
        // 这里点击屏幕优先隐藏画面尺寸选择
        screenChooser.setVisibility(GONE);
        if (mLockCurScreen && mNeedLockFull) {
            // 锁屏状态下，只显示锁屏按钮
            setViewShowState(mLockScreen, VISIBLE);
            ToastHelper.showToastThrottled(mContext.getString(R.string.message_video_lock_alert));
        } else if (mCurrentState == CURRENT_STATE_PREPAREING) {
            if (mBottomContainer != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPrepareingClear();
                } else {
                    changeUiToPreparingShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (mBottomContainer != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPlayingClear();
                } else {
                    changeUiToPlayingShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mBottomContainer != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPauseClear();
                } else {
                    changeUiToPauseShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mBottomContainer != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToCompleteClear();
                } else {
                    changeUiToCompleteShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            if (mBottomContainer != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPlayingBufferingClear();
                } else {
                    changeUiToPlayingBufferingShow();
                }
            }
        }
    }

    @Override
    protected void touchLongPress(MotionEvent e) {
        super.touchLongPress(e);
    }

    /**
     * Visibility uses GONE, so hidden navigation buttons take no space.
     */
    public void setNavigationHidden(boolean hidden) {
        this.hideNavigation = hidden;
        if (hidden) {
            lastButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
        } else {
            lastButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Landscape enters fullscreen unless already in it. Any other orientation leaves fullscreen
     * unless the video is shown vertically full because of its size, then re-enables the
     * orientation helper.
     */
    public void onOrientationChanged(Activity activity, Configuration newConfig,
                                     OrientationHelper orientationHelper, boolean actionBar, boolean statusBar) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen()) {
                startWindowFullscreen(activity, actionBar, statusBar);
            }
        } else {
            if (isIfCurrentIsFullscreen() && !isVerticalFullByVideoSize()) {
                backFromFull(activity);
            }
            if (orientationHelper != null) {
                orientationHelper.setEnabled(true);
            }
        }
    }

    public void setChangeScreenListener(View.OnClickListener listener) {
        this.changeScreenListener = listener;
    }

    public void setPlayNextListener(PlaylistListener listener) {
        this.playlistListener = listener;
    }

    /**
     * Brings the saved mute flag and the checkbox in line with the current system volume, such as
     * after the volume changed outside this view; a volume of 0 counts as muted.
     */
    public void syncMuteState() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        PrivacySettings.setVideoColumeLastState(volume <= 0);
        if (volume > 0) {
            if (voiceCheck.isChecked()) {
                voiceCheck.setChecked(false);
            }
        } else {
            if (!voiceCheck.isChecked()) {
                voiceCheck.setChecked(true);
            }
        }
    }

    @Override
    protected void updateStartImage() {
        super.updateStartImage();
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base class returns a new player for the fullscreen window. The listeners and
        // navigation setting live in fields of this instance, so they are copied over; otherwise
        // the fullscreen player would ignore screen-button, previous and next clicks.
        GsyVideoPlayerView gsyVideoPlayer = (GsyVideoPlayerView) super.startWindowFullscreen(context, actionBar, statusBar);
        gsyVideoPlayer.setChangeScreenListener(changeScreenListener);
        gsyVideoPlayer.setPlayNextListener(playlistListener);
        gsyVideoPlayer.setNavigationHidden(hideNavigation);
        return gsyVideoPlayer;
    }

    /**
     * Implemented by the host to move through a playlist on button clicks and when a video
     * finishes.
     */
    public interface PlaylistListener {
        void onNext();

        void onPrevious();
    }
}
