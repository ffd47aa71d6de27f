/*
 * Builds a GET URL that describes one statistics event with device, locale and install-attribution
 * details, sends it, and reports whether the server answered with success. getConfigName assembles
 * the URL from buildQuery, and isEnabled fetches it and passes the outcome to saveResult. When
 * recordResult is set, the outcome is kept in preferences: as dated timestamps for the "service"
 * action, otherwise as a boolean keyed by the action.
 */
package com.talrobex.privacy.util.stats;

import android.os.Build;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.talrobex.framework.utils.DateUtils2;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.network.ApiClient;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.pref.PrefHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 上报任务：可附带一个扩展参数 ex1，或多个扩展参数 ex1、ex2……
 */
public class ReportTask extends ConfigItem {

    private static final String TAG = "NormalType";
    /**
     * The endpoint can be replaced through the system property hidebox.report.url; otherwise the
     * built-in address is used.
     */
    private static final String BASE_URL = System.getProperty("hidebox.report.url", "https://apse-s.privacyspace.show/privacyspacefeiyue");
    private static final String CHARSET = "UTF-8";
    private String action;
    private String type;
    private String extra;
    private String[] extras;
    private boolean recordResult;   // true的时候会记录上报的结果

    public ReportTask(String action, String type, boolean recordResult) {
        this.action = action;
        this.type = type;
        this.recordResult = recordResult;
    }

    public ReportTask(String action, String type, String[] extras, boolean recordResult) {
        this.action = action;
        this.type = type;
        this.recordResult = recordResult;
        this.extras = extras;
    }

    /**
     * For the "service" action with recording on, extra also carries the date that saveResult
     * parses with the pattern yyyy-MM-dd.
     */
    public ReportTask(String action, String type, String extra, boolean recordResult) {
        this.action = action;
        this.type = type;
        this.extra = extra;
        this.recordResult = recordResult;
    }

    /**
     * Every value is URL-encoded as UTF-8; appver, channel and area are fixed strings. On an
     * encoding failure the trace is printed and null is returned.
     */
    private String buildQuery() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append(URLEncoder.encode(action, CHARSET));
            sb.append("&appver=").append(URLEncoder.encode("24", CHARSET));
            sb.append("&brand=").append(URLEncoder.encode(Build.BRAND, CHARSET));
            sb.append("&channel=").append(URLEncoder.encode("privacyspace", CHARSET));
            sb.append("&mid=").append(URLEncoder.encode(DeviceIdUtils.getMid(), CHARSET));
            sb.append("&model=").append(URLEncoder.encode(Build.MODEL, CHARSET));
            sb.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, CHARSET));
            sb.append("&sdk_int=").append(URLEncoder.encode("" + Build.VERSION.SDK_INT, CHARSET));
            sb.append("&type=").append(URLEncoder.encode(type, CHARSET));
            sb.append("&area=").append(URLEncoder.encode("apse", CHARSET));
            sb.append("&lang=").append(URLEncoder.encode(AppConstants.language, CHARSET));
            sb.append("&user_country=").append(URLEncoder.encode(AppConstants.country, CHARSET));
            sb.append("&attribution=").append(URLEncoder.encode(getAttribution(), CHARSET));
            // A non-empty single extra wins over the array, so with extra "x" only ex1=x is sent.
            if (!TextUtils.isEmpty(extra)) {
                sb.append("&ex1=").append(URLEncoder.encode(extra, CHARSET));
            } else if (extras != null && extras.length > 0) {
                // Names are 1-based, so extras {"a", null} yields &ex1=a&ex2= with the null slot
                // sent as an empty value.
                for (int i = 0; i < extras.length; i++) {
                    sb.append("&ex" + (i + 1) + "=");
                    if (extras[i] != null) {
                        sb.append(URLEncoder.encode(extras[i], CHARSET));
                    }
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to an empty string when the Adjust SDK has no attribution or no network name, so
     * this parameter is never null.
     */
    private static String getAttribution() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            return "";
        }
        return !TextUtils.isEmpty(attribution.network) ? attribution.network : "";
    }


    /**
     * True only for a non-empty network other than "organic" in any letter case, so "Organic"
     * gives false.
     */
    public static boolean hasAttribution() {
        String attribution = getAttribution();
        if (TextUtils.isEmpty(attribution)) {
            return false;
        }
        return !TextUtils.equals(attribution.toLowerCase(Locale.ENGLISH), "organic");
    }

    @Override
    public String getConfigName() {
        String url = BASE_URL + "?" + buildQuery();
        Logger.log(TAG, "NormalType url :" + url);
        return url;
    }

    /**
     * execute blocks the calling thread, so this must run off the Android main thread. An
     * IOException leaves response null, which counts as failure; the response is closed once its
     * status is read.
     */
    @Override
    public boolean isEnabled() {
        String url = getConfigName();
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = ApiClient.getInstance().getLoggingClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean result = false;
        if (response != null) {
            result = response.isSuccessful();
            response.close();
        }

        saveResult(result);
        return result;
    }

    public String getAction() {
        return action;
    }

    public String getExtra() {
        return extra;
    }

    public String getType() {
        return type;
    }

    private void saveResult(boolean result) {
        if (!recordResult) {
            return;
        }
        // 在sp中需要区分下跟每日上报后天记录的服务
        if (TextUtils.equals("service", action)) {
            // Success stores the parsed date as the success timestamp and resets the failure
            // timestamp to 0; failure only overwrites the failure timestamp, leaving the last
            // success in place.
            if (result) {
                PrefHelper.putLong("sp_report_daily_notify_succ_timestamp", DateUtils2.parseDate(extra, "yyyy-MM-dd").getTime());
                PrefHelper.putLong("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                PrefHelper.putLong("sp_report_daily_notify_failed_timestamp", DateUtils2.parseDate(extra, "yyyy-MM-dd").getTime());
            }
        } else {
            // Other actions keep only the latest outcome, under the fixed prefix plus the action
            // name.
            PrefHelper.putBoolean("sp_cache_report_prefix_" + action, result);
        }
    }
}
