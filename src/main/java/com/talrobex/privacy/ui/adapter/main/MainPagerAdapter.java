/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page's view is added to the
 * container when the pager asks for it and removed when destroyed, and the view itself is the page
 * key.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> mPageList;

    public MainPagerAdapter(Context context, ArrayList<View> pageList) {
        this.mContext = context;
        this.mPageList = pageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPageList.get(position));
        return mPageList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }
}
