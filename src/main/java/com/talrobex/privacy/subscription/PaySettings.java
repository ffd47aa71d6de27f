/*
 * Static accessors over PrefHelper hold the subscription state that the other classes share: the
 * Google order info JSON, the token, the last subscription id, the auto-renew and hold flags, the
 * expiry date, the month counts to show, and the counters and limits for VIP dialogs and ads. Each
 * getter supplies its own default when its key is absent, so callers see a value before any server
 * config has been stored.
 */
package com.talrobex.privacy.subscription;

import android.text.TextUtils;

import com.talrobex.privacy.bean.AccountType;
import com.talrobex.privacy.bean.GoogleOrderInfoResponse;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.browser.GsonUtils;

public class PaySettings {
    private static final String TAG = "PayLocalSetting";
    /**
     * Every key below is stored under this preference name, except the recommend-URL list, which
     * goes through PrefHelper's default-string calls.
     */
    private static final String PREF_NAME = "pay_config";
    private static final String KEY_SUBSCRIBE_NOT_AD = "key_subscribe_not_ad";  //订阅不广告
    private static final String KEY_SUBSCRIBE_MAIN_RECOMMEND = "key_subscribe_main_recommend";   //订阅主界面的推荐
    private static final String KEY_SUBSCRIBE_ADD_NUMBER_ENABLE = "key_subscribe_add_number_enable";
    private static final String KEY_SUBSCRIBE_SHOW_ID_LIST = "key_subscribe_show_id_list";  //订阅展示的id列表
    private static final String KEY_SUBSCRIBE_GOOGLE_ORDER_INFO = "key_subscribe_google_order_info";  //订阅谷歌订单信息
    /**
     * GoogleOrderInfoCallback hashes this stored value once more before sending it as token_md5,
     * and isSubscriptionHeld treats an empty value as no previous subscription.
     */
    private static final String KEY_SUBSCRIBE_GOOGLE_TOKEN_MD5 = "key_subscribe_google_token_md5";  //订阅谷歌标识
    private static final String KEY_LAST_GOOGLE_SUBSCRIBE_ID = "key_last_google_subscribe_id";  //最后一次订阅id

    private static final String KEY_GOOGLE_SUBSCRIBE_AUTO_RENEWING = "key_google_subscribe_auto_renewing";    //google是否自动延长订阅
    /**
     * Written from the server's order info: true only when its notificationType is 5.
     */
    private static final String KEY_GOOGLE_SUBSCRIBE_HOLD_ACCOUNT = "key_google_subscribe_hold_account";  //谷歌订阅保持帐户

    private static final String KEY_RECOMMEND_URL_LIST = "key_recommend_url_list";  //推荐的网址列表
    private static final String KEY_USER_ACCOUNT_TYPE = "key_user_account_type";   //用户账户类型
    private static final String KEY_LAST_VIP_DIALOG_SHOW_TIME = "key_last_vip_dialog_show_time";  //上次vip对话框的展示时间
    private static final String KEY_VIP_DIALOG_SHOW_TIME_INTERVAL = "key_vip_dialog_show_time_interval";  //vip对话框展示的时间间隔
    private static final String KEY_EXPIRED_USER_SUB_DIALOG_SHOW_INTERVAL_DAY = "key_expired_user_sub_dialog_show_interval_day";  //过期用户订阅对话框展示间隔天数
    private static final String KEY_VIP_DIALOG_SHOW_TIMES = "key_vip_dialog_show_times";    //vip对话框展示次数
    private static final String KEY_VIP_DIALOG_MAX_SHOW_TIMES = "key_vip_dialog_max_show_times";  //vip对话框最大展示次数
    private static final String KEY_EXPIRED_VIP_DIALOG_MAX_SHOW_TIMES = "key_expired_vip_dialog_max_show_times";
    private static final String KEY_NEW_AD_MAX_SHOW_TIMES = "key_new_ad_max_show_times";
    private static final String KEY_EXPIRED_AD_MAX_SHOW_TIMES = "key_expired_ad_max_show_times";
    /**
     * GoogleOrderInfoCallback overwrites this only when the server reports an expiry above zero;
     * the getter defaults to 0.
     */
    private static final String KEY_USER_SUBSCRIBE_EXPIRED_DATE = "key_user_subscribe_expired_date";  //用户订阅过期日期
    private static final String KEY_USER_SUBSCRIBE_IS_OPEN = "key_user_subscribe_is_open";         //用户订阅开启

    public static void setLastGoogleSubscribeId(String id) {PrefHelper.putString(KEY_LAST_GOOGLE_SUBSCRIBE_ID, id, PREF_NAME);}

    public static void setGoogleOrderInfo(String str) {PrefHelper.putString(KEY_SUBSCRIBE_GOOGLE_ORDER_INFO, str, PREF_NAME);}

    public static void setGoogleTokenMd5(String md5) {PrefHelper.putString(KEY_SUBSCRIBE_GOOGLE_TOKEN_MD5, md5, PREF_NAME);}

    public static void setSubscribeNotAd(String sku) {PrefHelper.putString(KEY_SUBSCRIBE_NOT_AD, sku, PREF_NAME);}

    /**
     * Returns null when nothing is stored; otherwise Gson parses the stored JSON into a
     * GoogleOrderInfoResponse.
     */
    public static GoogleOrderInfoResponse getGoogleOrderInfo() {
        String orderInfoStr = PrefHelper.getString(KEY_SUBSCRIBE_GOOGLE_ORDER_INFO, "", PREF_NAME);
        if (!TextUtils.isEmpty(orderInfoStr)) {
            return GsonUtils.fromJson(orderInfoStr, GoogleOrderInfoResponse.class);
        }
        return null;
    }

    public static long getLastVipDialogShowTime() {return PrefHelper.getLong(KEY_LAST_VIP_DIALOG_SHOW_TIME, 0L, PREF_NAME);}

    /**
     * Until a setter stores a server value, the limits default to 1 for expired-user ads and
     * dialogs and to 3 for new-user ads and VIP dialogs.
     */
    public static int getExpiredAdMaxShowTimes() { return PrefHelper.getInt(KEY_EXPIRED_AD_MAX_SHOW_TIMES, 1, PREF_NAME);}

    public static int getExpiredVipDialogMaxShowTimes() {return PrefHelper.getInt(KEY_EXPIRED_VIP_DIALOG_MAX_SHOW_TIMES, 1, PREF_NAME);}

    public static int getNewAdMaxShowTimes() { return PrefHelper.getInt(KEY_NEW_AD_MAX_SHOW_TIMES, 3, PREF_NAME);}

    public static int getVipDialogMaxShowTimes() { return PrefHelper.getInt(KEY_VIP_DIALOG_MAX_SHOW_TIMES, 3, PREF_NAME); }

    public static boolean isSubscribeAddNumberEnabled() { return PrefHelper.getBoolean(KEY_SUBSCRIBE_ADD_NUMBER_ENABLE, true, PREF_NAME); }

    /**
     * Returns null, not an empty string, when no sku has been stored.
     */
    public static String getSubscribeNotAd() {
        return PrefHelper.getString(KEY_SUBSCRIBE_NOT_AD, null, PREF_NAME);
    }

    /**
     * ProductItem compares each sku with this value to mark the free-trial offer.
     */
    public static String getSubscribeMainRecommend() {
        return PrefHelper.getString(KEY_SUBSCRIBE_MAIN_RECOMMEND, "", PREF_NAME);
    }

    /**
     * The month counts shown by default, in display order; PayManager maps each one to a sku
     * through VipManager.
     */
    private static final String DEFAULT_SUB_IDS = "1,3,6,12";

    /**
     * Splits the stored comma list, so "3,12" gives {"3","12"}; an empty stored string gives null,
     * and PayManager then shows no products.
     */
    public static String[] getSubscribeShowIdList() {
        String arrStr = PrefHelper.getString(KEY_SUBSCRIBE_SHOW_ID_LIST, DEFAULT_SUB_IDS, PREF_NAME);
        if (TextUtils.isEmpty(arrStr)) {
            return null;
        }
        String[] split = arrStr.split(",");
        if (split != null) {
            return split;
        }
        return null;
    }

    public static String getRecommendUrlList() {return PrefHelper.getDefaultString(KEY_RECOMMEND_URL_LIST, "");}

    /**
     * Stores the name of an AccountType constant; NEW_USER is returned until one is set.
     */
    public static String getUserAccountType() {return PrefHelper.getString(KEY_USER_ACCOUNT_TYPE, AccountType.NEW_USER.name(), PREF_NAME);}

    public static long getUserSubscribeExpiredDate() {return PrefHelper.getLong(KEY_USER_SUBSCRIBE_EXPIRED_DATE, 0L, PREF_NAME);}

    public static int getVipDialogShowTimeInterval() {return PrefHelper.getInt(KEY_VIP_DIALOG_SHOW_TIME_INTERVAL, 1, PREF_NAME);}

    public static int getVipDialogShowTimes() {return PrefHelper.getInt(KEY_VIP_DIALOG_SHOW_TIMES, 0, PREF_NAME);}

    public static boolean isUserSubscribeOpen() { return PrefHelper.getBoolean(KEY_USER_SUBSCRIBE_IS_OPEN, true, PREF_NAME);}

    public static boolean isGoogleSubscribeHoldAccount() {
        return PrefHelper.getBoolean(KEY_GOOGLE_SUBSCRIBE_HOLD_ACCOUNT, false, PREF_NAME);
    }

    public static void resetVipDialogShowTimes() { PrefHelper.putInt(KEY_VIP_DIALOG_SHOW_TIMES, 0, PREF_NAME);}

    /**
     * Adds one to the stored count; resetVipDialogShowTimes sets it back to 0.
     */
    public static void incrementVipDialogShowTimes() { PrefHelper.putInt(KEY_VIP_DIALOG_SHOW_TIMES, getVipDialogShowTimes() + 1, PREF_NAME);}

    public static void setGoogleSubscribeAutoRenewing(boolean is) { PrefHelper.putBoolean(KEY_GOOGLE_SUBSCRIBE_AUTO_RENEWING, is, PREF_NAME);}

    public static String getLastGoogleSubscribeId() {return PrefHelper.getString(KEY_LAST_GOOGLE_SUBSCRIBE_ID, "", PREF_NAME);}

    public static String getGoogleTokenMd5() {return PrefHelper.getString(KEY_SUBSCRIBE_GOOGLE_TOKEN_MD5, "", PREF_NAME);}

    /**
     * Defaults to false, so isSubscriptionHeld reports no hold until this flag has been written.
     */
    public static boolean isGoogleSubscribeAutoRenewing() {return PrefHelper.getBoolean(KEY_GOOGLE_SUBSCRIBE_AUTO_RENEWING, false, PREF_NAME);}

    public static void setVipDialogShowTimeInterval(int interval) {PrefHelper.putInt(KEY_VIP_DIALOG_SHOW_TIME_INTERVAL, interval, PREF_NAME);}

    /**
     * Joins the ids with commas and no trailing comma, so {"1","6"} is stored as "1,6". A null
     * array keeps the stored list; an empty array stores an empty string, which the getter turns
     * into null.
     */
    public static void setSubscribeShowIdList(String[] idList) {
        if (idList == null) {
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < idList.length; index++) {
            stringBuffer.append(idList[index]);
            if (index != idList.length - 1) {
                stringBuffer.append(",");
            }
        }
        PrefHelper.putString(KEY_SUBSCRIBE_SHOW_ID_LIST, stringBuffer.toString(), PREF_NAME);
    }
    public static void setGoogleSubscribeHoldAccount(boolean isHold) { PrefHelper.putBoolean(KEY_GOOGLE_SUBSCRIBE_HOLD_ACCOUNT, isHold, PREF_NAME); }

    public static void setExpiredVipDialogMaxShowTimes(int times) { PrefHelper.putInt(KEY_EXPIRED_VIP_DIALOG_MAX_SHOW_TIMES, times, PREF_NAME); }

    public static void setNewAdMaxShowTimes(int times) { PrefHelper.putInt(KEY_NEW_AD_MAX_SHOW_TIMES, times, PREF_NAME); }

    public static void setExpiredAdMaxShowTimes(int times) { PrefHelper.putInt(KEY_EXPIRED_AD_MAX_SHOW_TIMES, times, PREF_NAME); }

    public static void setUserSubscribeIsOpen(boolean isOpen) { PrefHelper.putBoolean(KEY_USER_SUBSCRIBE_IS_OPEN, isOpen, PREF_NAME); }

    public static void setRecommendUrlList(String list) {PrefHelper.putDefaultString(KEY_RECOMMEND_URL_LIST, list);}

    public static void setUserSubscribeExpiredDate(long date) { PrefHelper.putLong(KEY_USER_SUBSCRIBE_EXPIRED_DATE, date, PREF_NAME);}

    public static void setVipDialogMaxShowTimes(int times) {PrefHelper.putInt(KEY_VIP_DIALOG_MAX_SHOW_TIMES, times, PREF_NAME);}

    /**
     * The stored value is type.name(), so a null type throws.
     */
    public static void setUserAccountType(AccountType type) {PrefHelper.putString(KEY_USER_ACCOUNT_TYPE, type.name(), PREF_NAME);}

    public static void setLastVipDialogShowTime(long time) {PrefHelper.putLong(KEY_LAST_VIP_DIALOG_SHOW_TIME, time, PREF_NAME);}

    /**
     * Defaults to 1 until a server value is stored.
     */
    public static int getExpiredUserSubDialogShowIntervalDay() {
        return PrefHelper.getInt(KEY_EXPIRED_USER_SUB_DIALOG_SHOW_INTERVAL_DAY, 1, PREF_NAME);
    }

    public static void setExpiredUserSubDialogShowIntervalDay(int count) {
        PrefHelper.putInt(KEY_EXPIRED_USER_SUB_DIALOG_SHOW_INTERVAL_DAY, count, PREF_NAME);
    }
}
