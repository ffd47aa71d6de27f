package com.talrobex.privacy.lib.util;

import android.text.TextUtils;

/**
 * 皮肤名判断：空名是默认皮肤，其他皮肤对图案锁和数字锁都适用
 */
public class ChannelChecker {

    public static boolean isNumberSkin(String skin) {
        return !TextUtils.isEmpty(skin);
    }

    public static boolean isPatternSkin(String skin) {
        return !TextUtils.isEmpty(skin);
    }
}
