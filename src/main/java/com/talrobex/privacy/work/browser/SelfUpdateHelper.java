/*
 * Decides from the remote update config whether to prompt for an update or force a move to another
 * installed app, opens the matching store page, and hands a downloaded APK to the system
 * installer. PrivacySettings supplies the config and the time the update dialog was last shown.
 */
package com.talrobex.privacy.work.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.bean.UpdateConfig;
import com.talrobex.privacy.util.ApkInstaller;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.io.File;
import java.util.List;

/**
 * 自升级工具类
 */
public class SelfUpdateHelper {
    /**
     * Source tags passed to ApkInstaller.openMarket: fromSelfUpdate when this app's own package is
     * opened, fromPrivacySpace when the config's package is.
     */
    public static final String fromSelfUpdate = "from_self_update";
    public static final String fromPrivacySpace= "from_privacy_space";
    private static final String TAG = "SelfUpdateHelper";


    /**
     * A missing, disabled or type-1 config opens this app's own store page; type 2 opens the
     * configured package unless its name is empty, and any other type does nothing.
     */
    public static void launchUpdate(Context context) {

        UpdateConfig config = PrivacySettings.getAppUpdateConfig();
        if (config == null || !config.isEnable() || config.getType() == 1){
            // 自升级
            ApkInstaller.openMarket(context, "com.talrobex.privacy", fromSelfUpdate);
            return;
        }
        // 商店更新
        if(config.getType() == 2){
            String packageName = config.getPackageName();
            if (TextUtils.isEmpty(packageName)){
                return;
            }
            ApkInstaller.openMarket(context, packageName, fromPrivacySpace);
            return;
        }

    }

    /**
     * Returns -1 for no prompt, 1 when a forced move to another installed app applies, and 0 when
     * the update prompt is due; the checks run top-down and the first to fail returns -1.
     */
    public static int getUpdateStatus() {

        UpdateConfig config = PrivacySettings.getAppUpdateConfig();
        if (config == null) {
            AdLogUtils.Logger.log(TAG, "获取升级配置失败");
            return -1;
        }

        if (!config.isEnable()) {
            Log.d(TAG, "升级不可用");
            return -1;
        }
        List<Integer> updateVersion = config.getUpdateVersion();
        if (updateVersion == null || updateVersion.size() != 2) {
            Log.d(TAG, "升级版本号不可用");
            return -1;
        }
        int min = updateVersion.get(0);
        int max = updateVersion.get(1);
        // The range is inclusive and compared against the fixed version 24: [20, 30] passes, [25,
        // 30] returns -1.
        if (24 < min || 24 > max) {
            Log.d(TAG, "当前版本号不再升级版本号以内, 当前：24; min: " + min + "; max: " + max);
            return -1;
        }
        //强制升级到另一个已安装的应用
        if (needsForceUpdate(config)) {
            return 1;
        }

        //非强制升级，且在最小时间间隔内
        if (!config.isForceUpdate() && System.currentTimeMillis() - PrivacySettings.getLastShowUpdateDialogTime() < config.getInterval()) {
            // The interval is in milliseconds: with an interval of 3,600,000 and the dialog last
            // shown 600,000 ms ago, the prompt is withheld; forced configs skip this wait and get
            // 0.
            Log.d(TAG, "弹出框还在时间间隔内");
            return -1;
        }
        return 0;
    }


    public static boolean shouldUpdate() {
        return getUpdateStatus() == 0;
    }

    public boolean isForceUpdate() {
        UpdateConfig config = PrivacySettings.getAppUpdateConfig();
        if (config == null) {
            return false;
        }
        return config.isForceUpdate();
    }

    public static boolean needsForceUpdate(@NonNull UpdateConfig config) {
        return config.isForceUpdate()
                && config.getType() == 2
                && AppUtils.isAppInstalled(config.getPackageName())
                && !TextUtils.equals(config.getPackageName(), "com.talrobex.privacy");
    }

    public static void installApk(Context context, String apkPath) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            AdLogUtils.Logger.log(TAG, "install package not exists");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android 7 the APK goes out as a FileProvider content URI with a read grant, since
        // file URIs may not be shared with other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.talrobex.privacy.provider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
