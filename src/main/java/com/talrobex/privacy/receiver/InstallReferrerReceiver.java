/*
 * Reads the install referrer and reports both it and its utm_source channel to statistics. When
 * the channel names a number or pattern skin, it starts ChangeSkinService with the matching
 * installed theme package. Each step returns early when its value is empty.
 */
package com.talrobex.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.lib.util.ChannelChecker;
import com.talrobex.privacy.service.ChangeSkinService;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public static final String TAG = "InstallReferrerReceiver";
    private static final String UTM_SOURCE_PREFIX = "utm_source%3D";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) return;
        String referrer = intent.getStringExtra("referrer");
        Log.i(TAG, "onReceive referrer " + referrer);
        if (TextUtils.isEmpty(referrer)) return;
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "app_env",
                "app_new_install_referrer",
                referrer,
                false);

        // Adding "?" lets Uri parse the raw referrer as a query string. For example,
        // "utm_source=abc&utm_medium=x" gives the channel "abc", with percent-escapes decoded.
        Uri instantUri = Uri.parse("?" + referrer);
        String channel = instantUri.getQueryParameter("utm_source");
        Log.i(TAG, "onReceive channel " + channel);
        if (TextUtils.isEmpty(channel)) return;
        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "app_env",
                "app_new_install_channel",
                channel,
                true);
        // Only number or pattern skin channels map to a theme package. For example, channel "abc"
        // gives "com.talrobex.privacy.theme.abc".
        if (ChannelChecker.isNumberSkin(channel) || ChannelChecker.isPatternSkin(channel)) {
            String packageName = String.format("com.talrobex.privacy.theme.%s", channel);
            String path = AppUtils.getApkPath(packageName);
            // When getApkPath gives an empty path, no skin change starts and only an error is
            // logged.
            if (!TextUtils.isEmpty(path)) {
                ChangeSkinService.start(context, channel, packageName, path);
            } else {
                Log.e(TAG, packageName + "not install");
            }
        }
    }
}
