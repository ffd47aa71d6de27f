/*
 * Runs a memory-boost screen. It first checks for usage-access permission, and once both the
 * fade-in animation and the grant have happened it has the presenter scan, shows up to five
 * installed apps and starts clearing. Completion is tracked as two bit flags, one from the
 * presenter and one from the view's animation, both delivered through a handler that holds the
 * activity weakly. Only when both bits are set does it open the result screen and finish itself.
 * The static factories log the entry source and skip straight to the result screen if a boost ran
 * within the configured interval.
 */
package com.talrobex.privacy.ui.activity.clean;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.permission.AccessChecker;
import com.talrobex.privacy.ui.activity.permission.PermissionSettingGuideActivity;
import com.talrobex.privacy.ui.dialog.RequestPermissionDialog;
import com.talrobex.privacy.ui.widget.clean.CleanResultView;
import com.talrobex.privacy.ui.widget.clean.ProcessClearView;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.EventDispatcher;
import com.talrobex.privacy.work.browser.UsageSettingMonitor;
import com.talrobex.privacy.work.clean.result.ClearContract;
import com.talrobex.privacy.work.listener.ScanResultCallback;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderModel;
import com.talrobex.privacy.work.presenter.clean.ProcessClearPresenter;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.qihoo.cleandroid.sdk.i.processclear.AppPackageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ProcessClearActivity extends BaseActivity<ProcessClearPresenter> implements ClearContract.ClearView, ScanResultCallback, ProcessClearView.OnProcessClearListener {
    public static final String PROCESS_CLEAR_ACTIVITY_OP = "process_clear_activity_op";
    private static final int REQ_CODE = 1001;
    /**
     * The two message codes are distinct bits so they can be OR-ed into mStatus; together they
     * give MSG_CLEAR_ALL_FINISH = 0x110.
     */
    private static final int MSG_CLEAR_FINISH = 0x10;
    private static final int MSG_CLEAR_ANIM_FINISH = 0x100;
    /**
     * 清理结束且清理动画显示完毕
     */
    private static final int MSG_CLEAR_ALL_FINISH = MSG_CLEAR_FINISH | MSG_CLEAR_ANIM_FINISH;
    private ProcessClearView mProcessClearView;
    private Handler mMainHandler = new Handler();
    /**
     * Count shown on the result screen, taken from the scan summary's selectedCount rather than
     * from the apps displayed.
     */
    private int mRecycleAppCount;
    /**
     * Receives both completion messages; the weak reference keeps a pending message from holding a
     * destroyed activity.
     */
    private Handler mInnerHandler = new WeakActivityHandler(this);
    /**
     * Set when the user taps the dialog's OK button; the next checkPermission reports success or
     * failure once and then clears it.
     */
    private boolean isClick = false;
    /**
     * This flag and hasGrantPermission are the two readiness gates that isReadyToScan requires
     * together.
     */
    private boolean mShowClearViewAlpha = false;
    private boolean hasGrantPermission = false;
    private boolean mHasShowedPermissionDialog = false;
    private UsageSettingMonitor mUsageSettingMonitor;
    private RequestPermissionDialog mPermissionDialog;
    private EventDispatcher.HomeKeyListener mHomeKeyObserver;

    /**
     * 当前执行状态
     */
    private int mStatus;
    /**
     * True from onStartScan until both completion bits arrive; while set, onPermissionGranted
     * ignores new grants, so returning from settings mid-clean does not start a second scan.
     */
    private boolean mIsClearing;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_process_clear;
    }

    @Override
    protected void initView() {
        initToolbar(getString(R.string.txt_boost));
        mProcessClearView = findViewById(R.id.process_clear_view);
        mProcessClearView.setOnProcessClearListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            String from = intent.getStringExtra("from");
            // A launch from a push notification records its click time under slot 2.
            if(TextUtils.equals(from, "from_push")) {
                PushConfigPrefs.saveLastPushClickTime(2, System.currentTimeMillis());
            }
        }

        // The lock is dismissed here, and startWithAppLock returns false, so this screen opens
        // without the app lock.
        AppLockManager.getInstance().dismissLock(getApplicationContext());
        // Scanning cannot begin until this fade-in ends, because onAnimationEnd is what sets the
        // animation gate.
        mProcessClearView.fadeIn(200L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mProcessClearView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShowClearViewAlpha = true;
                isReadyToScan();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The observer is created once per instance, registered below and removed in onDestroy; it
        // only reports a quit statistic when the reason is the home key.
        if(mHomeKeyObserver == null) {
            mHomeKeyObserver = new EventDispatcher.HomeKeyListener() {
                @Override
                protected void onEvent(String reason) {
                    if (TextUtils.equals("homekey", reason)) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("quick", "quick_scan_quit", "home", false);
                    }
                }
            };
        }
        EventDispatcher.getInstance().addObserver(mHomeKeyObserver);
        // The permission check runs immediately, so the permission gate and the animation gate can
        // complete in either order.
        checkPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying REQ_CODE rerun the permission check.
        if(requestCode==REQ_CODE) {
            checkPermission();
        }
    }

    /**
     * The scan starts only when both gates are true, and both are reset first so a repeated call
     * cannot start another scan. For example, if permission is already granted, the scan starts
     * when the fade-in ends.
     */
    private void isReadyToScan() {
        if(mShowClearViewAlpha && hasGrantPermission) {
            mShowClearViewAlpha = false;
            hasGrantPermission = false;
            presenter.startScan();
        }
    }

    public void onPermissionGranted() {
        if(mIsClearing)
            return;
        hasGrantPermission = true;
        isReadyToScan();
    }

    /**
     * Shows at most one dialog at a time. Cancelling it finishes the activity, and OK opens the
     * usage-access settings and marks the click for reporting.
     */
    public void onPermissionDenied() {
        if(mPermissionDialog!=null && mPermissionDialog.isShowing()) {
            return;
        }

        mPermissionDialog = new RequestPermissionDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle(getString(R.string.boost_permission_title))
                        .setCanceledOnTouchOutside(false)
                        .setMessage(getString(R.string.boost_permission_desc))
                        .setOkButton(getString(R.string.boost_permission_btn), v -> {
                            reqUsageStatsPermission();
                            isClick = true;
                        })
                        .setOnCancelListener(dialog -> {
                            finish();
                        })
                        .create();
        mPermissionDialog.show();
        StatisticsReporter.getInstance().sendStatistic("quick", "quick_Permission_tips", false);
    }

    public void checkPermission() {
        if(!AccessChecker.hasUsageAccess(this)) {
            onPermissionDenied();
            if(isClick) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("quick", "quick_Permission_click", "fail", false);
                isClick = false;
            }
        } else {
            // Access is now granted, so an open request dialog is closed before scanning proceeds.
            if(mPermissionDialog!=null && mPermissionDialog.isShowing()) {
                mPermissionDialog.dismiss();
                mPermissionDialog = null;
            }
            onPermissionGranted();
            if(isClick) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("quick", "quick_Permission_click", "suc", false);
                isClick = false;
            }
        }
    }

    @Override
    public void onBackPressed() {

        StatisticsReporter.getInstance().sendStatisticWithExtra("quick", "quick_scan_quit", "back", false);
        super.onBackPressed();
    }

    @Override
    protected ProcessClearPresenter createPresenter() {
        return new ProcessClearPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending completion messages are removed so tryShowCleanResult cannot run after
        // destruction.
        if(mInnerHandler!=null) {
            mInnerHandler.removeMessages(MSG_CLEAR_ANIM_FINISH);
            mInnerHandler.removeMessages(MSG_CLEAR_FINISH);
        }
        mProcessClearView.clearAnimation();

        if (mHomeKeyObserver != null) {
            EventDispatcher.getInstance().deleteObserver(mHomeKeyObserver);
            mHomeKeyObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.talrobex.privacy.ads.AdManager.getInstance().onActivityResumed(this);
        // The permission is rechecked only while the dialog is still open, which is the case when
        // the user comes back from the settings screen.
        if(mPermissionDialog!=null && mPermissionDialog.isShowing()) {
            checkPermission();
        }


    }

    @Override
    public void onStartScan() {
        mIsClearing = true;
        StatisticsReporter.getInstance().sendStatistic("quick", "quick_scan_show", false);
        // Spinning is posted to the view's queue so it runs on the UI thread after pending layout
        // work.
        mProcessClearView.post(new Runnable() {
            @Override
            public void run() {
                mProcessClearView.startSpin();
            }
        });
    }

    @Override
    public void onStopScan(boolean canceled) {
        // Shuffles a copy of the presenter's list and looks only at its first five positions. Apps
        // no longer installed are skipped without replacement, so fewer than five may be shown;
        // with eight apps of which two of the first five are uninstalled, three are displayed.
        final List<AppPackageInfo> shuffle = new ArrayList<>(presenter.getAppList());
        Collections.shuffle(shuffle, new Random());
        final List<AppPackageInfo> selected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (i >= shuffle.size()) {
                break;
            }
            AppPackageInfo info = shuffle.get(i);
            if (!AppUtils.isAppInstalled(info.packageName)) {
                continue;
            }
            selected.add(info);
        }

        mRecycleAppCount = (int) presenter.getResultSummary().selectedCount;
        mProcessClearView.post(new Runnable() {
            @Override
            public void run() {
                mProcessClearView.showApps(selected);
            }
        });

        // Clearing starts at once; the posted showApps call runs later on the view's queue.
        presenter.startClear();
    }

    @Override
    public void onStartClear() {
    }

    @Override
    public void onStopClear(boolean away) {
        // The finish bit is sent whether or not away is set.
        mInnerHandler.sendEmptyMessage(MSG_CLEAR_FINISH);
    }


    /**
     * OR-s the incoming bit into mStatus and continues only when both bits are present. If the
     * clear message arrives first, mStatus becomes 0x10 and the method returns; the animation
     * message then makes it 0x110 and the result screen opens. A repeated message of the same bit
     * changes nothing.
     */
    private void tryShowCleanResult(int currentStatus) {
        mStatus |= currentStatus;
        if (mStatus != MSG_CLEAR_ALL_FINISH) {
            return;
        }
        mIsClearing = false;
        Logger.e("clear all finish");
        // 保存最后清理时间
        PrivacySettings.setLastCleanProcessTime(System.currentTimeMillis());

        ClearResultActivity.start(this, new CleanResultHeaderModel(CleanResultView.MEMORY_CLEAR_TYPE, getString(R.string.device_optimized), mRecycleAppCount, R.string.txt_boost), mFrom);

        // The activity finishes 500 ms after the result screen is started.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }

    @Override
    public void onProcessClearAnimEnd() {
        mInnerHandler.sendEmptyMessage(MSG_CLEAR_ANIM_FINISH);
    }

    @Override
    public void success() {
        Intent intent = new Intent();
        intent.setClass(this, ProcessClearActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);

    }

    @Override
    public void failure() {

    }

    /**
     * Forwards only the two completion codes to tryShowCleanResult; other codes are ignored.
     */
    private static class WeakActivityHandler extends Handler {
        private WeakReference<ProcessClearActivity> activityRef;

        WeakActivityHandler(ProcessClearActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcessClearActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLEAR_ANIM_FINISH:
                case MSG_CLEAR_FINISH:
                    activity.tryShowCleanResult(msg.what);
                    break;
            }
        }
    }

    /**
     * Does nothing below Lollipop. Otherwise it opens the usage-access settings and, 600 ms later,
     * places the guide screen over them. The monitor is stopped before it is restarted, so only
     * one instance of it runs.
     */
    private void reqUsageStatsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        AccessChecker.openUsageAccessSettings(this);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionSettingGuideActivity.start(ProcessClearActivity.this, PermissionSettingGuideActivity.TYPE_USAGE_SETTING);
            }
        }, 600L);

        if (mUsageSettingMonitor == null) {
            mUsageSettingMonitor = new UsageSettingMonitor();
        } else {
            mUsageSettingMonitor.stop();
        }
        mUsageSettingMonitor.start(this);
    }


    public static void start(Context context) {
        Intent intent = getStartIntent(context);
        context.startActivity(intent);
    }

    @Override
    protected boolean startWithAppLock() {
        return false;
    }

    /**
     * Uses "from_icon" as the source and adds NEW_TASK when the context is not an
     * AppCompatActivity, since starting an activity from a non-activity context requires it.
     */
    public static Intent getStartIntent(Context context) {
        Intent fromIcon = createIntent(context,"from_icon");
        if (!(context instanceof AppCompatActivity)) {
            fromIcon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return fromIcon;
    }

    /**
     * Logs the entry click, then compares the time since the last boost with the interval in
     * minutes. With an interval of 3 and a last boost 2 minutes ago, it returns a result-screen
     * intent reporting 0 apps; otherwise it returns an intent for this screen that carries the
     * source.
     */
    public static Intent createIntent(Context context, String from) {
        StatisticsReporter.getInstance().sendStatisticWithExtra("quick", "entry_click", from, false);
        long lastClean = PrivacySettings.getLastCleanProcessTime();
        if (System.currentTimeMillis() - lastClean < TimeUnit.MINUTES.toMillis(PrivacySettings.getBoostIntervalMinutes())) {
            return ClearResultActivity.createIntent(context, new CleanResultHeaderModel(CleanResultView.MEMORY_CLEAR_TYPE, context.getString(R.string.device_optimized), 0L, R.string.txt_boost), from);
        } else {
            Intent intent = new Intent(context, ProcessClearActivity.class);
            intent.putExtra("from", from);
            return intent;
        }
    }


}
