package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.feedback.anim.ViewAnimator;

/**
 * One dot per page of a ViewPager; the dot of the shown page is selected and plays the select
 * animation. Snapping moves the selection when a page is selected, not while it scrolls.
 */
public class PageIndicator extends LinearLayout {
    private ViewPager mViewPager;
    private Class<? extends ViewAnimator> mSelectAnimClass;
    private boolean mSnap;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public PageIndicator setIsSnap(boolean snap) {
        mSnap = snap;
        return this;
    }

    public PageIndicator setSelectAnimClass(Class<? extends ViewAnimator> animClass) {
        mSelectAnimClass = animClass;
        return this;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (!mSnap) {
                    select(offset < 0.5f ? position : position + 1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        refreshCount();
    }

    /** one dot per page of the pager's current adapter */
    public void refreshCount() {
        removeAllViews();
        int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.page_indicator_dot);
            addView(dot);
        }
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == position;
            if (selected && !getChildAt(i).isSelected() && mSelectAnimClass != null) {
                try {
                    mSelectAnimClass.newInstance().start(getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    // no animation
                }
            }
            getChildAt(i).setSelected(selected);
        }
    }
}
