/*
 * Base app record holding icon, name, package and the private and checked flags, identified by
 * package name alone in equals and hashCode. getIndexLetter turns a name into a single index
 * letter for grouping.
 */
package com.talrobex.privacy.work.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talrobex.privacy.util.PinyinHelper;

/**
 * 基本APP信息
 */
public class BaseAppInfo {

    public Drawable icon;

    public String appName;

    public String packageName;

    public boolean isPrivate;

    public boolean checked;

    public BaseAppInfo() {
        this.appName = "";
        this.packageName = "";
        this.checked = false;
    }

    /**
     * Takes the pinyin of the name, drops whitespace, and returns its first character if it is an
     * ASCII letter, otherwise "#". Example: a pinyin starting with a digit, such as "3d", gives
     * "#".
     */
    public String getIndexLetter(String appName) {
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
        if (!(obj instanceof BaseAppInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        BaseAppInfo info = (BaseAppInfo) obj;
        // Matches any BaseAppInfo, subclasses included, with the same package name;
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(this.packageName, info.packageName);
    }


    @Override
    public int hashCode() {
        // A null package maps to the empty string's hash, so equal records hash the same.
        String pkg = this.packageName == null ? "" : this.packageName;
        return pkg.hashCode();
    }


    @Override
    public String toString() {
        return "BaseInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isPrivate=" + isPrivate +
                '}';
    }

}
