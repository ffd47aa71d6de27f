/*
 * Shows the cloud backup settings screen: the signed-in Google account with a log-off dialog,
 * Drive storage quota, per-category backup progress, the current sync status, and switches for
 * auto-sync and Wi-Fi-only sync. initView finds the views and wires their listeners before any
 * update method runs, and it builds the dialogs only after the status views exist, because showing
 * a tip writes to those views. Sync state, categories and quota come from CloudSyncPresenter.
 * CloudSyncManager reports progress to mSyncCallback, which refreshes the status, the categories
 * and the dialogs. Settings are kept in PrivacySettings and are read afresh at every check, and
 * every dialog shares the mShadow overlay.
 */
package com.talrobex.privacy.ui.activity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.model.About;
import com.talrobex.cloudbackup.CloudTaskListener;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.framework.utils.FileSizeUtils;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.google.account.GoogleAccountManager;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.cloud.CloudSyncManager;
import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.database.ExternalSqlLiteManager;
import com.talrobex.privacy.hidefile.PrivacyItem;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.ui.GridSpacingItemDecoration;
import com.talrobex.privacy.ui.activity.browser.dialog.AutoSyncTipDialog;
import com.talrobex.privacy.ui.activity.browser.dialog.LogOffDialog;
import com.talrobex.privacy.ui.activity.cloud.upload.UploadTask;
import com.talrobex.privacy.ui.activity.operation.dialog.LoadSdPermissionsDialog;
import com.talrobex.privacy.ui.adapter.cloudbackup.CloudBackupCategoryUsageAdapter;
import com.talrobex.privacy.ui.dialog.MobileNetworkDialog;
import com.talrobex.privacy.ui.widget.CloudStorageUsageView;
import com.talrobex.privacy.util.CloudStatusUtilsKt;
import com.talrobex.privacy.util.GoogleSignInHelper;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.EventBusUtils;
import com.talrobex.privacy.work.contract.DriveBackupContract;
import com.talrobex.privacy.work.presenter.CloudSyncPresenter;

import java.util.List;

/**
 * 云备份设置界面
 */
public class CloudBackupSettingActivity extends BaseActivity<CloudSyncPresenter> implements DriveBackupContract.View {

    /**
     * Request code for the album settings screen. onActivityResult starts a full backup only when
     * this code comes back with RESULT_OK.
     */
    public static final int CODE_REQUEST_ALBUM_SETTING = 1;
    /**
     * 进入界面时是否云端查询过
     */
    private boolean hasQueryWhenInit = false;

    /**
     * 在进入界面的时候是否是自动同步的开关
     */
    private boolean mAutoBackUpOpened = false;

    private ImageView mBack;
    private TextView mGoogleAccount;
    private TextView mGoogleAccountState;
    private ImageView mSync;
    private ImageView mSetting;
    private RecyclerView mRecyclerView;
    private View mRecyclerDivider;

    private TextView mStorageTotalAll;
    private TextView mStorageCurrentUsed;
    private TextView mStorageOtherUsed;
    private TextView mStorageLeftUsed;
    private CloudStorageUsageView mStorageUsageView;
    private RelativeLayout mStorageContainer;
    private CloudBackupCategoryUsageAdapter mAdapter;
    /**
     * Set to true only by realManualSyncClick, and to false by the login, exit and album-result
     * paths. When event 4 arrives, onComplete passes it to runFullBackup.
     */
    private boolean isManualSync;
    /**
     * Overlay made visible by each dialog's show listener and hidden by its dismiss listener. Its
     * empty click listener consumes taps so they do not reach the views underneath.
     */
    private View mShadow;
    private LogOffDialog mLogOffDialog;
    private AutoSyncTipDialog mAutoSyncTipDialog;
    private MobileNetworkDialog mMobileNetworkDialog;
    private ImageView mSyncState;
    private TextView mSyncText;
    /**
     * Shown by updateSyncStatusData only for sync states 5 and 6. It is hidden whenever a backup
     * is running locally, after a tap, and when the network dialog is cancelled for choice 1.
     */
    private TextView mSyncRetry;
    /**
     * Both switches write straight to PrivacySettings on every change, so later checks such as
     * assureAutoSyncSatisfy and manualSyncClick see the new value at once.
     */
    private CheckBox mAutoSwitch;
    private CheckBox mWifiSwitch;
    /**
     * Visible only while the presenter reports sync state 10, and hidden after a non-cancelled
     * result from the SD guide.
     */
    private TextView mOpenPermission;
    /**
     * Created lazily by showSdPermissionDialog and then reused. onDestroy dismisses it if it is
     * showing.
     */
    private LoadSdPermissionsDialog mLoadSdPermissionsDialog;

    /**
     * Builds the Intent with the application context. SINGLE_TOP makes an instance already on top
     * receive it rather than a new one being created. An extra "from" equal to "from_login"
     * selects the login path in initArgs.
     */
    public static Intent createIntent(String from) {
        Intent intent = new Intent(PrivacySpaceApplication.instance(), CloudBackupSettingActivity.class);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Runs from initView after observe. It decides whether this entry already performed the cloud
     * query, and it records the auto-sync setting as it was on entry.
     */
    private void initArgs() {
        // 进入界面，默认是没有云端查询过的
        hasQueryWhenInit = false;
        ExternalSqlLiteManager.getInstance().init(this);
        // Only an extra "from" exactly equal to "from_login" takes this branch. Missing extras or
        // any other value leave hasQueryWhenInit false, so requestCloudSyncQuery may still act
        // later in initView.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")
                && TextUtils.equals(getIntent().getExtras().getString("from"), "from_login")) {
            // 从登陆页面，需要重新初始化云同步管理者，并且自动开启同步
            CloudSyncManager.initCloudSync(this);
            // Registers mSyncCallback and the event bus observer against the sync state just set
            // up by initCloudSync.
            observe();
            // The progress dialog opened here stays up until mSyncCallback gets event 4 in
            // onComplete or onError, which dismisses it.
            if (assureAutoSyncSatisfy()) {
                showProgressDialog(false, null);
                CloudSyncManager.cancelBackup();
            }
            isManualSync = false;
            // 当前状态已经云端查询过，不需要再次查询
            hasQueryWhenInit = true;
        }
        // Snapshot of auto-sync on entry. The exit paths compare it with the current setting to
        // find whether the user turned auto-sync on during this visit.
        mAutoBackUpOpened = PrivacySettings.getCloudBackupAutoSync();
    }

    /**
     * The event bus observer is tied to this activity as owner. Only Integer payloads are handled:
     * each code except 7 shows the retry error message from getRetrySyncErrorMsg, and any other
     * payload type is ignored.
     */
    private void observe() {
        CloudSyncManager.addListener(mSyncCallback);
        EventBusUtils.observe("key_cloud_backup_category_retry_toast", this, o -> {
            if (o instanceof Integer) {
                int opCode = (int) o;
                if (opCode != 7) {
                    ToastHelper.showToast(CloudStatusUtilsKt.getRetrySyncErrorMsg(opCode));
                }
            }
        });
    }

    /**
     * Order matters here. observe runs first so the listener exists before initArgs can start
     * work. The views are found before the update methods use them. initDialog comes after
     * initSyncStateView because showAutoSyncTipIfNeed writes to mSyncState and mSyncText.
     * requestCloudSyncQuery runs last because it reads hasQueryWhenInit, which initArgs sets.
     */
    @Override
    protected void initView() {
        observe();
        initArgs();
        initNavView();
        initShadowView();
        initSyncStateView();
        initGoogleLoginView();
        initSyncSwitch();
        initCategoryUsageView();
        initStorageView();
        updateGoogleAccountData();
        updateCategoryData();
        updateSyncStatusData();
        initDialog();
        requestCloudSyncQuery();
    }

    /**
     * The empty listener makes the overlay clickable, so taps on it are consumed while a dialog is
     * showing.
     */
    private void initShadowView() {
        mShadow = findViewById(R.id.shadow);
        mShadow.setOnClickListener(v -> {
        });
    }

    /**
     * Runs at init and again on every event 4 in onComplete or onError. It ensures
     * mMobileNetworkDialog exists before showAutoSyncTipIfNeed may call showForChoice on it. The
     * tip dialog's show and dismiss listeners are set again on each call, and each new one
     * replaces the previous one.
     */
    private void initDialog() {
        assureLogOffDialogNoNull();
        assureMobileNetworkDialogNoNull();
        if (mAutoSyncTipDialog == null) {
            mAutoSyncTipDialog = new AutoSyncTipDialog(this);
        }
        showAutoSyncTipIfNeed();
        mAutoSyncTipDialog.setOnShowListener(dialog -> {
            if (mShadow != null) {
                mShadow.setVisibility(View.VISIBLE);
            }
        });
        mAutoSyncTipDialog.setOnDismissListener(dialog -> {
            if (mShadow != null) {
                mShadow.setVisibility(View.GONE);
            }
            // The rating prompt is tied to the tip's dismissal. onComplete skips the rating while
            // the tip is showing, and this listener offers it once the tip closes and the last
            // backup reported code 0.
            if (isSyncSuccess()) {
                RateUsHelper.showRateDialog(this, 5, null);
            }
        });
    }

    /**
     * Each switch starts from its stored PrivacySettings value. A toggle reports "off-on" or
     * "on-off" based on the new checked state, then persists it.
     */
    private void initSyncSwitch() {
        mAutoSwitch = findViewById(R.id.auto_sync_switch);
        mAutoSwitch.setChecked(PrivacySettings.getCloudBackupAutoSync());
        mAutoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticsReporter.getInstance()
                    .sendStatisticWithExtra("cloud", "cloud_main_Automatic_click", mAutoSwitch.isChecked() ? "off-on" : "on-off", false);
            PrivacySettings.setCloudBackupAutoSync(mAutoSwitch.isChecked());
        });
        mWifiSwitch = findViewById(R.id.wifi_switch);
        mWifiSwitch.setChecked(PrivacySettings.getCloudBackupSyncOnlyInWifi());
        mWifiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticsReporter.getInstance()
                    .sendStatisticWithExtra("cloud", "cloud_main_mobile_click", mWifiSwitch.isChecked() ? "off-on" : "on-off", false);
            PrivacySettings.setCloudBackupSyncOnlyInWifi(mWifiSwitch.isChecked());
        });
    }

    private boolean isSyncSuccess() {
        // This is true only when isBackupFinished holds and the backup manager exists with
        // error code 0. The null check must come before getErrorCode.
        return CloudSyncManager.isBackupFinished() && CloudSyncManager.getBackupManager() != null && CloudSyncManager.getBackupManager().getCode() == 0;
    }

    /**
     * Dismisses the dialog if it is showing, and creates and wires it only the first time, so
     * later calls reuse the same instance and listeners. The account-state click calls this right
     * before show().
     */
    private void assureLogOffDialogNoNull() {
        if (mLogOffDialog != null && mLogOffDialog.isShowing()) {
            mLogOffDialog.dismiss();
        }
        if (mLogOffDialog == null) {
            mLogOffDialog = new LogOffDialog(this);
            mLogOffDialog.setLogOffClickListener(view -> {
                // On a successful sign-out, the order is: cancel the backup, reset the sync state,
                // restore the Wi-Fi-only setting, delete every PrivacyItem row, open
                // CloudBackupActivity, then finish this screen.
                GoogleAccountManager.getInstance(this).signOut((success, msg) -> {
                    if (success) {
                        StatisticsReporter.getInstance()
                                .sendStatisticWithExpands("cloud", "cloud_main_logoff_click", new String[]{"confirm", "success"}, false);
                        Log.e("CloudSyncManager/GAc", "sign out google Account suc, cancel all current sync task ");
                        CloudSyncManager.cancelBackup();
                        // 主动退出谷歌账户，需要重置同步信息到初始化状态，并清理同步数据
                        CloudSyncManager.resetState();
                        // Wi-Fi-only becomes true only when getSyncOnlyInWifiSwitch equals "on".
                        // Any other value, including null, gives false, since TextUtils.equals
                        // accepts null.
                        PrivacySettings.setCloudBackupSyncOnlyInWifi(TextUtils.equals(PrivacySettings.getSyncOnlyInWifiSwitch(), "on"));
                        AppDatabase.getInstance().getDaoSession().deleteAll(PrivacyItem.class);
                        startActivity(CloudBackupActivity.createIntent("from_main"));

                        // Finishing after starting the next screen keeps the signed-out settings
                        // screen off the back stack.
                        finish();
                    } else {
                        // On failure the message is appended to "fail_" for statistics, a toast is
                        // shown, and the screen and its data stay as they are.
                        StatisticsReporter.getInstance()
                                .sendStatisticWithExpands("cloud", "cloud_main_logoff_click", new String[]{"confirm", "fail_" + msg}, false);
                        ToastHelper.showToast(getString(R.string.google_account_sign_out_error));
                    }
                });
            });
            mLogOffDialog.setOnShowListener(dialog -> {
                if (mShadow != null) {
                    mShadow.setVisibility(View.VISIBLE);
                }
            });
            mLogOffDialog.setOnDismissListener(dialog -> {
                if (mShadow != null) {
                    mShadow.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Like the log-off dialog, this one is created and wired once and only dismissed on later
     * calls. Choice 0 comes from the auto-sync tip path and choice 1 from the category retry
     * listener, and each choice selects what Continue resumes.
     */
    private void assureMobileNetworkDialogNoNull() {
        if (mMobileNetworkDialog != null && mMobileNetworkDialog.isShowing()) {
            mMobileNetworkDialog.dismiss();
        }
        if (mMobileNetworkDialog == null) {
            mMobileNetworkDialog = new MobileNetworkDialog(this);
            mMobileNetworkDialog.setChoiceListener(new MobileNetworkDialog.ChoiceListener() {
                @Override
                public void onContinue(int choice) {
                    // Unchecking fires the Wi-Fi switch listener only if the switch was checked.
                    // That listener stores false for Wi-Fi-only sync, so later manualSyncClick and
                    // assureAutoSyncSatisfy checks no longer stop on mobile data.
                    mWifiSwitch.setChecked(false);
                    switch (choice) {
                        // 继续转动按钮执行手动执行同步任务
                        case 0:
                            realManualSyncClick();
                            break;
                        // 继续更新缩略图
                        case 1:
                            mAdapter.doRetry();
                            break;
                        default:
                            // ignore
                    }
                    mMobileNetworkDialog.dismiss();
                }

                @Override
                public void onCancel(int choice) {
                    // 不在继续同步，关闭对话话，显示初始态
                    mMobileNetworkDialog.dismiss();
                    // 初始态
                    mSyncState.setImageResource(R.drawable.ic_cloud_backup_enabled_yet);
                    mSyncText.setText(R.string.cloud_backup_enabled_yet);
                    // Only the category retry path, choice 1, hides the retry link. For choice 0
                    // its visibility stays as updateSyncStatusData left it.
                    if (choice == 1) {
                        mSyncRetry.setVisibility(View.GONE);
                    }
                }
            });
            mMobileNetworkDialog.setOnShowListener(dialog -> {
                if (mShadow != null) {
                    mShadow.setVisibility(View.VISIBLE);
                }
            });
            mMobileNetworkDialog.setOnDismissListener(dialog -> {
                if (mShadow != null) {
                    mShadow.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 是否满足自动同步的条件
     */
    private boolean assureAutoSyncSatisfy() {
        // 如果处于非wifi状态，并且处于移动网络状态
        if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected()) {
            // 只有开启了wifi同步，才不需要处理自动同步，否则都需要处理
            if (PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
                // Example: network up, no Wi-Fi, Wi-Fi-only on gives false whatever auto-sync
                // says. With no network at all this check is passed over, and the result depends
                // on auto-sync alone.
                return false;
            }
        }
        // 或者当前的自动同步没有开启，也不需要自动同步
        if (!PrivacySettings.getCloudBackupAutoSync()) {
            return false;
        }
        // Reached only when auto-sync is on and the device is on Wi-Fi, offline, or has Wi-Fi-only
        // turned off.
        return true;
    }

    /**
     * Tapping the account state text dismisses any showing log-off dialog, ensures one exists,
     * then shows it.
     */
    private void initGoogleLoginView() {
        mGoogleAccount = findViewById(R.id.tv_google_login_account);
        mGoogleAccountState = findViewById(R.id.tv_google_login_state);
        mGoogleAccountState.setOnClickListener(view -> {
            assureLogOffDialogNoNull();
            mLogOffDialog.show();
        });
    }

    private void initSyncStateView() {
        mSyncState = findViewById(R.id.iv_cloud_backup_state);
        mSyncText = findViewById(R.id.tv_cloud_backup_state);
        // LinkMovementMethod lets clickable spans in the status text respond to taps, such as the
        // text built by wrapDriveSpaceNotEnoughSpannableString for state 4.
        mSyncText.setMovementMethod(LinkMovementMethod.getInstance());
        // 同步失败时展示,更新缩略图成功时消失
        mSyncRetry = findViewById(R.id.cloud_backup_state_retry);
        mSyncRetry.setOnClickListener(view -> {
            // 点击后马上消失，如果手动同步出现问题，可以继续重试
            manualSyncClick();
            // Hidden right after the retry starts. updateSyncStatusData shows it again if the
            // state becomes 5 or 6.
            mSyncRetry.setVisibility(View.GONE);
            StatisticsReporter.getInstance().sendStatisticWithExtra("cloud", "cloud_Sync_retry_click", "main", false);
        });
        mOpenPermission = findViewById(R.id.open_permission);
        mOpenPermission.setOnClickListener(view -> showSdPermissionDialog());
    }

    /**
     * Offline wins over any stored state and shows the network error. Otherwise the presenter's
     * integer state picks the text, the icon, the permission link and the retry link. Every path
     * ends by syncing the sync button with hasLocalBackup.
     */
    private void updateSyncStatusData() {
        Log.e("CloudSyncManager", "update sync status state");
        // 查询当前的同步状态
        if (!NetworkUtils.isNetworkAvailable()) {
            mSyncText.setText(getString(R.string.cloud_backup_sync_status_network_error));
            mSyncState.setImageResource(R.drawable.ic_cloud_backup_state_network_error);
            mSyncRetry.setVisibility(View.GONE);
        } else {
            // The same integer maps to text through getSyncStatusString and to an icon through
            // getCloudStatusIcon.
            int syncState = presenter.getSyncState();
            Log.e(" CloudSyncManager", "current sync status is " + syncState);
            String syncStateStr = CloudStatusUtilsKt.getSyncStatusString(syncState);
            if (syncState == 4) {
                mSyncText.setText(CloudStatusUtilsKt.wrapDriveSpaceNotEnoughSpannableString(this, syncStateStr));
            } else {
                mSyncText.setText(syncStateStr);
            }
            // sd卡无权限的情况
            if (syncState == 10) {
                mOpenPermission.setVisibility(View.VISIBLE);
            } else {
                mOpenPermission.setVisibility(View.GONE);
            }
            // The retry statistic is sent on every call made while the state is 5 or 6, not once
            // per failure.
            if (syncState == 5 || syncState == 6) {
                mSyncRetry.setVisibility(View.VISIBLE);
                StatisticsReporter.getInstance().sendStatisticWithExtra("cloud", "cloud_Sync_retry_show", "main", false);
            } else {
                mSyncRetry.setVisibility(View.GONE);
            }
            mSyncState.setImageResource(CloudStatusUtilsKt.getCloudStatusIcon(syncState));

            if (syncState == 4) {
                CloudStatusUtilsKt.wrapDriveSpaceNotEnoughSpannableString(CloudBackupSettingActivity.this, syncStateStr);
            }
        }
        // Runs last so that, while a backup is running locally, it hides the retry link that the
        // lines above may have just shown for state 5 or 6.
        updateSyncBtnRotateState();
    }

    /**
     * Called from onStart for each non-null entity. It forces the syncing text and icon and hides
     * both links, whatever state the presenter would report.
     */
    private void updateSyncingStatusData() {
        mSyncText.setText(getString(R.string.cloud_backup_sync_status_syncing));
        mSyncState.setImageResource(R.drawable.ic_cloud_backup_state_syncing);
        mSyncRetry.setVisibility(View.GONE);
        mOpenPermission.setVisibility(View.GONE);
    }

    /**
     * Mobile data with Wi-Fi-only on asks first through the network dialog, and its Continue for
     * choice 0 turns Wi-Fi-only off and runs realManualSyncClick. Offline, or any other mix, goes
     * straight to realManualSyncClick.
     */
    private void manualSyncClick() {
        if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
            assureMobileNetworkDialogNoNull();
            mMobileNetworkDialog.show();
        } else {
            realManualSyncClick();
        }
    }

    /**
     * Does nothing while a backup is running locally. Otherwise it spins and disables the sync
     * button, marks the run as manual, and opens a progress dialog. The dialog stays until event 4
     * reaches mSyncCallback, whose onComplete then calls runFullBackup with isManualSync.
     */
    private void realManualSyncClick() {
        if (!CloudSyncManager.hasLocalBackup()) {
            CloudStatusUtilsKt.startAnimation(mSync);
            mSync.setEnabled(false);
            isManualSync = true;
            showProgressDialog(false, null);
            CloudSyncManager.cancelBackup();
        }
    }

    /**
     * The toolbar back button starts a non-manual full backup before finishing when auto-sync was
     * off on entry, is on now, and no backup is running locally. Under the same condition,
     * onBackPressed calls cancelBackup instead.
     */
    private void initNavView() {
        mBack = findViewById(R.id.nav_back);
        mBack.setOnClickListener(view -> {
            if (!mAutoBackUpOpened && PrivacySettings.getCloudBackupAutoSync() && !CloudSyncManager.hasLocalBackup()) {
                isManualSync = false;
                CloudSyncManager.runFullBackup(false, null);
            }
            finish();
        });
        mSync = findViewById(R.id.cloud_backup_sync);
        mSync.setOnClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_main_Sync_click", false);
            manualSyncClick();
        });
        mSetting = findViewById(R.id.cloud_backup_setting);
        mSetting.setOnClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_main_setting_click", false);
            // The result comes back through onActivityResult under CODE_REQUEST_ALBUM_SETTING.
            startActivityForResult(CloudBackupAlbumsSettingActivity.createIntent("from_main"), CODE_REQUEST_ALBUM_SETTING);
        });
    }

    /**
     * Two-column grid whose spacing is 8dp converted to pixels for this display. The adapter's
     * retry taps go to onRetryClickListener.
     */
    private void initCategoryUsageView() {
        mRecyclerView = findViewById(R.id.category_list);
        mRecyclerDivider = findViewById(R.id.recycler_divider);
        int numColumn = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumn);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(numColumn, DensityUtils.dp2px(this, 8.0F), false));
        mAdapter = new CloudBackupCategoryUsageAdapter();
        mAdapter.setOnRetryClickListener(onRetryClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The storage container is hidden or shown by updateDriveStorageQuotaUsageState once a quota
     * result arrives.
     */
    private void initStorageView() {
        mStorageContainer = findViewById(R.id.drive_storage_container);
        mStorageTotalAll = findViewById(R.id.total_storage_all);
        mStorageCurrentUsed = findViewById(R.id.current_storage_used);
        mStorageOtherUsed = findViewById(R.id.other_storage_used);
        mStorageLeftUsed = findViewById(R.id.left_storage_used);
        mStorageUsageView = findViewById(R.id.storage_usage_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_backup_setting;
    }

    @Override
    protected CloudSyncPresenter createPresenter() {
        return new CloudSyncPresenter(this);
    }

    /**
     * Reports the show event once per creation. A SINGLE_TOP reuse delivers a new intent to the
     * existing instance and does not run onCreate again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_main_show", false);
    }

    /**
     * The album screen returning RESULT_OK starts a non-manual full backup, but only when no
     * backup is running locally. A cancelled SD guide shows a throttled toast, and any other SD
     * guide result hides the permission link.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_ALBUM_SETTING && resultCode == Activity.RESULT_OK) {
            Log.e("CloudSyncManager", "onActivityResult: 处理从相册退回来的回调");
            if (!CloudSyncManager.hasLocalBackup()) {
                isManualSync = false;
                // The callback refreshes views, so it moves to the main thread first.
                CloudSyncManager.runFullBackup(false, integer -> ThreadUtils.runOnMainThread(() -> {
                    updateSyncStatusData();
                    updateCategoryData();
                }));
            }
        } else if (requestCode == LoadSdPermissionsDialog.REQUEST_CODE_SD_GUIDE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                ToastHelper.showToastThrottled(getString(R.string.message_request_sdcard_permission_error));
            } else {
                mOpenPermission.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismissing dialogs that are still showing avoids leaking their windows when the activity
     * goes away. Removing the listener stops CloudSyncManager from calling into this destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogOffDialog != null && mLogOffDialog.isShowing()) {
            mLogOffDialog.dismiss();
        }

        if (mAutoSyncTipDialog != null && mAutoSyncTipDialog.isShowing()) {
            mAutoSyncTipDialog.dismiss();
        }

        if (mMobileNetworkDialog != null && mMobileNetworkDialog.isShowing()) {
            mMobileNetworkDialog.dismiss();
        }
        if (mLoadSdPermissionsDialog != null && mLoadSdPermissionsDialog.isShowing()) {
            mLoadSdPermissionsDialog.dismiss();
        }
        if (mSyncCallback != null) {
            CloudSyncManager.removeListener(mSyncCallback);
        }
    }

    /**
     * Back is swallowed while the log-off, auto-sync tip or network dialog is showing. Returning
     * without calling super keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        if (mLogOffDialog != null && mLogOffDialog.isShowing()) {
            return;
        }
        if (mAutoSyncTipDialog != null && mAutoSyncTipDialog.isShowing()) {
            return;
        }
        if (mMobileNetworkDialog != null && mMobileNetworkDialog.isShowing()) {
            return;
        }
        // Same condition as the toolbar back button, but this path calls cancelBackup rather than
        // starting a full backup.
        if (!mAutoBackUpOpened && PrivacySettings.getCloudBackupAutoSync() && !CloudSyncManager.hasLocalBackup()) {
            isManualSync = false;
            CloudSyncManager.cancelBackup();
        }
        super.onBackPressed();
    }

    /**
     * A null quota hides the storage section. Example: limit 15 GB, usage 6 GB, usage in Drive 4
     * GB gives 9 GB left and 2 GB used elsewhere, with ratios 6/15 = 0.4 and 4/15 ≈ 0.267. Float
     * division means a zero limit yields Infinity or NaN rather than throwing.
     */
    @Override
    public void updateDriveStorageQuotaUsageState(@Nullable final About.StorageQuota quota) {
        mStorageContainer.setVisibility(quota != null ? View.VISIBLE : View.GONE);
        if (quota != null) {
            long total = quota.getLimit();
            long storageUsageInDrive = quota.getUsageInDrive();
            long storageUsage = quota.getUsage();
            long storageLeftUsage = total - storageUsage;
            // Passes the total and the remaining free space to CloudSyncManager before the labels
            // are updated.
            CloudSyncManager.reportTransferProgress(total, storageLeftUsage);
            mStorageTotalAll.setText(presenter.buildTotalText(FileSizeUtils.formatFileSize(total, false)));
            mStorageCurrentUsed.setText(presenter.buildUsedText(FileSizeUtils.formatFileSize(storageUsageInDrive, false)));
            mStorageOtherUsed.setText(presenter.buildOtherUsedText(FileSizeUtils.formatFileSize(storageUsage - storageUsageInDrive, false)));
            mStorageLeftUsed.setText(presenter.buildFreeSpaceText(FileSizeUtils.formatFileSize(storageLeftUsage, false)));
            mStorageUsageView.setRatios(1.0f * storageUsage / total, 1.0f * storageUsageInDrive / total);
        }
    }

    /**
     * The divider is shown only when the presenter returns at least one category. The list must
     * not be null, because isEmpty is called on it.
     */
    private void updateCategoryData() {
        List<UploadTask> categories = presenter.getCategories();
        mRecyclerDivider.setVisibility(categories.isEmpty() ? View.GONE : View.VISIBLE);
        mAdapter.updateData(categories);
    }

    /**
     * Acts only once CloudSyncManager reports the backup finished. The refetched quota comes back
     * through updateDriveStorageQuotaUsageState.
     */
    public void updateUIWhenAllTaskCompleted() {
        if (CloudSyncManager.isBackupFinished()) {
            Log.e("CloudSyncManager", "all cloud backup tasks have all been down, update all sync status");
            updateSyncStatusData();
            // 同步完成后，重设更新存储空间数据
            presenter.fetchDriveQuota();
        }
    }

    /**
     * The email and the log-off label are set only for a signed-in account with a non-empty email.
     * Otherwise the layout's own text stays. The quota fetch runs in every case.
     */
    private void updateGoogleAccountData() {
        GoogleSignInAccount lastSignedInAccount = GoogleSignInHelper.getLastSignedInAccount(this);
        if (lastSignedInAccount != null) {
            String email = lastSignedInAccount.getEmail();
            if (!TextUtils.isEmpty(email)) {
                mGoogleAccount.setText(email);
                mGoogleAccountState.setText(getString(R.string.log_off));
            }
        }
        presenter.fetchDriveQuota();
    }

    /**
     * A null entity skips the per-category update but still checks whether the whole backup is
     * finished. The presenter turns the entity into the matching UploadTask, and the adapter
     * refreshes that single row only for entity types that SyncTypes.isValid accepts.
     */
    public void updateCategoryProgressUI(CloudEntity entity, boolean isFailed) {
        if (entity != null) {
            Log.e("CloudSyncManager", "update one category sync progress, begin get data");
            // 更新完成状态后，取消选中状态
            entity.selected = false;
            UploadTask curUploadTask;
            if (isFailed) {
                curUploadTask = presenter.onSyncFailure(entity);
            } else {
                curUploadTask = presenter.onSyncSuccess(entity);
            }
            if (curUploadTask != null) {
                Log.e("CloudSyncManager", "update one category sync progress data , get data success ");
                if (mRecyclerDivider.getVisibility() != View.VISIBLE) {
                    mRecyclerDivider.setVisibility(View.VISIBLE);
                }
                if (com.talrobex.cloudbackup.CloudSyncManager.SyncTypes.isValid(entity.getType())) {
                    mAdapter.updateSingleCategory(curUploadTask);
                }
            } else {
                Log.e("CloudSyncManager", "update one category sync progress data , get data failed ");
            }
        }
        if (CloudSyncManager.isBackupFinished()) {
            mAdapter.updateCompleteStatus(true);
        }
    }

    /**
     * The animation is started only when absent or not yet started, so repeated calls do not
     * restart a rotation already running. While a backup is running locally, the button stays
     * disabled and the retry link hidden.
     */
    private void updateSyncBtnRotateState() {
        if (CloudSyncManager.hasLocalBackup()) {
            Animation syncRotateAnimation = mSync.getAnimation();
            // 同步并且没有开启动画，就重新开启动画
            if (syncRotateAnimation == null || !syncRotateAnimation.hasStarted()) {
                CloudStatusUtilsKt.startAnimation(mSync);
            }
            mSync.setEnabled(false);
            mSyncRetry.setVisibility(View.GONE);
        } else {
            CloudStatusUtilsKt.stopAnimation(mSync);
            mSync.setEnabled(true);
        }
    }

    /**
     * Skipped when the login path already made the query. It otherwise runs only when no backup is
     * in progress and assureAutoSyncSatisfy allows it.
     */
    private void requestCloudSyncQuery() {
        // 如果已经进行过云端查询，就不需要再次云端查询
        if (!hasQueryWhenInit && CloudSyncManager.isBackupFinished()) {
            if (assureAutoSyncSatisfy()) {
                showProgressDialog(false, null);
                CloudSyncManager.cancelBackup();
            }
        }
    }

    /**
     * Offline shows nothing. On mobile data with auto-sync and Wi-Fi-only both on, the network
     * dialog opens with choice 0. On Wi-Fi with auto-sync on, the tip is shown once and the flag
     * is persisted. The flag stops the repeated initDialog calls after event 4 from showing the
     * tip again.
     */
    private void showAutoSyncTipIfNeed() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        if (PrivacySettings.getCloudBackupAutoSync() && PrivacySettings.getCloudBackupSyncOnlyInWifi() && !NetworkUtils.isWifiConnected()) {
            mSyncState.setImageResource(R.drawable.ic_cloud_backup_enabled_yet);
            mSyncText.setText(R.string.cloud_backup_enabled_yet);
            mMobileNetworkDialog.showForChoice(0);
        } else if (NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupAutoSync() && !PrivacySettings.getCloudBackupAutoSyncShown()) {
            mAutoSyncTipDialog.show();
            PrivacySettings.setCloudBackupAutoSyncShown(true);
        }
    }

    /**
     * Shows the dialog only when a space root path is set and DocumentsUtils reports that SD card
     * permission is still needed. The instance is reused, and a dialog that is already showing is
     * not shown again.
     */
    private void showSdPermissionDialog() {
        if (!TextUtils.isEmpty(SpaceStorage.INSTANCE.getSpaceRoot()) && DocumentsUtils.INSTANCE.needsSdcardPermission(this)) {
            if (mLoadSdPermissionsDialog == null) {
                mLoadSdPermissionsDialog = new LoadSdPermissionsDialog(this, "cloud_main");
            }
            if (!mLoadSdPermissionsDialog.isShowing()) {
                mLoadSdPermissionsDialog.show();
            }
        }
    }

    /**
     * Uses the same Wi-Fi-only test as the tip path, but opens the network dialog with choice 1,
     * whose Continue calls mAdapter.doRetry. It relies on initDialog having created
     * mMobileNetworkDialog.
     */
    private final CloudBackupCategoryUsageAdapter.OnRetryClickListener onRetryClickListener = () -> {
        if (PrivacySettings.getCloudBackupAutoSync() && PrivacySettings.getCloudBackupSyncOnlyInWifi() && !NetworkUtils.isWifiConnected()) {
            mSyncState.setImageResource(R.drawable.ic_cloud_backup_enabled_yet);
            mSyncText.setText(R.string.cloud_backup_enabled_yet);
            mMobileNetworkDialog.showForChoice(1);
        } else {
            mAdapter.doRetry();
        }
    };

    /**
     * Registered by observe and removed in onDestroy. Each method logs and ignores a null entity
     * before touching any view.
     */
    private CloudTaskListener mSyncCallback = new CloudTaskListener() {
        @Override
        public void onStart(CloudEntity entity) {
            if (entity == null) {
                Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback onStart: current entity is null");
                return;
            }
            // Events 0 and 1 reload all categories and the sync button. Every non-null start then
            // switches the status area to syncing.
            if (entity.getEvent() == 0 || entity.getEvent() == 1) {
                Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback onStart: update all Category data in " + entity.getEvent());
                updateCategoryData();
                updateSyncBtnRotateState();
            }
            updateSyncingStatusData();
        }

        @Override
        public void onComplete(CloudEntity entity) {
            if (entity == null) {
                Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback onComplete: current entity is null");
                return;
            }
            Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback " + entity.getKey() + " file sync completed");
            // Event 4 closes the progress dialog opened by a manual sync, login or query. A full
            // backup starts only while the screen is not paused and no backup is running locally.
            if (entity.getEvent() == 4) {
                Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback onComplete: scan cloud-sync queue suc , dismiss loading dialog:" + this);
                dismissProgressDialog();
                if (!CloudSyncManager.hasLocalBackup() && !isPaused) {
                    // Posting through a view runs the callback on the main thread. The completion
                    // updates run only when the callback's integer is zero or below.
                    CloudSyncManager.runFullBackup(isManualSync, integer -> mGoogleAccount.post(() -> {
                        if (integer <= 0) {
                            updateUIWhenAllTaskCompleted();
                            updateCategoryProgressUI(entity, false);
                        }
                    }));
                }
                updateSyncStatusData();
                updateCategoryData();
                // Re-running initDialog keeps the log-off and network dialogs, which are created
                // once and only dismissed if showing. It keeps the one auto-sync tip dialog too,
                // so the rating below waits for the tip's dismissal, and re-checks whether to
                // show a tip.
                initDialog();
            }
            // For sync events, the rating prompt needs a successful finish and no auto-sync tip on
            // screen. The finished-backup refresh and the per-category success update then run.
            if (com.talrobex.cloudbackup.CloudSyncManager.isSyncType(entity.getEvent())) {
                // 自动同步提示框正在展示时，不弹出评分框
                if (isSyncSuccess() && !mAutoSyncTipDialog.isShowing()) {
                    RateUsHelper.showRateDialog(CloudBackupSettingActivity.this, 5, null);
                }
                updateUIWhenAllTaskCompleted();
                updateCategoryProgressUI(entity, false);
            }
        }

        // Mirrors onComplete for event 4, except that the status is refreshed only when no backup
        // is running locally and no new backup is started. Sync-event errors mark their category
        // failed through updateCategoryProgressUI with true.
        @Override
        public void onError(int code, CloudEntity entity, Exception exception) {
            if (entity == null) {
                Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback onError: current entity is null , error code = " + code);
                return;
            }
            if (entity.getEvent() == 4) {
                Log.e("CloudSyncManager", "CloudBackupSetting register Sync Callback onError: scan cloud-sync queue error , dismiss loading dialog");
                dismissProgressDialog();
                if (!CloudSyncManager.hasLocalBackup()) {
                    updateSyncStatusData();
                }
                updateCategoryData();
                initDialog();
            }
            Log.e("CloudSyncManager", "oCloudBackupSetting register Sync Callback " + entity.getKey() + " file sync onError");
            if (entity.getFile() != null) {
                Log.e("CloudSyncManager", "one file sync onError : name = " + entity.getFile().filePath + ", type = " + entity.getType() + ", event = " + entity.getEvent());
            }
            if (com.talrobex.cloudbackup.CloudSyncManager.isSyncType(entity.getEvent())) {
                updateUIWhenAllTaskCompleted();
                updateCategoryProgressUI(entity, true);
            }
        }
    };

    @Override
    public boolean checkActivityAlive() {
        return isActivityDestroyed();
    }
}
