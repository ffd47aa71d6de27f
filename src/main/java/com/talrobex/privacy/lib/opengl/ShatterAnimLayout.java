package com.talrobex.privacy.lib.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 锁界面根布局，解锁成功时播放碎裂（放大淡出）动画
 */
public class ShatterAnimLayout extends FrameLayout {

    private ShatterAnimListener listener;
    private AnimatorSet animator;

    public ShatterAnimLayout(Context context) {
        this(context, null);
    }

    public ShatterAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShatterAnimListener(ShatterAnimListener listener) {
        this.listener = listener;
    }

    public void startShatter() {
        stop();
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(this, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.3f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.3f));
        animator.setDuration(400);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(1f);
                setScaleX(1f);
                setScaleY(1f);
                if (listener != null) {
                    listener.onAnimFinish();
                }
            }
        });
        animator.start();
    }

    public void resumeAnim() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    public void pauseAnim() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    public void release() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }
}
