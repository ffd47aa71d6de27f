/*
 * Plays the trash-cleaning animation on two images inflated from one layout: the trash icon spins
 * and fades out, and the background can be spun and then shrunk away. Calling setClearListener
 * both registers the finish callback and starts the spin, and the end of the spin hides the icon
 * and calls onFinished. stop and detachment share resetAnimations, which drops the listener before
 * cancelling the animators and then removes the inflated children. startRotateAnimation runs
 * separately on the background image with a listener supplied by the caller.
 */
package com.talrobex.privacy.ui.widget.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.widget.RotateAnimListener;

public class ClearTrashView extends FrameLayout {

    private static final String TAG = "ClearTrashView";

    /**
     * The fade is timed to end with the spin: it starts after 6000 ms and lasts 1000 ms, so it
     * finishes at the same 7000 ms mark as ROTATE_DURATION.
     */
    public static final int ROTATE_DURATION = 7000;
    public static final int FADE_DURATION = 1000;
    public static final int FADE_START_DELAY = 6000;

    private ImageView trashImage;
    private ImageView bgImage;
    private ObjectAnimator rotationAnimator;
    private ObjectAnimator alphaAnimator;
    private AnimationSet rotateAnimationSet;

    private ClearFinishListener clearListener;

    public ClearTrashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_trush_clear, this);
        trashImage = findViewById(R.id.trush_clear);
        bgImage = findViewById(R.id.bg_clear);
    }

    private void resetAnimations() {
        // The listener is cleared first because cancelling an ObjectAnimator also delivers
        // onAnimationEnd; with the listener null, a stopped clean does not report onFinished.
        clearListener = null;
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (rotateAnimationSet != null) {
            rotateAnimationSet.cancel();
            bgImage.setAnimation(null);
        }
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "onDetachedFromWindow");
        resetAnimations();
    }

    /**
     * @param changed 变化
     * @param left    左边
     * @param top     上边
     * @param right   右边
     * @param bottom  底边
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * Registering a listener is what starts the clean; passing null still starts the spin, just
     * without a finish callback.
     */
    public void setClearListener(ClearFinishListener clearListener) {
        this.clearListener = clearListener;
        startAnimation();
    }

    public void stop() {
        resetAnimations();
    }

    public void startAnimation() {
        // The rotation animator is built once and reused on later runs: 3600 degrees is ten full
        // turns over 7000 ms, easing in and out, with no repeats.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(trashImage, "rotation", 0f, 3600f);
            rotationAnimator.setDuration(ROTATE_DURATION);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotationAnimator.setRepeatCount(0);
            rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        // A new alpha animator is built on every run, so each start schedules its own delayed fade
        // from opaque to transparent.
        alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(trashImage,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        alphaAnimator.setDuration(FADE_DURATION);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setStartDelay(FADE_START_DELAY);
        alphaAnimator.start();
        // Listeners are removed before one is added, so repeated starts on the reused animator do
        // not stack callbacks that would call onFinished more than once.
        rotationAnimator.removeAllListeners();
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                Logger.log(TAG, "onAnimationRepeat:" +
                        Thread.currentThread().getName());
                trashImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.log(TAG, "onAnimationEnd");
                // The fade has already brought the icon to alpha 0 by this point; the end of the
                // spin is the one place that reports completion.
                trashImage.setVisibility(INVISIBLE);
                if (clearListener != null) {
                    clearListener.onFinished();
                }
            }
        });
        // Visibility and alpha are restored before starting because a previous run leaves the icon
        // INVISIBLE and faded out.
        trashImage.setVisibility(VISIBLE);
        trashImage.setAlpha(1f);
        rotationAnimator.start();
    }

    /**
     * rotate is a count of turns, so rotate 2.5 spins the background 900 degrees about its centre
     * over duration ms. Passing false to AnimationSet keeps the rotation's own ease-in-out curve
     * instead of imposing one on all children.
     */
    public void startRotateAnimation(long duration, float rotate, RotateAnimListener listener) {
        if (rotateAnimationSet != null && rotateAnimationSet.hasStarted()) {
            rotateAnimationSet.cancel();
        }
        rotateAnimationSet = null;
        rotateAnimationSet = new AnimationSet(false); //建立动画集
        RotateAnimation rotateAnimation = new RotateAnimation(0, rotate * 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimationSet.addAnimation(rotateAnimation);
        // This nested set shares DecelerateInterpolator between the fade and the scale. It waits
        // duration ms, then in 100 ms fades the image out and shrinks it to nothing about its
        // centre; fillAfter on both sets keeps it hidden afterwards.
        AnimationSet alphaScaleSet = new AnimationSet(true); //建立动画集
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaScaleSet.setInterpolator(new DecelerateInterpolator());
        alphaScaleSet.setDuration(100);
        alphaScaleSet.setFillAfter(true);
        alphaScaleSet.addAnimation(alphaAnimation);
        alphaScaleSet.addAnimation(scaleAnimation);
        alphaScaleSet.setStartOffset(duration);
        rotateAnimationSet.addAnimation(alphaScaleSet);
        rotateAnimationSet.setFillAfter(true);
        // The listener sees the whole set, so its end callback arrives after the shrink, at
        // duration plus 100 ms.
        rotateAnimationSet.setAnimationListener(listener);
        bgImage.startAnimation(rotateAnimationSet);
    }


    /**
     * Called when the spin ends naturally; stop and detachment clear the listener first, so they
     * do not trigger it.
     */
    public interface ClearFinishListener {
        void onFinished();
    }

}
