/*
 * Bundles what a lock screen needs to know about one locked app: the package, where the request
 * came from, the lock and password types, and the Intent or PendingIntent to continue with after
 * unlocking. Static factories fill the fields for each entry route, and the setters and public
 * fields let callers adjust the rest.
 */
package com.talrobex.privacy.lib.applock.param;

import android.app.PendingIntent;
import android.content.Intent;

import com.talrobex.privacy.lib.core.data.AppLockDataManager;

public class AppLockParam {
    public Intent nextPageIntent;
    public PendingIntent pendingIntent;
    public int pwdType;
    /**
     * 锁的app包名
     */
    public String lockAppPkgName;
    /**
     * 锁来源
     */
    public int lockPageFrom;
    /**
     * 锁类型
     */
    public int lockType;

    public void setNextPageIntent(Intent nextPageIntent) {
        this.nextPageIntent = nextPageIntent;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setPwdType(int pwdType) {
        this.pwdType = pwdType;
    }

    @Override
    public String toString() {
        return "AppLockParam{" +
                "nextPageIntent=" + nextPageIntent +
                ", pwdType=" + pwdType +
                ", lockPageFrom=" + lockPageFrom +
                ", lockType=" + lockType +
                ", lockAppPkgName='" + lockAppPkgName + '\'' +
                '}';
    }

    /**
     * Sets only the package; lockType, pwdType and lockPageFrom stay 0 and both intents stay null.
     */
    public static AppLockParam ofPackage(String packageName) {
        AppLockParam param = new AppLockParam();
        param.setLockAppPkgName(packageName);
        return param;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setLockPageFrom(int lockPageFrom) {
        this.lockPageFrom = lockPageFrom;
    }

    public void setLockAppPkgName(String lockAppPkgName) {
        this.lockAppPkgName = lockAppPkgName;
    }

    /**
     * Route 1 continues with a plain Intent; pwdType is left at 0 rather than read from the stored
     * settings.
     */
    public static AppLockParam createFromIntent(Intent nextIntent, String lockPkg) {
        AppLockParam model = new AppLockParam();
        model.setLockType(1);
        model.setLockAppPkgName(lockPkg);
        model.setNextPageIntent(nextIntent);
        model.setLockPageFrom(1);
        return model;
    }

    /**
     * Route 2 continues with a PendingIntent and copies the current password type, so
     * AppLockDataManager must already hold a loaded setting or getPwdType dereferences a null
     * setting.
     */
    public static AppLockParam createFromPendingIntent(PendingIntent pendingIntent, String packageName) {
        AppLockParam model = new AppLockParam();
        model.pwdType = AppLockDataManager.getInstance().getPwdType();
        model.setLockType(1);
        model.setPendingIntent(pendingIntent);
        model.setLockAppPkgName(packageName);
        model.setLockPageFrom(2);
        return model;
    }
}
