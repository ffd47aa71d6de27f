/*
 * Tracks ad revenue along two paths: a statistics event for each impression, and a daily running
 * total that sends a Firebase event each time it crosses one of five thresholds set by the server.
 * accumulateRevenue first runs resetIfNewDay, then stamps the record time, adds the increment to
 * the stored total, and passes the old and new totals to checkRevenueTiers. AcConfigCallback
 * writes the thresholds and the feature flags from an AcConfig response into preferences, and
 * checkRevenueTiers and resetIfNewDay read them back later.
 */
package com.talrobex.privacy.util.stats;

import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.network.ApiModule;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRevenueTracker {
    /**
     * Also used as the log tag for FirebaseTracker's revenue messages.
     */
    public static final String TAG = "ACSTAT";
    private static final int MAX_TIERS = 5; // 5个梯队
    /**
     * The keys run from top50 to top10, so index i here matches case i in the event-name switch in
     * checkRevenueTiers.
     */
    private static List<String> THRESHOLD_KEYS = new ArrayList<>(MAX_TIERS);

    static {
        THRESHOLD_KEYS.add("key_ac_top50_threshold");
        THRESHOLD_KEYS.add("key_ac_top40_threshold");
        THRESHOLD_KEYS.add("key_ac_top30_threshold");
        THRESHOLD_KEYS.add("key_ac_top20_threshold");
        THRESHOLD_KEYS.add("key_ac_top10_threshold");
    }

    /**
     * 上报广告展示
     *
     * @param info 广告收益信息
     */
    public static void reportAdImpression(MoneyInfo info) {
        if (info == null) {
            return;
        }
        // Null or empty text becomes an empty string, so the array keeps four fixed positions:
        // amount, currency, label, note.
        String[] params = new String[]{
                String.valueOf(info.amount),
                TextUtils.isEmpty(info.currency) ? "" : info.currency,
                TextUtils.isEmpty(info.label) ? "" : info.label,
                TextUtils.isEmpty(info.note) ? "" : info.note,
        };
        StatisticsReporter.getInstance().sendStatisticWithExpands("ac_stat",
                "Ad_Impression_Revenue", params, false);
    }


    public static void accumulateRevenue(double currentIncValue) {
        resetIfNewDay();
        // The time is stamped after the day check on purpose: stamping it first would make
        // resetIfNewDay compare today with today, and the total would never reset.
        PrefHelper.putLong("key_ac_last_record_time", System.currentTimeMillis());
        float oldTotalRevenue = PrivacySettings.getTotalAdsRevenueAc2(0f);
        // The sum is computed in double and then narrowed to float, the type used to store the
        // total.
        float totalRevenue = (float) (oldTotalRevenue + currentIncValue);
        Logger.log(TAG, "AC2.0 totalRevenue:" + totalRevenue);
        // 保存新的收益总量
        PrivacySettings.setTotalAdsRevenueAc2(totalRevenue);
        // 分梯队上报
        checkRevenueTiers(oldTotalRevenue, totalRevenue);
    }

    /**
     * 收益量化（分梯队）：累计收益从低于某梯队阈值变为不低于该阈值时，上报对应梯队事件
     *
     * @param oldTotalRevenue 旧值
     * @param newTotalRevenue 新值
     */
    private static void checkRevenueTiers(float oldTotalRevenue, float newTotalRevenue) {
        // All five thresholds must parse before any tier is checked.
        float[] thresholds = new float[MAX_TIERS];
        int i = 0;
        for (String key : THRESHOLD_KEYS) {
            if (i >= MAX_TIERS) {
                break;
            }
            String stringValue = PrefHelper.getString(key, "");
            // A single missing threshold skips the whole check. Values absent from the config
            // response are stored as empty strings, so they end up here.
            if (TextUtils.isEmpty(stringValue)) {
                // 云控配置有问题
                return;
            }
            try {
                // An unparsable value also stops the check, and no tier fires for this increment.
                thresholds[i] = Float.valueOf(stringValue);
                i++;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }
        for (i = 0; i < MAX_TIERS; i++) {
            // A tier fires only on the call where the total moves from below its threshold to at
            // or above it, so a total that stays above does not fire it again. One large increment
            // can fire several tiers; for example, with thresholds 0.1, 0.2, 0.3, 0.4, 0.5, an old
            // total of 0.15 and a new total of 0.35 fire indexes 1 and 2.
            if (oldTotalRevenue < thresholds[i] && newTotalRevenue >= thresholds[i]) {
                String eventName;
                switch (i) {
                    case 0:
                        eventName = "AdLTV_OneDay_Top50Percent";
                        break;
                    case 1:
                        eventName = "AdLTV_OneDay_Top40Percent";
                        break;
                    case 2:
                        eventName = "AdLTV_OneDay_Top30Percent";
                        break;
                    case 3:
                        eventName = "AdLTV_OneDay_Top20Percent";
                        break;
                    case 4:
                    default:
                        eventName = "AdLTV_OneDay_Top10Percent";
                        break;
                }
                // The value sent is the crossed threshold, not the actual new total.
                FirebaseTracker.getInstance().logAdRevenueEvent(eventName, thresholds[i]);
            }
        }

    }


    /**
     * Clears the stored daily total when the last record falls on an earlier calendar day. Nothing
     * is reset while the AC2.0 flag is off; if the flag has never been stored, it counts as on.
     */
    public static void resetIfNewDay() {
        boolean enableAC2 = PrivacySettings.getEnableAc20(true);
        if (!enableAC2) {
            return;
        }
        long lastTime = PrefHelper.getLong("key_ac_last_record_time", 0L);
        // 统一使用GMT+8判断日期
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        Calendar todayCal = Calendar.getInstance(timeZone);
        Calendar lastTimeCal = Calendar.getInstance(timeZone);
        lastTimeCal.setTimeInMillis(lastTime);
        // Year and day of year are compared. A stored time of 0 falls on 1 January 1970 in GMT+8,
        // so the first call resets the total.
        if (todayCal.get(Calendar.YEAR) != lastTimeCal.get(Calendar.YEAR)
                || todayCal.get(Calendar.DAY_OF_YEAR) != lastTimeCal.get(Calendar.DAY_OF_YEAR)) {
            PrivacySettings.setTotalAdsRevenueAc2(0.0f);
        }
    }


    /**
     * Request module for AcConfig. It posts an empty JSON object, and on a successful response
     * with non-empty data it overwrites both flags and all five thresholds.
     */
    public static class AcConfigCallback implements ApiModule {

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "AcConfig";
        }

        @Override
        public boolean onResult(boolean success, JSONObject result) {
            if (success && result != null) {
                // optInt returns 0 when errno is absent, so a response without errno is treated as
                // success.
                int errno = result.optInt("errno");
                if (errno == 0) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // Missing flags read as false and missing thresholds as empty strings,
                        // which turns AC2.0 off and makes checkRevenueTiers return early.
                        PrivacySettings.setEnableAc20(data.optBoolean("enable_ac_2_0"));
                        PrivacySettings.setEnableAc30(data.optBoolean("enable_ac_3_0"));
                        PrefHelper.putString("key_ac_top10_threshold", data.optString("top10_threshold"));
                        PrefHelper.putString("key_ac_top20_threshold", data.optString("top20_threshold"));
                        PrefHelper.putString("key_ac_top30_threshold", data.optString("top30_threshold"));
                        PrefHelper.putString("key_ac_top40_threshold", data.optString("top40_threshold"));
                        PrefHelper.putString("key_ac_top50_threshold", data.optString("top50_threshold"));
                    }
                }
            }
            // Returns true in every case, including failed or ignored responses.
            return true;
        }
    }
}
