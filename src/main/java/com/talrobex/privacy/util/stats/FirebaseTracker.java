/*
 * Lazily created singleton that wraps FirebaseAnalytics and sends app lifecycle and ad revenue
 * events, each with the same device and app parameters added first. Revenue arrives in two ways:
 * AdRevenueTracker calls logAdRevenueEvent when a daily tier threshold is crossed, and
 * reportRevenue keeps its own stored AC3.0 running total. Once that total reaches 0.01,
 * reportRevenue sends it as Total_Ads_Revenue_001 and sets it back to zero.
 */
package com.talrobex.privacy.util.stats;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrobex.framework.utils.DateUtils2;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.AppConfig;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.Date;

public class FirebaseTracker {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FirebaseTracker instance;
    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseTracker() {
        initFirebase();
    }

    private void putCommonParams(Bundle param) {
        param.putString("region", AppConstants.REGION);
        param.putString("android_version", Build.VERSION.RELEASE);
        // Stored as an int here, unlike the string that FacebookTracker uses.
        param.putInt("app_version", AppConfig.VERSION_CODE);
        param.putString("mid", DeviceIdUtils.getMid());
        param.putString("brand", Build.BRAND);
        param.putString("model", Build.MODEL);
    }

    public static FirebaseTracker getInstance() {
        if (instance == null) {
            synchronized (FirebaseTracker.class) {
                if (instance == null) {
                    instance = new FirebaseTracker();
                }
            }
        }
        return instance;
    }


    private void initFirebase() {
        // FirebaseApp is initialised explicitly only when DebugUtils.isDebug() is true; in other
        // builds getInstance is called without that step.
        if (DebugUtils.isDebug()) {
            FirebaseApp.initializeApp(PrivacySpaceApplication.instance());
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(PrivacySpaceApplication.instance());
    }


    public void logMainOpen() {
        Bundle param = new Bundle();
        putCommonParams(param);
        firebaseAnalytics.logEvent("main_open", param);
    }

    public void logServiceAlive() {
        Bundle param = new Bundle();
        putCommonParams(param);
        param.putString("date", DateUtils2.formatDate(new Date()));
        firebaseAnalytics.logEvent("service_alive", param);
    }

    public void logServiceStart() {
        Bundle param = new Bundle();
        putCommonParams(param);
        param.putString("date", DateUtils2.formatDate(new Date()));
        firebaseAnalytics.logEvent("service_start", param);
    }

    public void logAppUpdate() {
        Bundle param = new Bundle();
        putCommonParams(param);
        int oldVersion = PrefHelper.getInt("sp_app_update", 0, "sp_app_file");
        param.putInt("old_version", oldVersion);
        firebaseAnalytics.logEvent("appupdate", param);
    }

    public void logTotalAdsRevenue(double totalAdsRevenue) {
        Bundle params = new Bundle();
        putCommonParams(params);
        params.putDouble("value", totalAdsRevenue);
        // The currency is fixed to USD, whatever currency the individual impressions reported.
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent("Total_Ads_Revenue_001", params);
        Logger.log(AdRevenueTracker.TAG, "AC3.0 event:Total_Ads_Revenue_001 totalAdsRevenue:" + totalAdsRevenue);
    }


    public void logNewInstall() {
        Bundle param = new Bundle();
        putCommonParams(param);
        firebaseAnalytics.logEvent("new_install", param);
    }


    /**
     * @param eventName 事件名
     * @param totalAdsRevenue 收益总量
     */
    public void logAdRevenueEvent(String eventName, float totalAdsRevenue) {
        Bundle params = new Bundle();
        putCommonParams(params);
        // The float revenue is widened to double for the value parameter.
        params.putDouble("value", totalAdsRevenue);
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent(eventName, params);
        Logger.log(AdRevenueTracker.TAG, "AC2.0 event:" + eventName + " totalAdsRevenue:" + totalAdsRevenue);
    }


    /**
     * 上报广告展示
     *
     * @param info 广告收益信息
     */
    public void logAdImpression(MoneyInfo info) {
        if (info == null) {
            return;
        }
        Bundle params = new Bundle();
        putCommonParams(params);
        params.putDouble("value", info.amount);
        // Currency, network and format are passed through unchanged and may be null, unlike
        // AdRevenueTracker, which replaces empty values with empty strings.
        params.putString("currency", info.currency);
        // 广告来源
        params.putString("adNetwork", info.label);
        // 广告类型
        params.putString("adFormat", info.note);
        // 收益结构化事件：广告实时收益 - 上报
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
        Logger.log(AdRevenueTracker.TAG, "AC3.0 event:Ad_Impression_Revenue"
                + " revenue:" + info.amount
                + " currency:" + info.currency
                + " adNetwork:" + info.label);
    }


    /**
     * 累计广告收益，满0.01再上报给firebase
     *
     * @param eventRevenue 本次收益
     */
    public void reportRevenue(double eventRevenue) {
        // Example: with 0.004 stored and an event of 0.007, the total is 0.011, so 0.011 is sent
        // and 0 is stored. With an event of 0.003 instead, the total is 0.007, which is stored and
        // nothing is sent. The whole total is sent, not a 0.01 slice.
        double existedRevenue = PrivacySettings.getTotalAdsRevenueAc3(0);
        float totalRevenue = (float) (existedRevenue + eventRevenue);
        Logger.log(AdRevenueTracker.TAG, "AC3.0 current total revenue:" + totalRevenue);
        // 累计到0.01才上报firebase
        if (totalRevenue >= 0.01d) {
            Logger.log(AdRevenueTracker.TAG, "AC3.0 total >= 0.01 send event and reset, total=" + totalRevenue);
            logTotalAdsRevenue(totalRevenue);
            PrivacySettings.setTotalAdsRevenueAc3(0);
        } else {
            PrivacySettings.setTotalAdsRevenueAc3(totalRevenue);
        }
    }
}
