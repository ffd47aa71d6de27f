/*
 * Lazily created singleton that starts the Facebook SDK once and sends named app events, each
 * carrying a shared set of device and app parameters. Every log method builds a fresh Bundle, adds
 * the common parameters, may add a date or the previous version, and hands the bundle to the
 * single AppEventsLogger created during construction.
 */
package com.talrobex.privacy.util.stats;

import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talrobex.framework.utils.DateUtils2;
import com.talrobex.privacy.AppConfig;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.pref.PrefHelper;

import java.util.Date;
import java.util.Locale;

public class FacebookTracker {
    /**
     * volatile so the double-checked locking in getInstance never returns a partly constructed
     * instance to another thread.
     */
    private static volatile FacebookTracker instance;
    private AppEventsLogger appEventsLogger;

    /**
     * Construction starts the SDK, so the first getInstance call needs the application instance to
     * be available already.
     */
    private FacebookTracker() {
        init();
    }

    private void putCommonParams(Bundle param) {
        param.putString("region", AppConstants.REGION);
        param.putString("android_version", Build.VERSION.RELEASE);
        // The version code is sent as a string formatted with Locale.US, unlike FirebaseTracker,
        // which sends it as an int.
        param.putString("app_version", String.format(Locale.US, "%d", AppConfig.VERSION_CODE));
        param.putString("mid", DeviceIdUtils.getMid());
        param.putString("brand", Build.BRAND);
        param.putString("model", Build.MODEL);
    }

    private void init() {
        // The SDK is started before the app is activated and the logger is created.
        FacebookSdk.sdkInitialize(PrivacySpaceApplication.instance());
        AppEventsLogger.activateApp(PrivacySpaceApplication.instance());
        appEventsLogger = AppEventsLogger.newLogger(PrivacySpaceApplication.instance());
    }


    public static FacebookTracker getInstance() {
        if (instance == null) {
            synchronized (FacebookTracker.class) {
                if (instance == null) {
                    instance = new FacebookTracker();
                }
            }
        }
        return instance;
    }


    public void logMainOpen() {
        Bundle param = new Bundle();
        putCommonParams(param);
        appEventsLogger.logEvent("main_open", param);
    }

    public void logServiceAlive() {
        Bundle param = new Bundle();
        putCommonParams(param);
        param.putString("date", DateUtils2.formatDate(new Date()));
        appEventsLogger.logEvent("service_alive", param);
    }

    public void logServiceStart() {
        Bundle param = new Bundle();
        putCommonParams(param);
        param.putString("date", DateUtils2.formatDate(new Date()));
        appEventsLogger.logEvent("service_start", param);
    }


    public void logAppUpdate() {
        Bundle param = new Bundle();
        putCommonParams(param);
        // Reads the stored earlier version from the sp_app_file preference file, falling back to 0
        // when none is stored.
        int oldVersion = PrefHelper.getInt("sp_app_update", 0, "sp_app_file");
        param.putString("old_version", String.format(Locale.US, "%d", oldVersion));
        appEventsLogger.logEvent("appupdate", param);
    }

    public void logNewInstall() {
        Bundle param = new Bundle();
        putCommonParams(param);
        appEventsLogger.logEvent("new_install", param);
    }



}
