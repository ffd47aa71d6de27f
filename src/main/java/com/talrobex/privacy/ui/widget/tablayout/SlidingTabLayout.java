package com.talrobex.privacy.ui.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talrobex.privacy.R;

/**
 * A row of tabs, one per page of a ViewPager: a click on a tab shows its page, and the tab of the
 * shown page is selected. A tab may show a red dot.
 */
public class SlidingTabLayout extends LinearLayout {
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        mViewPager = viewPager;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            tab.setBackgroundResource(R.drawable.sliding_tab_indicator);
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.sliding_tab_title));
            tab.addView(title);
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.icon_red_dot);
            dot.setVisibility(GONE);
            tab.addView(dot, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            final int position = i;
            tab.setOnClickListener(v -> setCurrentTab(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelected(position);
            }
        });
        updateSelected(viewPager.getCurrentItem());
    }

    public void setCurrentTab(int position) {
        mViewPager.setCurrentItem(position);
        updateSelected(position);
    }

    private void updateSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /** shows or hides the red dot of the tab at position, if there is one */
    public void showRedDot(int position, boolean show) {
        if (position < getChildCount()) {
            ((FrameLayout) getChildAt(position)).getChildAt(1).setVisibility(show ? VISIBLE : GONE);
        }
    }
}
