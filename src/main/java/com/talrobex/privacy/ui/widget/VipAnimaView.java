/*
 * Runs a looping badge animation. The icon animation plays first, and its end starts three star
 * animations staggered by 100, 200 and 300 ms. The third star's end posts a delayed message that
 * replays the icon one second later. The running flag keeps start() from launching a second loop,
 * and the stopped flag makes every step of the chain return early once stopAnimations() has run.
 * Detaching the view from its window stops the loop and drops any pending restart message.
 */
package com.talrobex.privacy.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class VipAnimaView extends FrameLayout {

    /**
     * This is the code the restart message carries. stopAnimations removes it, so a pending
     * restart does not fire after a stop.
     */
    private static final int MSG_RESTART = 1;
    private static final int STAR_OFFSET_STEP = 100;
    private static final int RESTART_DELAY = 1000;


    private ImageView iconView;

    private ImageView starView1;
    private ImageView starView2;
    private ImageView starView3;

    private Animation iconAnimation;

    private Animation star1Animation;
    private Animation star2Animation;
    private Animation star3Animation;

    /**
     * running is true from start() until stopAnimations(), so start() calls during a loop are
     * ignored. stopped is the flag the animation callbacks check to cut the chain.
     */
    private boolean running;
    private boolean stopped;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the view and restart messages are handled there.
     */
    private RestartHandler restartHandler = new RestartHandler();


    public VipAnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    @NonNull
    private Animation createStarAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.anima_vip_star);
    }

    @NonNull
    private Animation createIconAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.anima_vip_icon);
    }

    /**
     * 开始星星动画
     */
    public void startStarAnimations() {
        // 已经终止了的动画就不必再次运行了
        if (stopped) {
            return;
        }

        starView1.setVisibility(VISIBLE);
        if (star1Animation == null) {
            star1Animation = createStarAnimation();
        }
        // Star animations are created once and reused. Each round only resets the offset and
        // fill-after, so the stars hold their final frame until the next round.
        star1Animation.setStartOffset(STAR_OFFSET_STEP);
        star1Animation.setFillAfter(true);
        starView1.startAnimation(star1Animation);
        starView2.setVisibility(VISIBLE);
        if (star2Animation == null) {
            star2Animation = createStarAnimation();
        }
        star2Animation.setFillAfter(true);
        star2Animation.setStartOffset(200);
        starView2.startAnimation(star2Animation);
        starView3.setVisibility(VISIBLE);
        if (star3Animation == null) {
            star3Animation = createStarAnimation();
        }
        star3Animation.setFillAfter(true);
        star3Animation.setStartOffset(300);
        // All three stars load the same animation resource, so the third one, with the latest
        // offset, ends last. Only it schedules the next round, which means the RESTART_DELAY pause
        // counts from the last star finishing.
        star3Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checked again here because the end callback may arrive after stopAnimations()
                // has run. Without the check, a stopped view would schedule another round.
                if (stopped) {
                    return;
                }
                restartHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        starView3.startAnimation(star3Animation);
    }

    public void startIconAnimation() {
        // 已经终止了的动画就不必再次运行了
        if (stopped) {
            return;
        }

        if (iconAnimation == null) {
            iconAnimation = createIconAnimation();
        }
        // The listener is set again on every start and replaces the previous one. It links the end
        // of the icon animation to the star phase.
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startStarAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iconAnimation.setFillAfter(true);

        iconView.startAnimation(iconAnimation);
    }

    /**
     * 停止动画
     */
    public void stopAnimations() {
        // running false lets start() run again. stopped true cuts off any callback or queued
        // message still in flight.
        running = false;
        stopped = true;
        restartHandler.removeMessages(MSG_RESTART);
        if (iconAnimation != null) {
            // 恢复原样
            iconView.setScaleX(1);
            iconView.setScaleY(1);

            iconAnimation.cancel();
        }
        if (star1Animation != null) {
            starView1.setVisibility(GONE);
            star1Animation.cancel();
        }
        if (star2Animation != null) {
            starView2.setVisibility(GONE);
            star2Animation.cancel();
        }
        if (star3Animation != null) {
            starView3.setVisibility(GONE);
            star3Animation.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimations();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_anima, this);

        iconView = findViewById(R.id.iv_vip);
        starView1 = findViewById(R.id.iv_vip_star1);
        starView2 = findViewById(R.id.iv_vip_star2);
        starView3 = findViewById(R.id.iv_vip_star3);
    }

    public void start() {
        // 已经运行了就不必要再运行了
        if (running) {
            return;
        }

        // 停止正在播放的动画
        stopAnimations();

        stopped = false;
        running = true;
        startIconAnimation();
    }

    @SuppressLint("HandlerLeak")
    private class RestartHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Each restart replays the icon animation, which in turn restarts the stars and so
            // closes the loop.
            if (msg.what == MSG_RESTART) {
                startIconAnimation();
            }
        }
    }

}
