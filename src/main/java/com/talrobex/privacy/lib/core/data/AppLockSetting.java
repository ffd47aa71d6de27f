/*
 * Plain in-memory copy of the lock settings, with defaults of type 1, empty passwords, fingerprint
 * options off and vibration and new-app reminders on.
 */
package com.talrobex.privacy.lib.core.data;

/**
 * 应用锁配置
 *
 */

public class AppLockSetting {
    public int pwdType = 1;
    public boolean vaultFingerprint;
    public boolean otherAppFingerprint;
    public String patternPwd = "";
    public String numberPwd = "";
    public boolean fingerprintOpen = false;
    public boolean vibration = true;
    public boolean remindNewApp = true;
    public boolean invisiblePatterns = false;

}
