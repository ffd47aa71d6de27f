/*
 * Gives Animation listeners empty start and repeat callbacks, so subclasses need only implement
 * onAnimationEnd.
 */
package com.talrobex.privacy.ui.widget.clean;

import android.view.animation.Animation;

public abstract class BaseAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
        
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
