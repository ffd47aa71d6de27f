/*
 * Inflates a toast layout into itself and plays one 1.5 s linear fade of its content from
 * transparent to opaque and back. The running flag blocks a new start while a fade plays. It is
 * cleared when the animation ends, by stopAnimation, and on detach.
 */
package com.talrobex.privacy.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.talrobex.privacy.R;

public class CustomToast extends FrameLayout {

    // 渐变动画时长
    private static final int ANIMATION_DURATION = 1500;

    private View contentView;

    private ObjectAnimator animator;
    /**
     * True from start until the animation ends or is stopped.
     */
    private boolean running;

    public CustomToast(Context context) {
        super(context);
        initView(context);
    }

    public CustomToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomToast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void show() {
        startAnimation();
    }

    public void startAnimation() {
        // Calling show during a fade does nothing, so repeated calls do not restart it.
        if (running) {
            return;
        }
        // Cancels any previous animator before replacing it.
        stopAnimation();
        running = true;
        animator = createFadeAnimator(contentView);
        animator.start();
        // Each new animator gets a fresh listener that clears the flag at the end.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void stopAnimation() {
        running = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from updating a removed view.
        stopAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, this);
        contentView = findViewById(R.id.toast_layout);
    }

    private ObjectAnimator createFadeAnimator(View view) {
        // Alpha goes 0 → 1 → 0, so with the linear interpolator the content is fully opaque at 750
        // ms and transparent again at 1500 ms.
        PropertyValuesHolder alphaFadeIn = PropertyValuesHolder.ofFloat("alpha", 0, 1, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alphaFadeIn);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }
}
