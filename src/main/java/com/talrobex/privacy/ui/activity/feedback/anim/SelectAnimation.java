package com.talrobex.privacy.ui.activity.feedback.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The dot of the page just selected swells and settles back.
 */
public class SelectAnimation extends ViewAnimator {
    @Override
    public void prepareView(View target) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f, 1f));
    }
}
