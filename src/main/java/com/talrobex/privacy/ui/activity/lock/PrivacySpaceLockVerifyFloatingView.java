/*
 * Shows the floating verification screen over a locked app and runs everything around that check:
 * fingerprint launch, intruder photo capture, a native ad, a usage-access banner, a speed rocket
 * tip and an in-window push card. Attaching to the window starts fingerprint, ad loading,
 * statistics, a config request and the ad-click receiver, and detaching undoes the fingerprint,
 * overlay and receiver work. Wrong attempts with code 3 are counted: the first one creates a 1x1
 * overlay SurfaceView for the camera, and from the third on a picture is taken. After layout, a
 * posted task tries the rocket bubble first and tries the push card only if the bubble did not
 * appear; the card is rate-limited by an interval stored per event. Success resets the count and,
 * for lock type 3, suspends the view.
 */
package com.talrobex.privacy.ui.activity.lock;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.DirNameCache;
import com.talrobex.framework.utils.LayoutUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdDisplayPolicy;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.application.AppStateHolder;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.bean.PushConfigResponse;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.core.ui.activity.FingerprintActivity;
import com.talrobex.privacy.lib.core.ui.view.floating.BaseLockVerifyFloatingView;
import com.talrobex.privacy.lib.core.ui.view.floating.PopupMenuView;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.lock.LockFloatingManager;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.ui.CameraCapture;
import com.talrobex.privacy.ui.activity.FiveStarActivity;
import com.talrobex.privacy.ui.activity.ShowSelfiePhotoActivity;
import com.talrobex.privacy.ui.activity.clean.ProcessClearActivity;
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.ServerTalkHelper;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.talrobex.privacy.work.push.PushNotifier;
import com.talrobex.privacy.work.push.info.IPushCondition;

/**
 * 普通密码锁的锁解
 */

public class PrivacySpaceLockVerifyFloatingView extends BaseLockVerifyFloatingView {

    /**
     * Threshold for taking an intruder photo; it is separate from the configured attempts limit
     * that opens the menu.
     */
    private static final int MAX_FAILURE_COUNT = 3;
    /**
     * Counts only failures with code 3; it resets on success and whenever it reaches the
     * configured attempts limit.
     */
    private int failureCount;
    /**
     * Bound to the surfaceView holder; it is non-null only after the overlay was created, and that
     * gates takePicture.
     */
    private CameraCapture surfaceCallback;
    /**
     * Created lazily on the first counted failure, added to the window manager, then removed and
     * cleared on detach.
     */
    @Nullable
    protected SurfaceView surfaceView;
    /**
     * Set in attachKeyCatcher; onDetachedFromWindow needs it to remove the surface window.
     */
    @Nullable
    private WindowManager windowManager;

    private boolean fiveStarShown;
    /**
     * Inflated from a ViewStub only when the bubble is shown, so it stays null otherwise;
     * tryShowPushNotify checks for that.
     */
    private ViewGroup speedBubbleLayout;
    private ViewGroup notificationLayout;
    /**
     * Red dot on the rocket; every click path hides it and marks it shown in PushConfigPrefs.
     */
    private View dotView;

    public PrivacySpaceLockVerifyFloatingView(@NonNull Context context) {
        super(context);
    }


    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    private NativeAdClickReceiver adClickReceiver = new NativeAdClickReceiver();

    /**
     * Closes the whole floating lock view when the native ad click broadcast arrives; any other
     * action is ignored.
     */
    class NativeAdClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("native_ad_click_broadcast".equals(action)) {
                LockFloatingManager.getInstance().dismissFloatingView(context);
            }
        }
    }

    /**
     * Adds surfaceView as a 1x1 window at the bottom-end corner, giving the camera a live surface
     * without covering the screen. Focus and the key listener route key events to onKey.
     * surfaceView must already exist, so this is called from onFailure only after it is created.
     */
    private void attachKeyCatcher() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.UNKNOWN;
        params.width = 1;
        params.height = 1;
        // NOT_TOUCH_MODAL lets touches outside this one-pixel window reach the windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        // Window type is chosen by SDK: application overlay on 8.0 and later, toast on 4.4 to 5.x,
        // and system alert for 6.0 to 7.x and for anything before 4.4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setOnKeyListener(this);
        windowManager.addView(surfaceView, params);
    }

    /**
     * One open event is sent on every display; the second event, which carries the password type
     * and package, is sent only when the locked app is not this app.
     */
    private void logFloatWindowOpen() {
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_open_floatwindow", false);
        if (!TextUtils.equals(appPkgName, "com.talrobex.privacy")) {
            String passwordType = StatisticsReporter.getPasswordType();
            StatisticsReporter.getInstance().sendStatisticWithExpands("app_lock",
                    "lock_open_show",
                    new String[]{passwordType, appPkgName},
                    false);
        }
    }

    /**
     * 显示加速入口小火箭及气泡提示
     */
    private Boolean showQuickEntryTip() {
        // Returns true when no push config exists, and initLayout then skips the push card too. It
        // returns false when the rocket is hidden, bubbles are off or the bubble was already
        // shown, which gives the push card its turn. Only the full path returns true with a
        // visible bubble.
        ImageView rocketImageView = findViewById(R.id.iv_rocket);
        PushConfigResponse.PushConfig pushConfig = PushConfigPrefs.getPushConfig();
        if (pushConfig == null) {
            return true;
        }
        boolean isEnterSpeedState = pushConfig.isEnterSpeedState();
        // INVISIBLE rather than GONE keeps the rocket's space in the layout.
        rocketImageView.setVisibility(isEnterSpeedState ? View.VISIBLE : View.INVISIBLE);
        if (!isEnterSpeedState) {
            // 不显示火箭就不用显示泡泡
            return false;
        }
        // 如果点过 也就不显示小点，但还是可以弹出通知。
        dotView.setVisibility(PushConfigPrefs.isRocketDotShown() ? View.GONE : View.VISIBLE);
        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_top_quick_show", false);
        // A click marks the dot as seen for good and opens the cleaning screen, preferring the
        // application context held by AppStateHolder.
        rocketImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录之前小火箭显示状态
                dotView.setVisibility(View.GONE);
                PushConfigPrefs.markRocketDotShown();
                Context context = AppStateHolder.getAppContext() != null ? AppStateHolder.getAppContext() : getContext().getApplicationContext();
                Intent intent = ProcessClearActivity.getStartIntent(context);
                DeviceIdUtils.addNewTaskFlag(intent);
                context.startActivity(intent);
                StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_top_quick_click", false);
            }
        });

        // 依赖对应的push配置展示气泡
        if (!pushConfig.isSpeedBubbleTipState()) {
            return false;
        }

        // 泡泡文字只显示一次
        if (DirNameCache.getBoolean("notification_dialog", false)) {
            return false;
        }

        // ViewStub.inflate removes the stub from the tree, so this can run only once per view
        // instance.
        speedBubbleLayout = (ViewGroup) ((ViewStub) findViewById(R.id.layoutDialog)).inflate();
        speedBubbleLayout.setVisibility(View.VISIBLE);
        if (!LayoutUtils.isRtl()) {
            // The right margin equals the gap from the rocket's left edge to the layout's right
            // edge; for example, a width of 1080 and a rocket left of 960 give a margin of 120.
            // These values are valid only after layout, which is why initLayout posts this method.
            int distance = shatterLayout.getWidth() - rocketImageView.getLeft();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) speedBubbleLayout.getLayoutParams();
            layoutParams.rightMargin = distance;
            speedBubbleLayout.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) speedBubbleLayout.getLayoutParams();
            // In RTL the end margin is the rocket's right coordinate, mirroring the LTR
            // calculation.
            layoutParams.setMarginEnd(rocketImageView.getRight());
            speedBubbleLayout.setLayoutParams(layoutParams);
        }


        DirNameCache.putBoolean("notification_dialog", true);


        findViewById(R.id.textDescGoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushConfigPrefs.markRocketDotShown();
                // 记录之前小火箭显示状态
                dotView.setVisibility(View.GONE);
                speedBubbleLayout.setVisibility(View.INVISIBLE);
                Context context = AppStateHolder.getAppContext() != null ? AppStateHolder.getAppContext() : getContext().getApplicationContext();
                Intent intent = ProcessClearActivity.getStartIntent(context);
                DeviceIdUtils.addNewTaskFlag(intent);
                context.startActivity(intent);

                StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_quick_bubble_lick", false);
            }
        });
        // The configured show time is in seconds; for example, 5 gives 5000 ms before the bubble
        // hides.
        long hideDelay = pushConfig.getSpeedBubbleTipShowTime() * 1000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAttachedToWindow exists only from API 19; below that level the bubble is
                // hidden without the check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || isAttachedToWindow()) {
                    speedBubbleLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, hideDelay);

        StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_quick_bubble_show", false);


        return true;
    }

    @SuppressLint("DefaultLocale")
    private Boolean tryShowPushNotify() {
        // The bubble is hidden first so the bubble and the card are never visible together.
        if (speedBubbleLayout != null) {
            speedBubbleLayout.setVisibility(View.INVISIBLE);
        }

        String eventId = "APP_LOCK";
        long pushIntervalTime = PushConfigPrefs.getPushInterval(eventId);
        long lastPushTime = PushConfigPrefs.getLastPushTime(eventId);
        //push间隔时间内
        if (System.currentTimeMillis() - lastPushTime < (60 * 1000 * pushIntervalTime)) {
            Logger.log("PushNotify", "在push间隔时间内,interval=" + pushIntervalTime);
            return false;
        }

        // -1 means no condition is available for this event.
        int nextPushIndex = PushNotifier.findAvailableIndex(eventId);
        if (nextPushIndex == -1) {
            return false;
        }
        IPushCondition condition = PushNotifier.conditions.get(nextPushIndex);
        boolean result = showPushNotification(condition);
        // The index and timestamps are stored only on a true result; the interval check above
        // reads the last push time on the next run.
        if (result) {
            PushConfigPrefs.setLastPushIndex(eventId, nextPushIndex);
            PushConfigPrefs.setLastPushTime(eventId, System.currentTimeMillis());
            PushConfigPrefs.setLastPushTimeWithId(eventId, condition.getType(), System.currentTimeMillis());
        }
        return result;
    }

    /**
     * 如果支持指纹，则在后台持续监听
     */
    private void resumeFingerprintIfNeeded() {
        // Disables the auth manager, then launches FingerprintActivity 10 ms later;
        // stopFingerprintIfNeeded reverses each of these steps.
        AppLockDataManager dataManager = AppLockDataManager.getInstance();
        if (dataManager.isFingerprintOpen() && FingerprintAuthManager.getInstance().isAvailable()) {
            FingerprintAuthManager.getInstance().setEnabled(false);
            postFingerprintLaunch();
        }
    }

    /**
     * Main-looper handler shared by the fingerprint launch, the bubble hide and the card timer; a
     * card click clears all of its pending work, the fingerprint launch included.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private void postFingerprintLaunch() {
        // 延时启动指纹识别
        handler.postDelayed(fingerprintLaunchTask, 10);
    }


    /**
     * Kept as one field instance so stopFingerprintIfNeeded can remove exactly this callback.
     */
    private final Runnable fingerprintLaunchTask = () -> FingerprintActivity.start(AppLockManager.getInstance().getContext(), true);


    @Override
    protected PopupMenuView.MenuListener getItemClickListener() {
        // Menu clicks are handled by FloatingMenuClickListener, built with this view's context.
        return new FloatingMenuClickListener(getContext());
    }

    public void registerAdClickReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("native_ad_click_broadcast");
        // Not exported, so only broadcasts from this app reach the receiver; the flag exists from
        // Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(adClickReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(adClickReceiver, intentFilter);
        }
    }

    /**
     * The container stays hidden until the ad manager reports through the callback. canShow defers
     * to the count-based policy, onViewHidden reveals the container and hides the app icon, and
     * onViewShown brings the icon back.
     */
    protected boolean loadUnlockNativeAd() {
        adContainer.setVisibility(View.INVISIBLE);
        return AdManager.getInstance().showNativeAdInView(adContainer.getContext(), AdConstants.AdScene.sceneUnlockNative, (ViewGroup) adContainer, new AdManager.AdShowCallback() {
            @Override
            public boolean canShow() {
                return AdDisplayPolicy.skipNativeByCount();
            }

            @Override
            public void onViewShown() {
                Logger.log("AdMgr", "showUnlockNativeAd failed");
                appIconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onViewHidden() {
                Logger.log("AdMgr", "showUnlockNativeAd Success");
                appIconView.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Undoes the registration made on attach; it is called from onDetachedFromWindow.
     */
    public void unregisterAdClickReceiver() {
        getContext().unregisterReceiver(adClickReceiver);
        adClickReceiver = null;
    }

    @Override
    public void onAnimFinish() {
        // Closes the floating view first, then opens the selfie tips screen if enabled. Otherwise
        // it opens the rating screen when rating is enabled and onKey has not set handled.
        LockFloatingManager.getInstance().dismissFloatingView(AppLockManager.getInstance().getContext());
        if (PrivacySettings.getShowSelfieTipsDialog()) {
            AppContext.getInstance().startActivity(ShowSelfiePhotoActivity.createIntent());
        } else if (RateUsHelper.isRateEnabled() && !handled) {
            FiveStarActivity.start();
            fiveStarShown = false;
        }
    }

    @Override
    public void onAnimStart() {
        // The resetBackground override here also stops fingerprint listening.
        resetBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fingerprint setup runs before ad loading and statistics; setReady(false) is the last
        // step.
        if (AppLockDataManager.getInstance().isFingerprintOpen() && FingerprintAuthManager.getInstance().isAvailable()) {
            resumeFingerprintIfNeeded();
        }
        AdManager.getInstance().loadFinishAd(AppContext.getInstance());
        loadUnlockNativeAd();
        logFloatWindowOpen();
        ServerTalkHelper.requestGlobalConfig();
        registerAdClickReceiver();
        AppLockDataManager.getInstance().setReady(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFingerprintIfNeeded();
        // The surface is removed only if it was added, which requires both fields to be set.
        if (surfaceView != null && windowManager != null) {
            windowManager.removeView(surfaceView);
            surfaceView = null;
        }
        LockFloatingManager.getInstance().dismissMenu(AppContext.getInstance());
        surfaceView = null;
        surfaceCallback = null;
        unregisterAdClickReceiver();
    }


    @Override
    public void onFailure(int code, int remainingTimes, String errorMsg) {
        super.onFailure(code, remainingTimes, errorMsg);
        // Only code 3 is counted here; other codes get the base class handling alone.
        if (code == 3) {
            failureCount++;
            //实例化surfaceView
            if (failureCount == 1) {
                if (surfaceView == null &&
                        PrivacySettings.getIntruderSelfieSwitch() &&
                        DeviceUtils.isCameraAvailable(false) &&
                        DeviceUtils.isCameraAvailable(AppContext.getInstance())) {
                    surfaceView = new SurfaceView(getContext());
                    surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    surfaceCallback = new CameraCapture();
                    surfaceView.getHolder().addCallback(surfaceCallback);
                    attachKeyCatcher();
                }
            }
            // On the third counted failure (3 >= 3, with the surface present) a picture is taken,
            // and every later failure takes another until the count resets.
            if (failureCount >= MAX_FAILURE_COUNT &&
                    surfaceCallback != null &&
                    PrivacySettings.getIntruderSelfieSwitch() &&
                    DeviceUtils.isCameraAvailable(AppContext.getInstance())) {
                //满足拍照阈值，拍照
                surfaceCallback.takePicture();
            }
            // When the configured attempts are reached, the menu opens and the count returns to 0,
            // which restarts the photo threshold. With attempts of 5, photos are taken at failures
            // 3, 4 and 5, and the reset follows on failure 5.
            if (failureCount >= AppLockManager.getInstance().getConfig().attempts) {
                onMenuClick(null);
                failureCount = 0;
            }
            // Shows a mismatch toast when one attempt remains and invisible patterns are on.
            if (remainingTimes == 1 && AppLockDataManager.getInstance().isInvisiblePatterns()) {
                ToastHelper.showToastAsync((AppContext.getInstance().getString(R.string.pattern_do_not_match)));
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // When DeviceIdUtils asks for back to be intercepted, back closes the lock view and opens
        // the home screen. It also sets handled, so onAnimFinish skips the rating screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && DeviceIdUtils.shouldInterceptBack()) {
            LockFloatingManager.getInstance().dismissFloatingView(getContext());
            Intent launcherIntent = AppNavigator.createHomeIntent(getContext());
            DeviceIdUtils.addNewTaskFlag(launcherIntent);
            getContext().startActivity(launcherIntent);
            handled = true;
            return true;
        }
        return super.onKey(v, keyCode, event);
    }

    @Override
    public void onSuccess(int lockType, int serviceStartMode) {
        String passwordType = StatisticsReporter.getPasswordType();
        StatisticsReporter.getInstance().sendStatisticWithExpands("app_lock",
                "lock_open_suc",
                new String[]{passwordType, appPkgName},
                false);
        // Resets the failure count and increments the unlock native show counter on every success.
        failureCount = 0;
        PrivacySettings.incrementUnlockNativeShowCount();
        // Caches the unlocked package through the work.manager AppLockManager, a different class
        // from the lib.lock one used elsewhere in this view.
        if (!TextUtils.equals(getAppPkgName(), "com.talrobex.privacy")) {
            com.talrobex.privacy.work.manager.AppLockManager.getInstance().cacheLockedApp(getAppPkgName());
        }
        // Lock type 3 counts the success, closes the menu and suspends the floating view rather
        // than dismissing it.
        if (lockType == 3) {
            PrivacySettings.incrementUnlockSucCount();
            LockFloatingManager.getInstance().dismissMenu(getContext());
            LockFloatingManager.getInstance().suspendFloatingView(getContext());
        }
    }

    @Override
    protected int getBackgroundColor() {
        return ResourcesCompat.getColor(getResources(),R.color.white, null);
    }

    @Override
    protected void initContent(Context context) {
        // 权限引导条
        boolean permissionBannerShow = !TextUtils.isEmpty(appPkgName) && !TextUtils.equals(appPkgName, "com.talrobex.privacy");
        // Inflated with shatterLayout as parent but not attached, so the XML layout params are
        // produced; the null fallback covers layouts without params.
        View bannerView = LayoutInflater.from(context).inflate(R.layout.layout_verify_permission_tip, shatterLayout, false);
        FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        if (bannerParams == null) {
            bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        bannerParams.gravity = Gravity.BOTTOM;
        // The banner shows only for a non-empty package other than this app, and only while usage
        // access is missing.
        if (permissionBannerShow && !DeviceUtils.hasUsageAccess(context)) {
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the permission guide, then closes the menu and the lock view.
                    PermissionTransitionActivity.start(context, false);
                    LockFloatingManager.getInstance().dismissMenu(context);
                    LockFloatingManager.getInstance().dismissFloatingView(context);
                    StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_permission_banner_click", false);
                }
            });
            StatisticsReporter.getInstance().sendStatistic("app_lock", "lock_permission_banner_show", false);
            shatterLayout.addView(bannerView, bannerParams);
        }
    }

    @Override
    protected void initLayout(Context context) {
        super.initLayout(context);

        // dotView must be set before the posted task runs, because showQuickEntryTip uses it.
        dotView = findViewById(R.id.imageDot);

        // Top padding becomes 10 dp; the other sides keep their current values.
        shatterLayout.setPadding(shatterLayout.getPaddingLeft(), DensityUtils.dpToPx(10f), shatterLayout.getPaddingRight(), shatterLayout.getPaddingBottom());
        // Posted so that showQuickEntryTip reads measured widths and positions.
        shatterLayout.post(new Runnable() {
            @Override
            public void run() {
                Boolean tipShow = showQuickEntryTip();
                Logger.print("PushNotify", "是否展示了tips:" + tipShow);

                // If a notification was already shown this time, the card is skipped; the bubble
                // attempt above still runs.
                if (PushConfigPrefs.isUserPresentThisTime()) {
                    Logger.print("PushNotify", "解锁已经展示过通知");
                    return;
                }

                // The card is tried only when showQuickEntryTip returns false; a true from missing
                // config also blocks it.
                if (!tipShow) {
                    tryShowPushNotify();
                }
            }
        });
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void resetBackground() {
        // Stopping fingerprint here means any background reset also cancels authentication.
        super.resetBackground();
        stopFingerprintIfNeeded();
    }

    @Override
    protected void initHeader() {
        Drawable drawable;
        // Uses this app's own icon for an empty package or this app's package, and the locked
        // app's icon otherwise; a null drawable leaves the layout's icon unchanged.
        if (TextUtils.isEmpty(appPkgName) || TextUtils.equals(appPkgName, "com.talrobex.privacy")) {
            drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
        } else {
            drawable = AppUtils.getAppIcon(appPkgName);
        }
        if (drawable != null) {
            appIconView.setImageDrawable(drawable);
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /**
     * Reverses resumeFingerprintIfNeeded: re-enables the manager, drops any pending launch,
     * cancels authentication and moves FingerprintActivity to the back. It uses the same guard, so
     * nothing happens when fingerprint is off or unavailable.
     */
    protected void stopFingerprintIfNeeded() {
        AppLockDataManager dataManager = AppLockDataManager.getInstance();

        if (dataManager.isFingerprintOpen() && FingerprintAuthManager.getInstance().isAvailable()) {
            FingerprintAuthManager.getInstance().setEnabled(true);
            handler.removeCallbacks(fingerprintLaunchTask);
            FingerprintAuthManager.getInstance().cancelAuthentication();
            ActivityStack.moveActivityToBack(FingerprintActivity.class.getName());
        }
    }

    /**
     * Two-stage flip: from rotates on X from 0 to 90 degrees, then at the end it is hidden and to
     * rotates from -90 to 0 with overshoot tension 2. The whole flip takes twice duration.
     */
    private void flipViews(final View from, final View to, final long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(from, "rotationX", 0, 90);
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(to, "rotationX", -90, 0);
        anim2.setInterpolator(new OvershootInterpolator(2f));
        anim1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.GONE);
                anim2.setDuration(duration).start();
                to.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim1.setDuration(duration).start();
    }


    /**
     * @return 是否显示了推送通知
     */
    public boolean showPushNotification(IPushCondition condition) {
        // Inflating the stub removes it, so this works only once per view instance.
        notificationLayout = (ViewGroup) ((ViewStub) findViewById(R.id.layoutWindow)).inflate();
        notificationLayout.setVisibility(VISIBLE);
        // Condition type 2 uses the quick event keys, and every other type uses the clean keys.
        String key = condition.getType() == 2 ? "lock_msg_quick_show" : "lock_msg_clean_show";
        StatisticsReporter.getInstance().sendStatistic("app_lock", key, false);
        ((ImageView) notificationLayout.findViewById(R.id.imageTrash)).setImageResource(condition.getIconRes());
        ((TextView) notificationLayout.findViewById(R.id.textDesc)).setText(condition.getContent());
        PrefHelper.putLong("pre_show_notification_verify", System.currentTimeMillis());
        TextView notificationGoto = notificationLayout.findViewById(R.id.textGoto);
        notificationGoto.setText(condition.getTitle());
        // A click marks the dot seen, hides the card, clears every pending handler callback
        // (including the 3-second timer below) and broadcasts the condition type.
        notificationGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushConfigPrefs.markRocketDotShown();
                dotView.setVisibility(View.GONE);
                notificationLayout.setVisibility(GONE);
                handler.removeCallbacksAndMessages(null);
                Intent intent = new Intent("com.clean.lock.notification.NotificationClick");
                intent.putExtra("condition", condition.getType());
                getContext().getApplicationContext().sendBroadcast(intent);
                String key = condition.getType() == 2 ? "lock_msg_quick_click" : "lock_msg_clean_click";
                StatisticsReporter.getInstance().sendStatistic("app_lock", key, false);
            }
        });
        // If the card is not tapped within 3000 ms, it is hidden and a system notification is
        // posted for the same condition; the method then returns true in every case.
        handler.postDelayed(() -> {
            notificationLayout.setVisibility(GONE);
            PushNotifier.showNotification("APP_LOCK", condition);
        }, 3000);
        return true;
    }


}
