/*
 * App entry for the lock list that extends the base app record with order, lock state, lock mode
 * and last lock time. Equality and hashing use only the package name. getIndexLetter derives a
 * one-letter index from the pinyin of the name.
 */
package com.talrobex.privacy.work.model;

import android.text.TextUtils;

import com.talrobex.privacy.util.PinyinHelper;

/**
 * 应用锁上锁应用
 */
public class AppLockAppInfo extends BaseAppInfo {

    public int order;
    public boolean isLocked;
    public int lockMode;
    public long lastLockTime;

    public AppLockAppInfo() {
        super();
        this.appName = "";
        this.packageName = "";
        // New entries start with order 4, unchecked, lockMode 0 and lastLockTime 0; 0 lies outside
        // the LockModes values 1 to 4.
        this.order = 4;
        this.checked = false;
        this.lockMode = 0;
        this.lastLockTime = 0;
    }

    @Override
    public String getIndexLetter(String appName) {
        // Whitespace is removed before the first character is tested. Example: a pinyin of " ma
        // ke" gives "m". A first character outside A–Z and a–z, or an empty result, gives "#". The
        // case of the letter is kept as found.
        String pinyinStr = PinyinHelper.getInstance().toPinyin(appName).replaceAll("\\s", "");
        char c = '\0';
        if (null != pinyinStr && pinyinStr.length() > 0) {
            c = pinyinStr.charAt(0);
        }
        if ('A' <= c && ('Z' >= c)) {
            return new String(new char[]{c});
        }
        if ('a' <= c && ('z' >= c)) {
            return new String(new char[]{c});
        }
        return "#";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AppLockAppInfo)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        AppLockAppInfo info = (AppLockAppInfo) obj;

        // Entries with the same package name are equal whatever their other fields; two null names
        // also count as equal.
        return TextUtils.equals(this.packageName, info.packageName);
    }


    @Override
    public int hashCode() {
        // A null package hashes like the empty string, so equal entries get equal hashes.
        String pkg = this.packageName == null ? "" : this.packageName;
        return pkg.hashCode();
    }

    @Override
    public String toString() {
        return "AppLockAppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isPrivate=" + isPrivate +
                '}';
    }

    /**
     * Lock mode values 1 to 4; lockMode holds one of these or its default 0.
     */
    public interface LockModes {
        int LOCK_TYPE_1 = 1;
        int LOCK_TYPE_2 = 2;
        int LOCK_TYPE_3 = 3;
        int LOCK_TYPE_4 = 4;
    }
}
