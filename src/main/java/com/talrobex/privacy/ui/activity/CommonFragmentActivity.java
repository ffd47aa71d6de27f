/*
 * Hosts a single fragment chosen at runtime from a FragmentArgument parcel in "extra_data". The
 * parcel's subtitle names the fragment class and its bundle becomes the fragment's arguments. Its
 * flags decide whether back is allowed and whether the TitleBar is shown. A missing parcel or an
 * empty class name finishes the screen at once. initData runs after super.onCreate and uses the
 * titleBar found in initView.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.ui.widget.TitleBar;
import com.talrobex.privacy.work.browser.FragmentNavigator;
import com.talrobex.privacy.work.model.FragmentArgument;
import com.talrobex.privacy.work.presenter.ReservedPresenter;

/***
 * Description 通用fragment 容器 Activity
 *
 */

public class CommonFragmentActivity extends BaseActivity<ReservedPresenter> {
    public static final String TAG = "CommonFragmentActivity";

    public static final String EXTRA_DATA = "extra_data";

    /**
     * When false, system back is ignored; the TitleBar's back button still calls finish.
     */
    private boolean mCancelable = true;
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.browser_book_mark_main_fragment;
    }

    @Override
    protected ReservedPresenter createPresenter() {
        return new ReservedPresenter();
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(view -> finish());
    }

    @Override
    public void onBackPressed() {
        if (!mCancelable) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * returnCode is passed as the request code, so the caller gets this activity's result.
     */
    public static void startFragment(BaseActivity baseActivity, FragmentArgument arguments, int returnCode) {
        Intent intent = new Intent(baseActivity, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_DATA, arguments);
        baseActivity.startActivityForResult(intent, returnCode);
    }

    public static void startFragment(BaseActivity baseActivity, FragmentArgument argument) {
        Intent intent = new Intent(baseActivity, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_DATA, argument);
        baseActivity.startActivity(intent);
    }

    private void initData() {
        FragmentArgument arguments = getIntent().getParcelableExtra(EXTRA_DATA);
        if (arguments == null) {
            finish();
            return;
        }
        mCancelable = arguments.isCancelable();
        // When isCanceledOnTouchOutside is false the TitleBar is hidden; otherwise getMessage
        // becomes its title.
        if (!arguments.isCanceledOnTouchOutside()) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setTitle(arguments.getMessage());
        }

        String fragmentName = arguments.getSubtitle();
        if (TextUtils.isEmpty(fragmentName)) {
            finish();
            return;
        }
        // Instantiates the fragment by class name through the FragmentFactory; the cast requires
        // the named class to be a BaseFragment.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
        fragment.setArguments(arguments.getBundle());
        // getTitle is the name handed to FragmentNavigator.addFragmentWithAnim. The fragment goes into
        // R.id.fragment.
        FragmentNavigator.addFragmentWithAnim(getSupportFragmentManager(), R.id.fragment, arguments.getTitle(), fragment, false, 0, 0);
    }
}
