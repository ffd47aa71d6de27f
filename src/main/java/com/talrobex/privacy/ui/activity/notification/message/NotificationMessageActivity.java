/*
 * Shows private messages grouped by app, held by a NotificationPresenter and drawn by
 * NotificationMessageAdapter in a RecyclerView. A broadcast receiver passes add, remove, update
 * and clear events to the presenter. The presenter's View callbacks all go to switchView, which
 * toggles the empty state and the clear-all button and then refreshes the list. Tapping a message
 * either launches its PendingIntent or first opens the lock screen, and the clicked group and
 * wrapper are kept in fields until onActivityResult. Clear-all empties the stored lists, plays an
 * animation and opens a result page, while banner and interstitial ads are shown around these
 * steps.
 */
package com.talrobex.privacy.ui.activity.notification.message;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.applock.param.AppLockParam;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockVerifyActivity;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.ui.activity.clean.ClearResultActivity;
import com.talrobex.privacy.ui.activity.notification.guide.NotificationPrivateMsgGuideActivity;
import com.talrobex.privacy.ui.adapter.main.GroupItemDecoration;
import com.talrobex.privacy.ui.widget.clean.CleanResultView;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.appconfig.ReportScheduler;
import com.talrobex.privacy.work.browser.EventDispatcher;
import com.talrobex.privacy.work.browser.IntentLauncher;
import com.talrobex.privacy.work.contract.NotificationContract;
import com.talrobex.privacy.work.listener.ChildClickListener;
import com.talrobex.privacy.work.listener.GroupClickListener;
import com.talrobex.privacy.work.manager.NotificationCache;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.model.NotificationGroupModel;
import com.talrobex.privacy.work.model.NotificationWrapper;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderModel;
import com.talrobex.privacy.work.presenter.NotificationPresenter;

import java.lang.ref.WeakReference;

/**
 * Implements the presenter's View contract plus the group-click, child-click, banner and plain
 * click listeners, so this one object is the callback target for the adapter, the ad manager and
 * the toolbar icons.
 */
public class NotificationMessageActivity extends BaseActivity<NotificationPresenter> implements NotificationContract.View, ChildClickListener,
        GroupClickListener, AdManager.AdBannerListener, View.OnClickListener {
    private static final String TAG = "NotificationMessageActivity";
    /**
     * Label passed to reportAppOpen when this page is opened.
     */
    private static final String FROM_NOTIFICATION = "Notification";
    public static final int ANIMATION_DURATION = 150;
    /**
     * Boolean extra key telling ClearResultActivity whether the clear-all interstitial was shown.
     */
    public static final String SHOW_PRIVACY_INSERT_AD_SUCCESS = "show_privacy_insert_ad_success";
    /**
     * Request code for the lock screen; onActivityResult only acts on results that carry it.
     */
    public static final int REQUEST_LOCK_CODE = 1001;
    /**
     * Boolean extra; when a new intent with it set reaches a running instance, onNewIntent re-runs
     * switchView.
     */
    public static final String FLAG_REFRESH = "flag_refresh_page";
    /**
     * Int extra read in createPresenter, with a default of 1; the value 2 makes clear-all empty
     * the hidden-app list instead of the normal list.
     */
    public static final String FLAG_TYPE = "flag_type";

    ImageView mIvBackArrow;
    ImageView mIvSetting;
    RelativeLayout mNoMsgContainer;
    RecyclerView mRecyclerView;
    Button mClearAllButton;
    LinearLayout mBannerContainer;
    boolean mIsBannerShowed;

    private boolean mIsNativeAdShowing = false;
    /**
     * Created during field initialization, so its posted runnables run on the thread that built
     * the activity, which for an activity is the main thread.
     */
    private MessageHandler mHandler = new MessageHandler(this);
    NotificationMessageAdapter mAdapter;
    /**
     * Group index and wrapper of the last tapped child, kept so onActivityResult can remove them
     * after the lock screen returns OK.
     */
    private int mClickGroupPosition;
    private NotificationWrapper mCurrentClickWrapper;
    private NotificationReceiver mReceiver;
    /**
     * List type, 1 unless createPresenter reads another value from FLAG_TYPE.
     */
    private int mType = 1;
    /**
     * Entry source taken from the "from" extra and passed on in statistics and to the settings and
     * result pages.
     */
    private String from;
    View mNativeContainer;

    /**
     * Turns data-change broadcasts into presenter calls: key_type selects the kind of change,
     * key_position gives the index and key_model carries the NotificationWrapper.
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            // Broadcasts that arrive before a presenter exists are dropped.
            if (presenter == null) {
                return;
            }
            // A missing key_type gives -1, which matches no case and is ignored; a missing
            // key_position gives 0.
            int type = extras.getInt("key_type", -1);
            int id = extras.getInt("key_position");
            switch (type) {
                case NotificationCache.TYPE_ADD: {
                    // Add, remove and update each need a NotificationWrapper under key_model; any
                    // other parcelable, or none, is skipped.
                    Parcelable parcelable = extras.getParcelable("key_model");
                    if (parcelable == null) {
                        return;
                    }
                    if (parcelable instanceof NotificationWrapper) {
                        NotificationWrapper wrapper = (NotificationWrapper) parcelable;
                        presenter.onItemAdded(wrapper, id);
                    }
                }
                break;
                case NotificationCache.TYPE_REMOVE: {
                    Parcelable parcelable = extras.getParcelable("key_model");
                    if (parcelable == null) {
                        return;
                    }
                    if (parcelable instanceof NotificationWrapper) {
                        NotificationWrapper wrapper = (NotificationWrapper) parcelable;
                        presenter.onItemRemoved(wrapper, id);
                    }
                }
                break;
                case NotificationCache.TYPE_UPDATE: {
                    Parcelable parcelable = extras.getParcelable("key_model");
                    if (parcelable == null) {
                        return;
                    }
                    if (parcelable instanceof NotificationWrapper) {
                        NotificationWrapper wrapper = (NotificationWrapper) parcelable;
                        presenter.onItemUpdated(wrapper, id);
                    }
                }
                break;
                // Clear has no model; it asks the presenter to reload and then falls through to
                // the default break.
                case NotificationCache.TYPE_CLEAR:
                    presenter.onDataChanged();
                default:
                    break;
            }
        }
    }

    /**
     * Closes the page on a home-key press only if this activity is on top of ActivityStack, so a
     * press while another page covers it leaves it open.
     */
    private final EventDispatcher.HomeKeyListener observer = new EventDispatcher.HomeKeyListener() {
        @Override
        protected void onEvent(String reason) {
            if (TextUtils.equals("homekey", reason) && (ActivityStack.getTopActivity() == com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity.this))
                finish();
        }
    };

    /**
     * When the notification listener isn't ready, the user is sent to the guide page instead; that
     * page gets the source but not the type.
     */
    public static void start(Context context, String mFrom, int type) {
        if (!NotificationHelper.isListenerReady()) {
            // 隐私消息未开启
            Intent intent = new Intent(context, NotificationPrivateMsgGuideActivity.class);
            intent.putExtra("from", mFrom);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, NotificationMessageActivity.class);
            intent.putExtra("from", mFrom);
            intent.putExtra(FLAG_TYPE, type);
            context.startActivity(intent);
        }
    }

    /**
     * initRecyclerView and the count check both read the presenter, so the presenter must exist
     * before this runs; an empty list shows the empty view at once.
     */
    @Override
    protected void initView() {
        initRecyclerView();
        mIvBackArrow = (ImageView) findViewById(R.id.nav_back);
        mIvBackArrow.setOnClickListener(this);
        mIvSetting = (ImageView) findViewById(R.id.msg_setting);
        mIvSetting.setOnClickListener(this);
        mClearAllButton = findViewById(R.id.btn_clean_all);
        mBannerContainer = findViewById(R.id.bannerContainer);
        mNativeContainer = this.findViewById(R.id.native_root);
        mNoMsgContainer = this.findViewById(R.id.rl_no_msg);
        mNoMsgContainer.setVisibility(View.GONE);
        if (presenter.getNotificationCount() == 0) {
            showEmptyView();
        }

        boolean refresh = getIntent().getBooleanExtra(FLAG_REFRESH, false);
    }

    /**
     * Leaves from unchanged when there is no intent.
     */
    private void getFrom(Intent intent) {
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_message;
    }

    @Override
    protected boolean startWithAppLock() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses an existing receiver; onDestroy unregisters it and sets it to null, so each
        // instance registers it once.
        if (mReceiver == null) {
            mReceiver = new NotificationReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrobex.privacy.notification_data_changed");
        // Registered with a permission, so only senders holding that permission can deliver these
        // broadcasts.
        registerReceiver(mReceiver, filter, "com.talrobex.privacy.notification.permission.COMMON", null);
        // Listens for banner loads on the message-box scene and also tries to show a banner now,
        // in case one is already loaded.
        AdManager.getInstance().addBannerListener(AdConstants.AdScene.sceneMsgBoxBanner, this);
        showBannerView();
        if (!TextUtils.equals(mFrom, "from_hide_app")) {
            //如果是从隐藏app的业务引导过来的就不用上报了
            ReportScheduler.getInstance().reportAppOpen(FROM_NOTIFICATION);
        }

        // from must be set before the statistics call below, which sends it as its extra.
        getFrom(getIntent());
        switchView();

        // 尝试展示插屏广告
        boolean showSuccess = AdManager.getInstance().showInsertAd(this, AdConstants.AdScene.scenePrivateMessageEnterInsert);
        Logger.log("AdMgr", "尝试展示隐私消息进入插屏, 插屏是否展示成功：" + showSuccess);

        StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "enter_insert", from, false);

        // The home-key observer is removed again in onDestroy.
        EventDispatcher.getInstance().addObserver(this.observer);
    }

    /**
     * Refreshes only when FLAG_REFRESH is set; a different type or source in the new intent is not
     * applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra(FLAG_REFRESH, false)) {
            switchView();
        }
    }

    /**
     * Releases everything set up in onCreate: the receiver, the banner ad and its listener, and
     * the home-key observer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        AdManager.getInstance().finishAdByScene(AdConstants.AdScene.sceneMsgBoxBanner);
        AdManager.getInstance().removeBannerListener(AdConstants.AdScene.sceneMsgBoxBanner, this);
        EventDispatcher.getInstance().deleteObserver(this.observer);
    }

    /**
     * None of these presenter callbacks uses the id; each one redraws the whole page through
     * switchView.
     */
    @Override
    public void onNotificationAdd(int id) {
        switchView();
    }

    @Override
    public void onNotificationUpdate(int id) {
        switchView();
    }

    @Override
    public void onNotificationRemove(int id) {
        switchView();
    }

    @Override
    public void onNotificationClear() {
        switchView();
    }

    @Override
    public void onNotificationListUpdate() {
        switchView();
    }

    /**
     * Called when a banner for a listened scene finishes loading, and tries to show it.
     */
    @Override
    public void onBannerLoaded(String scene) {
        showBannerView();
    }

    /**
     * 显示广告条
     */
    private void showBannerView() {
        Logger.log("AdMgr", "showBannerAd: " + presenter.getNotificationCount());
        // Banners are shown only while there are notifications; with an empty list both containers
        // keep their current visibility.
        if (presenter != null && presenter.getNotificationCount() != 0) {
            //展示banner的时候应该先隐藏native
            mNativeContainer.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the container's space while the ad is attached.
            mBannerContainer.setVisibility(View.INVISIBLE);
            AdManager.getInstance().showBannerInView(this, AdConstants.AdScene.sceneMsgBoxBanner, mBannerContainer, new AdManager.AdShowCallback() {
                // In this callback pair, onViewShown takes the failure path that clears the
                // container and onViewHidden takes the success path that reveals it, as the
                // comments inside them say.
                @Override
                public void onViewShown() {
                    // 展示失败；
                    hideBanner();
                    Logger.log("AdMgr", "showBannerAd Failed");
                }

                @Override
                public void onViewHidden() {
                    // 展示成功；
                    Logger.log("AdMgr", "showBannerAd Success");
                    mBannerContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Removes any attached ad view so nothing old stays behind, then hides the container without
     * collapsing it.
     */
    private void hideBanner() {
        mBannerContainer.removeAllViews();
        mBannerContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the activity weakly and returns early once it is gone; it defines no message cases, so
     * only posted runnables do work through it.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<NotificationMessageActivity> activityRef;

        public MessageHandler(NotificationMessageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationMessageActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            switch (msg.what) {

            }
        }
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Keeps an existing adapter, so calling this again rebinds the same adapter instead of
        // building a new one.
        if (mAdapter == null) {
            mAdapter = new NotificationMessageAdapter(this, presenter.getNotificationList());
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        GroupItemDecoration decoration = new GroupItemDecoration(mAdapter);
        decoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.private_msg_group_header_space, null));
        decoration.setLeftAndRightMargin(45.0F, 14.0F);
        mRecyclerView.addItemDecoration(decoration);
        // A change duration of zero removes the cross-fade that change animations would otherwise
        // play on updated rows.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        // Both listeners point back to onGroupItemClick and onChildClick in this activity.
        mAdapter.setOnGroupClickListener(this);
        mAdapter.setOnChildClickListener(this);
    }

    /**
     * Toggles the tapped group's expanded flag, writes the group back through addNotification,
     * then rebinds the whole list. The statistic is sent before the lookup, so a stale position
     * with no model is still counted but changes nothing.
     */
    @Override
    public void onGroupItemClick(View view, int position) {
        if (presenter == null) {
            return;
        } else {
            StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_list_open", false);
            NotificationGroupModel model = presenter.getNotificationAt(position);
            if (model == null) {
                return;
            }
            model.expanded = !model.expanded;
            presenter.addNotification(model);
            mAdapter.updateData(presenter.getNotificationList());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildClick(View view, RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        if (presenter == null) {
            return;
        } else {
            StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_list_click", false);
            mClickGroupPosition = groupPosition;
            mCurrentClickWrapper = presenter.getNotificationWrapper(groupPosition, childPosition);
            if (mCurrentClickWrapper != null) {
                // The lock screen is needed only when the message is foreign, private messages are
                // disabled and the group is collapsed. For example, a foreign message in an
                // expanded group opens directly.
                if (mCurrentClickWrapper.isForeign() && !NotificationServiceConfigManager.isPrivateMsgEnable() && !presenter.isGroupExpanded(groupPosition)) {
                    lock(mCurrentClickWrapper.contentIntent, mCurrentClickWrapper.packageName);
                } else {
                    jumpToTargetActivity(mCurrentClickWrapper);
                }
            }
        }
    }

    /**
     * Wraps the PendingIntent and package into an AppLockParam and opens the lock screen for a
     * result under REQUEST_LOCK_CODE.
     */
    private void lock(PendingIntent intent, String pkg) {
        // jump to lock activity
        AppLockParam param = AppLockParam.createFromPendingIntent(intent, pkg);
        BaseLockVerifyActivity.lock(this, param, REQUEST_LOCK_CODE);
    }

    /**
     * Removes the wrapper from the content provider first, then posts a runnable to the handler.
     * That runnable passes the PendingIntent and package to ThreadUtils.execute, where
     * IntentLauncher launches them.
     */
    private void jumpToTargetActivity(final NotificationWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        NotificationContentProvider.removeNotificationObject(wrapper);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final PendingIntent intent = wrapper.contentIntent;
                final String pkg = wrapper.packageName;
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        IntentLauncher.launchPendingIntent(NotificationMessageActivity.this, intent, pkg);
                    }
                });
            }
        });
    }

    /**
     * Back finishes through onBackPressed; the settings icon opens NotificationSettingActivity
     * with the entry source.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back:
                onBackPressed();
                break;
            case R.id.msg_setting:
                StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_list_setting", false);
                NotificationSettingActivity.start(getContext(), from);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCK_CODE:
                // Only an OK lock result with a remembered wrapper removes the whole group at the
                // saved position and deletes the wrapper from the content provider; any other
                // result leaves the list as it is.
                if (resultCode == RESULT_OK && mCurrentClickWrapper != null && presenter != null) {
                    presenter.removeNotification(mClickGroupPosition);
                    NotificationContentProvider.removeNotificationObject(mCurrentClickWrapper);
                }

                break;
        }
    }

    /**
     * With zero notifications the clear-all button hides and the empty view shows, otherwise the
     * reverse. The list is refreshed in both cases, so the adapter also empties.
     */
    private void switchView() {
        if (presenter.getNotificationCount() == 0) {
            mClearAllButton.setVisibility(View.GONE);
            showEmptyView();
        } else {
            mClearAllButton.setVisibility(View.VISIBLE);
            mNoMsgContainer.setVisibility(View.GONE);
        }
        showNotificationList();
    }

    /**
     * Sends a statistic on every call, so each redraw of an empty list is counted again.
     */
    private void showEmptyView() {
        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_list_null", false);
        mNoMsgContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Back simply finishes this page, with no other handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The public void method with a single View parameter has the signature Android needs for an
     * android:onClick layout handler. Type 2 clears the hidden-app list and any other type clears
     * the normal list.
     */
    public void cleanAllNotification(View v) {
        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_list_clean_all", false);
        if (mType == 2) {
            NotificationContentProvider.clearHideAppNotificationList();
        } else {
            NotificationContentProvider.clearNotificationList();
        }

        // The presenter's group data is cleared and the adapter receives the now-empty list.
        if (presenter != null) {
            presenter.clearGroupData();
            if (mAdapter != null) {
                mAdapter.updateData(presenter.getNotificationList());
            }

        }
        final LottieAnimationView animationHeaderView;
        animationHeaderView = (LottieAnimationView) findViewById(R.id.lottie_clean_all);
        animationHeaderView.setVisibility(View.VISIBLE);
        animationHeaderView.setAnimation("private_message_clean_all_anim.json");
        animationHeaderView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Runs after the clean animation: it tries the interstitial at index 0, starts the
            // result page with that outcome as an extra, and on success shows the interstitial and
            // raises the stored show count.
            @Override
            public void onAnimationEnd(Animator animation) {

                boolean showInsertSuccess = AdManager.getInstance().showInsertAtIndex(getContext(), AdConstants.AdScene.sceneMsgBoxInsert, 0);
                CleanResultHeaderModel headerModel = new CleanResultHeaderModel(CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE,
                        NotificationMessageActivity.this.getString(R.string.private_message_clean_result_desc), 0L, R.string.private_message);
                Intent intent = ClearResultActivity.createIntent(getContext(), headerModel, from);
                intent.putExtra(SHOW_PRIVACY_INSERT_AD_SUCCESS, showInsertSuccess);
                startActivity(intent);

                StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg",
                        "result_page_show", NotificationMessageActivity.this.from, false);
                if (showInsertSuccess) {
                    AdManager.getInstance().showInsertAd(getContext(), AdConstants.AdScene.sceneMsgBoxInsert);
                    PrivacySettings.incrementPrivateMessageShowCount();
                }
                // This page closes 500 ms after the result page has been started.
                ThreadUtils.executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500L);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Builds the RecyclerView setup and adapter if either is missing. It attaches the adapter when
     * none is set, and otherwise pushes the presenter's current list and redraws every row.
     */
    public void showNotificationList() {
        Logger.log("MessagePresenter", "showNotificationList");
        if (mRecyclerView == null) {
            initRecyclerView();
        }
        if (mAdapter == null) {
            mAdapter = new NotificationMessageAdapter(this, presenter.getNotificationList());
        }
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateData(presenter.getNotificationList());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads FLAG_TYPE into mType, with a default of 1, before building the presenter, so the
     * presenter and clear-all work on the same list type.
     */
    @Override
    protected NotificationPresenter createPresenter() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            mType = getIntent().getExtras().getInt(FLAG_TYPE, 1);
        }
        return new NotificationPresenter(mType);
    }

    /**
     * Preloads every ad each time the page resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().preloadAllAds(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
