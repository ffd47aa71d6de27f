/*
 * Opens another app from a PendingIntent, with fallbacks. Packages on the exclusion list are
 * started through their launcher intent instead, when one exists. Otherwise the pending intent is
 * sent. If it was cancelled, the wrapped Intent is fetched by reflection and started, and if that
 * is missing or fails, the package's launcher intent is tried. Each start adds
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context works.
 */
package com.talrobex.privacy.work.browser;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

public class IntentLauncher {

    private final static List<String> excludedPackages = new ArrayList<>();

    static {
        excludedPackages.add("com.google.android.gm");//Gmail
        excludedPackages.add("com.twitter.android");//Twitter

    }

    public static void launchPendingIntent(Context context, PendingIntent pendingIntent, String packageName) {
        // This returns true only for a listed package that has a launch intent. A listed package
        // without one falls through to the pending intent.
        if (launchExcludedApp(context, packageName))
            return;

        if (pendingIntent != null) {
            try {
                pendingIntent.send();

            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                Intent intent = null;
                // getIntent is looked up reflectively. Any non-Intent result, null included,
                // leaves intent null and moves on to the launcher fallback.
                Object object = ReflectionUtils.invokeMethod(pendingIntent, "getIntent", null, null);
                if (object instanceof Intent) {
                    intent = (Intent) object;
                }

                boolean success = intent != null && startActivitySafely(context, intent);

                if (!success) {
                    Intent launchIntent = AppUtils.getLaunchIntent(AppContext.getContext(), packageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivitySafely(context, launchIntent);
                    }
                }
            }
        }
    }

    private static boolean launchExcludedApp(Context context, String packageName) {
        if (!excludedPackages.contains(packageName))
            return false;

        Intent launchIntent = AppUtils.getLaunchIntent(AppContext.getContext(), packageName);

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, launchIntent);
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null intent or for any exception from startActivity, which lets callers
     * chain fallbacks.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
