/*
 * Defines the request modules this app sends through ApiClient and the static entry points that
 * queue them. Each module pairs a server module name with a POST body from buildPostData and an
 * onResult handler. That handler parses the JSON reply and writes values into PrivacySettings,
 * PaySettings, push or recommendation prefs, or managers. The main path is requestGlobalConfig:
 * while the stored pull interval has not passed it does nothing, otherwise on a background thread
 * it batches one fresh instance of each config module into a single reportModulesAsync call. That
 * throttle depends on stored state written by two modules in the batch: GlobalConfigRequest saves
 * the interval and AppRecommendConfigRequest stamps the last request time. Feedback, password
 * email and VIP subscribe are sent as single modules on demand.
 */
package com.talrobex.privacy.work.browser;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConfigResponseHandler;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.bean.FeedbackResponse;
import com.talrobex.privacy.bean.PushConfigResponse;
import com.talrobex.privacy.bean.Recommend;
import com.talrobex.privacy.network.ApiClient;
import com.talrobex.privacy.network.ApiModule;
import com.talrobex.privacy.recommend.RecommendPrefs;
import com.talrobex.privacy.subscription.PaySettings;
import com.talrobex.privacy.ui.activity.browser.search.SearchCallbacks.KeywordUrlListCallback;
import com.talrobex.privacy.ui.activity.browser.search.SearchCallbacks.MatchUrlListCallback;
import com.talrobex.privacy.ui.activity.browser.videocrawler.rules.VideoRules;
import com.talrobex.privacy.util.CpuUtils;
import com.talrobex.privacy.util.GlideImageLoader;
import com.talrobex.privacy.util.stats.AdRevenueTracker.AcConfigCallback;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.versionlink.VersionLinkManager;
import com.talrobex.privacy.work.listener.CleanResultCallback;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.manager.RecommendAppManager;
import com.talrobex.privacy.work.manager.RecommendLockAppsManager;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.talrobex.privacy.work.push.PushNotifier;
import com.video.cap.analyzer.HostAnalyzerManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static nested request types and static send methods and keeps no instance state;
 * results live in the settings stores the handlers write to.
 */
public class ServerTalkHelper {
    private static final String TAG = "ServerTalkHelper";

    /**
     * Result channel for feedback upload; FeedbackUploadRequest calls exactly one of the two
     * methods per onResult, and only when a callback was given.
     */
    public interface FeedbackCallback<T> {
        void onSuccess(T response);

        void onFailure(int code, Exception e);
    }

    /**
     * Uploads a user's feedback message together with device facts gathered when the body is
     * built: OS release, screen size, CPU details and the VersionLinkManager link data.
     */
    public static class FeedbackUploadRequest implements ApiModule {
        public final static String API_NAME = "uploadUserFeedback";

        private String contact;
        private String feedbackMessage;
        private FeedbackCallback<FeedbackResponse> callback;
        private String detail;

        /**
         * Package-private so callers go through uploadUserFeedback; picDetail is stored as detail
         * and later sent under the dir_detail key.
         */
        FeedbackUploadRequest(String contact, String feedbackMessage, String picDetail,
                              FeedbackCallback<FeedbackResponse> callback) {
            this.feedbackMessage = feedbackMessage;
            this.contact = contact;
            this.detail = picDetail;
            this.callback = callback;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            // Only the transport flag and a non-null body decide the branch. errno is not checked
            // here, so a reply carrying a server error code still reaches onSuccess as a parsed
            // FeedbackResponse, and the caller must inspect it.
            if (isSuccess && result != null) {
                if (null != callback) {
                    callback.onSuccess(GsonUtils.fromJson(result.toString(), FeedbackResponse.class));
                }
            } else {
                if (null != callback) {
                    // The failure code is always -1 with a message-less Exception, so a transport
                    // failure and a null body look the same to the caller.
                    callback.onFailure(-1, new Exception());
                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() {
            JSONObject postData = new JSONObject();
            try {
                // firmware_info and gpu are always sent as empty strings.
                postData.put("firmware_info", "");
                postData.put("sys_version", Build.VERSION.RELEASE);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale; a 1080 by 2340
                // screen yields "1080x2340".
                postData.put("screen_resolution", String.format(Locale.ENGLISH, "%dx%d",
                        DensityUtils.getScreenWidth(AppContext.get()),
                        DensityUtils.getScreenHeight(AppContext.get())));
                postData.put("cpu_core", CpuUtils.getCpuCore());
                postData.put("cpu_model", CpuUtils.getCpuModel());
                postData.put("cpu_freq", CpuUtils.getCpuFreq());
                postData.put("cpu_hd", CpuUtils.getCpuHardware());
                postData.put("update_log", VersionLinkManager.getInstance().getLinkData());

                // org.json put with a null value removes the key instead of storing null, so a
                // null message, contact or detail is simply absent from the body.
                postData.put("message", feedbackMessage);
                postData.put("contact", contact);
                postData.put("gpu", "");
                postData.put("dir_detail", detail);
            } catch (JSONException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            return postData;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    /**
     * Asks the server to send a password email. The callback gets success only when the transport
     * succeeded, the body is non-null and errno is 0.
     */
    public static class PasswdEmailRequest implements ApiModule {
        String email;
        String passwd;
        CleanResultCallback callback;
        public final static String API_NAME = "sendPasswdEmail";

        PasswdEmailRequest(String email, String passwd, CleanResultCallback callback) {
            this.email = email;
            this.passwd = passwd;
            this.callback = callback;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && null != result) {
                // optInt returns 0 when errno is missing or not numeric, so a body without an
                // errno field counts as success.
                if (result.optInt("errno") == 0) {
                    if (null != callback) {
                        callback.success();
                    }
                } else {
                    if (null != callback) {
                        callback.failure();
                    }
                }
            } else {
                if (null != callback) {
                    callback.failure();
                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() {
            JSONObject postData = new JSONObject();
            try {
                postData.put("email", email);
                postData.put("passwd", passwd);
            } catch (JSONException e) {
                // On a JSONException the partly built object is still returned.
                e.printStackTrace();
            }
            return postData;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    /**
     * Reads recommended app package names from the reply and hands them to
     * RecommendLockAppsManager and AppManager. It also stamps the time that requestGlobalConfig
     * uses to throttle the whole batch.
     */
    public static class AppRecommendConfigRequest implements ApiModule {
        public final static String API_NAME = "getAppRecommendConfig";
        /**
         * Filled only by addAppNames and never cleared by onResult; each requestGlobalConfig batch
         * creates a new instance, so the list starts empty.
         */
        ArrayList<String> appNames = new ArrayList<>();

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                // Stamped before parsing, so any reply with errno 0 resets the throttle window
                // even if data is missing or parsing fails.
                PrivacySettings.setLastHttpReqTime(System.currentTimeMillis());
                try {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // System names are added before third-party names, and duplicates across
                        // the two arrays are kept.
                        addAppNames(data.optJSONArray("app_system"));
                        addAppNames(data.optJSONArray("app_thirdpart"));
                    }
                    // An empty result leaves previously saved recommendations untouched rather
                    // than clearing them.
                    if (!appNames.isEmpty()) {
                        RecommendLockAppsManager.getInstance().saveRecommendApps(appNames);
                        AppManager.getInstance().setRecommendPackages(appNames);
                    }

                } catch (Throwable e) {
                    Logger.exception(API_NAME, e);
                }
            }

            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        /**
         * Each element is cast to String inside its own try, so a non-string element is skipped
         * and the rest are still added; for ["a", 5, "b"] the list gains "a" and "b". A JSON null
         * comes back as JSONObject.NULL and is skipped the same way.
         */
        void addAppNames(JSONArray jsonArray) {
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        appNames.add((String) jsonArray.get(i));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    /**
     * Stores the whole data object of the URL recommendation reply as one JSON string in
     * PaySettings, after logging the raw reply.
     */
    public static class UrlRecommendConfigRequest implements ApiModule {
        public final static String API_NAME = "getUrlRecommendConfig";

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (null != result) {
                // Logged at error level whatever the outcome, including the full body.
                Logger.error(API_NAME, isSuccess + "---" + result);
            } else {
                Logger.error(API_NAME, isSuccess + "---");
            }
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                JSONObject data = result.optJSONObject("data");
                // A missing or empty data object keeps the previously stored list.
                if (null != data && data.length() > 0) {
                    PaySettings.setRecommendUrlList(data.toString());
                }
            }

            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    /**
     * Wraps a single PasswdEmailRequest in a list and hands it to ApiClient without waiting; the
     * outcome arrives only through the callback.
     */
    public static void sendPasswdEmail(String email, String passwd, CleanResultCallback callback) {
        ArrayList<ApiModule> list = new ArrayList<>(1);
        list.add(new PasswdEmailRequest(email, passwd, callback));
        ApiClient.getInstance().reportModulesAsync(list);
    }

    public static void requestGlobalConfig() {
        // The interval is written by GlobalConfigRequest and the timestamp by
        // AppRecommendConfigRequest, both from the batch queued below.
        long interval = PrivacySettings.getHttpReqCacheTime();
        long lastTime = PrivacySettings.getLastHttpReqTime();
        // The wait is the stored pull_config_interval_second value in seconds, converted to
        // milliseconds. For example, 900 gives 900000 ms, so a call within 900000 ms of the last
        // stamped success returns without any request. A stored 0 never throttles. A clock set
        // backwards gives a negative difference, which counts as outside the window.
        long elapsed = System.currentTimeMillis() - lastTime;
        boolean withinInterval = elapsed >= 0 && elapsed < TimeUnit.SECONDS.toMillis(interval);
        if (withinInterval) {
            Logger.debug(TAG, "全局接口间隔时间内不重新拉取配置");
            return;
        }
        // The check above runs on the caller's thread, but the module list is built and queued on
        // a background thread. The timestamp is written only when a reply is handled, so two calls
        // made before the first reply arrives each send a full batch.
        ThreadUtils.runInBackground(() -> {
            // One fresh instance of each module goes into a single reportModulesAsync call, so
            // per-instance state such as AppRecommendConfigRequest's name list never carries over
            // between batches.
            ArrayList<ApiModule> list = new ArrayList<>();
            list.add(new AppRecommendConfigRequest());
            list.add(new GlobalConfigRequest());

            list.add(new UpdateConfigRequest());
            list.add(new PrivacyBrowserConfigRequest());
            // AcConfigCallback, like the two search callbacks at the end, is an ApiModule type
            // from another package that rides in the same batch.
            list.add(new AcConfigCallback());
            list.add(new UrlRecommendConfigRequest());
            list.add(new NavControlRequest());
            list.add(new AppThemeConfigRequest());

            // The Chaye, PrivacyMsg, Yuansheng, UnlockPage, BannerAd and OpenScreen entries are
            // AdConfigResponseHandler subclasses, and each names its ad scene through getCacheKey.
            list.add(new ChayeAdMainStartRequest());
            list.add(new ChayeAdOperateFileResultRequest());
            list.add(new ChayeAdAddHideAppsRequest());
            list.add(new ChayeAdPreviewImageVideoRequest());

            list.add(new ChayeAdBrowserInitRequest());
            list.add(new ChayeAdMessageListCleanRequest());
            list.add(new ChayeAdSpeedResultRequest());
            list.add(new ChayeAdCleanResultRequest());

            list.add(new PrivacyMsgChapingRequest());

            list.add(new PrivacyMsgYuanshengRequest());
            list.add(new YuanshengAdPhotoListRequest());
            list.add(new YuanshengAdVideoListRequest());

            list.add(new YuanshengAdCleanResultRequest());
            list.add(new YuanshengAdSpeedResultRequest());
            list.add(new UnlockPageRequest());

            list.add(new BannerAdMessageListRequest());
            list.add(new HotKeywordConfigRequest());
            list.add(new VideoRuleConfigRequest());

            list.add(new CardRecommendConfigRequest());
            list.add(new PushNoticeConfigRequest());
            list.add(new OpenScreenAdRecoveryRequest());
            list.add(new SubscriptionLifeRequest());

            list.add(new KeywordUrlListCallback());
            list.add(new MatchUrlListCallback());

            ApiClient.getInstance().reportModulesAsync(list);
        });
    }

    /**
     * Sends one FeedbackUploadRequest. detail goes out under dir_detail, and the reply reaches the
     * callback.
     */
    public static void uploadUserFeedback(String contact, String message, String detail,
                                          FeedbackCallback<FeedbackResponse> callback) {
        ArrayList<ApiModule> list = new ArrayList<>(1);
        list.add(new FeedbackUploadRequest(contact, message, detail, callback));
        ApiClient.getInstance().reportModulesAsync(list);
    }

    /**
     * Uses the single-module reportModuleAsync; VipSubscribeRequest only logs the reply.
     */
    public static void reportVipSubscribe() {
        ApiClient.getInstance().reportModuleAsync(new VipSubscribeRequest());
    }

    /**
     * Stores the browser badge duration and guide flags. Unlike the other handlers here, it
     * returns false when the transport fails, errno is non-zero, or data is missing or empty. It
     * returns true otherwise, including when a setter throws.
     */
    public static class PrivacyBrowserConfigRequest implements ApiModule {
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    if (null != data && data.length() != 0) {
                        // optInt gives 0 when the key is absent.
                        PrivacySettings.setDurationPrivacyBrowserUpdateBadge(data.optInt("update_badge_duration"));
                        PrivacySettings.updateShowUserAssistant(2, data.optBoolean("show_user_assistant", false));
                        PrivacySettings.updateShowSpecialGuide(2, data.optBoolean("show_special_guide", false));
                        // Defaults to true when absent, while the two flags above default to
                        // false.
                        PrivacySettings.setShowDownloadGuideServer(data.optBoolean("show_download_guide", true));
                    } else {
                        return false;
                    }
                } catch (Throwable e) {
                    Logger.exception(getModuleName(), e);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getPrivacyBrowserConfig";
        }
    }


    /**
     * Saves the whole data object as a JSON string for app update info. Only a null check guards
     * it, so an empty data object is stored too and replaces the previous value.
     */
    public static class UpdateConfigRequest implements ApiModule {
        public final static String API_NAME = "getUpdateConfig";

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    if (null != data) {
                        PrivacySettings.setAppUpdateInfo(data.toString());
                    }
                } catch (Throwable e) {
                    Logger.exception(API_NAME, e);
                }
            }

            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    /**
     * Copies global switches, counts and intervals out of data into PrivacySettings and
     * PaySettings, one key per setter.
     */
    public static class GlobalConfigRequest implements ApiModule {
        public final static String API_NAME = "getGlobalConfig";

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                try {
                    JSONObject data = result.optJSONObject("data");

                    // Apart from privacy_msg_number, the opt calls in this block fall back to 0,
                    // false or an empty string when their key is absent, so a partial data object
                    // overwrites stored values with those defaults. The guide image preload must
                    // stay after setBrowserGuideImageUrl because it reads the URL back from
                    // settings.
                    if (null != data && data.length() > 0) {
                        // 五星好评弹窗投递间隔天数
                        PrivacySettings.setMarkIntervalDays(data.optInt("five_star_interval_day"));

                        // 如果评分未处理，最大投递次数
                        PrivacySettings.setMaxUntreatedCount(data.optInt("scoring_dialog_count"));

                        // 插页广告间隔时间
                        PrivacySettings.setInsertAdIntervalTime(data.optInt("chaping_show_interval"));

                        // 启动时候广告的最大版本
                        PrivacySettings.setBackInsertMaxVersion(data.optInt("backstage_screen_ad_version"));

                        // 解锁页广告的最大版本
                        PrivacySettings.setAppLockInsertMaxVer(data.optInt("unlock_screen_ad_version"));

                        // 推送提示
                        PrivacySettings.setPrivateMsgTipsOpen(data.optBoolean("is_open", false));

                        //是否开启云备份互转
                        PrivacySettings.setAppSystemCloudBackup(data.optBoolean("entrance_for_cloud_back"));

                        // 是否开启备忘录
                        PrivacySettings.setAppSystemMemorandumEnable(data.optBoolean("entrance_for_memorandum"));

                        // 嗅探引导图片地址
                        PrivacySettings.setBrowserGuideImageUrl(data.optString("guide_map"));

                        // 隐私空间搜索热点词展示行数
                        PrivacySettings.setSearchHotShowMaxLines(data.optInt("hot_key_line_number"));

                        // 是否支持启动32位版本的插件
                        PrivacySettings.setSupport32bitPlugin(data.optBoolean("is_support_32bit"));

                        // 设置 私密空间 之 仅wifi下同步数据 的开关
                        PrivacySettings.setSyncOnlyInWifiSwitch(data.optString("Sync_Only_In_Wifi_Switch"));

                        // Subscription dialog intervals and show counts for new and expired users;
                        // each absent key stores 0.
                        PaySettings.setVipDialogShowTimeInterval(data.optInt("subscribe_dialog_interval"));
                        PaySettings.setExpiredVipDialogMaxShowTimes(data.optInt("subscribe_dialog_count_old"));
                        PaySettings.setVipDialogMaxShowTimes(data.optInt("subscribe_dialog_count_new"));
                        PaySettings.setNewAdMaxShowTimes(data.optInt("new_user_sub_dialog_count"));
                        PaySettings.setExpiredAdMaxShowTimes(data.optInt("old_user_sub_dialog_count"));
                        PaySettings.setExpiredUserSubDialogShowIntervalDay(data.optInt("old_user_sub_dialog_interval"));

                        // Read by requestGlobalConfig as its throttle window. A reply without this
                        // key stores 0, which lifts the throttle for later calls.
                        PrivacySettings.setHttpReqCacheTime(data.optLong("pull_config_interval_second"));

                        PrivacySettings.setSniffFeedbackTimeOutTime(data.optLong("pendant_not_flash_timeout"));
                        // The clean and speed cooldowns are stored as sent; absent keys store 0.
                        PrivacySettings.setTrashCleanIntervalMinutes(data.optInt("clean_cool_time"));
                        PrivacySettings.setBoostIntervalMinutes(data.optInt("speed_cool_time"));
                        // 提前下载图片
                        GlideImageLoader.preloadImage(PrivacySpaceApplication.context(), PrivacySettings.getBrowserGuideImageUrl());

                        // 日志信息过期天数
                        PrivacySettings.setLogExpireDay(data.optInt("key_log_expire_day"));
                        // The only count here with a nonzero fallback: an absent
                        // privacy_msg_number stores 20.
                        PrivacySettings.setNotificationStrongReminderCount(data.optInt("privacy_msg_number",20));
                    }
                } catch (Throwable e) {
                    // A throw stops the remaining setters. Values already set stay saved, and
                    // onResult still returns true.
                    Logger.exception(API_NAME, e);
                }
            }

            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    /**
     * 会员中心配置
     */
    public static class SubscriptionLifeRequest implements ApiModule {
        /**
         * Stores whether the member center is open and the ordered list of product ids to show.
         */
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                JSONObject data = result.optJSONObject("data");
                if (null != data) {
                    // An absent is_open stores false.
                    PaySettings.setUserSubscribeIsOpen(data.optBoolean("is_open"));
                    JSONArray productArr = data.optJSONArray("list_show");
                    if (null != productArr) {
                        // The array is sized first; if getString throws partway, later slots stay
                        // null and the partly filled array is still saved. An empty list_show
                        // saves an empty array, and a missing one leaves the stored list
                        // unchanged.
                        String[] tempList = new String[productArr.length()];
                        try {
                            for (int i = 0; i < productArr.length(); i++) {
                                tempList[i] = productArr.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PaySettings.setSubscribeShowIdList(tempList);
                    }
                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getSubscriptionLife";
        }
    }

    /**
     * 投递 VIP 订阅动作
     */
    public static class VipSubscribeRequest implements ApiModule {
        /**
         * Only logs a successful reply; nothing is stored.
         */
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                Logger.debug("PayManager", "subscribe request server success");
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "vipSubscribe";
        }
    }

    // 解锁页广告配置
    public static class UnlockPageRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getUnlockPageYuansheng";

        /**
         * The scene key passed to AdConfigResponseHandler for unlock-page native ads.
         */
        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneUnlockNative;
        }

        /**
         * The inherited handling runs first and its return value is ignored. This override then
         * stores the unlock-specific interval and buyer flag and always returns true.
         */
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            super.onResult(isSuccess, result);
            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    if (null != data && data.length() > 0) {
                        // An absent show_interval stores 0; buy_user_status defaults to false.
                        PrivacySettings.setUnlockNativeIntervalCount(data.optInt("show_interval")); // 展示间隔
                        PrivacySettings.setUnlockNativeIsBuyUser(data.optBoolean("buy_user_status", false)); // 是否是购买用户
                    }
                } catch (Throwable e) {
                    Logger.exception(API_NAME, e);
                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }


    // 隐私空间-原生广告-一键加速结果页
    public static class YuanshengAdSpeedResultRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getYuanshengAdSpeedResultConfig";

        /**
         * Like the other ad handlers below, this class supplies only a scene key and a module
         * name; parsing and caching of the reply come from AdConfigResponseHandler.
         */
        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneBoostResultNative;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 隐私空间-原生广告-清理结果页
    public static class YuanshengAdCleanResultRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getYuanshengAdCleanResultConfig";

        @Override
        protected String getCacheKey() {
            // The clean-result scene has both this native key and the insert key of
            // ChayeAdCleanResultRequest, each fetched under its own module name.
            return AdConstants.AdScene.sceneCleanResultNative;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-原生广告-私密视频列表
    public static class YuanshengAdVideoListRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getYuanshengAdVideoList";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneImportVideoNative;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-原生广告-私密图片列表
    public static class YuanshengAdPhotoListRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getYuanshengAdPhotoList";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneImportPhotoNative;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-呼叫信息
    public static class PrivacyMsgChapingRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getPrivacyMsgChaping";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.scenePrivateMessageEnterInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        /**
         * Sends an empty object body, as UnlockPageRequest does; the other ad handlers keep the
         * body that AdConfigResponseHandler builds.
         */
        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }
    }

    // 隐私空间-原生广告-呼叫信息
    public static class PrivacyMsgYuanshengRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getPrivacyMsgYuansheng";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneMsgBoxNative;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 隐私空间-横幅广告-消息列表
    public static class BannerAdMessageListRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getBannerAdMessageListConfig";

        @Override
        protected String getCacheKey() {
            // Message-list banner ads use this key, separate from the native key of
            // PrivacyMsgYuanshengRequest and the insert key of ChayeAdMessageListCleanRequest.
            return AdConstants.AdScene.sceneMsgBoxBanner;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 隐私空间-插屏广告-进入浏览器
    public static class ChayeAdBrowserInitRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdBrowserInitConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.scenePrivateBrowserInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-清理结果
    public static class ChayeAdCleanResultRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdCleanResultConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneCleanResultInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-加速结果
    public static class ChayeAdSpeedResultRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdSpeedResultConfig";

        @Override
        protected String getCacheKey() {
            // The boost-result insert key, paired with the native key used by
            // YuanshengAdSpeedResultRequest.
            return AdConstants.AdScene.sceneBoostResultInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-呼叫信息列表-清空
    public static class ChayeAdMessageListCleanRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdMessageListCleanConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneMsgBoxInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 隐私空间-插屏广告-图片预览|视频播放
    public static class ChayeAdPreviewImageVideoRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdPreviewImageVideoConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.scenePreviewPhotosInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-添加私密应用
    public static class ChayeAdAddHideAppsRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdAddHideAppsConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.scenePrivateAppsInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-添加照片/视频-等方式添加
    public static class ChayeAdOperateFileResultRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdOperateFileResultConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneOperateFileInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }
    }

    // 隐私空间-插屏广告-启动入口分析
    public static class ChayeAdMainStartRequest extends AdConfigResponseHandler {
        public final static String API_NAME = "getChayeAdMainStartConfig";

        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneMainInsert;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 热点
    public static class HotKeywordConfigRequest implements ApiModule {
        /**
         * errno is not checked, so any non-null reply with a data object is stored as the hot
         * search JSON string. getJSONObject throws when data is missing or not an object, and the
         * catch then keeps the old value.
         */
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null) {
                try {
                    PrivacySettings.setBrowserHotSearch(result.getJSONObject("data").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getHotKeywordConfig";
        }
    }

    public static class VideoRuleConfigRequest implements ApiModule {
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            // 业务方从网络获取配置并缓存本地
            if (isSuccess && result != null) {
                try {
                    // getJSONObject throws before the cache clear when data is missing or not an
                    // object, so the analyzer cache survives such a reply. Once data is present,
                    // the cache is cleared before fetchRules, and stays cleared if fetchRules
                    // throws.
                    JSONObject rulesJson = result.getJSONObject("data");
                    HostAnalyzerManager.getInstance().getAnalyzer().clearCache();
                    VideoRules.fetchRules(rulesJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return true;
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getVideoRuleConfig";
        }

    }

    // 推送提示开关
    public static class PushNoticeConfigRequest implements ApiModule {
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            // Parses the whole reply with Gson and goes on only if the parsed response reports
            // success. The full config is saved first, then split into two preference groups.
            if (isSuccess && result != null) {
                PushConfigResponse response =
                        GsonUtils.fromJson(result.toString(), PushConfigResponse.class);
                if (response != null && response.isSuccess()) {
                    PushConfigPrefs.savePushConfig(response.getData());
                    PushConfigResponse.PushConfig pushConfig = response.getData();
                    if (pushConfig != null) {
                        // In both groups, id TYPE_CLEAN (1) carries the clean switch and TYPE_QUICK
                        // (2) the speed switch. Thresholds and interval are stored per group key.
                        PushConfigPrefs.setPushEnabled("USER_PRESENT", PushNotifier.NotifyType.TYPE_CLEAN, pushConfig.isSystemNotificationCleanState());
                        PushConfigPrefs.setPushEnabled("USER_PRESENT", PushNotifier.NotifyType.TYPE_QUICK, pushConfig.isSystemNoticeSpeedState());
                        PushConfigPrefs.setTrashThreshold("USER_PRESENT", pushConfig.getSystemNotificationCleanSize());
                        PushConfigPrefs.setMemoryThreshold("USER_PRESENT", pushConfig.getSystemNoticeSpeedPercent());
                        PushConfigPrefs.setPushInterval("USER_PRESENT", pushConfig.getPushInterval());

                        // The lock-screen group takes its values from the lock-prefixed getters,
                        // including its own interval from getLockScreenIntervalTime.
                        PushConfigPrefs.setPushEnabled("APP_LOCK", PushNotifier.NotifyType.TYPE_QUICK, pushConfig.isLockSpeedState());
                        PushConfigPrefs.setPushEnabled("APP_LOCK", PushNotifier.NotifyType.TYPE_CLEAN, pushConfig.isLockCleanTipState());
                        PushConfigPrefs.setTrashThreshold("APP_LOCK", pushConfig.getLockCleanGarbageSize());
                        PushConfigPrefs.setMemoryThreshold("APP_LOCK", pushConfig.getLockSpeedPercent());
                        PushConfigPrefs.setPushInterval("APP_LOCK", pushConfig.getLockScreenIntervalTime());
                    }

                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getPushNoticeConfig";
        }
    }

    // 卡片推荐配置
    public static class CardRecommendConfigRequest implements ApiModule {
        /**
         * Saves the card recommendation JSON and resets the user's closed-card states when the
         * scene order differs from the saved one; errno is not checked.
         */
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null) {
                try {
                    JSONObject data = result.optJSONObject("data");

                    // 检查是否需要清除本地缓存(服务端配置的推荐数据发生变化)
                    Recommend oldRecommend = RecommendPrefs.getRecommend();
                    // The comparison is textual: old scenes are reserialized with Gson, while the
                    // new value is the server's raw string, so any difference in spacing or field
                    // order also counts as a change. With nothing saved yet, null never equals the
                    // new string, so the first reply always resets closed states.
                    String oldScenesJson = oldRecommend != null ? GsonUtils.toJson(oldRecommend.getScenes()) : null;
                    // optString yields an empty string when the key is absent, and turns an array
                    // or object value into its JSON text.
                    String newScenesJson = data.optString("function_display_order");
                    if (!TextUtils.equals(oldScenesJson, newScenesJson)) {
                        RecommendPrefs.resetClosedStates();
                        Logger.debug("Recommend", "配置的推荐数据发生变化，清除本地缓存");
                    }
                    // Saved after the reset check, whether or not a change was found. A null data
                    // makes optString throw NullPointerException first, and the empty catch then
                    // skips both the reset and the save.
                    RecommendPrefs.saveRecommendJson(data.toString());

                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getCardRecommendConfig";
        }
    }

    // 获取app主题配置
    public static class AppThemeConfigRequest implements ApiModule {
        /**
         * Stores the theme config, which arrives as a JSON array under data, then asks
         * RecommendAppManager to reload; a missing or empty array changes nothing.
         */
        public final static String API_NAME = "getAppThemeConfig";

        /**
         * Package-private no-arg constructor; instances come from requestGlobalConfig's batch.
         */
        AppThemeConfigRequest() {
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {

            if (isSuccess && result != null && 0 == result.optInt("errno")) {
                JSONArray data = result.optJSONArray("data");

                if (null != data && data.length() > 0) {
                    PrivacySettings.setThemeServerConfig(data.toString());
                    RecommendAppManager.getInstance().reload();
                }
            }

            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 获取全局导航的首页控制和顶部功能控制配置
    public static class NavControlRequest implements ApiModule {
        /**
         * Stores two display flags and the order of the main top function entries.
         */
        public final static String API_NAME = "getNavControlAndFunHide";

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess && result != null && 0 == result.optInt("errno")) {

                JSONObject data = result.optJSONObject("data");

                if (null != data && data.length() > 0) {
                    // Absent flags store false.
                    PrivacySettings.setShowHideAppPrivateMsgList(data.optBoolean("msgBoxStatus"));
                    PrivacySettings.setShowDeleteSystemAppDialog(data.optBoolean("firstIntroduceStatus"));

                    // 隐私空间-功能入口排序
                    JSONArray navOrderArr = data.optJSONArray("navOrder");
                    if (null != navOrderArr) {
                        // Same partial-fill rule as in SubscriptionLifeRequest: a getString
                        // failure leaves later slots null, and the array is saved anyway.
                        String[] navOrder = new String[navOrderArr.length()];
                        try {
                            for (int i = 0; i < navOrderArr.length(); i++) {
                                navOrder[i] = navOrderArr.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PrivacySettings.setMainTopFunctionList(navOrder);
                    }
                }

            }

            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

    }

    // 开屏广告配置
    public static class OpenScreenAdRecoveryRequest extends AdConfigResponseHandler {
        /**
         * Open-screen ad config for the home page scene; its module name is a literal rather than
         * an API_NAME constant.
         */
        @Override
        protected String getCacheKey() {
            return AdConstants.AdScene.sceneMainOpenAd;
        }

        @Override
        public String getModuleName() {
            return "getOpenScreenAdRecoveryHomePage";
        }
    }
}
