/*
 * Runs the app's main screen: a two-page pager with a privacy grid pair on page 0 and an advanced
 * list on page 1, plus an add-function popup, a settings button, a VIP entry and a cloud-status
 * icon. MainPresenter supplies the data. The activity asks the presenter to load or refresh, and
 * the presenter calls back into onLoadPrivacyData, onLoadAdvanceData or onRefreshHideFileCount to
 * fill the adapters. Shared boolean flags decide which one-shot prompt may appear on each resume:
 * update dialog, add-button guide, open ad, intruder dialog, VIP page or recommend page.
 * Permission results and activity results feed the same flags.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrobex.cloudbackup.CloudSyncManager;
import com.talrobex.cloudbackup.CloudTaskListener;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.permission.PermissionUtils;
import com.talrobex.hide.AppContextHolder;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.appcache.CachedPrefValue;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.bean.AccountType;
import com.talrobex.privacy.bean.UpdateConfig;
import com.talrobex.privacy.database.ExternalSqlLiteManager;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.lib.core.service.MonitorAppService;
import com.talrobex.privacy.lib.permission.AccessChecker;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.recommend.RecommendManager;
import com.talrobex.privacy.recommend.ui.RecommendDialog;
import com.talrobex.privacy.recommend.ui.RecommendFragment;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.subscription.PaySettings;
import com.talrobex.privacy.ui.GridSpacingItemDecoration;
import com.talrobex.privacy.ui.activity.browser.WebViewPool;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment;
import com.talrobex.privacy.ui.activity.operation.BaseUiView;
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity;
import com.talrobex.privacy.ui.activity.purchase.PurchaseVipActivity;
import com.talrobex.privacy.ui.adapter.main.MainAdvanceAdapter;
import com.talrobex.privacy.ui.adapter.main.MainPagerAdapter;
import com.talrobex.privacy.ui.adapter.main.MainPrivacyHideAdapter;
import com.talrobex.privacy.ui.adapter.main.MainPrivacyTitleAdapter;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.dialog.SelfUpdateDialog;
import com.talrobex.privacy.ui.widget.mainpopup.MainFunctionDialogFragment;
import com.talrobex.privacy.ui.widget.mainpopup.MainFunctionGuideDialogFragment;
import com.talrobex.privacy.ui.widget.recycler.SimpleItemAnimator;
import com.talrobex.privacy.ui.widget.rtlviewpager.RtlViewPager;
import com.talrobex.privacy.ui.widget.tablayout.SlidingTabLayout;
import com.talrobex.privacy.util.CloudStatusUtilsKt;
import com.talrobex.privacy.util.DialogShowManager;
import com.talrobex.privacy.util.GlideImageLoader;
import com.talrobex.privacy.util.GoogleSignInHelper;
import com.talrobex.privacy.util.PrivacyNavigator;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.SdkVersion;
import com.talrobex.privacy.util.ShareHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.appconfig.ReportScheduler;
import com.talrobex.privacy.work.browser.EventBusUtils;
import com.talrobex.privacy.work.browser.EventDispatcher;
import com.talrobex.privacy.work.browser.FragmentNavigator;
import com.talrobex.privacy.work.browser.SelfUpdateHelper;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.contract.AdvanceContract;
import com.talrobex.privacy.work.listener.ItemClickListener;
import com.talrobex.privacy.work.manager.MainCardManager;
import com.talrobex.privacy.work.model.AdvanceItem;
import com.talrobex.privacy.work.model.ItemModel;
import com.talrobex.privacy.work.presenter.MainPresenter;
import com.talrobex.privacy.work.presenter.OperationImageHideUiHidePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the presenter's view, the click target for its own buttons and grid items, the popup's
 * item listener and a cloud task listener. Those roles meet in the flags declared below.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements AdvanceContract.View, View.OnClickListener, BaseUiView, ItemClickListener, MainFunctionDialogFragment.OnMainFunPopupClickListener, CloudTaskListener {

    public static final String TAG = "MainActivity";
    public static final String SELECT_HIDE_COUNT = "selectHideCount";

    /**
     * Used both as the statistics category for main-screen events and as the source passed to
     * reportAppOpen.
     */
    static final String FROM_MAIN = "main";
    /**
     * Passed to MonitorAppService.wakeService from onCreate as the wake reason.
     */
    static final String ACTION_MAIN_ACTIVITY_START_SERVICE = "waked_by_main_activity_start_service";

    /**
     * Column count of the title grid on page 0.
     */
    private static final int GRID_TITLE_COUNT = 4;

    /**
     * Column count of the hide-file grid; the spacing decoration gets the same value so its gaps
     * line up with the columns.
     */
    private static final int GRID_FILE_COUNT = 2;
    ArrayList<View> mPageList = new ArrayList<>();
    RtlViewPager mViewPager;
    ImageView mSettingRedDot;
    ImageView mIvMore;
    ImageView mIvAdd;
    ImageView mIvStayTuned;
    View mAddFunction;

    View mTitleBar;
    long mLastTime = 0;
    RecyclerView mPrivacyTitleRecyclerView;
    RecyclerView mPrivacyFileRecyclerView;
    RecyclerView mAdvanceRecyclerView;
    View mPageOne;
    View mPageTwo;
    /**
     * Set by checkPermissions when a lock-related or notification-listener permission is missing.
     * While true, tryCheckUpdate shows no update dialog and showRecommendFullPage adds no page.
     */
    boolean mReqGrant = false;
    private MainPrivacyTitleAdapter mTitleRecyclerAdapter;
    private MainPrivacyHideAdapter mHideRecyclerAdapter;
    private MainAdvanceAdapter mAdvanceRecyclerAdapter;
    /**
     * Set by the settings-style permission dialog's callback and consumed by the next
     * resumeActivity, which then re-checks storage access.
     */
    private boolean mFromOutsideStoragePermission = false;
    /**
     * Refreshed after permission requests and activity results. It gates the update dialog, the
     * add guide, the intruder dialog, the recommend page and the insert ad.
     */
    private boolean mHasStoragePermission = false;
    /**
     * True only while the update dialog is up; the dialog's dismiss listener clears it. It blocks
     * the add guide, the intruder dialog, the VIP page and the recommend page.
     */
    private boolean mHasShowUpdateDialog = false;
    /**
     * Set when another app was just launched; the next onResume then restarts through
     * SplashActivity instead of resuming normally.
     */
    private boolean mLaunchThirdApp = false;
    /**
     * A launch deferred from tryCheckUpdate(false) to the next onResume, so the app switch happens
     * after this screen is visible.
     */
    private boolean mPendingLaunchThirdApp = false;
    private SelfUpdateDialog mSelfUpdateDialog;
    /**
     * True from onCreate until the first onPause, or until a back-stack change while fragments
     * were already stacked. While true, no open ad or VIP page is shown.
     */
    private boolean mFirstEnter = true;
    /**
     * Marks a resume caused by a system permission dialog. resumeFromOtherPage reads it for the ad
     * and intruder checks and then clears it.
     */
    private boolean mFromRequestInSidePermission = false;
    private RecommendDialog mRecommendDialog;
    /**
     * Set once the add-button guide has actually shown. It keeps the full-page recommendation away
     * from that guide.
     */
    private boolean mShowAddPopGuideWindow = false;
    /**
     * Whether the open ad was shown on the last resume. onPause reloads the ad only when none was
     * shown, and canOpenVipDialogPage yields to a shown ad.
     */
    private boolean mShowOpenAd = false;
    private SlidingTabLayout mSlidingTabLayout;
    private ImageView mVipEnter;
    private CachedPrefValue mClickModel;
    /**
     * Back-stack size seen by the previous change callback, used to tell a first push from deeper
     * navigation.
     */
    private int mLastFragmentCountInStack;
    /**
     * Makes initCloudSyc run its body once per activity instance even though three paths call it.
     */
    private boolean mCloudSyncInited = false;
    /**
     * On a home key press, this finishes the main screen if it is in the foreground. It also
     * finishes it if the foreground activity's class name is outside the "com.talrobex" prefix
     * while this activity is still top of the stack.
     */
    private final EventDispatcher.HomeKeyListener observer = new EventDispatcher.HomeKeyListener() {
        @Override
        protected void onEvent(String reason) {
            // Only the "homekey" reason acts; any other reason is ignored.
            if (TextUtils.equals("homekey", reason)) {
                Activity topActivity = ActivityStack.getForegroundActivity();
                if (topActivity == MainActivity.this) {
                    MainActivity.this.finish();
                }else {
                    topActivity = ActivityStack.getForegroundActivity();
                    // A null foreground activity leaves this false, so nothing is finished in that
                    // case.
                    boolean isTopOutsideApp = false;
                    if (topActivity != null) {
                        String cls = topActivity.getComponentName().getClassName();
                        if (!cls.startsWith("com.talrobex")) {
                            isTopOutsideApp = true;
                        }
                    }
                    // Both must hold: a foreign class is in front and this activity is still the
                    // top of the app's own stack.
                    if (isTopOutsideApp && ActivityStack.getTopActivity() == MainActivity.this) {
                        MainActivity.this.finish();
                    }
                }
            }
        }
    };
    /**
     * Built lazily on first use and reused afterwards; onDestroy dismisses it.
     */
    CommonPromptDialog mPermissionDialog;


    /**
     * Dropped only while presenter.onAdvanceItemClick runs, so a click delivered re-entrantly
     * during that call is ignored.
     */
    boolean advanceChildClickEnable = true;

    /**
     * Must run before setMainViewPager, which attaches the pager found here. The cloud icon's
     * visibility is decided once here from the backup setting. Later status updates only touch the
     * icon when it is visible.
     */
    private void bindView() {
        mViewPager = findViewById(R.id.view_pager);
        mTitleBar = findViewById(R.id.rl_title_bar);
        mSettingRedDot = findViewById(R.id.iv_red_dot);
        mIvStayTuned = findViewById(R.id.iv_stay_tuned);
        mIvStayTuned.setOnClickListener(this);
        if(PrivacySettings.getAppSystemCloudBackup()){
            mIvStayTuned.setVisibility(View.VISIBLE);
        }else{
            mIvStayTuned.setVisibility(View.GONE);
        }
        mAddFunction = findViewById(R.id.rl_click);
        mIvAdd = findViewById(R.id.add_img);
        mAddFunction.setOnClickListener(this);

        mIvMore = findViewById(R.id.iv_more);
        mIvMore.setOnClickListener(this);

        mVipEnter = findViewById(R.id.enter_vip);
        mVipEnter.setOnClickListener(this);
        // Loads the raw resource into the VIP button through the app's Glide wrapper.
        GlideImageLoader.loadImageWithListener(this, mVipEnter, R.raw.ic_vip_coin);

    }


    @Override
    public void onClick(View v) {
        // VIP and settings are gated by checkRStoragePermission. The add button is stopped when
        // checkStorageSpace returns true. The cloud icon opens backup with no gate.
        switch (v.getId()){
            case R.id.enter_vip:
                // On Android R and later a false result means access is not yet granted, so
                // nothing opens. Request code 10000 leads back into onActivityResult.
                if(!checkRStoragePermission()) return;
                PurchaseVipActivity.start(this);
                StatisticsReporter.getInstance().sendStatistic("main", "main_vip_click", false);
                StatisticsReporter.getInstance().sendStatisticWithExtra("vip", "vip_subscribe_show", "active", false);
                break;
            case R.id.iv_more:
                if(!checkRStoragePermission()) return;
                goSettings();
                break;
            case R.id.rl_click:
                // A true result from the space check stops the popup from opening.
                if(SpaceStorage.INSTANCE.checkStorageSpace(this)){
                    return;
                }
                showAddFunctionPopup();
                break;
            case R.id.iv_stay_tuned:
                StatisticsReporter.getInstance().sendStatistic("main", "main_cloud_click", false);
                // Request code 10008 is also handled in onRequestPermissionsResult, which reopens
                // cloud backup after a grant.
                PrivacyNavigator.openCloudBackup(this, 10008);
                break;

        }
    }



    @Override
    public void showAddFunctionPopup() {
        StatisticsReporter.getInstance().sendStatistic("main","space_add_click" , false);
        MainFunctionDialogFragment.Companion.getInstance().showDialog(getSupportFragmentManager(), MainFunctionDialogFragment.Companion.getInstance().getClass().getName());
        MainFunctionDialogFragment.Companion.getInstance().setOnMainFunPopupClickListener(this::onFunItemClick);
    }


    @Override
    public void onFunItemClick(int pos) {
        Logger.log(TAG, "onFunItemClick" + pos);
        StatisticsReporter.getInstance().sendStatisticWithExtra("main","space_add_select_click", MainFunctionDialogFragment.Companion.getInstance().getClickType(pos) , false);
        switch (pos) {
            case MainFunctionDialogFragment.CLICK_TYPE_IMAGES:
                PrivacyNavigator.openActionTarget(this, SpaceStorage.INSTANCE.getActionTypes().get(0));
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_VIDEOS:
                PrivacyNavigator.openActionTarget(this, SpaceStorage.INSTANCE.getActionTypes().get(1));
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_DOCS:
                PrivacyNavigator.openActionTarget(this, SpaceStorage.INSTANCE.getActionTypes().get(2));
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_AUDIOS:
                PrivacyNavigator.openActionTarget(this, SpaceStorage.INSTANCE.getActionTypes().get(3));
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_NOTES:
                StatisticsReporter.getInstance().sendStatistic("main", "main_note_click", false);
                PrivacyNavigator.openNoteList(this, 10007);
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_TAKE_PHOTO:
                // TAKE_PHOTO calls requestMediaPermission and TAKE_VIDEO calls
                // requestAlbumPermission; the retry paths for codes 10011 and 10012 use the same
                // pairing.
                PrivacyNavigator.requestMediaPermission(this);
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_TAKE_VIDEO:
                PrivacyNavigator.requestAlbumPermission(this);
                break;
            case MainFunctionDialogFragment.CLICK_TYPE_GO_BROWSER:
                // Only the browser entry among the popup items needs the R-storage check.
                if(!checkRStoragePermission()) return;
                // Goes through the function registry by name rather than a direct fragment call.
                FunctionRegistry.getInstance().call("replace_browser_operation_fragment");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }







    /**
     * Clears the dialog flag, then branches on the update status. Status 0 shows the dialog only
     * when no permission prompt is pending and storage is granted. Status 1 launches the
     * configured package, either right away when fromHome is true or on the next onResume. Any
     * other status only clears the flag. For example, onCreate calls this with false at status 1:
     * the pending flag becomes true, onResume launches the app, and the resume after that goes to
     * SplashActivity.
     */
    private void tryCheckUpdate(boolean fromHome) {
        mHasShowUpdateDialog = false;
        int status = SelfUpdateHelper.getUpdateStatus();
        if (status == 0) {
            if (!mReqGrant && mHasStoragePermission) {
                mHasShowUpdateDialog = true;
                showUpdateDialog();
                PrivacySettings.setMainDialogShown(true);
            }
        } else if (status == 1) {
            // The pending launch replaces an immediate one whenever fromHome is false.
            mPendingLaunchThirdApp = !fromHome;
            mLaunchThirdApp = false;
            if (fromHome) {
                mLaunchThirdApp = ShareHelper.INSTANCE.launchApp(this, PrivacySettings.getAppUpdateConfig().getPackageName());
            }
        }
    }

    /**
     * The dialog and its listeners are created once and reused. The confirm listener reads the
     * update config at click time, not at build time. A call while the dialog is showing refreshes
     * its info instead of showing it again. The show statistic is sent on every call.
     */
    private void showUpdateDialog() {
        if (mSelfUpdateDialog == null) {
            mSelfUpdateDialog = new SelfUpdateDialog(MainActivity.this);
            mSelfUpdateDialog.setConfirmListener(v -> {
                UpdateConfig config = PrivacySettings.getAppUpdateConfig();
                // With no stored config the confirm click does nothing.
                if (config == null) {
                    return;
                }
                // TYPE_OTHER_APP_UPDATE opens the configured package only when it is another,
                // already installed app. In every other case, including the app's own package, the
                // in-app update runs.
                if (config.getType() == UpdateConfig.TYPE_OTHER_APP_UPDATE
                        && !TextUtils.equals(config.getPackageName(), "com.talrobex.privacy")
                        && AppUtils.isAppInstalled(config.getPackageName()))
                {
                    // The event name depends on whether the config marks a forced update.
                    StatisticsReporter.getInstance().sendStatisticWithExtra("Update", PrivacySettings.getAppUpdateConfig() != null && PrivacySettings.getAppUpdateConfig().isForceUpdate() ? "Update_F_Update_GP" : "Update_S_Update_GP", config.getPackageName(), false);
                    ShareHelper.INSTANCE.launchApp(MainActivity.this, config.getPackageName());
                } else {
                    StatisticsReporter.getInstance().sendStatistic("Update", PrivacySettings.getAppUpdateConfig() != null && PrivacySettings.getAppUpdateConfig().isForceUpdate() ? "Update_F_Update" : "Update_S_Update", false);
                    SelfUpdateHelper.launchUpdate(MainActivity.this);
                }
            });
            // Clearing the flag on dismiss lets the add guide, intruder dialog and VIP page appear
            // on later resumes.
            mSelfUpdateDialog.setOnDismissListener(dialog -> mHasShowUpdateDialog = false);
        }

        if (!mSelfUpdateDialog.isShowing()) {
            mSelfUpdateDialog.show();
        }else {
            mSelfUpdateDialog.showUpdateInfo();
        }

        StatisticsReporter.getInstance().sendStatistic("Update", PrivacySettings.getAppUpdateConfig() != null && PrivacySettings.getAppUpdateConfig().isForceUpdate() ? "Update_show_F" : "Update_show_S", false);
    }

    /**
     * Page order matters: index 0 is the privacy page and index 1 the advanced page. selectedTab
     * and the two tab titles rely on that order.
     */
    private void setMainViewPager() {
        mSlidingTabLayout = findViewById(R.id.tab_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        mPageOne = inflater.inflate(R.layout.main_page_one, null);
        mPrivacyTitleRecyclerView = mPageOne.findViewById(R.id.hider_title_item_recycler_view);
        mPrivacyFileRecyclerView = mPageOne.findViewById(R.id.hider_file_item_recycler_view);

        mPageTwo = inflater.inflate(R.layout.main_page_two, null);
        mAdvanceRecyclerView = mPageTwo.findViewById(R.id.recycler_view);

        mPageList.add(mPageOne);
        mPageList.add(mPageTwo);
        MainPagerAdapter adapter = new MainPagerAdapter(this, mPageList);
        mViewPager.setAdapter(adapter);
        // The title array has one entry per page in mPageList, in the same order.
        mSlidingTabLayout.setViewPager(mViewPager, new String[]{getString(R.string.tab_privacy), getString(R.string.tab_advanced)});
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change goes through selectedTab for statistics and button visibility.
                selectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Page 0 shows the floating add button. Any other page hides it and clears the red dot at tab
     * index 2.
     */
    private void selectedTab(int position) {
        if (position == 0) {
            StatisticsReporter.getInstance().sendStatistic(FROM_MAIN, "main_vault_show", false);
            mAddFunction.setVisibility(View.VISIBLE);
        } else {
            StatisticsReporter.getInstance().sendStatistic(FROM_MAIN, "main_advanced_show", false);
            mSlidingTabLayout.showRedDot(2, false);
            mAddFunction.setVisibility(View.GONE);
            if(System.currentTimeMillis() - mLastTime > TimeUnit.SECONDS.toMillis(1)){
                mLastTime = System.currentTimeMillis();
            }
        }
    }

    private void initPrivacyRecyclerView() {
        initPrivacyTitleRecyclerView();
        initPrivacyFileRecyclerView();
    }

    /**
     * Returns early when the adapter exists, so the layout manager and adapter are set only once.
     */
    private void initPrivacyTitleRecyclerView() {
        if (mTitleRecyclerAdapter != null) {
            return;
        }
        mTitleRecyclerAdapter = new MainPrivacyTitleAdapter(this);
        mTitleRecyclerAdapter.setOnMainItemClickListener(this);

        mPrivacyTitleRecyclerView.setLayoutManager(new GridLayoutManager(this, GRID_TITLE_COUNT));

        mPrivacyTitleRecyclerView.setAdapter(mTitleRecyclerAdapter);

    }

    /**
     * The null guard matters here, because each call would add another spacing decoration and
     * stack the gaps.
     */
    private void initPrivacyFileRecyclerView() {
        if (mHideRecyclerAdapter != null) {
            return;
        }
        mHideRecyclerAdapter = new MainPrivacyHideAdapter(this);
        mHideRecyclerAdapter.setOnMainItemClickListener(this);

        mPrivacyFileRecyclerView.setLayoutManager(new GridLayoutManager(this, GRID_FILE_COUNT));
        mPrivacyFileRecyclerView.addItemDecoration(new GridSpacingItemDecoration(GRID_FILE_COUNT,
                (int) getResources().getDimension(R.dimen.hide_file_item_padding), false));

        // Uses the app's own SimpleItemAnimator for changes to the hide-file items.
        mPrivacyFileRecyclerView.setItemAnimator(new SimpleItemAnimator());

        mPrivacyFileRecyclerView.setAdapter(mHideRecyclerAdapter);


    }

    /**
     * Alive means not finishing and, per BaseActivity's isActivityDestroyed, not destroyed.
     */
    @Override
    public boolean checkActivityAlive() {
        return !isFinishing() && !isActivityDestroyed();

    }

    @Override
    public void updateUi(@Nullable String tag) {

    }

    @Override
    public void onItemClick(int position, Object object, RecyclerView.ViewHolder holder) {
        if (!(object instanceof ItemModel))
            return;


        if (presenter != null) {
            presenter.onItemClick((ItemModel) object);
        }

    }

    @Override
    public void onLoadPrivacyData() {
        if (mTitleRecyclerAdapter == null || mHideRecyclerAdapter == null) {
            initPrivacyRecyclerView();
        }
        if (presenter != null) {
            mTitleRecyclerAdapter.update(presenter.getPrivacyItems());
            mHideRecyclerAdapter.update(presenter.getMainItems());
        }
    }

    @Override
    public void onLoadAdvanceData(boolean refresh) {
        if (mAdvanceRecyclerAdapter == null) {
            initAdvanceRecyclerView();
        }
        if (mAdvanceRecyclerAdapter != null && presenter != null) {
            mAdvanceRecyclerAdapter.update(presenter.getAdvanceItems());
        }

    }

    @Override
    public void onRefreshHideFileCount(int count) {
        if (mHideRecyclerAdapter != null) {
            mHideRecyclerAdapter.notifyHideItemChange(count);
        }
    }

    /**
     * Reads presenter directly, so presenter must be non-null when this runs.
     */
    private void initAdvanceRecyclerView() {
        mAdvanceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<AdvanceItem> mainItems = presenter.getAdvanceItems();
        mAdvanceRecyclerAdapter = new MainAdvanceAdapter(this, mainItems);
        mAdvanceRecyclerView.setAdapter(mAdvanceRecyclerAdapter);


        mAdvanceRecyclerAdapter.setOnMainItemClickListener(new ItemClickListener<AdvanceItem>() {

            @Override
            public void onItemClick(int position, AdvanceItem object, RecyclerView.ViewHolder holder) {
                // The flag is raised and lowered around a synchronous call, so only a click
                // arriving inside that call is dropped.
                if(!advanceChildClickEnable) {
                    return;
                }
                advanceChildClickEnable = false;
                presenter.onAdvanceItemClick(holder, position);
                advanceChildClickEnable = true;
            }
        });

    }

    @Override
    public void onRefreshAdvanceItemState() {
        if (mAdvanceRecyclerAdapter != null) {
            mAdvanceRecyclerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExternalSqlLiteManager.getInstance().init(this);
        mFromRequestInSidePermission = true;
        presenter.refreshState();

        // Context setup and count refresh run off the main thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppContextHolder.init(MainActivity.this);
                presenter.refreshHideFileCounts();
            }
        });

        // checkPermission is true when at least one result was denied. An empty result array gives
        // false, so the switch below still runs.
        if (checkPermission(grantResults)) {
            if (requestCode == 10001 ||
                    requestCode == 10011 ||
                    requestCode == 10012) {
                showTryOpenPermissionDialog();
            }
            return;
        }
        mHasStoragePermission = RequestPermissionsUtils.checkWritePermissions(this);

        switch (requestCode) {
            case 10001:
                // Code 10001 is the first storage request from initViewWhenEnterActivity. After
                // it, the add guide, a delayed update check and cloud sync init follow.
                presenter.showAddButtonGuide(mIvAdd);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // fromHome is true here, so an update status of 1 launches the configured
                        // package immediately and does not defer it.
                        tryCheckUpdate(true);

                    }
                }, 500);
                initCloudSyc();
                break;
            case 10002:
                // Page codes reopen their list only if at least one permission was granted; each
                // code maps to a fixed action-type index.
                if (checkPermissionOpen(grantResults)) {
                    PrivacyNavigator.openFileList(this, SpaceStorage.INSTANCE.getActionTypes().get(0), 10002);
                }
                break;
            case 10003:
                if (checkPermissionOpen(grantResults)) {
                    PrivacyNavigator.openFileList(this, SpaceStorage.INSTANCE.getActionTypes().get(1), 10003);
                }
                break;
            case 10004:
                if (checkPermissionOpen(grantResults)) {
                    PrivacyNavigator.openFileList(this, SpaceStorage.INSTANCE.getActionTypes().get(2), 10004);
                }
                break;
            case 10005:
                if (checkPermissionOpen(grantResults)) {
                    PrivacyNavigator.openFileList(this, SpaceStorage.INSTANCE.getActionTypes().get(3), 10005);
                }
                break;
            case 10006:
                if (checkPermissionOpen(grantResults)) {
                    // Code 10006 uses action-type index 5, not 4.
                    PrivacyNavigator.openFileList(this, SpaceStorage.INSTANCE.getActionTypes().get(5), 10006);
                }
                break;
            case 10011:
                // Reached only when no result was denied. It runs the media permission path again,
                // which the popup's TAKE_PHOTO item also uses.
                PrivacyNavigator.requestMediaPermission(this);
                break;
            case 10007:
                if (checkPermissionOpen(grantResults)) {
                    PrivacyNavigator.openNoteList(this, 10007);
                }
                break;
            case 10008:
                if (checkPermissionOpen(grantResults)) {
                    PrivacyNavigator.openCloudBackup(this, 10008);
                }
                break;
            case 10012:
                // Same as 10011, for the album path behind TAKE_VIDEO.
                PrivacyNavigator.requestAlbumPermission(this);
                break;
        }


    }

    /**
     * Picks between two dialogs. If the system would show a rationale, the user may be asked
     * again: the request goes out with code 10001, or the activity finishes. If not, the other
     * dialog sends the user elsewhere and flags the next resume to re-check.
     */
    private void showTryOpenPermissionDialog() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            RequestPermissionsUtils.INSTANCE.showStorePermissionAlertDialog(this, isRequestAgain -> {
                if (isRequestAgain) {
                    RequestPermissionsUtils.requestWritePermissions(MainActivity.this, 10001, false);
                } else {
                    finish();
                }
            });
        } else {
            // The callback flags the next resume to re-check storage, and a false argument
            // finishes the activity.
            Dialog failedDialog = RequestPermissionsUtils.INSTANCE.openWriteCameraPermissionDialog(this, islocal -> {
                mFromOutsideStoragePermission = true;
                if (!islocal) {
                    finish();
                }
            });

            // Back presses and outside touches do not dismiss this dialog.
            failedDialog.setCancelable(false);
            failedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.showAddButtonGuide(mIvAdd);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mLaunchThirdApp) {
            mLaunchThirdApp = false;
            SplashActivity.start(this);
            finish();
            return;
        }

        resumeActivity(false);

        // The deferred launch runs after resumeActivity, so this screen's state is refreshed
        // before the app switch.
        if (mPendingLaunchThirdApp) {
            mPendingLaunchThirdApp = false;
            mLaunchThirdApp = ShareHelper.INSTANCE.launchApp(this, PrivacySettings.getAppUpdateConfig().getPackageName());
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread because it probes the storage root on disk.
                String root = SpaceStorage.INSTANCE.getSpaceRoot();
                boolean needPermission = DocumentsUtils.INSTANCE.needsSdcardPermission(MainActivity.this);
                boolean checkAccess = DocumentsUtils.INSTANCE.ensureWritable(MainActivity.this, new File(root));
                // If no SD-card grant is needed but the root is still not writable, the root is
                // reset and the log reports that permission is needed.
                if (!needPermission && !checkAccess) {
                    DocumentsUtils.INSTANCE.resetSdcardRoot(MainActivity.this);
                    needPermission = true;
                }
                Logger.log("FileManager", "Current SD Card: " + root + " , need permission:" + needPermission);

                AppContextHolder.init(MainActivity.this);
                presenter.refreshHideFileCounts();
            }
        });
    }

    /**
     * Shared by onResume with fromBackStack false and by the back-stack listener with true once
     * the fragment stack empties. It reloads data, refreshes the VIP and cloud icons, handles a
     * return from the outside permission screen, then offers prompts.
     */
    private void resumeActivity(boolean fromBackStack) {
        presenter.loadPrivacyData();
        presenter.refreshHideFileCounts();

        mTitleRecyclerAdapter.notifyDataSetChanged();

        // The VIP entry needs both the subscription switch and a purchasable state.
        boolean vipShow = PaySettings.isUserSubscribeOpen() && PayManager.getInstance().canPurchase();
        mVipEnter.setVisibility(vipShow ? View.VISIBLE : View.GONE);

        // Resets the shared open-ad state to false; resumeFromOtherPage sets it true only if an ad
        // actually shows.
        FunctionRegistry.getInstance().call("global_main_open_ad_show", false);

        // An unauthorized drive account always shows the error icon; otherwise the stored overall
        // sync status picks the drawable.
        if (mIvStayTuned.getVisibility() == View.VISIBLE ) {
            if(GoogleSignInHelper.isDriveAuthorized()){
                int syncStatus = PrivacySettings.getCloudBackupAllSyncStatus();
                mIvStayTuned.setImageResource(CloudStatusUtilsKt.getSyncStatusDrawable(syncStatus));
            }else{
                mIvStayTuned.setImageResource(R.drawable.ic_sync_error_state);
            }
        }

        // After a return from the outside permission screen, the VIP page is skipped on this
        // resume. Either the permission dialog comes back or the update check and add guide run
        // instead.
        boolean showVipDialog = true;
        if (mFromOutsideStoragePermission) {
            mFromOutsideStoragePermission = false;
            if (!PermissionUtils.hasStoragePermission()) {
                showTryOpenPermissionDialog();
            } else {
                tryCheckUpdate(true);
                tryShowAddGuide();
            }
            showVipDialog = false;
        }

        resumeFromOtherPage(fromBackStack, showVipDialog);
    }

    /**
     * Needs storage access and no update dialog. The flag is set only when the presenter reports
     * the guide was shown.
     */
    private void tryShowAddGuide() {
        if (mHasStoragePermission && !mHasShowUpdateDialog) {
            if (presenter.showAddButtonGuide(mIvAdd)) {
                mShowAddPopGuideWindow = true;
            }
        }
    }

    /**
     * Resets the ad flag and preloads ads, then offers the open ad, the intruder dialog and the
     * VIP page in that order. An open ad shown here keeps the VIP page away through
     * canOpenVipDialogPage.
     */
    private void resumeFromOtherPage(boolean fromBackStack, boolean showVipDialog) {
        mShowOpenAd = false;
        preLoadAd();
        if (canShowOpenAd(fromBackStack)) {
            Logger.log("AdMgr", "main page resume to show open ad");
            StatisticsReporter.getInstance().sendStatistic("main", "back_page_show", false);
            mShowOpenAd = AdManager.getInstance().showAd(this,  AdConstants.AdScene.sceneMainOpenAd);
            if (mShowOpenAd) {
                FunctionRegistry.getInstance().call("global_main_open_ad_show", true);
            }

        }

        if (canShowIntruder()) {
            presenter.showIntruderDialog();
        }

        // Cleared only after the ad and intruder checks have read it, so both skip a resume caused
        // by a permission dialog.
        mFromRequestInSidePermission = false;
        if (canOpenVipDialogPage() && showVipDialog) {
            PrivacySettings.setMainDialogShown(true);
            // Posted on the VIP view with a 150 ms delay before the purchase page starts.
            mVipEnter.postDelayed(() -> {
                DialogShowManager.INSTANCE.recordDialogShown();
                PurchaseVipActivity.start(MainActivity.this);
                String accountType = PaySettings.getUserAccountType();
                // A NEW_USER account reports "1"; every other account type reports "2".
                String vipStatus = AccountType.valueOf(accountType) == AccountType.NEW_USER ? "1" : "2";
                StatisticsReporter.getInstance().sendStatisticWithExpands("vip", "vip_subscribe_show", new String[]{"passive", vipStatus}, false);
            }, 150);
        }
    }

    /**
     * Shown only with storage access and the intruder-selfie switch on, and not after a permission
     * dialog or alongside the update dialog.
     */
    private boolean canShowIntruder() {
        return mHasStoragePermission && PrivacySettings.getIntruderSelfieSwitch() && !mFromRequestInSidePermission && !mHasShowUpdateDialog;
    }

    /**
     * Requires a later entry, no lock state in BaseActivity's mStartLock and no permission-dialog
     * resume. The resume must also come back from the background or from an emptied fragment
     * stack.
     */
    private boolean canShowOpenAd(boolean fromBackStack) {
        return !mFirstEnter && !mStartLock && !mFromRequestInSidePermission && (ActivityStack.isBackFromBackground() || fromBackStack);
    }

    /**
     * Stays off on first entry, after an open ad, while fragments are stacked, with the update
     * dialog up, in the lock state or while a presenter dialog shows. DialogShowManager has the
     * final say.
     */
    private boolean canOpenVipDialogPage() {
        boolean backableResume = getSupportFragmentManager().getBackStackEntryCount() > 0;
        return !mFirstEnter && !mShowOpenAd &&
                !backableResume &&
                !mHasShowUpdateDialog &&
                !mStartLock &&
                !presenter.isDialogShowing() &&
                DialogShowManager.INSTANCE.canShowVipDialog();
    }

    /**
     * Warms the open, default, two import-native and extra ad slots on every resume.
     */
    private void preLoadAd() {
        AdManager.getInstance().loadOpenAd(this, AdConstants.AdScene.sceneMainOpenAd);
        AdManager.getInstance().loadDefaultAd(this);
        AdManager.getInstance().loadNativeAd(this, AdConstants.AdScene.sceneImportPhotoNative);
        AdManager.getInstance().loadNativeAd(this, AdConstants.AdScene.sceneImportVideoNative);
        AdManager.getInstance().loadExtraAd(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True if any result is not granted. For example, {GRANTED, DENIED} gives true and an empty
     * array gives false.
     */
    private boolean checkPermission(@NonNull int[] grantResults) {
        boolean result = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True if any result is granted. For example, {DENIED, GRANTED} gives true, so a partial grant
     * is enough to open the page.
     */
    private boolean checkPermissionOpen(@NonNull int[] grantResults) {
        boolean result = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void startMonitorService(String what) {
        MonitorAppService.wakeService(PrivacySpaceApplication.context(), what);
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(MainActivity.this);
    }

    @Override
    protected void initView() {
        bindView();
        setMainViewPager();
    }

    @Override
    public void onBackPressed() {
        if (MainFunctionDialogFragment.Companion.getInstance().isShowing()) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("main", "space_add_select_click", "cancel" , false);
            MainFunctionDialogFragment.Companion.getInstance().closeWithAnima(mHasStoragePermission);
            return;
        }
        if(MainFunctionGuideDialogFragment.Companion.getInstance().isShowing()){
            return;
        }
        if (!FragmentNavigator.hasBackStack(getSupportFragmentManager()) && showRecommendDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        WebViewPool.getInstance().releaseView();
        super.onDestroy();
        EventDispatcher.getInstance().deleteObserver(observer);
        MainCardManager.getInstance().reset();
        // This is the privacy.cloud CloudSyncManager that initCloudSyc registered with, not the
        // imported cloudbackup one.
        com.talrobex.privacy.cloud.CloudSyncManager.removeListener(this);
        PrivacySettings.setMainDialogShown(false);
        MainFunctionDialogFragment.Companion.getInstance().close();
        dismissRecommendDialog();

        // finishActivity ends the activities started for these request codes, the same codes
        // onActivityResult uses for hiding images and videos.
        finishActivity(104);
        finishActivity(105);

        if (mSelfUpdateDialog != null && mSelfUpdateDialog.isShowing()) {
            mSelfUpdateDialog.dismiss();
        }
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
        }
        PrivacySpaceApplication.instance().hasEnterMain = false;
        mSelfUpdateDialog = null;
    }
    /**
     *
     * 隐私设置
     */
    public void goSettings(){
        // Opens settings with true as the second argument and logs the sidebar click.
        SettingActivity.start(this, true);
        StatisticsReporter.getInstance().sendStatistic(FROM_MAIN,"main_sidebar_click" , false);
    }


    private void dismissRecommendDialog() {
        if (mRecommendDialog != null && mRecommendDialog.isShowing()) {
            mRecommendDialog.dismiss();
        }
        // Dropping the reference makes showRecommendDialog build a new dialog next time.
        mRecommendDialog = null;
    }

    private boolean checkRStoragePermission(){
        // Below Android R this is true without asking. From R on, requestWritePermissions decides
        // with request code 10000, whose result reaches onActivityResult through the >= 10000
        // branch.
        return (!SdkVersion.isAtLeastR() || RequestPermissionsUtils.requestWritePermissions(this, 10000, true));
    }


    @Override
    public void onComplete(CloudEntity task) {
        if (task.getEvent() == 4) {
            if (!isPaused) {
                if (!com.talrobex.privacy.cloud.CloudSyncManager.hasLocalBackup()) {
                    com.talrobex.privacy.cloud.CloudSyncManager.runFullBackup(false,null);
                }
            }
        }

        if (task.getEvent() == 1) {
            presenter.refreshHideFileCounts();
        }

        // isSyncType comes from the imported cloudbackup manager, while isBackupFinished and the
        // listener registration use the privacy.cloud manager.
        if (CloudSyncManager.isSyncType(task.getEvent()) && mIvStayTuned.getVisibility() == View.VISIBLE && com.talrobex.privacy.cloud.CloudSyncManager.isBackupFinished()) {
            int syncStatus = PrivacySettings.getCloudBackupAllSyncStatus();
            mIvStayTuned.setImageResource(CloudStatusUtilsKt.getSyncStatusDrawable(syncStatus));
        }

    }

    @Override
    public void onStart(CloudEntity task) {
        if (CloudSyncManager.isSyncType(task.getEvent()) && mIvStayTuned.getVisibility() == View.VISIBLE) {
            mIvStayTuned.setImageResource(CloudStatusUtilsKt.getSyncStatusDrawable(1));
        }
    }

    @Override
    public void onError(int errorCode, CloudEntity task, Exception exception) {
        if (CloudSyncManager.isSyncType(task.getEvent()) && mIvStayTuned.getVisibility() == View.VISIBLE && com.talrobex.privacy.cloud.CloudSyncManager.isBackupFinished()) {
            int syncStatus = PrivacySettings.getCloudBackupAllSyncStatus();
            mIvStayTuned.setImageResource(CloudStatusUtilsKt.getSyncStatusDrawable(syncStatus));
        }
    }

    /**
     * Called on entry with storage access, after the 10001 permission result and after a
     * storage-granting activity result. The guard keeps the listener from being added twice. If a
     * backup has finished and the cloud is available, the backup is then cancelled.
     */
    private void initCloudSyc() {
        if (mCloudSyncInited) {
            return;
        }
        mCloudSyncInited = true;
        com.talrobex.privacy.cloud.CloudSyncManager.initCloudSync(this);
        com.talrobex.privacy.cloud.CloudSyncManager.addListener(this);
        if (com.talrobex.privacy.cloud.CloudSyncManager.isBackupFinished()) {
            if (com.talrobex.privacy.cloud.CloudSyncManager.isCloudAvailable()) {
                com.talrobex.privacy.cloud.CloudSyncManager.cancelBackup();
            }
        }
    }

    /*
     * 浏览器页面优先处理按键事件
     * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Uses getTopBaseFragment, while onKeyDown uses getTopFragment, so the two may see
        // different fragments.
        Fragment hitFragment = FragmentNavigator.getTopBaseFragment(getSupportFragmentManager());
        if(hitFragment instanceof BrowserOperationFragment){
            if(((BrowserOperationFragment) hitFragment).dispatchKeyEvent(event)){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment hitFragment = FragmentNavigator.getTopFragment(getSupportFragmentManager());
        if (hitFragment instanceof BrowserOperationFragment) {
            if (((BrowserOperationFragment) hitFragment).onKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                WebViewPool.getInstance().removePage("Browser");
                FunctionRegistry.getInstance().call("pop_fragment");
                FunctionRegistry.getInstance().call("add_browser_main_fragment");
                return true;
            }
        } else {
            if (hitFragment instanceof RecommendFragment) {
                // Returning true here blocks back and all other keys while the recommend page is
                // on top.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 10000) {
            mHasStoragePermission = RequestPermissionsUtils.checkWritePermissions(this);
            if (mHasStoragePermission) {
                tryShowAddGuide();
                ExternalSqlLiteManager.getInstance().init(this);
                initCloudSyc();
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                // Code 104 uses action-type index 0 and hides an image; the return skips the 105
                // check.
                new OperationImageHideUiHidePresenter(this, SpaceStorage.INSTANCE.getActionTypes().get(0))
                        .hideImageFile(null);
                return;
            }

            if (requestCode == 105) {
                new OperationImageHideUiHidePresenter(this, SpaceStorage.INSTANCE.getActionTypes().get(1))
                        .hideVideoFile(null);
            }

        }
    }

    @Override
    public void confirmClick() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Returns true when a dialog is already showing or added, or when a recommend scene exists and
     * the dialog is shown. onBackPressed treats true as consumed. An empty scene returns false so
     * back proceeds.
     */
    public boolean showRecommendDialog() {
        if (mRecommendDialog != null && (mRecommendDialog.isShowing() || mRecommendDialog.isAdded())) {
            return true;
        }
        String type = RecommendManager.getRecommendScene(RecommendManager.DisplayPosition.DIALOG);
        if (!TextUtils.isEmpty(type)) {
            if (mRecommendDialog == null) {
                mRecommendDialog = new RecommendDialog();
                // The cancel listener is attached only when the dialog is created; cancelling
                // dismisses it and finishes the activity.
                mRecommendDialog.setCancelListener(v -> {
                    mRecommendDialog.dismiss();
                    finish();
                });
            }
            mRecommendDialog.setScene(type);
            mRecommendDialog.show(getSupportFragmentManager(), "RecommendDialog");
            // Marks that a main-screen dialog has shown; onDestroy sets this back to false.
            PrivacySettings.setMainDialogShown(true);
            return true;
        }
        return false;

    }

    /**
     * Called from onCreate after initViewWhenEnterActivity, so the permission, update and guide
     * flags it reads are already set for this launch.
     */
    private void showRecommendFullPage() {
        if (!mReqGrant && mHasStoragePermission && !mHasShowUpdateDialog && !mShowAddPopGuideWindow) {
            String type = RecommendManager.getRecommendScene(RecommendManager.DisplayPosition.PAGE);
            if (!TextUtils.isEmpty(type)) {
                Bundle bundle = new Bundle();
                bundle.putString("recommend_type", type);
                RecommendFragment recommendFragment = new RecommendFragment();
                recommendFragment.setArguments(bundle);
                // Added into R.id.fragment_layout under the tag "RecommendFragment", which
                // onKeyDown's instanceof check then catches.
                FragmentNavigator.addFragmentWithAnim(getSupportFragmentManager(), R.id.fragment_layout, "RecommendFragment", recommendFragment, true, 0, 0);
            }
        }
    }
    /*
     * 检查权限，只要有一个权限没有获得，展示权限引导弹窗。
     * */
    private void checkPermissions() {
        // Reset on each call so a permission granted since the last check no longer blocks
        // prompts.
        mReqGrant = false;

        // Usage access and overlay permission count only while the app lock is on.
        if (isAppLockOpen() && !AccessChecker.hasUsageAccess(this)) {
            mReqGrant = true;
        }


        if (isAppLockOpen() && !AppNavigator.canDrawOverlays(this)) {
            mReqGrant = true;
        }


        // The notification listener counts from API 18, when the service is configured but not
        // enabled in the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !NotificationHelper.isListenerEnabledInSystem()
                && NotificationHelper.isServiceConfigured()) {
            mReqGrant = true;
        }



        if (mReqGrant) {
            openPermissionDialog();
        }

    }

    /**
     * Requests storage with code 10001, whose result returns through onRequestPermissionsResult.
     * checkPermissions sets mReqGrant before tryCheckUpdate reads it. The update check also runs
     * before tryShowAddGuide, which skips the guide while the update dialog is up.
     */
    private void initViewWhenEnterActivity() {
        mHasStoragePermission = RequestPermissionsUtils.requestWritePermissions(this, 10001, false);
        if (mHasStoragePermission) {
            ExternalSqlLiteManager.getInstance().init(this);
            initCloudSyc();
        }

        checkPermissions();

        tryCheckUpdate(false);


        ReportScheduler.getInstance().reportAppOpen(FROM_MAIN);
        StatisticsReporter.getInstance().sendStatistic(FROM_MAIN, "main_vault_show", false);
        tryShowAddGuide();

    }
    /**
     * The app lock counts as open only when its state is exactly STATUS_ON.
     */
    private boolean isAppLockOpen() {
        // Compares against STATUS_ON only.
        return AppLockContentProvider.getStatus() == AppLockContentProvider.STATUS_ON;
    }

    /**
     * The dialog is built once and only re-shown on later calls; its confirm button opens
     * PermissionTransitionActivity.
     */
    private void openPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new CommonPromptDialog.Builder(MainActivity.this).setTitleText(getString(R.string.permission_prompt))
                    .setMessage(getString(R.string.necessary_permission_desc))
                    .setConfirmButton(getString(R.string.permission_permit), (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                        PermissionTransitionActivity.start(this, false);
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "main_permission_ok", false);
                    }).create();
        }
        mPermissionDialog.show();
        StatisticsReporter.getInstance().sendStatistic("dlg_action", "main_permission_show", false);
        PrivacySettings.setMainDialogShown(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirstEnter = true;
        presenter.initData();
        presenter.registerNavigationFunctions();
        PrivacySpaceApplication.instance().hasEnterMain = true;

        startMonitorService(ACTION_MAIN_ACTIVITY_START_SERVICE);
        mLastFragmentCountInStack = getSupportFragmentManager().getBackStackEntryCount();
        // When the fragment stack empties, resumeActivity(true) runs after 400 ms. A change while
        // fragments were already stacked ends first-entry mode. Either way the new count is saved
        // and passed to the presenter.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if(!FragmentNavigator.hasBackStack(getSupportFragmentManager())) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeActivity(true);
                    }
                }, 400);
            }else{
                // For example, a count going from 0 to 1 leaves mFirstEnter as it was, while a
                // change from 1 to 2 clears it.
                if(mLastFragmentCountInStack > 0) {
                    mFirstEnter = false;
                }
            }
            mLastFragmentCountInStack = getSupportFragmentManager().getBackStackEntryCount();
            presenter.onBackStackChanged(getSupportFragmentManager(), mLastFragmentCountInStack);
        });

        //初始化
        initViewWhenEnterActivity();

        //推荐弹窗
        showRecommendFullPage();

        // The insert ad shows only when storage access was already granted on entry.
        if (mHasStoragePermission) {
            AdManager.getInstance().showAd(this, AdConstants.AdScene.sceneMainInsert);
        }


        // A "key_download_refresh" event refreshes hide counts while this activity observes it.
        EventBusUtils.observe("key_download_refresh", this, event -> presenter.refreshHideFileCounts());
        // Prepares the pooled "Browser" page in a posted task rather than inline in onCreate.
        ThreadUtils.post(() -> WebViewPool.getInstance().preparePage(this, "Browser"));
        // Matched by deleteObserver in onDestroy.
        EventDispatcher.getInstance().addObserver(observer);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reloads the open ad only if none was shown on the last resume.
        if (!mShowOpenAd) {
            AdManager.getInstance().loadOpenAd(this, AdConstants.AdScene.sceneMainOpenAd);
        }

        // From here on, resumes count as later entries, so the open ad and VIP page become
        // possible.
        mFirstEnter = false;

    }


}
