/*
 * Shows the apps recommended for locking during first-time app-lock setup, then completes that
 * setup. showAppList fills the list once AppManager reports its data as loaded. It can run at once
 * from initView, from the AppDataListener callback, or when the load-finish broadcast arrives, and
 * each path checks isLoaded first. The button syncs locked apps, stores the completion flag, turns
 * the content provider status on and opens AppLockMainActivity with the incoming "from" extra. The
 * receiver and listener registered in onCreate are removed again in onDestroy.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.AppLockSettings;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.ui.adapter.lock.AppLockInitAdapter;

import java.util.List;
import java.util.Locale;

public class AppLockInitActivity extends BaseActivity implements AppManager.AppDataListener {


    /**
     * Name of the extra read from the launching intent and passed on unchanged to
     * AppLockMainActivity; AppLockMainActivity uses the same key.
     */
    private static final String KEY_FROM = "from";


    ListView mListView;
    TextView mTvTitle;
    Button mBtn;
    RelativeLayout mListLayout;
    ImageView mIvIcon;
    ProgressBar mProgressBar;
    ImageView mBack;
    private Handler mHandler = new Handler();

    private boolean mReq;
    /**
     * Holds the recommended apps from the latest showAppList call; its size fills the title count.
     */
    List<AppLockAppInfo> mAppList;

    private void bindView() {
        mListView = findViewById(R.id.listview);
        mTvTitle = findViewById(R.id.tv_title);
        mBtn = findViewById(R.id.btn);
        mListLayout = findViewById(R.id.layout_list);
        mIvIcon = findViewById(R.id.iv_icon);
        mProgressBar = findViewById(R.id.progress_bar);
        mBack  = findViewById(R.id.back_arrow);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initView() {
        bindView();
        // If the data is not loaded yet, the progress bar stays visible and the list appears later
        // from onAppDataChange or the broadcast receiver.
        if (AppManager.getInstance().isLoaded()) {
            Logger.log("AppLockInitActivity", "data is ready, showAppList");
            showAppList();
        }
    }

    /**
     * Can run more than once, for example when both the listener and the broadcast fire; each call
     * replaces the adapter and the click listener, so the screen ends up the same. The count is
     * formatted with Locale.US and then parsed as HTML: with 5 recommended apps, init_view_desc is
     * formatted with 5 before Html.fromHtml styles it.
     */
    private void showAppList() {
        mAppList = AppManager.getInstance().getRecommendApps();
        AppLockInitAdapter adapter = new AppLockInitAdapter(mAppList);
        mListView.setAdapter(adapter);
        mTvTitle.setText(Html.fromHtml(String.format(Locale.US, getString(R.string.init_view_desc), mAppList.size())));
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAppLockFinish();
                StatisticsReporter.getInstance().sendStatistic("app_lock", "guide_2recommend_click", false);
            }
        });
        // Switches the screen from its loading state to its list state: icon, title and list
        // become visible and the progress bar is removed from layout.
        mIvIcon.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mListLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Syncs the locked apps and stores the setup flag before the main screen starts, then finishes
     * so back does not return to this setup step.
     */
    private void initAppLockFinish() {
        AppManager.getInstance().syncLockedApps();
        PrivacySettings.setFirstInitAppLockFinish(true);
        goMainActivity();
        finish();
    }

    private void goMainActivity() {
        AppLockContentProvider.setStatus(true);
        // Passes the "from" extra through; getIntent on the main screen leaves it out when it is
        // null or empty.
        startActivity(AppLockMainActivity.getIntent(this, getIntent().getStringExtra(KEY_FROM)));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_lock_init;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the entry flag only when it is not already set.
        if (!AppLockSettings.isInitAppEnter()) {
            AppLockSettings.setInitAppEnter(true);
        }
        // The receiver is registered before super.onCreate; it is paired with unregisterReceiver
        // in onDestroy.
        initReceiver(this);
        super.onCreate(savedInstanceState);

        StatisticsReporter.getInstance().sendStatistic("app_lock", "guide_2recommend_show", false);
        mReq = false;
        //添加监听器
        AppManager.getInstance().addListener(this);
    }

    private void initReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrobex.privacy.loadapp.finish");
        context.registerReceiver(mLoadAppsReceiver, filter);
    }

    @Override
    public void onAppDataChange() {
        // Ignores data changes that arrive before loading has completed.
        if (AppManager.getInstance().isLoaded())
            showAppList();
    }

    @Override
    public void onLockAppCountChanged() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initReceiver registered; without this the registration
        // would outlive the activity.
        unregisterReceiver(mLoadAppsReceiver);
        AppManager.getInstance().removeListener(this);
    }

    /**
     * A field initializer runs during construction, so this receiver already exists when
     * initReceiver uses it in onCreate.
     */
    private final LoadAppsFinishReceiver mLoadAppsReceiver = new LoadAppsFinishReceiver();

    /**
     * An inner, non-static class, so onReceive can call showAppList on the enclosing activity.
     */
    public class LoadAppsFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("LoadAppsFinishReceiver", "onReceive " + intent.getAction());
            // Compares against the same action string that initReceiver put in the filter.
            if (TextUtils.equals(intent.getAction(), "com.talrobex.privacy.loadapp.finish")) {
                if (AppManager.getInstance().isLoaded())
                    showAppList();
            }
        }
    }
}
