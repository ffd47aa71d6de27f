package com.talrobex.privacy.lib.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talrobex.privacy.lib.applock.param.LockLimitConfig;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.resource.callback.SkinChangeListener;

/**
 * 锁界面配置与皮肤：皮肤是已安装的主题应用，其资源以皮肤名为后缀读取
 */
public class LockConfigManager {

    private static final String PREFS = "lock_skin";
    private static final String KEY_SKIN_NAME = "skin_name";
    private static final String KEY_SKIN_PACKAGE = "skin_package";

    private static final LockConfigManager INSTANCE = new LockConfigManager();

    private Context context;
    private String skinName = "";
    private ResourceHelper resourceHelper;

    public static LockConfigManager getInstance() {
        return INSTANCE;
    }

    public LockLimitConfig getConfig() {
        return AppLockManager.getInstance().getConfig();
    }

    /**
     * 读取保存的皮肤，主题应用已卸载时回到默认
     */
    public void load(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences sp = prefs();
        String name = sp.getString(KEY_SKIN_NAME, "");
        String pkg = sp.getString(KEY_SKIN_PACKAGE, "");
        try {
            apply(pkg, name);
        } catch (Exception e) {
            setTheme("");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void apply(String pkg, String name) throws Exception {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pkg)) {
            skinName = TextUtils.isEmpty(name) ? "" : name;
            resourceHelper = new ResourceHelper(context.getResources(), context.getPackageName(), skinName);
            return;
        }
        Resources resources = context.getPackageManager().getResourcesForApplication(pkg);
        resourceHelper = new ResourceHelper(resources, pkg, name);
        skinName = name;
    }

    public String getSkinName() {
        return skinName;
    }

    public ResourceHelper getResourceHelper() {
        return resourceHelper;
    }

    /**
     * 切换到不需要主题包的皮肤（空名为默认皮肤）
     */
    public void setTheme(String themeName) {
        prefs().edit().putString(KEY_SKIN_NAME, themeName).putString(KEY_SKIN_PACKAGE, "").apply();
        try {
            apply("", themeName);
        } catch (Exception ignored) {
        }
    }

    /**
     * 使用已安装主题应用 pkgName 的资源作为皮肤 skinName；path 为其安装包路径
     */
    public void changeSkin(String path, String pkgName, String skinName, SkinChangeListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            apply(pkgName, skinName);
            prefs().edit().putString(KEY_SKIN_NAME, skinName).putString(KEY_SKIN_PACKAGE, pkgName).apply();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete();
        }
    }
}
