/*
 * Process-wide holder of the current AppLockSetting: the lazily created singleton keeps one
 * setting object in memory, and every setter updates that object and then writes the same field to
 * AppLockPrefs, so memory and storage stay in step. loadSetting or getSetting fills the setting
 * from prefs, falling back to defaults; the plain getters and setters read it directly and need it
 * filled first. The ready flag lives only in memory and combines with hasPassword to decide
 * whether locking is available.
 */
package com.talrobex.privacy.lib.core.data;

import android.text.TextUtils;
import android.util.Log;

/**
 * 应用锁配置
 *
 */

public class AppLockDataManager {
    private AppLockSetting setting;
    private boolean ready = true;

    /**
     * The holder class gives lazy, thread-safe creation: INSTANCE is built by JVM class
     * initialisation the first time getInstance is called.
     */
    private static class SingletonHolder {
        private static final AppLockDataManager INSTANCE = new AppLockDataManager();
    }

    public static AppLockDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AppLockDataManager() {
    }

    /**
     * A null setting is ignored, keeping both the current object and the stored values.
     */
    public void setSetting(AppLockSetting setting) {
        if (setting == null) {
            return;
        }
        this.setting = setting;
        AppLockPrefs.saveSetting(setting);
    }

    public int getPwdType() {
        return setting.pwdType;
    }

    public String getNumberPwd() {
        return setting.numberPwd;
    }

    public String getPatternPwd() {
        return setting.patternPwd;
    }

    public void setVibration(boolean open) {
        setting.vibration = open;
        AppLockPrefs.saveVibration(open);
    }

    public void setRemindNewApp(boolean open) {
        setting.remindNewApp = open;
        AppLockPrefs.saveRemindNewApp(open);
    }

    /**
     * Prefs are read only when nothing is loaded yet, so a setting passed to setSetting is not
     * overwritten; the log and the default object cover the case where AppLockPrefs.loadSetting
     * returns null.
     */
    public void loadSetting() {
        if (setting == null) {
            setting = AppLockPrefs.loadSetting();
        }
        if (setting == null) {
            Log.e("AppLockDataMgr", "LockSpUtil.getAppLockSetting() failure");
            setting = new AppLockSetting();
        }
    }

    public boolean isInvisiblePatterns() {
        return setting.invisiblePatterns;
    }

    public boolean isFingerprintOpen() {
        return setting.fingerprintOpen;
    }


    public boolean isOtherAppFingerprintOpen() {
        return setting.otherAppFingerprint;
    }

    public boolean isVaultFingerprintOpen() {
        return setting.vaultFingerprint;
    }


    public boolean isVibration() {
        return setting.vibration;
    }

    public boolean isRemindNewApp() {
        return setting.remindNewApp;
    }

    /**
     * 是否可用：已经设置好应用锁密码且已就绪
     */
    public boolean isLockAvailable() {
        return hasPassword() && isReady();
    }


    public void setPatternPwd(String pattern) {
        setting.patternPwd = pattern;
        AppLockPrefs.savePatternPwd(pattern);
    }

    public void setOtherAppFingerprint(boolean open) {
        setting.otherAppFingerprint = open;
        AppLockPrefs.saveOtherAppFingerprint(open);
    }

    public void setVaultFingerprint(boolean open) {
        setting.vaultFingerprint = open;
        AppLockPrefs.saveVaultFingerprint(open);
    }

    public AppLockSetting getSetting() {
        if (setting == null) {
            loadSetting();
        }
        return setting;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * TextUtils.isEmpty counts null as empty, so a default setting with two empty strings reports
     * no password.
     */
    public boolean hasPassword() {
        return !TextUtils.isEmpty(getPatternPwd()) || !TextUtils.isEmpty(getNumberPwd());
    }

    public void setFingerprintOpen(boolean b) {
        setting.fingerprintOpen = b;
        AppLockPrefs.saveFingerprintOpen(b);
    }

    public void setPwdType(int pwdType) {
        setting.pwdType = pwdType;
        AppLockPrefs.savePwdType(pwdType);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setNumberPwd(String pwd) {
        setting.numberPwd = pwd;
        AppLockPrefs.saveNumberPwd(pwd);
    }

    public void setInvisiblePatterns(boolean isIvi) {
        setting.invisiblePatterns = isIvi;
        AppLockPrefs.saveInvisiblePatterns(isIvi);
    }
}
