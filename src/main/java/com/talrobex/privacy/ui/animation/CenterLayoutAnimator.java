/*
 * Runs a two-stage entry animation for an icon view and a text view. First the icon scales from 0
 * to 1 while the text fades in over 250 ms. Then both slide vertically by the given distance over
 * 200 ms after a 100 ms delay, and when the text's slide ends the listener gets
 * onHeaderAnimationEnd. The activity is held through a WeakReference and checked before stage two
 * starts and before the callback, so nothing more runs once it is finishing or destroyed.
 * cancelAnimations acts only on the stage-two animators, because the stage-one set is never
 * stored.
 */
package com.talrobex.privacy.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.BaseActivity;

import java.lang.ref.WeakReference;

public class CenterLayoutAnimator {

    private static final String TAG = "b";
    private HeaderAnimationListener headerListener;
    /**
     * Kept in a field that the stage-two listener reads when stage one ends, so a second start
     * call before then changes the distance the first run slides by.
     */
    private float translationDistance;
    private Animator iconAnimator;
    private Animator textAnimator;
    private WeakReference<BaseActivity> activityRef;

    public interface HeaderAnimationListener {
        void onHeaderAnimationEnd();
    }

    public CenterLayoutAnimator(HeaderAnimationListener listener, BaseActivity activity) {
        this.headerListener = listener;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns false when the reference has been cleared or the activity is finishing or destroyed.
     */
    private boolean isActivityAlive() {
        if (activityRef == null || activityRef.get() == null) {
            return false;
        }
        BaseActivity activity = activityRef.get();
        return !activity.isFinishing() && !activity.isActivityDestroyed();
    }

    public void startCenterLayoutAnimation(final View iconView, final View textView, int translationDistance) {
        Logger.log(TAG, "startAnimCenterLayout");
        this.translationDistance = translationDistance;

        //第一步动画：从中心弹到居中
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);
        ObjectAnimator iconShowAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView, scaleX, scaleY);
        ObjectAnimator textShowAnimator = ObjectAnimator.ofFloat(textView, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(iconShowAnimator, textShowAnimator);
        animatorSet.setDuration(250);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isActivityAlive()) {
                    return;
                }
                // Clears stage-two animators left from an earlier run before new ones are made for
                // the same views.
                cancelAnimations();
                iconAnimator = createResultAnimator(iconView, CenterLayoutAnimator.this.translationDistance, 100, null);
                // Only the text animator carries the end listener; both use the same 100 ms delay
                // and 200 ms duration, so they finish together about 300 ms after stage one ends.
                textAnimator = createResultAnimator(textView, CenterLayoutAnimator.this.translationDistance, 100, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (headerListener != null && isActivityAlive()) {
                            headerListener.onHeaderAnimationEnd();
                        }
                    }
                });
                iconAnimator.start();
                textAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is set when stage one starts, so the views can stay hidden until they
                // appear at scale 0 and alpha 0.
                iconView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        });
        // Posting to the text view's queue starts the set on a later pass of the UI thread's loop,
        // after this method returns.
        textView.post(animatorSet::start);
    }

    /**
     * Fields that are null are skipped. Cancelling an Android Animator also calls its listeners'
     * onAnimationEnd, so cancelling the text animator can still trigger onHeaderAnimationEnd if
     * the activity is alive.
     */
    public void cancelAnimations() {
        if (iconAnimator != null && iconAnimator.isRunning()) {
            iconAnimator.cancel();
        }
        iconAnimator = null;
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
        }
        textAnimator = null;

    }

    private ObjectAnimator createResultAnimator(View target, float translationY, long startDelay, Animator.AnimatorListener listener) {
        Logger.log(TAG, "animateIvResult");
        // The slide always starts at translation 0, so any earlier offset is reset; a distance of
        // -80 moves the view up 80 px.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(target, "TranslationY", 0, translationY);
        showAnimator.setRepeatCount(0);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setDuration(200);
        showAnimator.setStartDelay(startDelay);
        if (listener != null) {
            showAnimator.addListener(listener);
        }
        return showAnimator;
    }

}
