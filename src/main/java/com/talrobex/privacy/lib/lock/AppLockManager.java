/*
 * Singleton entry point for the app lock. init stores the context and a config whose lockActivity
 * must be non-null, then loads stored settings, lock configuration and fingerprint support, in
 * that order. lock settles on a lock type and records whether the request came from a lock-page
 * source. It then copies the stored password type into the parameter and hands off to either the
 * pattern verify activity or the floating password overlay in LockFloatingManager. The
 * start*CreateLock methods open the create activity with a numeric mode from 1 to 4, plus either a
 * request code or an auto-start flag.
 */
package com.talrobex.privacy.lib.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.talrobex.privacy.lib.applock.param.AppLockParam;
import com.talrobex.privacy.lib.applock.param.LockLimitConfig;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.fingerprint.FingerprintAuthManager;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockCreateActivity;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockVerifyActivity;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.lib.resource.LockConfigManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * APP锁管理类
 */
public class AppLockManager {
    /**
     * 锁类型
     * @hide
     */
    @IntDef({LOCK_TYPE_PATTERN, LOCK_TYPE_PASSWORD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockTypeDef {}
    /**
     * 图案锁
     */
    public static final int LOCK_TYPE_PATTERN = 1;
    /**
     * 密码锁
     */
    public static final int LOCK_TYPE_PASSWORD = 2;

    /**
     * 锁模式枚举定义
     * @hide
     */
    @IntDef({MODE_CREATE, MODE_VERIFY, MODE_MODIFY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockModeDef {}
    /**
     * 创建锁模式
     */
    public static final int MODE_CREATE = 1;

    /**
     * 验证锁模式
     */
    public static final int MODE_VERIFY = 2;

    /**
     * 修改锁模式
     */
    public static final int MODE_MODIFY = 3;

    /**
     * 结果枚举定义
     * @hide
     */
    @IntDef({RESULT_SUCCESS, RESULT_FAILURE, RESULT_CANCEL, RESULT_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockResultDef {}
    /** result返回定义,表示锁验证,创建和修改成功 */
    public static final int RESULT_SUCCESS = 1;
    /** result返回定义,表示锁验证,创建和修改错误 */
    public static final int RESULT_FAILURE = 2;
    /** result返回定义,表示锁验证,创建和修改取消 */
    public static final int RESULT_CANCEL = 3;
    /** result返回定义,未知的处理 */
    public static final int RESULT_UNKNOWN = -1;

    /** 锁页面进行后台的广播action */
    public static final String ACTION_USER_LOCK_BACK = "action.user.locK.back";
    /** 锁页面传参携带的拦截页面的包名的key */
    public static final String LOCK_PACKAGE_EXTRA = "lock_package";

    /** 创建APP单例 */
    private static class InstanceHolder {
        /**
         * Built by the holder idiom on the first getInstance call; JVM class initialization makes
         * the creation thread-safe without locking.
         */
        static final AppLockManager INSTANCE = new AppLockManager();
    }

    /**
     * Does nothing unless stored data reports the lock as available. Otherwise it builds a
     * parameter with no intent and marks its source as 3, which makes lock set lockActive to true.
     */
    public static void lockPackage(Context context, String packageName) {
        if (AppLockDataManager.getInstance().isLockAvailable()) {
            AppLockParam lockParam = AppLockParam.createFromIntent((Intent) null, packageName);
            lockParam.setLockPageFrom(3);
            getInstance().lock(context, lockParam);
        }
    }
    /**
     * 获取单例
     */
    public static AppLockManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null until init runs.
     */
    private Context context;

    private LockLimitConfig config;

    /**
     * Starts true and is overwritten by every lock call.
     */
    private boolean lockActive = true;

    public Context getContext() {
        return context;
    }

    public boolean isLockActive() {
        return lockActive;
    }

    private AppLockManager() {
    }


    /**
     * Mode 2 is passed to the create activity, against mode 1 in startPrimaryCreateLock.
     */
    public void startSecondaryCreateLock(Activity activity, int lockType, int requestCode) {
        BaseLockCreateActivity.start(activity, lockType, 2,
                requestCode);
    }

    /**
     * The context is stored before the config check, so a call that throws still replaces the
     * context while config keeps its previous value.
     */
    public void init(Context context, LockLimitConfig config) {
        this.context = context;
        if (config == null || config.lockActivity == null) {
            throw new IllegalArgumentException("AppLockConfig is null");
        }
        this.config = config;
        // 加载数据
        AppLockDataManager.getInstance().loadSetting();
        // 加载锁配置
        LockConfigManager.getInstance().load(context);
        // 初始化指纹解锁类
        FingerprintAuthManager.getInstance().init(context);
    }


    public LockLimitConfig getConfig() {
        return config;
    }

    /**
     * 锁定app
     * @param context     app锁管理页面默认Google设置使用Activity锁的方式，其他使用Window锁的方式
     * @param appLockParam app锁相关传参
     */
    public void lock(Context context, @NonNull AppLockParam appLockParam) {
        Log.i("hemuxi", "AppLockManager lock " + appLockParam);
        // 未指定锁类型时根据是否可用悬浮框设置锁类型
        if (appLockParam.lockType == 0) {
            // A lockType of 0 means unspecified. With overlay permission the password overlay is
            // used; otherwise the pattern activity is used, because the overlay window cannot be
            // added without that permission.
            if (AppNavigator.canDrawOverlays(context)) {
                appLockParam.lockType = LOCK_TYPE_PASSWORD;
            } else {
                appLockParam.lockType = LOCK_TYPE_PATTERN;
            }
        }
        // android 9.0以上 Google设置页面，强制使用图案锁
        if (appLockParam.lockAppPkgName.startsWith("com.android.settings")
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 版本大于9.0使用图案锁
            appLockParam.lockType = LOCK_TYPE_PATTERN;
        }

        // Only sources 1, 2 and 3 set lockActive; a parameter with lockPageFrom 0, for example,
        // leaves it false.
        lockActive = appLockParam.lockPageFrom == 3
                || appLockParam.lockPageFrom == 1
                || appLockParam.lockPageFrom == 2;


        // The stored password type is read on every call, so the shown view follows the currently
        // saved lock.
        appLockParam.pwdType = AppLockDataManager.getInstance().getPwdType();
        // 图案锁锁屏拦截
        if (LOCK_TYPE_PATTERN == appLockParam.lockType) {
            BaseLockVerifyActivity.lock(context, appLockParam);
        } else if (LOCK_TYPE_PASSWORD == appLockParam.lockType) {
            // 密码锁悬浮锁屏
            LockFloatingManager.getInstance().showFloatingView(context, appLockParam);
        } else {
            // Reached only when a caller supplied a nonzero lockType other than 1 or 2; nothing is
            // shown and the call only logs.
            Log.e("AppLockManager", "不支持的lockType类型");
        }
    }

    /**
     * 关闭app锁
     */
    public void dismissLock(Context context) {
        // 悬浮框锁屏
        LockFloatingManager.getInstance().dismissFloatingView(context);
    }

    /**
     * Mode 1 is passed to the create activity.
     */
    public void startPrimaryCreateLock(Activity activity, int lockType, int requestCode) {
        BaseLockCreateActivity.start(activity, lockType, 1,
                requestCode);
    }

    /**
     * 根据存储的lock type来启动设置锁
     */
    public void startCreateLockWithStoredType(Activity activity, int requestCode) {
        // The saved password type stands in for the lock type, with mode 3.
        BaseLockCreateActivity.start(activity, AppLockDataManager.getInstance().getPwdType(),
                3, requestCode);
    }

    /**
     * Passes the auto-start flag in place of a request code, with mode 4.
     */
    public void startCreateLockWithFlag(Activity activity, int lockType, boolean shouldAutoStartMain) {
        BaseLockCreateActivity.start(activity, lockType, 4, shouldAutoStartMain);
    }

}
