/*
 * Base for view animations built on a shared AnimatorSet. Setters return this so options can be
 * chained. start resets the target to identity transforms and lets the subclass fill animatorSet
 * in prepareView. It then applies duration, interpolator, delay and listener, and starts the set.
 * Settings must be made before start, since they are copied onto the set only at that point.
 */
package com.talrobex.privacy.ui.activity.feedback.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class ViewAnimator {
    private AnimationListener listener;
    private long startDelay;
    protected long duration = 200;
    private Interpolator interpolator;
    private Animator.AnimatorListener listenerWrapper;
    /**
     * Reused across start calls; subclasses add their animators to it in prepareView.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Restores alpha, scale, translation and rotation to their defaults, so each run starts from
     * the same state wherever an earlier animation left the view.
     */
    public static void resetView(View view) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationY(0f);
        view.setRotationX(0f);
    }



    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }


    protected void startAnimation(View target) {
        resetView(target);
        prepareView(target);
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        // A delay of zero or less is not applied, so the set keeps whatever delay it already had.
        if (startDelay > 0) {
            animatorSet.setStartDelay(startDelay);
        }
        if (listener != null) {
            // The previous wrapper is removed first so repeated starts do not stack listeners and
            // fire each callback more than once. On the first run listenerWrapper is null and the
            // removal has no effect.
            animatorSet.removeListener(listenerWrapper);
            animatorSet.addListener(listenerWrapper = new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }
            });
        }
        // setTarget passes the view to the child animators of the set, so subclasses can build
        // their animators without a target.
        animatorSet.setTarget(target);
        animatorSet.start();
    }

    public abstract void prepareView(View target);


    public ViewAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator setListener(AnimationListener animatorListener) {
        this.listener = animatorListener;
        return this;
    }


    public void start(View target) {
        startAnimation(target);
    }

    public interface AnimationListener {
        public void onAnimationStart(Animator animation);

        public void onAnimationEnd(Animator animation);

        public void onAnimationRepeat(Animator animation);

        public void onAnimationCancel(Animator animation);
    }
}
