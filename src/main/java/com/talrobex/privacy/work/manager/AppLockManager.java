/*
 * Decides, on each app switch passed to onAppChanged, whether to show the lock for the new
 * foreground package, and resets that decision on screen events. lockedCache holds packages
 * already unlocked, filled by cacheLockedApp, so a switch back to them shows no lock. How long
 * entries live depends on getLockMode: mode 1 empties the cache on screen off, mode 2 empties it
 * on unlock after more than three minutes with the screen off, and mode 3 empties it whenever the
 * previous package is not this app. showLock, pendingPackage and lastPrePackage carry state from
 * one onAppChanged call to the next, so calls must arrive in switch order.
 */
package com.talrobex.privacy.work.manager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.lib.applock.param.AppLockParam;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.lib.lock.LockFloatingManager;
import com.talrobex.privacy.receiver.AfterScreenOffThreeMinutesReceiver;
import com.talrobex.privacy.ui.activity.FiveStarActivity;
import com.talrobex.privacy.ui.activity.ShowSelfiePhotoActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.AppLockAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppLockManager {
    public static final String LOG_TAG = "AppLockManager";

    private static final String GOOGLE_PAY_PREFIX = "com.google.android.finsky.billing.acquire.";
    private static final String PRIVACY_PACKAGE_NAME = "com.talrobex.privacy";
    public static final List<String> exemptPackages = new ArrayList<>(2);

    static {
        exemptPackages.add("com.android.settings");
        exemptPackages.add("com.android.vending");
    }

    /**
     * Any package name containing "launcher", in any case, counts as a home screen; otherwise
     * isMiuiLauncher decides.
     */
    private boolean isLauncher(ComponentName component) {
        return component.getPackageName().toLowerCase().contains("launcher") || isMiuiLauncher(component);
    }

    private static volatile AppLockManager instance = null;

    /**
     * Packages unlocked since the last clear, keyed by package name; removeFromCache, putCache and
     * clearCache lock on the map itself.
     */
    private final Map<String, AppLockAppInfo> lockedCache = new HashMap<>();

    /**
     * Set to the previous package when a switch lands on an app outside the lock list; read on a
     * later call to let one return into a stub class through without a lock.
     */
    private String lastPrePackage;

    /**
     * Package that was in front just before this app came forward; cleared when a lock is shown.
     */
    private String pendingPackage;

    /**
     * Set true when a lock is shown; the next call that reaches the showLock check with it still
     * set returns without locking and clears it.
     */
    private boolean showLock;

    /**
     * The lock mode comes from settings, with 3 passed to the lookup; the code acts on the values
     * 1, 2 and 3.
     */
    private int getLockMode() {
        return PrivacySettings.getLockTimeType(3) ;
    }

    /**
     * Double-checked creation on the volatile instance field, so at most one instance is built
     * even with concurrent first calls.
     */
    public static AppLockManager getInstance() {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs a fixed chain of checks, and every early return sets showLock false; only a call that
     * passes them all clears pendingPackage, sets showLock, finishes this app's activities and
     * asks the lock library to lock currPackage.
     */
    public void onAppChanged(ComponentName preComponent, ComponentName currComponent) {
        final String prePackage = preComponent.getPackageName();
        final String currPackage = currComponent.getPackageName();
        final String currentClassName = currComponent.getClassName();
        // Overlay permission picks the unlock UI in use: the floating view when granted, the
        // verify activity otherwise.
        final boolean isUnlockedByIconShake = AppNavigator.canDrawOverlays(AppContext.getApp());

        Logger.log(LOG_TAG, "prePkgName=" + prePackage + " currentPkgName=" + currPackage + " currentClassName=" + currentClassName);

        // Billing screens under this class prefix leave the current lock UI in place and never
        // trigger a lock.
        if (currComponent.getClassName().startsWith(GOOGLE_PAY_PREFIX)) {
            Logger.log(LOG_TAG, "Google Pay 订阅界面，加锁界面不消失，返回");
            showLock = false;
            return;
        }

        // Leaving the rating screen for a package outside the lock list drops the cache entry of
        // the package this app was opened over, so that package locks again next time.
        if (preComponent.getClassName().equals(FiveStarActivity.class.getName())&&!AppManager.getInstance().isLocked(currPackage)&& !TextUtils.isEmpty(pendingPackage)&&lockedCache.containsKey(pendingPackage)) {
            lockedCache.remove(pendingPackage);
            Logger.log(LOG_TAG, "之前是五星好评页面，去掉不在加锁列表, " +"之前缓存的加锁应用");
        }

        //判断是否需要加锁
        if(isUnlockedByIconShake&&preComponent.getClassName().equals(FiveStarActivity.class.getName())){
            Logger.log(LOG_TAG, "悬浮窗解锁成功后，关闭五星好评页面，不加锁，返回");
            showLock = false;
            return;
        }
        // The same overlay-unlock rule as for the rating screen applies when the selfie photo
        // screen closes.
        if(isUnlockedByIconShake&&preComponent.getClassName().equals(ShowSelfiePhotoActivity.class.getName())){
            Logger.log(LOG_TAG, "悬浮窗解锁成功后，关闭拍照页面，不加锁，返回");
            showLock = false;
            return;
        }


        if(getLockMode()== 3&&preComponent.getClassName().equals(NotificationMessageActivity.class.getName())&&isLauncher(currComponent)){
            lockedCache.clear();
            Logger.log(LOG_TAG, "从通知消息返回launcher 清空缓存map, 下次再从消息列表跳转到加锁应用可以加锁");
        }



        // In mode 3 an unlock lasts only while the user stays in the unlocked app and this app.
        // Example: A is cached; switching A to B clears the cache because A is not this app, so
        // switching back B to A locks A again.
        if(getLockMode()==3&&!TextUtils.equals(prePackage, PRIVACY_PACKAGE_NAME)){
            lockedCache.clear();
            Logger.log(LOG_TAG, "之前包名为其他应用，清空缓存map");

        }

        // pendingPackage records what was in front so the rating-screen rule can uncache it. This
        // app's own screens never lock, except classes under the stub prefix, which go on through
        // the checks like another app.
        if (TextUtils.equals(currPackage, PRIVACY_PACKAGE_NAME)) {
            pendingPackage = prePackage;
            if (!isVirtualStub(currPackage, currentClassName)) {
                Logger.log(LOG_TAG, "当前包名为自己，返回不加锁");
                showLock = false;
                return;
            } else {
                Logger.log(LOG_TAG, "当前包名为自己，且为双开应用");
            }
        }

        // On a real package change the unlock UI is closed: the verify activity when overlays are
        // not allowed and the lock library reports no active lock, the floating view when they
        // are.
        if (!TextUtils.equals(prePackage, currPackage)) {
            if (!isUnlockedByIconShake) {
                // activity解锁
                if (!com.talrobex.privacy.lib.lock.AppLockManager.getInstance().isLockActive()) {
                    ActivityStack.finishActivityByName(PrivacySpaceLockVerifyActivity.class.getName());
                    Logger.log(LOG_TAG, "activity解锁类型 finish PrivacySpaceLockVerifyActivity");
                }
            } else {
                // 悬浮窗解锁
                LockFloatingManager.getInstance().dismissFloatingView(AppContext.getApp());
                Logger.log(LOG_TAG, "悬浮窗解锁类型 dismiss 悬浮窗");
            }
        }


        // Apps outside the lock list end here; lastPrePackage keeps the package they were entered
        // from for the stub check on a later call.
        if (!TextUtils.equals(currPackage, PRIVACY_PACKAGE_NAME) && !AppManager.getInstance().isLocked(currPackage)) {
            lastPrePackage = prePackage;
            showLock = false;
            Logger.log(LOG_TAG, "当前应用不在加锁列表里，return 返回");
            return;
        }

        // Path this app, then a non-home app outside the lock list, then a stub class: the stub
        // passes once, and resetting lastPrePackage limits the exemption to that one return.
        if (TextUtils.equals(lastPrePackage, PRIVACY_PACKAGE_NAME) && !isLauncher(preComponent) && isVirtualStub(currPackage, currentClassName)) {
            lastPrePackage = "";
            showLock = false;
            Logger.log(LOG_TAG, "从应用锁跳出去开权限，再还回应用锁不加锁，return 返回");
            return;
        }

        // A cached package was unlocked earlier and stays open until a mode rule clears the cache.
        if (lockedCache.containsKey(currPackage)) {
            Logger.log(LOG_TAG, "当前已经在加锁缓存map里，return 返回");
            showLock = false;
            return;
        }

        // A switch between two other apps resets showLock, so the suppression below applies only
        // when this app is one side of the switch or the package did not change.
        if (!TextUtils.equals(prePackage, currPackage) && !TextUtils.equals(currPackage, PRIVACY_PACKAGE_NAME) && !TextUtils.equals(prePackage, PRIVACY_PACKAGE_NAME)) {
            Logger.log(LOG_TAG, "之前包名和当前包名不等，且不为自己设置bShowLock=false");
            showLock = false;
        }

        if (showLock) {
            showLock = false;
            Logger.log(LOG_TAG, "bShowLock=true，return 返回");
            return;
        }

        Logger.log(LOG_TAG, "开始弹加锁页面 currentPkgName=" + currPackage);

        // Setting showLock before locking means the switch the lock screen itself causes arrives
        // with the flag set and does not lock a second time.
        pendingPackage = "";
        showLock = true;

        ActivityStack.forceFinishAllActivities();
        AppLockParam lockParam = AppLockParam.ofPackage(currPackage);
        com.talrobex.privacy.lib.lock.AppLockManager.getInstance().lock(AppContext.getApp(), lockParam);
    }

    /**
     * An absent package leaves the map unchanged.
     */
    public void removeFromCache(String packageName) {
        synchronized (lockedCache) {
            if (lockedCache.containsKey(packageName)) {
                lockedCache.remove(packageName);
            }
        }
    }

    /**
     * Example for mode 2: the screen goes off at time t and the user unlocks at t plus 181 s,
     * giving 181000 ms, which is over the 180000 ms limit, so the cache is cleared; unlocking at t
     * plus 120 s keeps it.
     */
    public void onScreenChanged(String action) {
        Log.i(LOG_TAG, "onScreenChanged " + action);
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                // 手工记录熄屏时间
                PrivacySettings.setLastScreenOffTime(System.currentTimeMillis());
                if (getLockMode() == 1) {
                    clearCache();
                } else if (getLockMode() == 2) {
                    // 3分钟规则
                    scheduleAfterScreenOffAlarm();
                }
                break;
            case Intent.ACTION_USER_PRESENT:
                if (getLockMode() == 2) {
                    // 3分钟规则
                    cancelAfterScreenOffAlarm();
                    long lastTime = PrivacySettings.getLastScreenOffTime();
                    long durationTime = System.currentTimeMillis() - lastTime;
                    // 熄屏超过三分钟后返回，清空缓存
                    if (durationTime > TimeUnit.MINUTES.toMillis(3)) {
                        clearCache();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the PendingIntent in the same way as scheduleAfterScreenOffAlarm, so the cancel is
     * aimed at that alarm.
     */
    private void cancelAfterScreenOffAlarm() {
        AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Log.i(LOG_TAG, "cancelAfterScreenOffThreeMinutes");
        alarmManager.cancel(AfterScreenOffThreeMinutesReceiver.createPendingIntent(AppContext.getContext()));
    }

    // 3分钟规则
    private void scheduleAfterScreenOffAlarm() {
        AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Log.i(LOG_TAG, "broadcastAfterScreenOffThreeMinutes");
        PendingIntent alarmIntent = AfterScreenOffThreeMinutesReceiver.createPendingIntent(AppContext.getContext());
        // Wall-clock time matches RTC_WAKEUP. The call depends on the API level: idle-allowed
        // exact on M and later, exact from KitKat, plain set before that.
        long triggerAtMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        }
    }

    /**
     * True only for this app's package with a class under the com.elrozo.virtual.client.stub.
     * prefix.
     */
    private boolean isVirtualStub(String pkg, String className) {
        return TextUtils.equals(pkg, PRIVACY_PACKAGE_NAME) && className.startsWith("com.elrozo.virtual.client.stub.");
    }

    /**
     * Marks packageName unlocked. It uses the AppManager record if there is one, or a new record
     * holding only the package name, stamps lastLockTime with the current time and stores it,
     * replacing any earlier entry.
     */
    public void cacheLockedApp(String packageName) {
        removeFromCache(packageName);
        AppLockAppInfo lockedApp = AppManager.getInstance().getAppInfo(packageName);
        if (lockedApp == null) {
            lockedApp = new AppLockAppInfo();
            lockedApp.packageName = packageName;
        }
        lockedApp.lastLockTime = System.currentTimeMillis();
        putCache(lockedApp);
    }

    private void putCache(AppLockAppInfo appInfo) {
        synchronized (lockedCache) {
            lockedCache.put(appInfo.packageName, appInfo);
        }
    }

    public void clearCache() {
        synchronized (lockedCache) {
            lockedCache.clear();
        }
    }


    /**
     * Applies only where DeviceUtils.isMiui() holds and only to the com.miui.home package. It is
     * true when the top activity of the most recent running task, or the component's own class,
     * has "launcher" in its name.
     */
    public boolean isMiuiLauncher(ComponentName component) {
        if (!DeviceUtils.isMiui()) {
            return false;
        }
        if (!component.getPackageName().equals("com.miui.home")) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) PrivacySpaceApplication.context().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Asks for at most one task, the most recent, whose top activity is checked first.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            if (runningTasks.get(0).topActivity.getClassName().toLowerCase().contains("launcher")) {
                return true;
            }
        }
        if (component.getClassName().toLowerCase().contains("launcher")) {
            return true;
        }

        return false;

    }

}
