package com.talrobex.privacy.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Sends the user to the store: an app's page (to install, update or rate it) or the store's
 * subscription management.
 */
public class ApkInstaller {

    /** opens the store page of the package; the referrer tags where the visit came from */
    public static void openMarket(Context context, String packageName, String referrer) {
        install(context, "https://play.google.com/store/apps/details?id=" + packageName
                + (TextUtils.isEmpty(referrer) ? "" : "&referrer=utm_source%3D" + referrer));
    }

    public static void openAppStore(Context context, String packageName, String referrer) {
        openMarket(context, packageName, referrer);
    }

    public static void rateApp(Context context, String packageName, String referrer) {
        openMarket(context, packageName, referrer);
    }

    public static void install(Context context, String packageName, String referrer) {
        openMarket(context, packageName, referrer);
    }

    /** opens the download address, a store page, in whatever handles it */
    public static void install(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store or browser on the device: nothing to open
        }
    }

    /** the store's page for the subscription, where it can be renewed or cancelled */
    public static void openSubscriptionManager(Context context, String sku) {
        install(context, "https://play.google.com/store/account/subscriptions?sku=" + sku
                + "&package=" + context.getPackageName());
    }

    public static void restorePurchase(Context context, String sku) {
        openSubscriptionManager(context, sku);
    }
}
