/*
 * Pages the mail-app list across a ViewPager, one GridView of MAX_ROW_NUM columns per page.
 * changeData copies the given list, rebuilds every page's GridView with its own AppPageAdapter
 * slice, then notifies the pager. instantiateItem and destroyItem only attach and detach these
 * prebuilt views. setItemClickListener must be called before changeData, because the listener is
 * handed to each grid only when the grids are built.
 */
package com.talrobex.privacy.ui.activity.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrobex.privacy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈adapter
 */
public class FeedbackPagerAdapter extends PagerAdapter {

    private ArrayList<MailAppInfo> mAppInfoList = new ArrayList<MailAppInfo>();
    private List<GridView> mGridList = new ArrayList<GridView>();
    public static final int MAX_ROW_NUM = 4;
    public static final int MAX_PAGE_NUM = 4;

    private Context mContext;

    private AdapterView.OnItemClickListener mItemClickListener;

    public FeedbackPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returning POSITION_NONE makes the pager drop and re-create every page after
     * notifyDataSetChanged. This is needed because initData replaces all GridViews.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    private void initData() {
        mGridList.clear();
        /**
         * 总共需要多少页
         */
        int gridViewNum = (mAppInfoList.size() % MAX_ROW_NUM == 0) ? mAppInfoList.size() / MAX_ROW_NUM : mAppInfoList.size() / MAX_ROW_NUM + 1;
        for (int i = 0; i < gridViewNum; i++) {
            GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.feedback_grid_view, null);
            // Each page slices the shared list by page index i, taking MAX_PAGE_NUM entries. That
            // equals MAX_ROW_NUM here, so one page fills one row.
            AppPageAdapter adapter = new AppPageAdapter(mAppInfoList, i);
            gridView.setNumColumns(MAX_ROW_NUM);
            gridView.setOnItemClickListener(mItemClickListener);
            gridView.setAdapter(adapter);
            mGridList.add(gridView);
        }
    }

    /**
     * The data is copied, so later changes to the caller's list do not reach the pager until
     * changeData is called again.
     */
    public void changeData(List<MailAppInfo> data) {
        mAppInfoList.clear();
        mAppInfoList.addAll(data);
        initData();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mGridList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mGridList.get(position));
        return mGridList.get(position);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
