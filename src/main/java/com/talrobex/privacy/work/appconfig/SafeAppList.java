/*
 * Holds three package names in a public, mutable static list that is filled once when the class
 * loads.
 */
package com.talrobex.privacy.work.appconfig;

import java.util.ArrayList;
import java.util.List;

public class SafeAppList {
    public final static List<String> safeApps = new ArrayList<>(1);

    static {
        // 系统设置
        safeApps.add("com.android.settings");
        // 浏览器
        safeApps.add("com.vivo.browser");
        // 电话拨号
        safeApps.add("com.android.dialer");
    }
}
