/*
 * Full-screen overlay that shows one bookmark entry, built by BrowserBookMarksView, at a chosen
 * distance from the top, and closes when the root view is tapped. Callers pass the bookmark and
 * the top offset through setBookMark and setTop, which store them in the arguments bundle.
 * onActivityCreated reads both back, positions the container and fills in the entry, so values
 * given before the dialog is shown still appear.
 */
package com.talrobex.privacy.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapters.google.R;
import com.talrobex.privacy.hidefile.BookMarkInfo;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.GlideImageLoader;
import com.talrobex.privacy.view.BrowserBookMarksView;

public class BrowserBookMarkGuideDialog extends BaseDialog {
    public static final String TAG = "BrowserBookMarkGuideDialog";
    private FrameLayout mBookMarkContainer;
    private RelativeLayout mRoot;
    private static final String KEY_BOOK_INFO = "book_info";
    private static final String KEY_TOP_MARGIN = "top_margin";
    private BrowserBookMarksView mBookMarksView;

    @Override
    protected float getWidthFactor() {
        return 1F;
    }

    @Override
    protected int getContentLayoutId() {
        return com.talrobex.privacy.R.layout.browser_markbook_guide_layout;
    }

    /**
     * Does nothing until initView has created the bookmark view, or when no bookmark is given, so
     * setBookMark before showing only stores the value for onActivityCreated to apply.
     */
    private void updateView(BookMarkInfo bookMarkInfo) {
        if (mBookMarksView != null && bookMarkInfo != null) {
            ImageView mIconNormal = mBookMarksView.findViewById(R.id.imageView);
            TextView mTextNormalName = mBookMarksView.findViewById(com.talrobex.privacy.R.id.tvTitle);
            TextView mTextNormalUrl = mBookMarksView.findViewById(com.talrobex.privacy.R.id.tvUrl);
            mTextNormalName.setText(bookMarkInfo.getName());
            mTextNormalUrl.setText(bookMarkInfo.getUrl());
            GlideImageLoader.loadImageWithPlaceholder(mIconNormal, bookMarkInfo.getIconUrl(), com.talrobex.privacy.R.drawable.icon_brow_normal, com.talrobex.privacy.R.drawable.icon_brow_normal, true);
        }

    }

    @Override
    protected void initView(View view) {
        mBookMarkContainer = view.findViewById(com.talrobex.privacy.R.id.bookMarkContainer);
        mRoot = view.findViewById(com.talrobex.privacy.R.id.root);
        // The entry view is created against the container and then added to it, so updateView can
        // later find its title, URL and icon children.
        mBookMarksView = BrowserBookMarksView.Companion.create(mBookMarkContainer);
        mBookMarkContainer.addView(mBookMarksView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the width set by the base class with full-screen width and height, laid out
        // within the whole screen.
        WindowManager.LayoutParams mParams = getDialog().getWindow().getAttributes();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(mParams);
        BookMarkInfo mBookMarkInfo = (BookMarkInfo) getSafeBundle().getSerializable(KEY_BOOK_INFO);
        ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) mBookMarkContainer.getLayoutParams();
        int mTopMargin = getSafeBundle().getInt(KEY_TOP_MARGIN, 0);
        // A negative offset puts the top edge at mid-screen: on a 1920 px tall screen the margin
        // becomes 960. An unset offset reads as 0.
        mMarginLayoutParams.topMargin = mTopMargin < 0 ? DensityUtils.getScreenHeight(getActivity()) / 2 : mTopMargin;
        updateView(mBookMarkInfo);
        mRoot.setOnClickListener(v -> dismiss());
    }

    public void setBookMark(BookMarkInfo bookMark) {
        getSafeBundle().putSerializable(KEY_BOOK_INFO, bookMark);
        updateView(bookMark);
    }

    public void setTop(int top) {
        getSafeBundle().putInt(KEY_TOP_MARGIN, top);
    }

}
