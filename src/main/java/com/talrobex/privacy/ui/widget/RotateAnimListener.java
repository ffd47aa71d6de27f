package com.talrobex.privacy.ui.widget;

import android.view.animation.Animation;

/**
 * Listener of the trash icon's spin; every callback is empty, so callers override only what they
 * need.
 */
public class RotateAnimListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
