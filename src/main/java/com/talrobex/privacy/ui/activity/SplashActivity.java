/*
 * Launch router that decides where to go and then finishes. A launch from a notification opens the
 * private message screen, behind the lock when private messages are enabled. Otherwise the first
 * launch marks first-init as finished and waits 2 s before continuing, while later launches
 * continue at once. Continuing means creating a password when none exists, or waking the monitor
 * service and opening MainActivity behind the lock screen or the calculator disguise.
 */
package com.talrobex.privacy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.service.MonitorAppService;
import com.talrobex.privacy.lib.applock.param.AppLockParam;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.lock.LockFloatingManager;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.PermissionContract;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.presenter.SplashPresenter;

import java.util.List;

public class SplashActivity extends BaseActivity<SplashPresenter> implements PermissionContract.View {
    /**
     * Action string passed to MonitorAppService.wakeService when this screen wakes the service.
     */
    public static final String ACTION_SPLASH_ACTIVITY_START_SERVICE = "waked_by_splash_activity_start_service";
    /**
     * Request code for password creation; an OK result opens MainActivity.
     */
    private static final int REQUEST_CODE_CREATE_PWD = 1001;
    private boolean fromNotification = false;
    /**
     * Bound to the main looper; onDestroy clears it to cancel the pending 2 s delay.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * logo图片
     */
    private ImageView mLogo, mLogoText;
    public static final String FROM_NOTIFICATION = "from_notification";

    private void createPassword() {
        AppLockManager.getInstance().startPrimaryCreateLock(this, AppLockDataManager.getInstance().getPwdType(), REQUEST_CODE_CREATE_PWD);
    }

    /**
     * Both branches send the same event with a different password-type extra. The disguise branch
     * opens the calculator, the other locks an intent for MainActivity, and both finish this
     * screen.
     */
    private void lockEnterMainUI() {
        Intent destinationIntent;
        if (PrivacySettings.getEnableDisguise()) {
            String[] expands = new String[]{
                    "activity", "calculator_password"};
            StatisticsReporter.getInstance().sendStatisticWithExpands("main_lock", "main_unclock_show", expands, false);
            CalculatorActivity.start(this, "from_splash");
        } else {
            String[] expands = new String[]{
                    "activity", StatisticsReporter.getPasswordType()};
            StatisticsReporter.getInstance().sendStatisticWithExpands("main_lock", "main_unclock_show", expands, false);
            destinationIntent = new Intent(this, MainActivity.class);
            AppLockParam lockParam = AppLockParam.createFromIntent(destinationIntent, "com.talrobex.privacy");
            AppLockManager.getInstance().lock(this, lockParam);
        }
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void startAppLockMainUI() {
        // A password exists if either the pattern or the number password is non-empty; only when
        // both are empty does the user create one.
        if (TextUtils.isEmpty(AppLockDataManager.getInstance().getPatternPwd()) && TextUtils.isEmpty(AppLockDataManager.getInstance().getNumberPwd())) {
            createPassword();
        } else {
            startMonitorService();
            lockEnterMainUI();
        }
    }

    private void startMonitorService() {
        MonitorAppService.wakeService(getContext(), ACTION_SPLASH_ACTIVITY_START_SERVICE);
    }

    /**
     * Dismisses the floating lock view first, carries over the refresh flag (true if absent) and
     * mFrom, and finishes in both branches.
     */
    private void startNotificationMessageActivity() {
        LockFloatingManager.getInstance().dismissFloatingView(SplashActivity.this);
        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_notification_bar_click", false);
        Intent destinationIntent = new Intent(this, NotificationMessageActivity.class);
        destinationIntent.putExtra("flag_refresh_page", getIntent().getBooleanExtra("flag_refresh_page", true));
        destinationIntent.putExtra("from", mFrom);
        if (NotificationServiceConfigManager.isPrivateMsgEnable()) {
            AppLockParam lockParam = AppLockParam.createFromIntent(destinationIntent, "com.talrobex.privacy");
            // lockPageFrom is set to 2 for this lock request.
            lockParam.lockPageFrom = 2;
            String[] expands = new String[]{
                    "activity", StatisticsReporter.getPasswordType()};
            StatisticsReporter.getInstance().sendStatisticWithExpands("main_lock", "main_unclock_show", expands, false);
            AppLockManager.getInstance().lock(this, lockParam);
        } else {
            startActivity(destinationIntent);
            overridePendingTransition(0, 0);
        }
        finish();
    }

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        // After first init has finished this returns 0 instead of the splash layout.
        if (!PrivacySettings.getFirstInitFinish()) {
            return R.layout.activity_splash;
        } else {
            return 0;
        }
    }

    @Override
    public void onPermissionCheckDenied(@NonNull List<String> permissions) {

    }

    @Override
    protected void initView() {
        // The logo views are filled only while first init is unfinished; with disguise on, the
        // calculator images replace the logo.
        if (!PrivacySettings.getFirstInitFinish()) {
            mLogo = (ImageView) findViewById(R.id.logo);
            mLogoText = (ImageView) findViewById(R.id.splash_text);
            if (PrivacySettings.getEnableDisguise()) {
                mLogo.setImageResource(R.mipmap.icon_calculator);
                mLogoText.setImageResource(R.drawable.ic_launcher_caculator);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from password creation opens MainActivity; this screen finishes on any
        // result.
        if (REQUEST_CODE_CREATE_PWD == requestCode && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window when it is created.
        setTheme(R.style.SplashThemeNoWindowBackground);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The billing connection is started on every creation, before routing.
        PayManager.getInstance().startConnection(this);
        Intent intent = getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra(FROM_NOTIFICATION, false);
        }
        if (fromNotification) {
            startNotificationMessageActivity();
        } else {
            if (!PrivacySettings.getFirstInitFinish()) {
                // Set before the delay, so getLayoutId returns 0 from here on and a relaunch skips
                // the splash wait.
                PrivacySettings.setFirstInitFinish(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAppLockMainUI();
                    }
                }, 2000L);
            } else {
                startAppLockMainUI();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed startAppLockMainUI, so leaving during the 2 s wait does not
        // start the lock or password flow afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onPermissionGranted() {

    }
}
