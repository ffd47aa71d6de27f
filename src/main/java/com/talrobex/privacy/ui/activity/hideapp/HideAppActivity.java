/*
 * Shows the apps chosen for hiding in a fixed four-column grid, along with a top message icon and
 * a guide overlay anchored on that icon. The icon's red dot reflects private notification state.
 * AppHiderPresenter drives the screen: onCreate asks it to load the app list, and it answers
 * through the HiderContract.View callbacks here. Several flows share the PrivacySettings flag
 * getAutomaticOpenSelectDialogBefore. The guide click and onNewIntent set it before opening the
 * app-select dialog, so that dialog opens automatically at most once; onResume and the icon update
 * read it. A broadcast receiver registered in onCreate and removed in onDestroy refreshes the icon
 * when notification data changes.
 */
package com.talrobex.privacy.ui.activity.hideapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.ui.GridSpacingItemDecoration;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity;
import com.talrobex.privacy.ui.adapter.main.HiderAppAdapter;
import com.talrobex.privacy.ui.widget.GuideView;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.HiderContract;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.presenter.AppHiderPresenter;

import core.data.model.app.bean.AppItem;

import java.util.List;

/**
 * Screen that lists apps for hiding in a grid, with a private-message icon and a one-time guide.
 * Presenter callbacks arrive through HiderContract.View.
 */
public class HideAppActivity extends BaseActivity<AppHiderPresenter> implements HiderContract.View, View.OnClickListener {

    /**
     * Column count shared by the layout manager and the spacing decoration, so both agree on the
     * grid.
     */
    private static final int GRID_APP_COUNT = 4;

    private HiderAppAdapter mHiderAppRecyclerAdapter;
    private ImageView mIvPrivateMsg;
    private ImageView mIvRedDot;
    private ImageView mIvBack;
    private RecyclerView mHiderAppRecyclerView;

    private NotificationDataReceiver mReceiver;
    /**
     * Read from PrivacySettings in initView; when set, the guide waits for the hide-app usage
     * terms to be confirmed.
     */
    private boolean mIsShwoGuideDeleteSystemApp;
    private GuideView mGuideView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_hide;
    }

    @Override
    protected AppHiderPresenter createPresenter() {
        return new AppHiderPresenter(this);
    }

    @Override
    public boolean checkActivityAlive() {
        return !isFinishing() && !isActivityDestroyed();
    }

    /**
     * 是否可以显示引导弹窗
     */
    private boolean canShowGuideView() {
        // Below API 18 the message icon is hidden, so no guide can be anchored to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        // With this flag set, the guide waits until the usage terms are confirmed; without it the
        // guide may always show.
        if (mIsShwoGuideDeleteSystemApp) {
            return PrivacySettings.getHideAppUsageConform();
        }
        return true;
    }

    @Override
    protected void initView() {
        // Read first because initGuideView, called at the end, checks it through canShowGuideView.
        mIsShwoGuideDeleteSystemApp = PrivacySettings.getShowDeleteSystemAppDialog();
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mIvPrivateMsg = findViewById(R.id.iv_messages);
        mIvRedDot = findViewById(R.id.iv_red_dot);
        // Below API 18 both the message icon and its red dot are removed, and
        // updatePrivateMsgIconStatus then never touches them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mIvPrivateMsg.setVisibility(View.GONE);
            mIvRedDot.setVisibility(View.GONE);
        } else {
            mIvPrivateMsg.setVisibility(View.VISIBLE);
        }
        mIvPrivateMsg.setImageResource(R.drawable.ic_notification_msg);
        mIvPrivateMsg.setOnClickListener(this);
        mHiderAppRecyclerView = findViewById(R.id.recycler_view_app);
        initHiderAppRecyclerView();
        // Must follow the lookup of mIvPrivateMsg, which the guide uses as its target.
        initGuideView();
    }

    private void initGuideView() {
        mGuideView = GuideView.Builder.create(this, null)
                .setTarget(mIvPrivateMsg)
                .setShowPrivateMsgGuideIcon(!NotificationHelper.isListenerEnabledInSystem())
                .setOnClickListener((isPopularOpen) -> {
                    // Clicks before a presenter exists are ignored, including the statistic.
                    if (presenter == null) {
                        return;
                    }
                    String extra;
                    // isPopularOpen only selects the statistic label: click_agree when true,
                    // click_ok when false.
                    if (isPopularOpen) {
                        extra = "click_agree";
                    } else {
                        extra = "click_ok";
                    }
                    StatisticsReporter.getInstance().sendStatisticWithExtra("hidden_app", "guide_message_click", extra, false);
                    // Missing listener access wins: access is requested and the guide stays up.
                    // The once-only select-dialog flag decides only when access is granted or the
                    // API is below 18.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationHelper.isListenerEnabledInSystem()) {
                        // 本地消息权限
                        presenter.requestNotificationPermission();
                    } else if (PrivacySettings.getAutomaticOpenSelectDialogBefore()) {
                        // 第二次弹出, 直接关掉
                        mGuideView.hide();
                    } else {
                        // Set before opening the dialog, so later guide clicks and onNewIntent
                        // just close the guide instead of opening the dialog again.
                        PrivacySettings.setAutomaticOpenSelectDialogBefore(true);
                        mGuideView.hide();
                        presenter.showSelectAppDialog();
                    }
                })
                .setRadius(DensityUtils.dp2px(this, 16.0F))
                .setBgColor(ContextCompat.getColor(this, R.color.shadow))
                .build();
        // Shown automatically only while the select dialog has never been auto-opened and
        // canShowGuideView allows it.
        if (!PrivacySettings.getAutomaticOpenSelectDialogBefore() && canShowGuideView()) {
            showGuideView();
        }
    }

    private void initHiderAppRecyclerView() {
        mHiderAppRecyclerAdapter = new HiderAppAdapter(this, mHiderAppRecyclerView);
        // Relies on presenter being set before initView runs, since its item listener is read
        // here.
        mHiderAppRecyclerAdapter.setOnAppItemClickListener(presenter.itemListener);
        mHiderAppRecyclerView.setAdapter(mHiderAppRecyclerAdapter);
        // Vertical scrolling is turned off on the layout manager, so the grid never scrolls by
        // itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseContext(), GRID_APP_COUNT, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mHiderAppRecyclerView.setLayoutManager(gridLayoutManager);
        mHiderAppRecyclerView.addItemDecoration(new GridSpacingItemDecoration(GRID_APP_COUNT, DensityUtils.dp2px(this, 8.0F), true));
    }

    @Override
    public void onLoadHiderAppData(List<AppItem> appItems) {
        // Results arriving after finish or destroy, or a null list, are dropped; an empty list is
        // still passed on.
        if (checkActivityAlive() && mHiderAppRecyclerAdapter != null && appItems != null) {
            mHiderAppRecyclerAdapter.updateData(appItems);
        }
    }

    @Override
    public void showCancelBtn(boolean isShow) {
        // Only the hide case acts; showCancelBtn(true) does nothing here.
        if (!isShow && mHiderAppRecyclerAdapter != null) {
            mHiderAppRecyclerAdapter.hideGuideView();
        }
    }

    @Override
    public void showGuideView() {
        if (mGuideView != null) {
            // The show statistic is sent only when a guide view exists to show.
            StatisticsReporter.getInstance().sendStatistic("hidden_app", "guide_message_show", false);
            mGuideView.show();
        }
    }

    @Override
    public void startAppItemLoading(int position) {
        if (mHiderAppRecyclerAdapter != null) {
            mHiderAppRecyclerAdapter.startItemAnimation(position);
        }
    }

    @Override
    public void stopAppItemLoading(int position) {
        if (mHiderAppRecyclerAdapter != null) {
            mHiderAppRecyclerAdapter.stopItemAnimation(position);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HideAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts after super.onCreate, and the results come back through
        // onLoadHiderAppData.
        presenter.loadAppList();
        // Uses the flag read in initView: the warning is shown only while usage is unconfirmed and
        // that flag is set.
        if (!PrivacySettings.getHideAppUsageConform() && mIsShwoGuideDeleteSystemApp) {
            // 应用隐藏功能使用条例
            presenter.showWaringDialog();
        }
        registerVaNotificationReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after unregistering, so a later pass through here cannot unregister the same
        // receiver twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent closes the guide first. If the select dialog has never been auto-opened, it
        // is marked and opened now, the same once-only path as the guide click.
        if (mGuideView != null) {
            mGuideView.hide();
        }

        if (!PrivacySettings.getAutomaticOpenSelectDialogBefore() && presenter != null) {
            PrivacySettings.setAutomaticOpenSelectDialogBefore(true);
            presenter.showSelectAppDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission prompt appears only after the usage terms are confirmed and the select
        // dialog has already been auto-opened, so it never joins the first-run dialogs. It then
        // repeats on every resume while listener access stays off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !NotificationHelper.isListenerEnabledInSystem()) {
            if (PrivacySettings.getHideAppUsageConform() && PrivacySettings.getAutomaticOpenSelectDialogBefore()) {
                presenter.showPermissionPrompt();
            }
        }
        // Refreshed on every resume, since listener access or message counts may have changed
        // while the screen was away.
        updatePrivateMsgIconStatus();
        AdManager.getInstance().loadPopupAd(this);
    }

    /**
     * 注册通知栏消息处理接收器
     */
    private void registerVaNotificationReceiver() {
        // An existing receiver object is reused; each call registers it again with a new filter.
        if (mReceiver == null) {
            mReceiver = new NotificationDataReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrobex.privacy.notification_data_changed");
        // Passing a permission limits deliveries to senders that hold it.
        registerReceiver(mReceiver, filter, "com.talrobex.privacy.notification.permission.COMMON", null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_messages) {
            // Opens the message list tagged with this screen as its source.
            NotificationMessageActivity.start(this, "from_hide_app", 2);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the delete view is showing only closes it; a later press leaves the
        // screen.
        if (hideDeleteView()) {
            return;
        }
        // A back press while the guide is showing is counted as a close click.
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("hidden_app", "guide_message_click", "close", false);
        }
        super.onBackPressed();
    }

    private boolean hideDeleteView() {
        // Returns true when it consumed the press by closing the visible delete view.
        if (mHiderAppRecyclerAdapter != null && mHiderAppRecyclerAdapter.isGuideViewVisible()) {
            showCancelBtn(false);
            mHiderAppRecyclerAdapter.showDeleteView(false);
            return true;
        }
        return false;
    }

    /**
     * 更新顶部消息图标
     */
    private void updatePrivateMsgIconStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        // When the user has not enabled the feature, the dot becomes a disabled icon, made visible
        // only once the select dialog has auto-opened; otherwise its current visibility is kept.
        if (!NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually()) {
            mIvRedDot.setImageResource(R.drawable.ic_msg_disable);
            if (PrivacySettings.getAutomaticOpenSelectDialogBefore()) {
                mIvRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            // When enabled, a plain red dot appears only while at least one notification is
            // stored; for example, a count of 0 hides it.
            if (NotificationContentProvider.getVaNotificationCount() > 0) {
                mIvRedDot.setVisibility(View.VISIBLE);
            } else {
                mIvRedDot.setVisibility(View.GONE);
            }
            mIvRedDot.setImageResource(R.drawable.icon_red_dot);
        }
    }

    /**
     * 手机系统通知栏中虚拟空间消息通知数据发生改变，需要更新顶部圆点状态
     */
    private class NotificationDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are not read: any delivery carrying extras triggers an icon refresh,
            // provided the presenter still exists.
            if (intent == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || presenter == null) {
                return;
            }
            updatePrivateMsgIconStatus();
        }
    }
}
