/*
 * Sets up the clear SDK: it registers the SDK key, installs a clear module built from the
 * application instance, sets scan options on that module, and then applies locale options through
 * LocaleHelper. The order matters, because both the options and the locale are written to the
 * module returned by getClearModulel, which must already be installed.
 */
package com.talrobex.privacy.work.clearsdk;

import android.content.Context;

import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.qihoo.cleandroid.sdk.ClearSDKException;
import com.qihoo.cleandroid.sdk.utils.ClearSDKUtils;

public class ClearSdkHelper {
    public static final String sdkKey = "#4#200003##gIIaMZuwwqFPW9u9qvC6kE9oDNfxlAJtIv91XUuOdYdJk3pdCt5h5nVGVj2z3qfIo0//uCDBz+KOw0khklWyHg==";
    public static final String licenseKey = "#4#200003##gSqxUsZT3pHt2N2gXlqoX2Or4Qa+LwzOUyC9EzWi4nC/uDgEReERkk4NCyAq6GlABLStui3xN6vl9lVqXP1ytQ==";

    public static void initClearSdk(Context context) {
        ClearSDKUtils.setClearSDKEnv(sdkKey, null);
        ClearSDKUtils.setClearModule(PrivacySpaceApplication.instance(),
                    clear.sdk.module.impl.ClearModuleFactory.create(PrivacySpaceApplication.instance(), ClearSDKUtils.sFunctionManager, ClearSDKUtils.sSDKAuthorizationCode));
        try {
            // If getClearModulel throws, the remaining setOption calls are skipped. The exception
            // is swallowed and setup goes on to the locale step. Logging is set to 0 and cache use
            // is set to 1 for the trash and repeat-file scans.
            ClearSDKUtils.getClearModulel(context).setOption("log_switch", "0");

            ClearSDKUtils.getClearModulel(context).setOption("trashclear_scan_usecache_switch", "1");
            ClearSDKUtils.getClearModulel(context).setOption("repeatfile_scan_usecache_switch", "1");
        } catch (ClearSDKException e) {
        }
        LocaleHelper.initLocale(context);
        postInit(context);
    }

    public static void postInit(Context context) {
    }

}
