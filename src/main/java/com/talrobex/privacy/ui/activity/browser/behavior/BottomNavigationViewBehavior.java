/*
 * A CoordinatorLayout behavior that pins its child to the bottom of the parent and slides it
 * off-screen as the AppBarLayout scrolls away. onLayoutChild sets the top margin that places the
 * child at the bottom. onDependentViewChanged runs whenever the app bar moves and scales the app
 * bar's offset by the ratio of the two heights.
 */
package com.talrobex.privacy.ui.activity.browser.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {
    public BottomNavigationViewBehavior() {
    }

    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    // Slides the child out in proportion to how far the app bar has scrolled away
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
        int topAndBottomOffset = behavior.getTopAndBottomOffset();
        int dependencyMeasuredHeight = dependency.getMeasuredHeight();
        int measuredHeight = child.getMeasuredHeight();
        // Example: a 200 px app bar offset by -100 px with a 56 px child gives -100*56/200 = -28,
        // so the child is translated down by 28 px; integer division truncates toward zero.
        int translationY = topAndBottomOffset * measuredHeight / dependencyMeasuredHeight;
        ViewCompat.setTranslationY(child, -translationY);
        // Returning false tells CoordinatorLayout that the child's size and position did not
        // change; only its translation did.
        return false;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Parent height minus child height puts the child's bottom edge on the parent's bottom,
        // e.g. 1920 - 56 = 1864.
        int measuredHeight = parent.getMeasuredHeight() - child.getMeasuredHeight();
        lp.topMargin = measuredHeight;
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
