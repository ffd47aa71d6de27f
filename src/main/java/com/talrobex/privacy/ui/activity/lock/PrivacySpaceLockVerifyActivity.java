/*
 * Shows the lock screen that guards either this app's own vault or another locked app, which
 * mLockAppPkgName tells apart, and reacts to the verification results that BaseLockVerifyActivity
 * delivers through onSuccess and onFailure. Failure counters drive the intruder selfie, the
 * forget-password dialog and hiding the fingerprint icon. Success either opens the next page or
 * finishes through onAnimFinish, which may chain a selfie guide or a rating page. Around the lock
 * it also manages a popup menu, a permission banner, a speed-clean bubble or an in-window push
 * card, and an unlock native ad. Delayed hides share mHandler, which onDestroy clears.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.DirNameCache;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.RtlUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdDisplayPolicy;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.application.AppStateHolder;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.bean.PushConfigResponse;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockVerifyActivity;
import com.talrobex.privacy.lib.core.ui.view.floating.PopupMenuView;
import com.talrobex.privacy.lib.opengl.ShatterAnimListener;
import com.talrobex.privacy.ui.CameraCapture;
import com.talrobex.privacy.ui.activity.FiveStarActivity;
import com.talrobex.privacy.ui.activity.RetrievePwdActivity;
import com.talrobex.privacy.ui.activity.ShowSelfiePhotoActivity;
import com.talrobex.privacy.ui.activity.ThemeActivity;
import com.talrobex.privacy.ui.activity.clean.ProcessClearActivity;
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.EventDispatcher;
import com.talrobex.privacy.work.browser.IntentLauncher;
import com.talrobex.privacy.work.browser.ServerTalkHelper;
import com.talrobex.privacy.work.manager.AppLockManager;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.talrobex.privacy.work.push.PushNotifier;
import com.talrobex.privacy.work.push.info.IPushCondition;

/**
 * 隐私空间、其它App锁屏验证页面
 */
public class PrivacySpaceLockVerifyActivity extends BaseLockVerifyActivity implements PopupMenuView.MenuListener, ShatterAnimListener {

    // 连续指纹验证出错此数，不再显示指纹图标
    private static final int STOP_FINGER_PRINT_FAILURE_COUNT = 4;

    // 连续几次解锁失败时进行拍照
    private static final int TAKE_PICTURE_FAILURE_COUNT = 3;
    /**
     * DirNameCache key that is set the first time the speed bubble is inflated, so
     * showNotificationDialog never inflates the bubble again after that.
     */
    public static final String NOTIFICATION_DIALOG = "notification_dialog";
    /**
     * PrefHelper key that showPush writes with the current time each time it shows the in-window
     * push card.
     */
    public static final String PRE_SHOW_NOTIFICATION_VERIFY = "pre_show_notification_verify";
    public static final String SHOW_NOTIFICATION_VERIFY_DATE = "show_notification_verify_date";

    private ImageView mIvMore;
    /**
     * Created on the main thread in field initialisation and holds the bubble and push-card
     * timeouts. onDestroy and a click on the push card remove all of its pending callbacks.
     */
    private Handler mHandler = new Handler();
    // 点击是否来自指纹提示
    private boolean mIsFingerPrintTipClick;
    private PopupWindow mMenuWindow;
    /**
     * Counts consecutive failures of password type 3. It is reset on success and each time the
     * forget-password dialog is shown.
     */
    private int mFailureCount;
    /**
     * Counts consecutive fingerprint errors (code 3). Reaching STOP_FINGER_PRINT_FAILURE_COUNT
     * hides the icon and stops fingerprint auth.
     */
    private int mFingerprintFailureCount;
    /**
     * Assigned in onCreate only when the selfie switch, the camera and the camera permission all
     * hold, and left null otherwise.
     */
    private CameraCapture mSurfaceHolderCallback;
    private SurfaceHolder mSurfaceHolder;
    private View imageDot;
    /**
     * Speed bubble inflated from a ViewStub; stays null until showNotificationDialog reaches the
     * inflate step.
     */
    private ViewGroup layoutDialog;
    /**
     * Push card inflated from its ViewStub by showPush.
     */
    private ViewGroup layoutWindow;

    @Override
    protected boolean supportSkin() {
        return true;
    }

    @Override
    protected void initHeader() {
        // Registering this activity as the shatter listener is what makes onAnimStart and
        // onAnimFinish run here; the top padding is forced to 30dp whatever the layout set.
        mRootLayout = findViewById(R.id.root_layout);
        mRootLayout.setShatterAnimListener(this);
        mRootLayout.setPadding(mRootLayout.getPaddingLeft(), DensityUtils.dp2px(this, 30f),
                mRootLayout.getPaddingRight(), mRootLayout.getPaddingBottom());

        mIvMore = findViewById(R.id.iv_more);
        mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        imageDot = findViewById(R.id.imageDot);
        mIvFingerprint = findViewById(R.id.iv_fingerprint);
        mIvAppIcon = findViewById(R.id.iv_app_icon);
        mAdContainer = findViewById(R.id.ad_container);
        if (!showFingerPrintIcon()) {
            mIvFingerprint.setVisibility(View.GONE);
        }
        Drawable drawable;
        // An empty package or this app's own package shows the launcher icon; any other package
        // shows that app's icon, and a null icon leaves the layout default in place.
        if (TextUtils.isEmpty(mLockAppPkgName) || TextUtils.equals(mLockAppPkgName, "com.talrobex.privacy")) {
            drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
        } else {
            drawable = AppUtils.getAppIcon(mLockAppPkgName);
        }
        if (drawable != null) {
            mIvAppIcon.setImageDrawable(drawable);
        }
        mSurfaceView = findViewById(R.id.surface_view);
        // Posted so it runs after layout, because showNotificationDialog reads the root width and
        // the rocket's left edge to place the bubble. The bubble wins: the push card is tried only
        // when no bubble was shown and the user-present flag is not set.
        mRootLayout.post(new Runnable() {
            @Override
            public void run() {
                Boolean shown = showNotificationDialog();
                if (PushConfigPrefs.isUserPresentThisTime()) return;
                if (!shown) showWindowNotification();
            }
        });

        // Paired with deleteObserver in onDestroy so the listener does not outlive the activity.
        EventDispatcher.getInstance().addObserver(observer);
    }

    @Override
    protected void initPermissionTip() {
        ThreadUtils.runOnBackground(() -> {
            // The permission banner is built only while the app lock status is STATUS_ON. The
            // check runs off the UI thread, and the view work returns to it.
            if (AppLockContentProvider.getStatus() != AppLockContentProvider.STATUS_ON) {
                // 如果不是使用usage开启锁屏避免浪费性能不调用cursor游标查询是否有权限
                return;
            }
            // Back on the UI thread, initPermissionTipView still decides whether the banner is
            // actually added.
            ThreadUtils.runOnUiThread(this::initPermissionTipView);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When any of these checks fails, mSurfaceHolder stays null, and onFailure's null check
        // then skips every intruder picture.
        if (PrivacySettings.getIntruderSelfieSwitch()
                && DeviceUtils.isCameraAvailable(false)
                && DeviceUtils.hasCameraPermission(AppContext.get())) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHolderCallback = new CameraCapture(this);
            mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        }
        doStatistics();
        ServerTalkHelper.requestGlobalConfig();
        PayManager.getInstance().queryPurchases();

        // Runs once per creation, while the ads in onResume are reloaded on every return to the
        // foreground.
        showUnLockNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRootLayout.resumeAnim();
        // Preloads the home, private-message interstitial and finish ads each time the page
        // resumes, so they can be ready after unlock.
        AdManager.getInstance().loadHomeAd(this);
        AdManager.getInstance().loadInterstitialAd(this, AdConstants.AdScene.scenePrivateMessageEnterInsert);
        AdManager.getInstance().loadFinishAd(this);
        AppLockDataManager.getInstance().setReady(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with resumeAnim in onResume so the root layout's animation only runs while the
        // page is in front.
        mRootLayout.pauseAnim();
    }

    @Override
    protected void onDestroy() {
        // Pending bubble and push-card timeouts are removed first so they cannot touch views after
        // destruction, then the home-key observer is unregistered before super.
        mSurfaceHolderCallback = null;
        mHandler.removeCallbacksAndMessages(null);
        EventDispatcher.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    /**
     * The open event is always sent; the show event carrying the password type and package is sent
     * only when the lock is not for this app's own package.
     */
    private void doStatistics() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_open_activity", false);
        if (!TextUtils.equals(mLockAppPkgName, "com.talrobex.privacy")) {
            String[] params = new String[]{StatisticsReporter.getPasswordType(), mLockAppPkgName};
            StatisticsReporter.getInstance().sendStatisticWithExpands("app_lock", "lock_open_show", params, false);
        }
    }

    /**
     * Resets both failure counters before any branch. A private-message flow launches the pending
     * intent, returns RESULT_OK and stops here. For other apps, the package is cached and the
     * unlock count grows. After that, only type 3 continues: the own package opens mNextPageIntent
     * if set and finishes, while another app finishes through onAnimFinish, which runs its
     * follow-up pages.
     */
    @Override
    public void onSuccess(int passwordType, int usageType) {
        mFailureCount = 0;
        mFingerprintFailureCount = 0;
        PrivacySettings.incrementUnlockNativeShowCount();
        if (mIsFromPrivateMessage) {
            IntentLauncher.launchPendingIntent(this, mNextPagePendingIntent, mLockAppPkgName);
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (!TextUtils.equals(mLockAppPkgName, "com.talrobex.privacy")) {
            // 将上锁APP缓存起来
            AppLockManager.getInstance().cacheLockedApp(mLockAppPkgName);
            // 开锁成功计数累加
            PrivacySettings.incrementUnlockSucCount();
        }
        // Every password type other than 3 ends here, after the counters and caching above.
        if (passwordType != 3) {
            return;
        }
        if ("com.talrobex.privacy".equals(mLockAppPkgName)) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("main_lock", "main_unclock_suc", StatisticsReporter.getPasswordType(), false);
            if (mNextPageIntent != null) {
                startActivity(mNextPageIntent);
            }
            finish();
        } else {
            onAnimFinish();
        }
    }

    /**
     * Only type 3 is counted. Example with attempts = 5: failures 3, 4 and 5 each take a picture,
     * the fifth also opens the dialog and resets the count to 0, so the next picture needs three
     * more failures.
     */
    @Override
    public void onFailure(int passwordType, int code, String message) {
        if (passwordType != 3) {
            return;
        }
        // The check is ">=", so a picture is taken on every failure from the third on, not only on
        // the third.
        if (++mFailureCount >= TAKE_PICTURE_FAILURE_COUNT) {
            // 连续解锁3次失败，进行拍照操作
            if (mSurfaceHolder != null && PrivacySettings.getIntruderSelfieSwitch() && DeviceUtils.hasCameraPermission(AppContext.get())) {
                mSurfaceHolderCallback.takePicture();
            }
        }
        // Runs after the picture check, so the failure that reaches the limit can take a picture
        // and then reset the counter.
        if (mFailureCount >= LockConfigManager.getInstance().getConfig().attempts) {
            // 连续解锁失败达到上限，弹出忘记密码弹框
            showForgetDialog();
            mFailureCount = 0;
        }

        // Fingerprint errors 1 to 3 show the error icon for 1000 ms, and the fourth hides the icon
        // and stops listening. Code 1 shows a toast only when invisible patterns are on.
        if (code == 3) {
            if (++mFingerprintFailureCount >= STOP_FINGER_PRINT_FAILURE_COUNT) {
                // 连续错误四次隐藏指纹图标、停止指纹监听
                mIvFingerprint.setVisibility(View.GONE);
                stopFingerprintAuth();
            } else {
                mIvFingerprint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_fingerprint_verify_error, null));
                // A fresh Handler rather than mHandler, so onDestroy's removeCallbacksAndMessages
                // does not cancel this icon reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIvFingerprint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_fingerprint_verify, null));
                    }
                }, 1000);
            }
        } else if (code == 1 && AppLockDataManager.getInstance().isInvisiblePatterns()) {
            ToastHelper.showToastAsync(AppContext.get().getString(R.string.pattern_do_not_match));
        }
    }

    private void dismissMenu() {
        // Does nothing when the menu was never built or is already closed.
        if (mMenuWindow == null || !mMenuWindow.isShowing()) {
            return;
        }
        mMenuWindow.dismiss();
    }

    private void showMenu() {
        // The popup is built once and reused. It is focusable and closes on outside touch. Its
        // extra items are hidden unless the lock is for another app.
        if (mMenuWindow == null) {
            PopupMenuView view = new PopupMenuView(this);
            view.setListener(this);
            mMenuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            if (!(!TextUtils.isEmpty(mLockAppPkgName) &&
                    !TextUtils.equals(mLockAppPkgName, "com.talrobex.privacy"))) {
                view.hideItems();
            }
            mMenuWindow.setOutsideTouchable(true);
        }
        if (mMenuWindow.isShowing()) {
            return;
        }
        // The negative x offset of the icon's width shifts the popup left so that it opens toward
        // the screen content.
        mMenuWindow.showAsDropDown(mIvMore, -mIvMore.getWidth(), 0);
    }

    @Override
    protected int defaultBgColor() {
        return ResourcesCompat.getColor(getResources(), R.color.white, null);
    }

    @Override
    public void onAnimStart() {
        // Hides the lock UI as soon as the shatter animation starts, so only the animation remains
        // visible.
        mRootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimFinish() {
        // Finishes first and then starts the follow-up. The selfie guide takes priority, and the
        // rating page opens only when rating is enabled and the user did not leave through back.
        finish();
        if (mIsFingerPrintTipClick) {
            showVipFingerprintGuide();
            mIsFingerPrintTipClick = false;
        }
        if (PrivacySettings.getShowSelfieTipsDialog()) {
            // 跳转到自拍入侵照片引导页面
            startActivity(ShowSelfiePhotoActivity.createIntent());
        } else if (RateUsHelper.isRateEnabled() && !mClickedBack) {
            // 弹出评价框
            FiveStarActivity.start();
        }
    }

    @Override
    public void onForgetPwdItemClick() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_forget_password", false);
        dismissMenu();
        // 跳转到找回或重置页面
        RetrievePwdActivity.start(this, !"com.talrobex.privacy".equals(mLockAppPkgName));
    }

    @Override
    public void onThemesItemClick() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_theme", false);
        dismissMenu();
        // 跳转到选择主题页面
        ThemeActivity.start(this);
        // Unlike forget-password and settings, choosing themes also closes the lock page.
        finish();
    }

    @Override
    public void onSettingsItemClick() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_setting", false);
        dismissMenu();
        // 跳转到应用锁设置页面
        AppLockSettingActivity.start(this, false);
    }

    @Override
    public void onMenuOutSideClick() {
        dismissMenu();
    }

    @Override
    protected boolean isOwnPackage() {
        return "com.talrobex.privacy".equals(mLockAppPkgName);
    }

    private void retrievePwdByEmail() {
        startActivity(new Intent(this, RetrievePwdActivity.class));
    }

    private void showForgetDialog() {
        // The dialog cannot be dismissed by an outside touch. Confirm opens RetrievePwdActivity
        // with no extras. The show statistic is sent right after show(), whichever button is later
        // pressed.
        new CommonPromptDialog.Builder(this)
                .setCancelOnTouchOutside(false)
                .setTitleText(getString(R.string.forget_password_title))
                .setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setConfirmButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 通过邮箱重新找回
                        retrievePwdByEmail();
                        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_click_forget_password", false);
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "forget_pwd_ok", false);
                    }
                })
                .setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance().sendStatistic("dlg_action", "forget_pwd_close", false);
                    }
                }).create().show();
        StatisticsReporter.getInstance().sendStatistic("dlg_action", "forget_pwd_show", false);
    }

    private void initPermissionTipView() {
        boolean isLockThirdApp = isLockOtherApp();
        View permissionTipLayout = LayoutInflater.from(this).inflate(R.layout.layout_verify_permission_tip, mRootLayout, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) permissionTipLayout.getLayoutParams();
        // Inflating with attachToRoot false can leave no params, so a full-width, wrap-height
        // FrameLayout fallback is used. It is then pinned to the bottom.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.BOTTOM;
        // The banner is attached only for another app's lock that lacks the lock permission.
        // Tapping it opens the permission flow and finishes this page.
        if (isLockThirdApp && !DeviceUtils.hasLockPermission(this)) {
            permissionTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionTransitionActivity.start(PrivacySpaceLockVerifyActivity.this, false);
                    StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_permission_banner_click", false);
                    finish();
                }
            });
            StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_permission_banner_show", false);
            mRootLayout.addView(permissionTipLayout, layoutParams);
        }
    }

    private boolean isLockOtherApp() {
        // True only for a non-empty package that differs from this app's own.
        return !TextUtils.isEmpty(mLockAppPkgName) &&
                !TextUtils.equals(mLockAppPkgName, "com.talrobex.privacy");
    }

    private boolean showFingerPrintIcon() {
        // Without fingerprint hardware the answer is false. Otherwise another app's lock needs the
        // other-app fingerprint setting, and the own or empty package needs the vault fingerprint
        // setting.
        if (!FingerprintAuthManager.getInstance().isAvailable()) return false;
        if (!isLockOtherApp() || !AppLockDataManager.getInstance().isOtherAppFingerprintOpen()) {
            return !isLockOtherApp() && AppLockDataManager.getInstance().isVaultFingerprintOpen();
        }
        return true;
    }


    @Override
    public void startFingerprintAuth() {
        super.startFingerprintAuth();
    }

    private void FlipAnimatorXViewShow(final View outView, final View inView, final long duration) {
        /* 前半部分旋转动画 */
        final ObjectAnimator animatorOutview = ObjectAnimator.ofFloat(outView, "rotationX", 0F, 90F);
        final ObjectAnimator animatorInview = ObjectAnimator.ofFloat(inView, "rotationX", -90F, 0F);
        animatorInview.setInterpolator(new OvershootInterpolator(2.0f));
        animatorOutview.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                outView.setVisibility(View.GONE);
                animatorInview.setDuration(duration).start();
                inView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorOutview.setDuration(duration).start();
    }

    private void showVipFingerprintGuide() {
        if (!isOwnPackage()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 300);

        }
    }

    private Boolean showWindowNotification(){
        // Without write permission nothing is shown. Otherwise any inflated bubble is hidden
        // first, and the interval gate, the index lookup and showPush follow in that order.
        if(!RequestPermissionsUtils.checkWritePermissions(this)) {
            return false;
        }
        if(layoutDialog != null) layoutDialog.setVisibility(View.INVISIBLE);
        long intervalMinute = PushConfigPrefs.getPushInterval("APP_LOCK");
        long differenceMs = System.currentTimeMillis() - PushConfigPrefs.getLastPushTime("APP_LOCK");
        // The push interval is stored in minutes. For example, 30 minutes gives 1,800,000 ms, so a
        // last push 10 minutes ago (600,000 ms) returns false.
        long intervalMs = intervalMinute * 60 * 1000;
        if(differenceMs < intervalMs) {
            Logger.log("PushNotify", "在push间隔时间内,interval=" + intervalMinute);
            return false;
        }

        int nextIndex = PushNotifier.findAvailableIndex("APP_LOCK");

        // -1 from findAvailableIndex means no push condition is available.
        if(nextIndex == -1) {
            // 没可推的
            return false;
        }

        IPushCondition pushCondition = PushNotifier.conditions.get(nextIndex);
        boolean ret = showPush(pushCondition);
        // The index, the per-type time and the overall push time are saved only after a successful
        // show, so a failed show does not restart the interval.
        if (ret) {
            // 记录这次类型id
            PushConfigPrefs.setLastPushIndex("APP_LOCK", nextIndex);
            PushConfigPrefs.setLastPushTimeWithId("APP_LOCK", pushCondition.getType(), System.currentTimeMillis());
            // 记录最后一次推送通知的时间
            PushConfigPrefs.setLastPushTime("APP_LOCK", System.currentTimeMillis());
        }
        return ret;
    }

    /**
     * The return value tells the caller whether to skip the push card. It is true when no config
     * exists or when the bubble was shown, and false otherwise.
     */
    private Boolean showNotificationDialog() {
        if (!RequestPermissionsUtils.checkWritePermissions(this)) {
            return false;
        }
        PushConfigResponse.PushConfig config = PushConfigPrefs.getPushConfig();
        if (config == null) {
            Logger.log("PushNotify", "未获取到push config配置,不显示");
            return true;
        }
        ImageView imageViewRocket = findViewById(R.id.iv_rocket);
        boolean enterSpeedState = config.isEnterSpeedState();
        // The rocket is visible only when the speed state is enabled; the red dot stays until a
        // click marks it shown.
        imageViewRocket.setVisibility(enterSpeedState ? View.VISIBLE : View.INVISIBLE);
        if (!enterSpeedState) {
            return false;
        }
        imageDot.setVisibility(PushConfigPrefs.isRocketDotShown() ? View.GONE : View.VISIBLE);
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_top_quick_show", false);
        imageViewRocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushConfigPrefs.markRocketDotShown();
                imageDot.setVisibility(View.GONE);
                // Starts ProcessClearActivity from the stored app context when there is one, and
                // falls back to this activity's application context.
                if(AppStateHolder.getAppContext() != null) {
                    ProcessClearActivity.start(AppStateHolder.getAppContext());
                } else {
                    ProcessClearActivity.start(getApplicationContext());
                }
                StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_top_quick_click", false);
            }
        });
        // 泡泡提示
        if (!config.isSpeedBubbleTipState()) {
           return false;
        }
        // This once-only flag makes every later call return false before the ViewStub is inflated
        // a second time.
        if (DirNameCache.getBoolean(NOTIFICATION_DIALOG, false)) {
            return false;
        }
        ViewStub layoutDialogStub = findViewById(R.id.layoutDialog);
        layoutDialog = (ViewGroup) layoutDialogStub.inflate();
        layoutDialog.setVisibility(View.VISIBLE);
        if(!RtlUtils.isRtl()) {
            // In LTR, the bubble's right edge is aligned with the rocket's left edge. For example,
            // a root width of 1080 and a rocket left of 960 give a rightMargin of 120. RTL uses
            // the rocket's right edge as the end margin.
            int rightMargin = mRootLayout.getWidth() - imageViewRocket.getLeft();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutDialog.getLayoutParams();
            layoutParams.rightMargin = rightMargin;
            layoutDialog.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutDialog.getLayoutParams();
            layoutParams.setMarginEnd(imageViewRocket.getRight());
            layoutDialog.setLayoutParams(layoutParams);
        }
        // Set as soon as the bubble appears, not on click, so it shows at most once even if it is
        // ignored.
        DirNameCache.putBoolean(NOTIFICATION_DIALOG, true);
        findViewById(R.id.textDescGoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushConfigPrefs.markRocketDotShown();
                imageDot.setVisibility(View.GONE);
                layoutDialog.setVisibility(View.INVISIBLE);
                if(AppStateHolder.getAppContext() != null) {
                    ProcessClearActivity.start(AppStateHolder.getAppContext());
                } else {
                    ProcessClearActivity.start(getApplicationContext());
                }
                StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_quick_bubble_lick", false);
            }
        });
        // Hides the bubble after the configured number of seconds; for example, 5 becomes 5000 ms.
        // The hide is skipped once the activity is finishing.
        mHandler.postDelayed(()->{
            if(isFinishing()) return;
            layoutDialog.setVisibility(View.GONE);
        }, config.getSpeedBubbleTipShowTime() * 1000L);
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_quick_bubble_show", false);
        return true;
    }

    /**
     * A home-key event finishes this page only while it is the top activity; any other reason is
     * ignored.
     */
    private final EventDispatcher.HomeKeyListener observer = new EventDispatcher.HomeKeyListener() {
        @Override
        protected void onEvent(String reason) {
            if(TextUtils.equals("homekey", reason)) {
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity == PrivacySpaceLockVerifyActivity.this) finish();
            }
        }
    };

    /**
     * Inflating replaces the ViewStub in the hierarchy, so this works once per activity. Type 2
     * selects the quick statistics and every other type the clean ones. The method always returns
     * true. After 3000 ms the card hides and a system notification is posted, unless a click has
     * already cleared mHandler.
     */
    public boolean showPush(IPushCondition condition) {
        ViewStub layoutWindowStub = findViewById(R.id.layoutWindow);
        layoutWindow = (ViewGroup) layoutWindowStub.inflate();
        layoutWindow.setVisibility(View.VISIBLE);
        String statsStr = condition.getType() == 2 ? "lock_msg_quick_show" : "lock_msg_clean_show";
        StatisticsReporter.getInstance().sendStatistic("app_lock", statsStr, false);
        ((ImageView) (layoutWindow.findViewById(R.id.imageTrash))).setImageResource(condition.getIconRes());
        ((TextView) (layoutWindow.findViewById(R.id.textDesc))).setText(condition.getContent());
        PrefHelper.putLong(PRE_SHOW_NOTIFICATION_VERIFY, System.currentTimeMillis());
        ((TextView) (layoutWindow.findViewById(R.id.textGoto))).setText(condition.getTitle());
        layoutWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushConfigPrefs.markRocketDotShown();
                imageDot.setVisibility(View.GONE);
                layoutWindow.setVisibility(View.INVISIBLE);
                // Clearing mHandler cancels the pending hide-and-notify post, so clicking the card
                // prevents the system notification.
                mHandler.removeCallbacksAndMessages(null);
                Intent intent = condition.getIntent();
                // NEW_TASK is required because the intent is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                String statsStr = condition.getType() == 2 ? "lock_msg_quick_click" : "lock_msg_clean_click";
                StatisticsReporter.getInstance().sendStatistic("app_lock", statsStr, false);
            }
        });
        mHandler.postDelayed(()->{
            layoutWindow.setVisibility(View.INVISIBLE);
            PushNotifier.showNotification("APP_LOCK", condition);
        },3000);
        return true;
    }

    protected boolean showUnLockNativeAd() {
        // Starts with the ad container hidden and the app icon visible. The callbacks swap between
        // these two states, and AdDisplayPolicy decides whether the unlock native ad may show at
        // all.
        mAdContainer.setVisibility(View.INVISIBLE);
        mIvAppIcon.setVisibility(View.VISIBLE);

        return AdManager.getInstance().showNativeAdInView(mAdContainer.getContext(), AdConstants.AdScene.sceneUnlockNative, (ViewGroup) mAdContainer, new AdManager.AdShowCallback() {
            @Override
            public boolean canShow() {
                return AdDisplayPolicy.canShowNativeUnlock();
            }

            @Override
            public void onViewShown() {
                Logger.log("AdMgr", "showUnlockNativeAd failed");
                mIvAppIcon.setVisibility(View.VISIBLE);
                mAdContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onViewHidden() {
                Logger.log("AdMgr", "showUnlockNativeAd Success");
                mIvAppIcon.setVisibility(View.GONE);
                mAdContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected @Nullable Drawable defaultBgDrawable() {
        return null;
    }

    /**
     * Left empty because this page shows its ad through showUnLockNativeAd, which onCreate calls.
     */
    @Override
    protected void showNativeAd() {
        // do nothing
    }
}
