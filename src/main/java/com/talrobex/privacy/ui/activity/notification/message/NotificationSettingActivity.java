/*
 * Lets the user choose which apps' notifications are caught as private messages, with separate
 * lists for system apps and hidden apps. start() opens a guide screen instead while the system
 * notification listener is off. initView reads whether the hidden-app list is shown and builds
 * either two tabbed pages or one plain system-app list. On every resume the presenter reloads
 * apps, and showInstalledApplications rebuilds both adapters. The adapters report row and header
 * toggles back through ItemCheckListener, and those changes go to the presenter,
 * NotificationServiceConfigManager, the notification filter and a permission-guarded broadcast.
 */
package com.talrobex.privacy.ui.activity.notification.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.filter.NotificationFilterHolder;
import com.talrobex.privacy.recommend.RecommendPrefs;
import com.talrobex.privacy.ui.activity.notification.guide.NotificationPrivateMsgGuideActivity;
import com.talrobex.privacy.ui.adapter.main.MainPagerAdapter;
import com.talrobex.privacy.ui.adapter.notification.NotificationSettingAdapter;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.dialog.NotificationLockDialog;
import com.talrobex.privacy.ui.widget.rtlviewpager.RtlViewPager;
import com.talrobex.privacy.ui.widget.tablayout.SlidingTabLayout;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.AppListContract;
import com.talrobex.privacy.work.listener.ItemCheckListener;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.work.model.BaseAppInfo;
import com.talrobex.privacy.work.presenter.NotificationSettingPresenter;
import core.data.model.app.bean.AppItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends BaseActivity<NotificationSettingPresenter> implements AppListContract.View, ItemCheckListener, View.OnClickListener {

    private static final String TAG = "NotificationSettingActivity";
    View mLayerView;
    ImageView mIvBack;
    TextView mTvTitle;
    CheckBox mLockPrivateMsgCb;
    RecyclerView mSystemAppRecyclerView;
    View mSystemAppEmptyView;
    ProgressBar mProgressBar;
    RtlViewPager mViewPager;
    /**
     * Container for the plain system-app list, used only when the hidden-app list is switched off.
     */
    View mSingleSystmeAppLayout;
    View mLine;

    private SlidingTabLayout mSlidingTabLayout;
    NotificationSettingAdapter mSystemAppAdapter;

    NotificationSettingAdapter mHideAppAdapter;
    /**
     * Read once in initView; picks the tabbed layout (true) or the single list (false) for the
     * life of the activity.
     */
    private boolean mIsLocalShowHiddenApp;
    private NotificationLockDialog mNotificationLockDialog;
    /**
     * The "from" extra: "from_private_message" skips the app lock and "from_hide_app" opens the
     * hidden-app tab.
     */
    private String mFrom;

    View mPageOne, mPageTwo;

    RecyclerView mHideAppRecyclerView;
    View mHideAppEmptyView;
    /**
     * Order matters: index 0 is the system page and index 1 the hidden page, matching the tab
     * titles and setCurrentTab(1).
     */
    ArrayList<View> mPageList = new ArrayList<>();

    private CommonPromptDialog mCloseDialog;

    @Override
    protected NotificationSettingPresenter createPresenter() {
        return new NotificationSettingPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting;
    }

    @Override
    protected void initView() {

        // Must be read before setViewPager, which uses it to decide where the system list lives
        // and what is visible.
        mIsLocalShowHiddenApp = PrivacySettings.getShowHideAppPrivateMsgList();

        mFrom = getIntent().getStringExtra("from");
        initToolbar();
        mLayerView = findViewById(R.id.view_layer);
        // Provisional; setViewPager reassigns this to the view in the chosen layout.
        mSystemAppRecyclerView = findViewById(R.id.recycler_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mViewPager = findViewById(R.id.view_pager);
        mLine = findViewById(R.id.line);

        setViewPager();

    }

    @Override
    protected boolean startWithAppLock() {
        // Opening from a private message bypasses the app lock; every other source defers to the
        // base class rule.
        return !TextUtils.equals(mFrom, "from_private_message") && super.startWithAppLock();
    }

    /**
     * Both branches forward the same "from" extra, so the guide screen receives the caller's
     * source too.
     */
    public static void start(Context context, String from) {
        if (!NotificationHelper.isListenerEnabledInSystem()) {
            Intent intent = new Intent(context, NotificationPrivateMsgGuideActivity.class);
            intent.putExtra("from", from);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, NotificationSettingActivity.class);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so both adapters are recreated with fresh data each
        // time.
        presenter.loadInstalledApps();
    }


    private void initToolbar() {
        mTvTitle = findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_back);
        mLockPrivateMsgCb = findViewById(R.id.checkbox);
        mLockPrivateMsgCb.setVisibility(View.VISIBLE);
        // The box mirrors the stored private-message lock flag; onClick and the lock dialog keep
        // it in sync.
        mLockPrivateMsgCb.setChecked(NotificationServiceConfigManager.isPrivateMsgEnable());
        mLockPrivateMsgCb.setOnClickListener(this);
        mTvTitle.setText(getString(R.string.private_message));
        mIvBack.setOnClickListener(this);
    }

    //Hide or show viewpager depending on the state of app
    private void setViewPager() {
        mSingleSystmeAppLayout = findViewById(R.id.system_app_list);
        mSlidingTabLayout = findViewById(R.id.tab_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because MainPagerAdapter hosts the pages inside the pager.
        mPageOne = inflater.inflate(R.layout.notification_setting_page, null);
        // With tabs, the system list sits on the first page; otherwise the activity layout's own
        // recycler_view and empty_view are used.
        if (mIsLocalShowHiddenApp) {
            mSystemAppRecyclerView = mPageOne.findViewById(R.id.recycler_view);
            mSystemAppEmptyView = mPageOne.findViewById(R.id.empty_view);
        } else {
            mSystemAppRecyclerView = findViewById(R.id.recycler_view);
            mSystemAppEmptyView = findViewById(R.id.empty_view);
        }
        showRecyclerView();

        mPageTwo = inflater.inflate(R.layout.notification_setting_page, null);
        mHideAppRecyclerView = mPageTwo.findViewById(R.id.recycler_view);
        mHideAppEmptyView = mPageTwo.findViewById(R.id.empty_view);

        mPageList.add(mPageOne);
        mPageList.add(mPageTwo);

        MainPagerAdapter adapter = new MainPagerAdapter(NotificationSettingActivity.this, mPageList);
        mViewPager.setAdapter(adapter);
        // Titles are given in the same order as mPageList, so the first tab shows system apps and
        // the second shows hidden apps.
        mSlidingTabLayout.setViewPager(mViewPager, new String[]{getString(R.string.system_apps), getString(R.string.hide_apps)});
        if ("from_hide_app".equals(mFrom)) {
            //from hide app page
            mSlidingTabLayout.setCurrentTab(1);
        }
    }


    /**
     * Asks before disabling private messages for system apps (type 1) or hidden apps (other types)
     */
    private void showConfirmDialog(int type) {
        // A new dialog is built on every call; only the confirm button changes settings, and
        // cancel only dismisses and reports.
        mCloseDialog = new CommonPromptDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.dialog_icon_close_private_msg))
                .setMessage(getString(R.string.dialog_close_private_msg))
                .setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_close_dialog_cancel", false);
                    }
                }).setConfirmButton(getString(R.string.disable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 1 is the system-app header, matching the adapter created with 1 in
                        // showInstalledAppInfo.
                        if (type == 1) {
                            StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_close_dialog_disable", false);
                            StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_close", false);
                            NotificationServiceConfigManager.setSystemAppPrivateMsgEnabledManually(false);
                            // The listener keeps filtering while the hidden-app list is still on.
                            NotificationFilterHolder.getFilter().setServiceEnabled(NotificationFilterHolder.getFilter().isFilterEnabled());
                            //send enable message
                            Intent intent = new Intent("action_enable_notification");
                            intent.putExtra("key_enable_notification", false);
                            sendBroadcast(intent, "com.talrobex.privacy.notification.permission.COMMON");
                            // Redraws the system list so rows reflect the disabled state.
                            NotificationSettingActivity.this.mSystemAppAdapter.notifyDataSetChanged();
                        } else {
                            NotificationServiceConfigManager.setHideAppPrivateMsgEnabledManually(false);
                            NotificationFilterHolder.getFilter().setServiceEnabled(NotificationFilterHolder.getFilter().isFilterEnabled());
                            NotificationSettingActivity.this.mHideAppAdapter.notifyDataSetChanged();
                        }
                        // Runs after either branch, so disabling either list marks the function
                        // closed.
                        RecommendPrefs.setFunctionClosed("2", true);
                    }
                }).create();
        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_close_dialog_show", false);
        mCloseDialog.show();
    }

    /**
     * The dialog is built once and reused; its confirm listener reads the dialog's own lock
     * choice.
     */
    private void showNotificationLockDialog() {
        if (mNotificationLockDialog == null) {
            mNotificationLockDialog = new NotificationLockDialog.Builder(this)
                    .setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean lockEnable = mNotificationLockDialog.isLockEnabled();
                            if (lockEnable) {
                                // Only a true choice sets the lock flag, so declining leaves that
                                // flag unchanged while the enable flag still turns off.
                                PrivacySettings.setPrivateMsgLockEnabled(true);
                            }
                            NotificationServiceConfigManager.setPrivateMsgEnable(lockEnable);
                            // Updates the toolbar box only after the user confirms.
                            mLockPrivateMsgCb.setChecked(lockEnable);
                        }
                    })
                    .create();
        }
        mNotificationLockDialog.show();
    }

    //Show either the tabbed pages or the single system app list
    private void showRecyclerView() {
        // Exactly one of the single list or the tab strip, pager and divider is visible.
        mSingleSystmeAppLayout.setVisibility(mIsLocalShowHiddenApp ? View.GONE : View.VISIBLE);
        mSlidingTabLayout.setVisibility(mIsLocalShowHiddenApp ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(mIsLocalShowHiddenApp ? View.VISIBLE : View.GONE);
        mLine.setVisibility(mIsLocalShowHiddenApp ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(int appType, BaseAppInfo data, int position, boolean isChecked) {
        Logger.debug(TAG, "onCheckedChanged " + data.toString() + " appType " + appType + " isChecked " + isChecked);
        // Type 0 comes from the hidden-app adapter built in showInstallHideApp; every other type
        // counts as a system app.
        boolean isHideApp = appType == 0;
        // Per-app statistics are sent only for system apps.
        if (!isHideApp) {
            if (isChecked) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "private_msg_app_open", data.packageName, false);
            } else {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "private_msg_app_close", data.packageName, false);
            }
        }
        presenter.updateAppItem(data, isHideApp, isChecked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox:
                // The click has already toggled the box, so it is reset to the stored value; only
                // confirming the dialog changes it.
                mLockPrivateMsgCb.setChecked(NotificationServiceConfigManager.isPrivateMsgEnable());
                showNotificationLockDialog();
                break;
            case R.id.iv_back:
                finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderCheckChanged(boolean isChecked, int type) {
        Logger.debug(TAG, "onHeaderCheckChanged isChecked " + isChecked + " type " + type);

        // Turning a list off always goes through showConfirmDialog first, while turning it on
        // applies at once.
        if (type == 1) {
            if (!isChecked) {
                showConfirmDialog(type);
            } else {
                StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_open", false);
                NotificationServiceConfigManager.setCleanEnabledAndManual(true);
                // Re-reads the system-app flag to show or hide the layer view after enabling.
                initEnableLayout();
                //send enable message
                Intent intent = new Intent("action_enable_notification");
                intent.putExtra("key_enable_notification", isChecked);
                // Same action and permission as the disable path, but here the extra carries true.
                sendBroadcast(intent, "com.talrobex.privacy.notification.permission.COMMON");

                mSystemAppAdapter.notifyDataSetChanged();
            }
        } else {
            if (!isChecked) {
                showConfirmDialog(type);
            } else {
                NotificationServiceConfigManager.setHideAppPrivateMsgEnabledManually(isChecked);
                // Turning hidden apps on always starts the filter service, unlike the disable
                // path, which depends on isFilterEnabled.
                NotificationFilterHolder.getFilter().setServiceEnabled(true);
                mHideAppAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initEnableLayout() {
        // The layer view is shown only while system-app private messages are off.
        boolean notificationEnabled = NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually();
        mLayerView.setVisibility(notificationEnabled ? View.GONE : View.VISIBLE);
    }

    public void showInstallHideApp(List<AppItem> hideAppList) {
        // Works on a copy, so removing the last entry leaves the caller's list unchanged.
        ArrayList<AppItem> list = new ArrayList<>(hideAppList);
        // Expects at least one entry and drops the last one; for example, 4 items give 3 rows, and
        // 1 item gives an empty list that shows the empty view.
        list.remove(hideAppList.size() - 1);
        // The progress bar is hidden only here, so it stays up until the hidden-app list has been
        // bound.
        mProgressBar.setVisibility(View.GONE);
        if (list.isEmpty()) {
            mHideAppEmptyView.setVisibility(View.VISIBLE);
        } else {
            mHideAppEmptyView.setVisibility(View.GONE);
        }
        // Type 0 marks this adapter as the hidden-app list in the listener callbacks.
        mHideAppAdapter = new NotificationSettingAdapter(0, NotificationSettingActivity.this, list, NotificationSettingActivity.this);
        mHideAppRecyclerView.setAdapter(mHideAppAdapter);
        mHideAppRecyclerView.setLayoutManager(new LinearLayoutManager(NotificationSettingActivity.this));
        mHideAppRecyclerView.setHasFixedSize(true);
    }

    public void showInstalledAppInfo(List<AppLockAppInfo> systemApps) {
        initEnableLayout();
        // A null or empty list shows the empty view and leaves mSystemAppAdapter as it was.
        if (systemApps != null && !systemApps.isEmpty()) {
            mSystemAppEmptyView.setVisibility(View.GONE);
            mSystemAppRecyclerView.setVisibility(View.VISIBLE);
            // Type 1 marks this adapter as the system-app list for onCheckedChanged and
            // onHeaderCheckChanged.
            mSystemAppAdapter = new NotificationSettingAdapter(1, NotificationSettingActivity.this, systemApps, NotificationSettingActivity.this);
            mSystemAppRecyclerView.setAdapter(mSystemAppAdapter);
            mSystemAppRecyclerView.setLayoutManager(new LinearLayoutManager(NotificationSettingActivity.this));
            mSystemAppRecyclerView.setHasFixedSize(true);
        } else {
            mSystemAppEmptyView.setVisibility(View.VISIBLE);
            mSystemAppRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void showInstalledApplications(List<AppLockAppInfo> appInfoList, List<AppItem> installApps) {
        // Binds the system list first, then the hidden list, whose method also hides the progress
        // bar.
        showInstalledAppInfo(appInfoList);
        showInstallHideApp(installApps);
    }
}
