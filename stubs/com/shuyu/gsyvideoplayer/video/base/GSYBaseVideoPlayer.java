// Replacement for GSYVideoPlayer's base player (GSYVideoPlayer is not served). It plays a file or
// url through the player class of PlayerFactory (the system MediaPlayer) on a TextureView,
// with the standard controls built in code: start/pause, seek bar with times, back and lock
// buttons; the subclass layout (getLayoutId) is laid over the picture. A tap shows or hides the
// controls, which hide by themselves after 2.5 s of playing. startWindowFullscreen puts a copy of
// the player over the whole activity, playing on the same MediaPlayer; backFromFull returns.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements View.OnClickListener,
        SystemPlayerManager.Listener, TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int DISMISS_DELAY = 2500;
    private static final int PROGRESS_DELAY = 500;

    protected Context mContext;
    protected AudioManager mAudioManager;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected ImageView mLockScreen;
    protected ViewGroup mBottomContainer;
    protected ImageView mStartButton;
    protected ImageView mBackButton;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected FrameLayout mTextureViewContainer;
    protected FrameLayout mThumbImageViewLayout;
    protected TextureView mTextureView;
    protected ImageView mPauseCover;

    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mIsTouchWiget = true;
    protected boolean mLockLand;
    protected boolean mAutoFullWithSize;
    protected boolean mShowFullAnimation;
    protected boolean mRotateViewAuto;
    protected boolean mShowPauseCover;

    protected String mUrl;
    protected String mTitle;
    protected Map<String, String> mMapHeadData;
    protected GSYSampleCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;
    protected SystemPlayerManager mPlayer;
    protected GSYBaseVideoPlayer mFullWindowPlayer;
    protected GSYBaseVideoPlayer mSmallWindowPlayer;

    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mSeeking;
    private final Runnable mDismissTask = () -> {
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
            hideAllWidget();
        }
    };
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                postDelayed(this, PROGRESS_DELAY);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    /** layout laid over the picture; 0 = none */
    public int getLayoutId() {
        return 0;
    }

    protected void init(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        setBackgroundColor(Color.BLACK);

        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTextureViewContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> changeTextureViewShowType());
        mPauseCover = new ImageView(context);
        mPauseCover.setVisibility(GONE);
        addView(mPauseCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x80000000);
        mCurrentTimeTextView = new TextView(context);
        mCurrentTimeTextView.setTextColor(Color.WHITE);
        mProgressBar = new SeekBar(context);
        mProgressBar.setMax(1000);
        mProgressBar.setOnSeekBarChangeListener(this);
        mTotalTimeTextView = new TextView(context);
        mTotalTimeTextView.setTextColor(Color.WHITE);
        bottom.addView(mCurrentTimeTextView);
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(mTotalTimeTextView);
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mStartButton = new ImageView(context);
        mStartButton.setOnClickListener(this);
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mLockScreen = new ImageView(context);
        mLockScreen.setImageResource(android.R.drawable.ic_lock_idle_lock);
        mLockScreen.setVisibility(GONE);
        mLockScreen.setOnClickListener(this);
        addView(mLockScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControls();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mIsTouchWiget) {
                    touchLongPress(e);
                }
            }
        });
        mTextureViewContainer.setOnTouchListener((v, e) -> detector.onTouchEvent(e));
        // the state starts NORMAL without a UI call: subclass views are not found yet here
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        return true;
    }

    public void setMapHeadData(Map<String, String> headData) {
        mMapHeadData = headData;
    }

    public void startPlayLogic() {
        if (mPlayer == null) {
            mPlayer = PlayerFactory.create();
        }
        mPlayer.setListener(this);
        mVideoWidth = 0;
        mVideoHeight = 0;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        try {
            mPlayer.prepare(getContext(), mUrl, mMapHeadData);
        } catch (IOException | RuntimeException e) {
            onError(0, 0);
            return;
        }
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        mPlayer.start();
        mTotalTimeTextView.setText(formatTime(mPlayer.getDuration()));
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle);
        }
    }

    @Override
    public void onCompletion() {
        onAutoCompletion();
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle);
        }
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        changeTextureViewShowType();
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mLockScreen) {
            lockTouchLogic();
            if (mLockClickListener != null) {
                mLockClickListener.onClick(v, mLockCurScreen);
            }
        }
    }

    private void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStop(mUrl, mTitle);
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            mPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickResume(mUrl, mTitle);
            }
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartIcon(mUrl, mTitle);
            }
            startPlayLogic();
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPlayer.pause();
            if (mShowPauseCover) {
                mPauseCover.setImageBitmap(mTextureView.getBitmap());
                mPauseCover.setVisibility(VISIBLE);
            }
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            mPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        if (mFullWindowPlayer != null) {
            mFullWindowPlayer.backFromFull(getContext());
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state != CURRENT_STATE_PAUSE) {
            mPauseCover.setVisibility(GONE);
        }
        removeCallbacks(mProgressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                post(mProgressTask);
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                mProgressBar.setProgress(1000);
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
        }
        updateStartImage();
    }

    private void showControls(boolean bottom, boolean start, boolean thumb) {
        setViewShowState(mBottomContainer, bottom ? VISIBLE : INVISIBLE);
        setViewShowState(mStartButton, start ? VISIBLE : INVISIBLE);
        setViewShowState(mThumbImageViewLayout, thumb ? VISIBLE : INVISIBLE);
    }

    protected void changeUiToNormal() {
        showControls(true, true, true);
    }

    protected void changeUiToPreparingShow() {
        showControls(true, false, true);
    }

    protected void changeUiToPrepareingClear() {
        showControls(false, false, true);
    }

    protected void changeUiToPlayingShow() {
        showControls(true, true, false);
    }

    protected void changeUiToPlayingClear() {
        showControls(false, false, false);
    }

    protected void changeUiToPauseShow() {
        showControls(true, true, false);
    }

    protected void changeUiToPauseClear() {
        showControls(false, false, false);
    }

    protected void changeUiToPlayingBufferingShow() {
        showControls(true, false, false);
    }

    protected void changeUiToPlayingBufferingClear() {
        showControls(false, false, false);
    }

    protected void changeUiToCompleteShow() {
        showControls(true, true, true);
    }

    protected void changeUiToCompleteClear() {
        showControls(false, false, true);
    }

    protected void changeUiToError() {
        showControls(false, true, false);
    }

    protected void changeUiToClear() {
        showControls(false, false, false);
    }

    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    /** a tap on the picture: shows the controls of the state, or hides them */
    protected void toggleControls() {
        if (mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
            return;
        }
        setStateAndUi(mCurrentState);
    }

    /** long press on the picture while touch gestures are on; nothing by default */
    protected void touchLongPress(MotionEvent e) {
    }

    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        mLockScreen.setImageResource(mLockCurScreen ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
        if (mLockCurScreen) {
            hideAllWidget();
        }
    }

    protected void updateStartImage() {
        mStartButton.setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void startDismissControlViewTimer() {
        removeCallbacks(mDismissTask);
        postDelayed(mDismissTask, DISMISS_DELAY);
    }

    protected void cancelDismissControlViewTimer() {
        removeCallbacks(mDismissTask);
    }

    private void updateProgress() {
        if (mPlayer == null || mSeeking) {
            return;
        }
        long duration = mPlayer.getDuration();
        long position = mPlayer.getCurrentPosition();
        mCurrentTimeTextView.setText(formatTime(position));
        mTotalTimeTextView.setText(formatTime(duration));
        mProgressBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mSeeking = true;
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeeking = false;
        if (mPlayer != null && mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR) {
            mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / 1000);
        }
        startDismissControlViewTimer();
    }

    /** sizes the picture in its container by GSYVideoType's show type */
    public void changeTextureViewShowType() {
        int cw = mTextureViewContainer.getWidth();
        int ch = mTextureViewContainer.getHeight();
        if (cw == 0 || ch == 0) {
            return;
        }
        float ratio;
        switch (GSYVideoType.getShowType()) {
            case GSYVideoType.SCREEN_TYPE_16_9:
                ratio = 16f / 9;
                break;
            case GSYVideoType.SCREEN_TYPE_4_3:
                ratio = 4f / 3;
                break;
            case GSYVideoType.SCREEN_TYPE_FULL:
                ratio = 0;
                break;
            default:
                ratio = mVideoWidth > 0 && mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0;
        }
        int w = cw;
        int h = ch;
        if (ratio > 0) {
            if ((float) cw / ch > ratio) {
                w = Math.round(ch * ratio);
            } else {
                h = Math.round(cw / ratio);
            }
        }
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        if (lp.width != w || lp.height != h) {
            lp.width = w;
            lp.height = h;
            post(() -> mTextureView.setLayoutParams(lp));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = (Activity) context;
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.mSmallWindowPlayer = this;
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mMapHeadData = mMapHeadData;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mLockClickListener = mLockClickListener;
        full.mNeedLockFull = mNeedLockFull;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mLockLand = mLockLand;
        full.mAutoFullWithSize = mAutoFullWithSize;
        full.mShowFullAnimation = mShowFullAnimation;
        full.mRotateViewAuto = mRotateViewAuto;
        full.mShowPauseCover = mShowPauseCover;
        full.mVideoWidth = mVideoWidth;
        full.mVideoHeight = mVideoHeight;
        full.mPlayer = mPlayer;
        if (mPlayer != null) {
            mPlayer.setListener(full);
        }
        full.mBackButton.setOnClickListener(v -> full.backFromFull(context));
        mFullWindowPlayer = full;
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (actionBar && activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        full.setStateAndUi(mCurrentState);
        return full;
    }

    public void backFromFull(Context context) {
        GSYBaseVideoPlayer small = mSmallWindowPlayer != null ? mSmallWindowPlayer : this;
        GSYBaseVideoPlayer full = small.mFullWindowPlayer;
        if (full == null) {
            return;
        }
        small.mFullWindowPlayer = null;
        full.cancelDismissControlViewTimer();
        full.removeCallbacks(full.mProgressTask);
        if (full.getParent() != null) {
            ((ViewGroup) full.getParent()).removeView(full);
        }
        small.mPlayer = full.mPlayer;
        small.mUrl = full.mUrl;
        small.mTitle = full.mTitle;
        small.mMapHeadData = full.mMapHeadData;
        small.mVideoWidth = full.mVideoWidth;
        small.mVideoHeight = full.mVideoHeight;
        if (small.mPlayer != null) {
            small.mPlayer.setListener(small);
            small.mPlayer.setSurface(small.mSurface);
        }
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (((Activity) context).getActionBar() != null) {
                ((Activity) context).getActionBar().show();
            }
        }
        small.setStateAndUi(full.mCurrentState);
        small.changeTextureViewShowType();
        if (small.mVideoAllCallBack != null) {
            small.mVideoAllCallBack.onQuitFullscreen(small.mUrl, small.mTitle);
        }
    }

    public GSYBaseVideoPlayer getFullWindowPlayer() {
        return mFullWindowPlayer;
    }

    /** true for the fullscreen copy, and for the player while its fullscreen copy is shown */
    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen || mFullWindowPlayer != null;
    }

    public boolean isVerticalFullByVideoSize() {
        return mAutoFullWithSize && mVideoHeight > mVideoWidth;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    /** kept for the fullscreen copy; rotation itself is left to the app */
    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    /** kept for the fullscreen copy; the fullscreen copy is shown without animation */
    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    /** kept for the fullscreen copy; rotation itself is left to the app */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelDismissControlViewTimer();
        removeCallbacks(mProgressTask);
    }
}
