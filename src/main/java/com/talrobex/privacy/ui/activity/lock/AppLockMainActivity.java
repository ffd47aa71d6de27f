/*
 * Main app-lock screen: it lists apps in groups, lets the user lock or unlock each one, search by
 * name, and turn app lock on or off. AppLockMainPresenter owns the data. onCreate starts loading,
 * and onLoadAppLockData builds the RecyclerView once for new data and otherwise pushes the
 * presenter's group list into the adapter. AppManager callbacks reload the data or refresh the
 * protected-app count. On resume, while app lock is enabled, a missing usage-access, overlay or
 * notification-listener permission leads to a dialog that opens PermissionTransitionActivity.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.lib.core.service.MonitorAppService;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.lib.permission.AccessChecker;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity;
import com.talrobex.privacy.ui.adapter.lock.AppLockMainAppAdapter;
import com.talrobex.privacy.ui.adapter.lock.AppLockMainItemViewHolder;
import com.talrobex.privacy.ui.adapter.main.GroupItemDecoration;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.ItemSettingSwitcher;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.SoftKeyboardWatcher;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.AppLockContract;
import com.talrobex.privacy.work.appconfig.AppLockSettings;
import com.talrobex.privacy.work.listener.ChildClickListener;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.manager.RecommendConfig;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.work.presenter.AppLockMainPresenter;
import com.talrobex.privacy.recommend.RecommendPrefs;

public class AppLockMainActivity extends BaseActivity<AppLockMainPresenter> implements
        AppLockContract.View,
        AppManager.AppDataListener, SoftKeyboardWatcher.KeyboardListener, ItemSettingSwitcher.OnSwitchListener {

    /**
     * Builds the launch intent; the "from" extra is added only when non-empty, so the receiving
     * side reads null otherwise.
     */
    public static Intent getIntent(Context context, String from) {
        Intent intent = new Intent(context, AppLockMainActivity.class);
        if (!TextUtils.isEmpty(from))
            intent.putExtra(KEY_FROM, from);
        return intent;
    }


    View mTitleBar;
    ImageView mSearchIcon;
    ImageView mSettingIcon;
    View mSearchBar;
    EditText mEtSearch;
    RecyclerView mRecyclerView;
    ProgressBar mProgressBar;
    View mLayerView;
    RelativeLayout mNavBar;

    private ItemSettingSwitcher mSwitcher;

    /**
     * Whether setup had already finished before this launch. It is false on the very first launch,
     * which keeps checkPermissions from opening its dialog, because the permission flow is started
     * directly instead.
     */
    private boolean mIsInitFinish;

    private String from;

    private AppLockMainAppAdapter mRecyclerAdapter;

    private CommonPromptDialog mPermissionDialog;

    static final String ACTION_MAIN_ACTIVITY_START_SERVICE = "waked_by_main_activity_start_service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is read before it is written. On the first launch it reads false, is then
        // stored as true, and PermissionTransitionActivity starts immediately; later launches read
        // true.
        mIsInitFinish = AppLockSettings.isInitAppFinish();
        if (!mIsInitFinish) {
            AppLockSettings.setInitAppFinish(true);
            PermissionTransitionActivity.start(this, false);
        }

        // Starts the presenter's loading, whose results arrive through onLoadAppLockData; the
        // monitor service is then woken if app lock is on.
        presenter.startLoading();
        startMonitorService();

        AppManager.getInstance().addListener(this);
        SoftKeyboardWatcher.register(this, this);
    }

    @Override
    public void onKeyBoardShow(int height) {
        Logger.log("AppLockMainActivity", "onKeyBoardShow");
    }

    @Override
    public void onKeyBoardHide(int height) {
        Logger.log("AppLockMainActivity", "onKeyBoardHide");
        // Hiding the keyboard while in search mode with an empty query leaves search and restores
        // the full list.
        if (presenter.isSearch && TextUtils.isEmpty(mEtSearch.getText().toString())) {
            resetSearch();
        }
    }

    /**
     * Sets the switch from the presenter's enabled state; later user changes come through
     * onSwitch.
     */
    private void initEnableLayout() {
        mSwitcher = findViewById(R.id.layout_enable);
        mSwitcher.setOnSwitchListener(this);
        mSwitcher.setSwitchAuto(false);
        updateEnableLayout(presenter.isAppLockEnabled());
    }


    /**
     * The early return makes this run only once, so repeated new-data callbacks never add a second
     * decoration or another set of listeners.
     */
    private void initRecyclerView() {
        if (mRecyclerAdapter != null) return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new AppLockMainAppAdapter(this, presenter.getGroupList());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        GroupItemDecoration decoration = new GroupItemDecoration(mRecyclerAdapter);
        decoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.main_item_cell_line, null));
        decoration.setLeftAndRightMargin(80F, 30F);
        mRecyclerView.addItemDecoration(decoration);
        //监听
        mRecyclerAdapter.setOnChildClickListener(new ChildClickListener() {
            @Override
            public void onChildClick(View view, RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
                // childClickEnable stops a nested click from toggling during a toggle.
                // toggleAppLock runs synchronously, so the flag is set back right after it
                // returns.
                if (childClickEnable) {
                    childClickEnable = false;
                    AppLockAppInfo appInfo = presenter.toggleAppLock(groupPosition, childPosition);
                    childClickEnable = true;
                    AppLockMainItemViewHolder viewHolder = (AppLockMainItemViewHolder) holder;
                    // Updates the tapped row from the returned app info, then refreshes the count
                    // in the switch description and shakes the checkbox.
                    viewHolder.updateApplockState(appInfo);
                    updateProtectedAppCount();
                    animShake(viewHolder.checkbox);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        bindView();
        setSearchTextChangeListener();

        from = getIntent().getStringExtra(KEY_FROM);
        initEnableLayout();
    }

    private void bindView() {
        mTitleBar = findViewById(R.id.rl_title_bar);
        mSearchIcon = findViewById(R.id.iv_search);
        mSettingIcon = findViewById(R.id.iv_setting);
        mSearchBar = findViewById(R.id.rl_search_bar);
        mEtSearch = findViewById(R.id.et_search);
        mRecyclerView = findViewById(R.id.recycler_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayerView = findViewById(R.id.view_layer);
        mNavBar = findViewById(R.id.nav_bar);
    }


    @Override
    protected AppLockMainPresenter createPresenter() {
        return new AppLockMainPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_lock_main;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked only while app lock is enabled. The overlay layer and search
        // icon are updated only once the list exists, because before that onLoadAppLockData has
        // not run.
        boolean applockEnable = presenter.isAppLockEnabled();
        if (applockEnable) {
            checkPermissions();
        }

        if (mRecyclerAdapter != null) {
            mLayerView.setVisibility(applockEnable ? View.GONE : View.VISIBLE);
            mSearchIcon.setVisibility(applockEnable ? View.VISIBLE : View.GONE);
        }
    }

    private void checkPermissions() {
        // Later checks overwrite earlier ones, so only one type is reported, with the notification
        // listener (2) over overlay (3) over usage access (1). Missing usage access and overlay
        // gives 3; missing all three on API 18 or higher gives 2; 0 means nothing is missing.
        int permissionType = 0;
        //判断访问权限和通知权限
        if (!AccessChecker.hasUsageAccess(this)) {
            permissionType = 1;
        }
        if (!AppNavigator.canDrawOverlays(this)) {
            permissionType = 3;
        }
        // The notification-listener check applies only on API 18 (JELLY_BEAN_MR2) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !NotificationHelper.isListenerEnabledInSystem()) {
            permissionType = 2;
        }

        // The dialog opens only when something is missing and setup had already finished before
        // this launch.
        if (permissionType != 0 && this.mIsInitFinish) {
            openPermissionDialog(permissionType);
        }
    }

    private void openPermissionDialog(final int permissionType) {
        // A dialog that is already showing is dismissed and replaced, so at most one permission
        // dialog is on screen.
        if (this.mPermissionDialog != null && this.mPermissionDialog.isShowing()) {
            this.mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        CommonPromptDialog.Builder builder = new CommonPromptDialog.Builder(this);
        this.mPermissionDialog = builder.setTitleText(getString(R.string.permission_prompt))
                .setMessage(getString(R.string.necessary_permission_desc))
                .setConfirmButton(getString(R.string.permission_permit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                            mPermissionDialog.dismiss();
                        }
                        // Passes the detected permission type to PermissionTransitionActivity,
                        // which is started for a result.
                        PermissionTransitionActivity.startForResult(AppLockMainActivity.this, permissionType);
                    }
                }).create();

        this.mPermissionDialog.show();
        // Sets the temporary-unlock flag while the permission dialog flow runs; onDestroy clears
        // it again.
        AppLockSettings.setTempUnlocked(true);
    }

    /**
     * Keeps the switch title, checked state, protected count, overlay layer, search icon and
     * settings icon matched to isOn; when off, the layer covers the list and both icons are
     * hidden.
     */
    private void updateEnableLayout(boolean isOn) {
        mSwitcher.setTitle(getString(isOn ? R.string.app_lock_is_on : R.string.app_lock_is_closed));
        mSwitcher.setChecked(isOn);
        updateProtectedAppCount();
        mLayerView.setVisibility(isOn ? View.GONE : View.VISIBLE);
        mSearchIcon.setVisibility(isOn ? View.VISIBLE : View.GONE);
        mSettingIcon.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the locked count into the switch description and reports it, along with the string
     * form of AppManager's locked map, as a statistic each time the count is refreshed.
     */
    private void updateProtectedAppCount() {
        mSwitcher.setDesc(String.format(getString(R.string.app_lock_protect_desc),
                presenter.getLockedAppCount()));
        String[] args = new String[2];
        args[0] = String.valueOf(presenter.getLockedAppCount());
        args[1] = String.valueOf(AppManager.getInstance().getLockedMap());
        StatisticsReporter.getInstance().sendStatisticWithExpands("app_lock", "lock_list_app_num", args, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Enter key event, so none reaches the search field or other views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void goSettings(View view) {
        AppLockSettingActivity.start(this, true);
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While searching, the first back press only leaves search; the next one leaves the
        // screen.
        if (presenter.isSearch) {
            resetSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSearchAppLock() {
        if (presenter.getGroupList() != null && mRecyclerAdapter != null) {
            mRecyclerAdapter.updateAdapterData(presenter.getGroupList());
        }
    }

    public void onSearchBtnClick(View view) {
        mTitleBar.setVisibility(View.GONE);
        mSearchBar.setVisibility(View.VISIBLE);
        openKeyboard();
    }

    @Override
    public void onSwitch(ItemSettingSwitcher view, boolean checked) {
        //列表开关
        RateUsHelper.showRateDialog(this,7, null);
        // Turning on takes effect at once. Turning off waits for confirmation in the dialog, yet
        // the "lock_off" statistic is sent when the dialog opens, not when the user confirms.
        if (checked) {
            updateEnableLayout(true);

            switchAppLock(true);
            StatisticsReporter.getInstance().sendStatisticWithExtra("app_lock", "lock_list_switch", "lock_on", false);
        } else {
            //弹框,等待用户确认关闭
            showCloseAppLockDialog();
            StatisticsReporter.getInstance().sendStatisticWithExtra("app_lock", "lock_list_switch", "lock_off", false);
        }
    }

    /**
     * Stores the enabled state through the presenter. Enabling wakes the monitor service with this
     * activity's action, and disabling records the function as closed in RecommendPrefs.
     */
    private void switchAppLock(boolean on) {
        presenter.setAppLockEnabled(on);
        if (on) {
            MonitorAppService.wakeService(getContext(), ACTION_MAIN_ACTIVITY_START_SERVICE);
        } else {
            RecommendPrefs.setFunctionClosed("1", true);      //关闭AppLock
        }
    }

    @Override
    public void showCloseAppLockDialog() {
        // Built once and reused. "Continue use" restores the on-state layout; "turn off" disables
        // app lock, leaves search and updates RecommendConfig.
        if (mCloseAppLockDialog == null) {
            CommonPromptDialog.Builder builder = new CommonPromptDialog.Builder(this);
            mCloseAppLockDialog = builder.setTitleText(getString(R.string.turn_off_app_lock_title))
                    .setMessage(getString(R.string.turn_off_app_lock_desc))
                    .setConfirmButton(getString(R.string.continue_use), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateEnableLayout(true);
                        }
                    }).setCancelButton(getString(R.string.turn_off_app_lock), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateEnableLayout(false);
                            switchAppLock(false);
                            resetSearch();
                            RecommendConfig.setAppLockEnabled(false);
                        }
                    }).create();
            //Dialog 不可点击外部，或返回消失
            mCloseAppLockDialog.setCancelable(false);
            mCloseAppLockDialog.setCanceledOnTouchOutside(false);
        }
        mCloseAppLockDialog.show();
    }

    private CommonPromptDialog mCloseAppLockDialog;


    private void closeKeyboard() {
        // 关闭软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void openKeyboard() {
        // Clearing the text fires the TextWatcher, so presenter.searchApps runs with an empty
        // query before the user types.
        mEtSearch.setText("");
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mEtSearch.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(mEtSearch, 0);
    }

    /**
     * Always restores the title bar and hides the keyboard. The list is reloaded only if the
     * presenter was searching and the adapter exists; isSearch is cleared before loadAppLockData
     * so the reload is not treated as a search.
     */
    public void resetSearch() {
        mTitleBar.setVisibility(View.VISIBLE);
        mSearchBar.setVisibility(View.GONE);
        mEtSearch.clearFocus();
        closeKeyboard();
        if (presenter.isSearch && mRecyclerAdapter != null) {
            //重置搜索
            presenter.isSearch = false;
            presenter.loadAppLockData(false);
            mRecyclerAdapter.updateAdapterData(presenter.getGroupList());
        }
    }

    private void setSearchTextChangeListener() {
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs a search on every text change; onSearchAppLock then pushes the presenter's
                // group list into the adapter.
                presenter.searchApps(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void startMonitorService() {
        //appLock 打开状态，延时后启动
        if (AppLockContentProvider.getStatus() == AppLockContentProvider.STATUS_ON) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MonitorAppService.wakeService(getContext(), ACTION_MAIN_ACTIVITY_START_SERVICE);
                }
            }, 1000);
        }
    }

    @Override
    public void onAppDataChange() {
        //数据监听
        if (presenter != null) {
            // Reloads through the presenter, with a guard in case a data change arrives while the
            // presenter is null.
            presenter.loadAppLockData(false);
        }
    }

    @Override
    public void onLockAppCountChanged() {
        updateProtectedAppCount();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener, releases the presenter, clears the temporary unlock and dismisses
        // a showing permission dialog before the base class tears down, so the dialog's window
        // does not outlive the activity.
        AppManager.getInstance().removeListener(this);
        presenter.release();
        AppLockSettings.setTempUnlocked(false);
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }
        super.onDestroy();
    }



    @Override
    public void onLoadAppLockData(boolean isNewData) {
        //初始化数据
        if (isNewData) {
            // New data builds the list, and initRecyclerView ignores any later calls; otherwise
            // the existing adapter gets the current group list. Each load reports whether the
            // switch is on.
            initRecyclerView();
        } else {
            if (mRecyclerAdapter != null) {//更新数据
                mRecyclerAdapter.updateAdapterData(presenter.getGroupList());
            }
        }
        //上锁APP展示
        if (mSwitcher.isChecked())
            StatisticsReporter.getInstance().sendStatisticWithExtra("app_lock", "lock_list_show",
                    "switch_on",
                    false);
        else
            StatisticsReporter.getInstance().sendStatisticWithExtra("app_lock", "lock_list_show",
                    "switcho_ff",
                    false);
    }

    private void animShake(View view) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // setFillAfter keeps the view at the animation's final frame after it ends.
        shakeAnimation.setFillAfter(true);
        view.startAnimation(shakeAnimation);
    }


    /**
     * Read and cleared around toggleAppLock in the child click listener of initRecyclerView.
     */
    boolean childClickEnable = true;

    /**
     * Extra name read in initView and used by getIntent; it matches the key AppLockInitActivity
     * forwards.
     */
    private static final String KEY_FROM = "from";
}
