/*
 * Shows the available themes in a two-column grid and switches between them through
 * ThemePresenter, whose results arrive through the ThemeContract.View callbacks here. Loading
 * starts from initView, and onThemeListLoadDone attaches the adapter once the list arrives. When a
 * theme needs installing, its position is remembered and its download URL is handed to
 * ApkInstaller. On the next onResume the theme is applied if its package is now installed. A
 * successful switch redraws the whole grid and shows a toast.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.adapter.ThemeAdapter;
import com.talrobex.privacy.util.ApkInstaller;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.work.contract.ThemeContract;
import com.talrobex.privacy.work.model.ThemeInfo;
import com.talrobex.privacy.work.presenter.ThemePresenter;

import java.util.List;

public class ThemeActivity extends BaseActivity<ThemePresenter> implements ThemeContract.View {
    public static final int SPAN_COUNT = 2;
    private RecyclerView mRecyclerView;
    private ThemeAdapter mAdapter;

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mRecyclerView.setHasFixedSize(true);
        // Loading is requested only after the layout manager is set; the list comes back through
        // onThemeListLoadDone, which creates the adapter.
        presenter.loadThemes();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initRecyclerView();
    }

    /**
     * Position of a theme waiting on installation, or -1 when none; it is set by
     * onThemeNeedInstall and cleared in onResume.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // Apply the theme picked before leaving for its installation, once it is installed
        if (mSelectedPosition != -1) {
            ThemeInfo themeInfo = presenter.getTheme(mSelectedPosition);
            // If the package is still not installed, the pending position is cleared anyway, so a
            // later install is not applied automatically.
            if (AppUtils.isAppInstalled(themeInfo.packageName)) {
                presenter.switchTheme(mSelectedPosition, themeInfo);
            }
            mSelectedPosition = -1;
        }
    }

    @Override
    protected ThemePresenter createPresenter() {
        return new ThemePresenter();
    }

    @Override
    public void onThemeClick(int position, ThemeInfo themeInfo) {
        presenter.switchTheme(position, themeInfo);
    }

    @Override
    public void onThemeListLoadDone(List<ThemeInfo> themeInfoList) {
        mAdapter = new ThemeAdapter(themeInfoList, this);
        // Set before setAdapter, because RecyclerView rejects a change to stable ids once the
        // adapter has observers.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onThemeNeedInstall(int position, ThemeInfo themeInfo) {
        mSelectedPosition = position;
        ApkInstaller.install(this, themeInfo.downloadUrl);
    }

    @Override
    public void onThemeSwitchSuccess(int position) {
        // The whole data set is refreshed rather than one item, because a switch can change more
        // than the item at position.
        mAdapter.notifyDataSetChanged();
        ToastHelper.showToastAsync(getString(R.string.theme_switch_success));
    }

    @Override
    public void onThemeSwitchFailure(int position, String msg) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }
}
