/*
 * Runs the trash scan-and-clean screen: a static entry point skips to the result page if a full
 * clean happened recently, and otherwise launches this activity. Each onResume checks storage
 * access (read/write permissions before Android R, all-files access from R on) and either requests
 * it or starts the presenter's scan once. Presenter callbacks update the shared category cards and
 * the header size. When ClearTrashView finishes, the activity either shows the result directly or
 * starts the real clear together with a reveal animation, and the end of that animation opens
 * ClearResultActivity. mTotalCleanSize is set by setTopView, read to choose between those two
 * paths, and counted down by the animation.
 */
package com.talrobex.privacy.ui.activity.clean;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.ui.adapter.clean.TrashClearScanAdapter;
import com.talrobex.privacy.ui.animation.TrashResultAnimator;
import com.talrobex.privacy.ui.dialog.RequestPermissionDialog;
import com.talrobex.privacy.ui.widget.RotateAnimListener;
import com.talrobex.privacy.ui.widget.clean.CleanResultView;
import com.talrobex.privacy.ui.widget.clean.ClearTrashView;
import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.SdkVersion;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.EventDispatcher;
import com.talrobex.privacy.work.model.clean.CleanCardModel;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderModel;
import com.talrobex.privacy.work.presenter.clean.TrashCleanPresenter;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashClearUtils;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;
import com.qihoo.cleandroid.sdk.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 垃圾清理
 */
public class TrashClearActivity extends BaseTrashClearActivity {
    /**
     * Preference key under which start() records the time of each launch.
     */
    public static final String TRASH_CLEAR_ACTIVITY_OP = "trash_clear_activity_op";
    /**
     * Milliseconds added per finished category, so the card updates appear one after another
     * instead of all at once.
     */
    private static final int SINGLE_TASK_DELAY = 800;
    /**
     * Running delay summed across onSingleTaskEnd calls and never reset in this class, so the nth
     * matching category is posted at n times 800 ms, e.g. the third at 2400 ms.
     */
    private long mSingleJunkDelay = 0;

    private RecyclerView mScanListView;
    private TrashClearScanAdapter mScanAdapter;
    /**
     * Card models held both here and by the adapter; they are changed in place and then shown with
     * notifyDataSetChanged.
     */
    private List<CleanCardModel> mScanCategories;
    private TextView mTvHeaderScanSize;
    private TextView mTvHeaderUnit;
    private TextView mTvHeaderScanDesc;
    private LinearLayout mScanProgressLayout;
    private LinearLayout mCleanAnimView;
    private ClearTrashView mClearTrushView;
    private TrashResultAnimator mAnimHelper;
    /**
     * Selected size from setTopView, used for the result text; unlike mTotalCleanSize, the
     * animation does not change it.
     */
    private long mSelectedTrashSize;

    private RequestPermissionDialog mPermissionDialog;
    /**
     * Missing storage permissions; filled only on versions before R.
     */
    private List<String> mRequiredPermissions;
    /**
     * True on R and later when all-files access is missing; requestPermission uses it to choose
     * between a system request and going straight to granted.
     */
    private boolean mRequireStorageManager = false;

    private PackageManager mPackageManager;
    /**
     * Guards the scan so it starts only once even though every onResume calls checkPermission;
     * onDestroy resets it.
     */
    private boolean mIsPermissionGenerated;
    private EventDispatcher.HomeKeyListener mHomeKeyObserver;

    /**
     * Remaining size shown during the clear animation; it starts at the selected size, and zero or
     * less sends the clear listener straight to the result page.
     */
    private long mTotalCleanSize;


    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * Reports the click first, then compares the last full clean with the configured interval;
     * e.g. with a 30 minute interval and a clean 10 minutes ago, it returns a result-page intent
     * with size 0. The "from" extra is added only when non-empty.
     */
    public static Intent createIntent(Context context, String from) {
        StatisticsReporter.getInstance().sendStatisticWithExtra("clean", "entry_click", from, false);
        long time = PrivacySettings.getLastAllSelectedCleanTrashTime();
        if (System.currentTimeMillis() - time < TimeUnit.MINUTES.toMillis(PrivacySettings.getTrashCleanIntervalMinutes())) {
            return ClearResultActivity.createIntent(context,
                    new CleanResultHeaderModel(CleanResultView.TRASH_CLEAR_TYPE,context.getString( R.string.trash_clear_result_interval_desc), 0, R.string.trash_clear_title), from);
        }
        Intent intent = new Intent(context, TrashClearActivity.class);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        return intent;
    }

    /**
     * Clears the field only when the dialog was showing, so a dialog that was built but not shown
     * is kept and reused by onPermissionDenied.
     */
    private void dismissPermissionDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    /**
     * When showing is true, it opens the app's settings page and shows a toast; the result is
     * picked up later by the permission check in onResume. Otherwise, on R and later it asks for
     * all-files access only when mRequireStorageManager is set, and on older versions an empty
     * list counts as granted.
     */
    private void requestPermission(final boolean showing) {
        dismissPermissionDialog();
        if (showing) {
            DeviceUtils.openPermissionSettings(this);
            ToastHelper.showToastAsync(getString(R.string.sdcard_permission_system_toast));
        } else {
            if (SdkVersion.isAtLeastR()) {
                if (!mRequireStorageManager) {
                    onPermissionGranted();
                } else {
                    RequestPermissionsUtils.requestWritePermissions(this, 10009, false);
                }
            } else {
                if (mRequiredPermissions == null || mRequiredPermissions.size() == 0) {
                    this.onPermissionGranted();
                    return;
                }
                ActivityCompat.requestPermissions(this, mRequiredPermissions.toArray(new String[0]),
                        10009);
            }
        }
    }

    /**
     * Each call makes its own currentTimeMillis call; the third stamp is the one createIntent
     * checks against the clean interval.
     */
    private void setLastCleanTime() {
        PrivacySettings.setLastCleanTrashTime(System.currentTimeMillis());
        PrivacySettings.setLastOutsideDialogShowTime(System.currentTimeMillis());
        PrivacySettings.setLastAllSelectedCleanTrashTime(System.currentTimeMillis());
    }

    /**
     * Records the launch time and adds FLAG_ACTIVITY_NEW_TASK when the context is not an
     * AppCompatActivity, e.g. a service or application context.
     */
    public static void start(Context context) {
        PrefHelper.putLong(TRASH_CLEAR_ACTIVITY_OP, System.currentTimeMillis());
        Intent starter = TrashClearActivity.createIntent(context);
        if (!(context instanceof AppCompatActivity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Runs on every resume. Below M, storage is treated as granted. Before R, it gathers missing
     * read/write permissions; from R on, it checks all-files access. Any denial goes to
     * onPermissionDenied(false, false), which shows the rationale dialog.
     */
    @Override
    public void checkPermission() {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.onPermissionGranted();
        } else {
            if (!SdkVersion.isAtLeastR()) {
                mRequiredPermissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mRequiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mRequiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                hasPermission = mRequiredPermissions.size() == 0;
            } else {
                hasPermission = Environment.isExternalStorageManager();
                mRequireStorageManager = !hasPermission;
            }

            if (hasPermission) {
                this.onPermissionGranted();
            } else {
                onPermissionDenied(false, false);
            }
        }
    }

    /**
     * Used when nothing is left to clear: it opens the result page with the interval text and size
     * 0, then finishes after 500 ms so the result screen opens before this one closes.
     */
    @Override
    public void directShowClearResult() {
        ClearResultActivity.start(this, new CleanResultHeaderModel(CleanResultView.TRASH_CLEAR_TYPE, getString(R.string.trash_clear_result_interval_desc), 0, R.string.trash_clear_title), mFrom);
        mCleanAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * presenter must already exist here, because buildClearItems supplies the card list that the
     * adapter and the scan callbacks share.
     */
    @Override
    public void initView() {
        mFrom = getIntent().getStringExtra("from");
        AppLockManager.getInstance().dismissLock(PrivacySpaceApplication.context());
        initToolbar(getString(R.string.trash_clear_title));
        mTvHeaderScanSize = findViewById(R.id.tv_header_size);
        mTvHeaderUnit = findViewById(R.id.tv_header_unit);
        mTvHeaderScanDesc = findViewById(R.id.tv_header_scan_desc);
        mScanProgressLayout = findViewById(R.id.layout_scan_progress);
        mClearTrushView = findViewById(R.id.trash_clear_view);
        mScanListView = findViewById(R.id.scan_list);
        mScanListView.setLayoutManager(new LinearLayoutManager(TrashClearActivity.this));
        mScanListView.setHasFixedSize(true);
        mScanCategories = presenter.buildClearItems();
        mScanAdapter = new TrashClearScanAdapter(mScanCategories);
        mScanListView.setAdapter(mScanAdapter);
        mCleanAnimView = (LinearLayout) findViewById(R.id.ll_clean_anim);
        mPackageManager = getApplicationContext().getPackageManager();

        // Records the push click time only for launches from a push.
        if (TextUtils.equals(mFrom, "from_push")) {
            PushConfigPrefs.saveLastPushClickTime(1, System.currentTimeMillis());
        }
        // The observer is registered on each initView and removed in onDestroy; it reports a quit
        // only for the "homekey" reason.
        if (mHomeKeyObserver == null) {
            mHomeKeyObserver = new EventDispatcher.HomeKeyListener() {
                @Override
                protected void onEvent(String reason) {
                    if (TextUtils.equals("homekey", reason)) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("clean", "clean_scan_quit", "home", false);
                    }
                }
            };
        }
        EventDispatcher.getInstance().addObserver(mHomeKeyObserver);
    }

    /**
     * Opts out of the app lock, matching initView, which dismisses the lock through
     * AppLockManager.
     */
    @Override
    protected boolean startWithAppLock() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it stops both animations, cancels any scan or clear
        // still running, and reports the quit.
        super.onBackPressed();
        if (mClearTrushView != null) {
            mClearTrushView.stop();
        }
        if (mAnimHelper != null) {
            mAnimHelper.stopAnimation();
        }
        if (presenter.isScanning()) {
            presenter.cancelScan();
        }
        if (presenter.isClearing()) {
            presenter.cancelClear();
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("clean", "clean_scan_quit", "back", false);
    }

    @Override
    public void onClick(View v) {
        // One button serves both stages: during a scan it cancels the scan, otherwise it starts
        // clearing.
        if (presenter.isScanning()) {
            presenter.cancelScan();
        } else {
            presenter.clear();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Resetting the flag lets a new instance scan again; unregistering the observer drops the
        // dispatcher's reference to this activity.
        super.onDestroy();
        mIsPermissionGenerated = false;
        if (mClearTrushView != null) {
            mClearTrushView.stop();
        }
        if (null != mHomeKeyObserver) {
            EventDispatcher.getInstance().deleteObserver(mHomeKeyObserver);
            mHomeKeyObserver = null;
        }
    }

    /**
     *
     * @param needOpenSetting 是否需要开启系统界面来设置权限 true对应到禁止且不再提示，false对应禁止但允许提示
     */
    @Override
    public void onPermissionDenied(boolean needOpenSetting, boolean greenApkStyle) {
        // greenApkStyle finishes the activity; from onRequestPermissionsResult this happens on an
        // ordinary denial. needOpenSetting goes to the settings page. Otherwise a non-cancelable
        // dialog is shown whose OK button calls requestPermission(false), i.e. the system request.
        dismissPermissionDialog();
        if (greenApkStyle) {
            finish();
            return;
        }
        if (needOpenSetting) {
            requestPermission(true);
            return;
        }

        // Built only once; dismissPermissionDialog nulls it only after it was shown.
        if (mPermissionDialog == null) {
            mPermissionDialog = new RequestPermissionDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.sdcard_permission_title))
                    .setMessage(getString(R.string.sdcard_permission_desc))
                    .setOkButton(getString(R.string.permission_permit), (view) -> {
                        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                            mPermissionDialog.dismiss();
                        }
                        requestPermission(needOpenSetting);
                    })
                    .create();
        }
        // Showing a dialog on a finishing or destroyed activity fails, so in that case the dialog
        // and its statistic are skipped.
        if (!isFinishing() && !isActivityDestroyed()) {
            mPermissionDialog.show();
            StatisticsReporter.getInstance().sendStatistic("clean", "clean_Permission_tips", false);
        }
    }

    @Override
    public void onPermissionGranted() {
        dismissPermissionDialog();
        // Both guards are needed: the presenter's started flag and this activity's own flag, so
        // repeated grants on resume do not restart the scan.
        if (!presenter.isScanStarted() && !mIsPermissionGenerated) {
            presenter.startScan(false);
            mIsPermissionGenerated = true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only handles request code 10009 with a non-empty result. neverAsk reflects the last
        // denied permission; e.g. write denied with a rationale still allowed, then read denied
        // permanently, gives neverAsk true and opens settings, while an ordinary denial finishes
        // the activity.
        if (10009 == requestCode && grantResults.length > 0) {
            boolean allPermissionsGranted = true;
            boolean neverAsk = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                }
            }
            String extra;
            if (allPermissionsGranted) {
                this.onPermissionGranted();
                extra = "suc";
            } else {
                this.onPermissionDenied(neverAsk, !neverAsk);
                extra = "fail";
            }
            StatisticsReporter.getInstance().sendStatisticWithExtra("clean", "clean_Permission_click", extra, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission check on each resume picks up access granted in the settings page.
        AdManager.getInstance().loadExitAds(this);
        checkPermission();
    }

    @Override
    protected TrashCleanPresenter createPresenter() {
        return new TrashCleanPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_trash;
    }

    /**
     * Runs when one category finishes scanning. The shown size is normally clearSize, and category
     * 34 is special-cased. Each matching card gets a delayed update that disables it, sets its
     * size text, refreshes the header total and redraws the list.
     */
    @Override
    public void onSingleTaskEnd(int junkCategory, long foundJunkSize, long clearSize, final long totalSize) {
        Logger.debug(TAG, "onSingleTaskEnd junkCategory " + junkCategory);
        long desJunkSize = clearSize;
        // category 34 shows its found size only when scanning useless apks is enabled
        if (junkCategory == 34) {
            desJunkSize = PrivacySettings.getScanUselessApk() ? foundJunkSize : 0;
        }
        final String sizeText = FormatUtils.formatTrashSize(desJunkSize);
        for (final CleanCardModel category : mScanCategories) {
            if (junkCategory == category.type) {
                mSingleJunkDelay += SINGLE_TASK_DELAY;
                // Each posted update captures this call's totalSize, so the header totals appear
                // in completion order despite the delay.
                ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        category.enabled = false;
                        category.desc = sizeText;
                        updateScanningJunkSize(totalSize);
                        mScanAdapter.notifyDataSetChanged();
                    }
                }, mSingleJunkDelay);
            }
        }
    }

    /**
     * No-op: single finds do not change the UI; cards change only in onSingleTaskEnd.
     */
    @Override
    public void onFoundJunk(int junkCategory, long foundJunkSize, long totalFoundJunkSize, TrashInfo trashInfo) {

    }


    /**
     * One selected size feeds three fields: the inherited mClearableLength, the result text size,
     * and the countdown total.
     */
    @Override
    public void setTopView(List<TrashCategory> categories) {
        long selectedSize = TrashClearUtils.getResultInfo(categories).selectedSize;
        mClearableLength = selectedSize;
        mSelectedTrashSize = selectedSize;

        mTotalCleanSize = selectedSize;
    }


    @Override
    public void showClearFinish() {
        // Stamps the clean times, opens the result page with the formatted selected size, and
        // finishes after 500 ms.
        setLastCleanTime();
        ClearResultActivity.start(this, new CleanResultHeaderModel(CleanResultView.TRASH_CLEAR_TYPE, String.format(getString(R.string.trash_clear_result_desc), FormatUtils.formatTrashSize(mSelectedTrashSize)),
                mSelectedTrashSize, R.string.trash_clear_title), mFrom);
        mCleanAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * No-op: clearing starts from the ClearTrashView listener or onClick, with no confirmation
     * step.
     */
    @Override
    public void showCleanConfirmDialog(List<TrashInfo> junks, long totalClearSize) {

    }

    /**
     * No-op: the clearing UI is built in startClearAnima instead.
     */
    @Override
    public void showClearingView(List<TrashCategory> categoryList) {

    }

    @Override
    public void showScannedView(boolean scanned) {
        super.showScannedView(scanned);
    }

    /**
     * Hides the scan progress, shows the animation area, and builds the animator from the
     * presenter's category list. The rotation runs for the animator's total duration, and its end
     * calls showClearFinish. The reveal's progress counts the header size down.
     */
    private void startClearAnima() {
        mScanProgressLayout.setVisibility(View.INVISIBLE);
        mCleanAnimView.setVisibility(View.VISIBLE);
        mAnimHelper = new TrashResultAnimator();
        mAnimHelper.showCategories(this, mCleanAnimView, presenter.getCategoryList());
        mClearTrushView.startRotateAnimation(mAnimHelper.getTotalAnimationDuration(), (float) mAnimHelper.getItemCount() / 2, new RotateAnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                showClearFinish();
            }
        });
        mAnimHelper.startReveal(new TrashResultAnimator.ScanAnimationListener() {
            @Override
            public void onAnimationFinished() {
                Logger.debug(TAG, "TrashClearAnimImpl animEnd");
            }

            @Override
            public void onProgress(float finalGarbageDiff, boolean allAnimationFinished) {
                // Compound assignment narrows to long; e.g. 1000 minus 2.5f stores 997. Forcing 0
                // when all animations finish removes any remainder left by the float steps.
                mTotalCleanSize -= finalGarbageDiff;
                if (allAnimationFinished) {
                    mTotalCleanSize = 0;
                }
                String[] totalSizeStrs = FormatUtils.getFormatSizeSource(mTotalCleanSize);
                mTvHeaderScanSize.setText(totalSizeStrs[0]);
                mTvHeaderUnit.setText(totalSizeStrs[1]);
            }
        });
    }

    /**
     * Re-enables every card and sets the listener that ClearTrashView calls when it finishes; the
     * listener posts to the UI thread and chooses by mTotalCleanSize.
     */
    @Override
    public void showScanningView() {
        StatisticsReporter.getInstance().sendStatistic("clean", "clean_scan_show", false);
        mScanListView.setVisibility(View.VISIBLE);
        for (CleanCardModel model : mScanCategories) {
            model.enabled = true;
        }
        mClearTrushView.setClearListener(new ClearTrashView.ClearFinishListener() {
            @Override
            public void onFinished() {
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "start clear");
                        // Zero or less means setTopView reported nothing selected, or has not set
                        // a value yet.
                        if (mTotalCleanSize <= 0) {
                            setLastCleanTime();
                            directShowClearResult();
                        } else {
                            mScanListView.setVisibility(View.GONE);
                            presenter.clear();
                            startClearAnima();
                        }
                    }
                });
            }
        });
        mScanAdapter.notifyDataSetChanged();
        // Makes the progress area visible with an empty name before the first real progress
        // report.
        updateScanProgress(1, 100, "");
    }

    @Override
    public void updateScanProgress(int pathCount, int totalCount, String name) {
        if (mScanProgressLayout.getVisibility() != View.VISIBLE) {
            mScanProgressLayout.setVisibility(View.VISIBLE);
        }
        mTvHeaderScanDesc.setText(getString(R.string.desc_scanning, name));
    }

    @Override
    public void updateScanningJunkSize(long totalJunkSize) {
        String[] totalSizeStrs = FormatUtils.getFormatSizeSource(totalJunkSize);
        Logger.debug(TAG, "updateScanningJunkSize totalSizeStrs " + Arrays.toString(totalSizeStrs));
        mTvHeaderScanSize.setText(totalSizeStrs[0]);
        mTvHeaderUnit.setText(totalSizeStrs[1]);
    }
}
