/*
 * Keeps the app's saved switches, counters, timestamps and server-supplied strings behind static
 * get/set pairs, and nearly every read and write goes through PrefHelper. Most pairs are bound to
 * one string key. Getters return a fixed or caller-given default when nothing has been written, so
 * no setter has to run first. A few pairs change the data on the way: the log key is generated on
 * its first read, the top function list is joined and split on commas, and the cloud album map and
 * update info are kept as JSON through GsonUtils. The two-flag settings are combined by
 * SwitchResult, the SD card root key reads the default SharedPreferences directly, and
 * flagOverride lives only in memory.
 */
package com.talrobex.privacy.work.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.bean.CloudFolderConfig;
import com.talrobex.privacy.bean.UpdateConfig;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.browser.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and the class has no instance state, so callers use it without creating
 * an instance.
 */
public class PrivacySettings {

    /**
     * Each constant is the storage key for one value. Changing a string leaves data already saved
     * under the old string unread, and the matching getter then falls back to its default.
     */
    private static final String showLastTabDot = "key_show_last_tab_dot";
    /**
     * The key stored under this name is held as Base64 text, not as raw bytes.
     */
    private static final String logEncryptKey = "key_log_encrypt_key";
    private static final String mainDialogShown = "key_main_dialog_shown";
    private static final String showMidTabDot = "key_show_mid_tab_dot";
    private static final String securityEmailTabDot = "key_security_email_tab_dot";
    private static final String fiveStarSubmit = "key_five_star_submit";
    private static final String showSpecialGuide = "key_show_special_guide";
    private static final String showUserAssistant = "key_show_user_assistant";
    private static final String checkSdcardRootKey = "check_sdcard_root_key";
    private static final String localLockedApps = "key_local_locked_apps";
    private static final String initLockedApps = "key_init_locked_apps";
    private static final String localDelRecommendApps = "key_local_del_recommend_apps";
    /**
     * The public keys can be referenced by other classes, so their strings have to stay stable
     * along with the private ones.
     */
    public static final String serverRecommendConfigs = "key_server_recommend_configs";
    private static final String firstInitAppLockFinish = "key_first_init_app_lock_finish";
    /**
     * These suffix constants hold only a trailing fragment that begins with an underscore, not a
     * complete key.
     */
    public static final String lastAdShowSuffix = "_last_ad_show_suffix";
    public static final String lastBannerAdShowSuffix = "_last_banner_ad_show_suffix";
    public static final String lastShowOpenAdSuffix = "_last_show_open_ad_suffix";
    public static final String lastShowRecommendScene = "key_last_show_recommend_scene";
    public static final String sourcePrioritySuffix = "_source_priority_suffix";
    private static final String mainActivityAvoidGoHome = "key_main_activity_avoid_go_home";
    private static final String replaceAppIconAlias = "key_replace_app_icon_alias";
    /**
     * 当前选择的功能列表，以逗号分隔
     */
    private static final String mainTopFunctionList = "key_main_top_function_list";
    /**
     * 如果不存在本地配置，使用这个默认值
     */
    private static final String defaultTopFunctionIds = "1001,1003,1004";
    private static final String privateMessageShowCount = "key_private_message_show_count";
    private static final String privateMessageIntervalCount = "key_private_message_interval_count";
    private static final String privateMsgTipsOpen = "key_private_msg_tips_open";
    private static final String privateMsgLockEnabled = "key_private_msg_lock_enabled";
    private static final String selfieSaveData = "key_selfie_save_data";
    private static final String firstUsagePrivateMsg = "key_first_usage_private_msg";
    private static final String showHideAppIconTips = "key_show_hide_app_icon_tips";
    private static final String retrieveEmail = "key_retrieve_email";
    private static final String retrieveEmailCode = "key_retrieve_email_code";
    private static final String showSelfieTipsDialog = "key_show_selfie_tips_dialog";
    private static final String feedbackEmail = "key_feedback_email";
    private static final String showDownloadGuideLocal = "key_show_download_guide_local";
    private static final String showDownloadGuideServer = "key_show_download_guide_server";
    private static final String browserHotSearch = "browser_hot_search";
    private static final String browserGuideImageUrl = "browser_guide_image_url";
    private static final String showDownloadTipsGuide = "show_downlod_tips_guide";
    private static final String saveDownloadFolderName = "key_save_download_folder_name";
    private static final String videoColumeLastState = "video_colume_last_state";
    private static final String showPrivacyBrowserUpdateBadge = "key_show_privacy_browser_update_badge";
    private static final String durationPrivacyBrowserUpdateBadge = "key_duration_privacy_browser_update_badge";
    private static final String showDeleteSystemAppDialog = "key_show_delete_system_app_dialog";
    private static final String showHideAppPrivateMsgList = "key_show_hide_app_private_msg_list";
    private static final String unlockSucCount = "key_unlock_suc_count";
    private static final String showSettingDotNew = "key_show_setting_dot_new";
    private static final String unlockNativeIsBuyUser = "key_unlock_native_is_buy_user";
    private static final String unlockNativeShowCount = "key_unlock_native_show_count";
    private static final String unlockNativeIntervalCount = "key_unlock_native_interval_count";
    private static final String privacyBrowserBadgeFirstShownMills = "key_privacy_browser_badge_first_shown_mills";
    private static final String firstInitFinish = "key_first_init_finish";
    private static final String support32bitPlugin = "key_support_32bit_plugin";
    private static final String intruderSelfieSwitch = "key_intruder_selfie_switch";
    private static final String automaticOpenSelectDialogBefore = "key_automatic_open_select_dialog_before";
    /**
     * Some keys, like this one and the LAST_* keys, are upper case; the exact spelling is what
     * gets looked up, so it must not be normalised.
     */
    private static final String scanUselessApk = "KEY_SCAN_USELESS_APK";
    private static final String sniffFeedbackTimeOutTime = "key_sniff_feedback_time_out_time";
    private static final String adNewUserAvoidTime = "key_ad_new_user_avoid_time";
    private static final String admobAppId = "key_admob_app_id";
    public static final String biddingSdkSource = "key_bidding_sdk_source";
    private static final String disguiseBefore = "key_disguise_before";
    private static final String enableDisguise = "key_enable_disguise";
    private static final String showUserAssistantTips = "key_show_user_assistant_tips";
    private static final String showSniffGuideTips = "key_show_sniff_guide_tips";
    private static final String googleAccount = "key_google_account";
    private static final String settingClicked = "key_setting_clicked";
    /**
     * Used as a prefix: getCloudHasShowPopWindow and setCloudHasShowPopWindow append a source
     * string to it, giving one flag key per source.
     */
    private static final String cloudHasShowPopWindow = "key_cloud_has_show_pop_window";
    /**
     * 上次接口请求时间
     */
    private static final String lastHttpReqTime = "key_last_http_req_time";
    /**
     * When nothing is stored, getHttpReqCacheTime falls back to 60 * 30 = 1800.
     */
    private static final String httpReqCacheTime = "key_http_req_cache_time";
    public static final String userCloseRecommendGuide = "key_user_close_recommend_guide";
    public static final String userCloseRecommendFunction = "key_user_close_recommend_function";
    public static final String lastShowRecommendCompleteTime = "key_last_show_recommend_complete_time";
    private static final String enableAc20 = "key_enable_ac_2_0";
    private static final String enableAc30 = "key_enable_ac_3_0";
    private static final String totalAdsRevenueAc2 = "key_total_ads_revenue_ac2";
    private static final String totalAdsRevenueAc3 = "key_total_ads_revenue_ac3";
    private static final String insertAndOpenAdShowCount = "key_insert_and_open_ad_show_count";
    private static final String insertAdIntervalTime = "key_insert_ad_interval_time";
    private static final String lastInsertAdTime = "key_last_insert_ad_time";
    private static final String lastOutsideDialogShowTime = "key_last_outside_dialog_show_time";
    public static final String acTop10Threshold = "key_ac_top10_threshold";
    public static final String acTop20Threshold = "key_ac_top20_threshold";
    public static final String acTop30Threshold = "key_ac_top30_threshold";
    public static final String acTop40Threshold = "key_ac_top40_threshold";
    public static final String acTop50Threshold = "key_ac_top50_threshold";
    public static final String acLastRecordTime = "key_ac_last_record_time";
    private static final String lockTimeType = "key_lock_time_type";
    public static final String lastCleanProcessTime = "LAST_CLEAN_PROCESS_TIME";
    public static final String lastCleanTrashTime = "LAST_CLEAN_TRASH_TIME";
    public static final String lastAllselectedCleanTrashTime = "LAST_ALL_SELECTED_CLEAN_TRASH_TIME";
    public static final String lastDeviceBootTime = "LAST_DEVICE_BOOT_TIME";
    /**
     * Held only in process memory. It starts as false in each new process, and no method here
     * writes it to storage.
     */
    private static boolean flagOverride = false;

    private static final String backInsertMaxVersion = "key_back_insert_max_version";
    private static final String appLockInsertMaxVer = "key_app_lock_insert_max_ver";
    private static final String importFileCount = "key_import_file_count";
    /**
     * 是否可以在导入文件时候弹出5星
     */
    private static final String canShowFiveStarInImportFile = "key_can_show_five_star_in_import_file";

    /**
     * 上次弹5星的时间
     */
    private static final String lastShowFiveStarTime = "key_last_show_five_star_time";

    private static final String localMaxUntreatedCount = "key_local_max_untreated_count";
    private static final String maxUntreatedCount = "key_max_untreated_count";
    private static final String markIntervalDays = "key_mark_interval_days";
    /**
     * 首次点开私密与隐藏应用弹窗
     */
    private static final String firstShowLockPrivateMsgDialog = "key_is_first_show_lock_private_msg_dialog";
    /*锁屏时间*/
    private static final String lastScreenOffTime = "key_last_screen_off_time";
    private static final String cloudBackupImageSyncStatus = "key_cloud_backup_image_sync_status";
    private static final String cloudBackupVideoSyncStatus = "key_cloud_backup_video_sync_status";
    private static final String cloudBackupAudioSyncStatus = "key_cloud_backup_audio_sync_status";
    private static final String cloudBackupDocSyncStatus = "key_cloud_backup_doc_sync_status";
    private static final String cloudBackupAllSyncStatus = "key_cloud_backup_all_sync_status";
    private static final String cloudBackupAutoSync = "key_cloud_backup_auto_sync";
    private static final String cloudBackupAutoSyncWrite = "key_cloud_backup_auto_sync_write";
    private static final String cloudBackupAutoSyncShown = "key_cloud_backup_auto_sync_shown";
    private static final String cloudBackupSyncOnlyInWifi = "key_cloud_backup_sync_only_in_wifi";
    private static final String syncOnlyInWifiSwitch = "key_sync_only_in_wifi_switch";
    private static final String cloudBackupSyncOnlyInWifiWrite = "key_cloud_backup_sync_only_in_wifi_write";
    private static final String cloudBackUpAlbum = "key_cloud_back_up_album";

    private static final String selfUpdateEnable = "key_self_update_enable";
    private static final String selfUpdateVersion = "key_self_update_version";
    private static final String selfUpdateInfo = "key_self_update_info";
    private static final String selfUpdateAddress = "key_self_update_address";
    private static final String selfUpdateType = "key_self_update_type";
    private static final String selfUpdateForceUpdate = "key_self_update_force_update";
    private static final String appUpdateInfo = "key_app_update_info";
    private static final String lastShowUpdateDialogTime = "key_last_show_update_dialog_time";
    public static final String hideAppUsageConform = "key_hide_app_useage_conform";
    private static final String themeServerConfig = "key_theme_server_config";
    private static final String appLockRedDot= "key_app_lock_red_dot";
    private static final String hideAppLockSwitch = "key_hide_app_lock_switch";
    private static final String appSystemMemorandumEnable = "key_app_system_memorandum_enable";
    public static final String newInstallAppLockEnable = "key_new_install_app_lock_enable";
    private static final String appSystemCloudBackup = "key_app_system_cloud_backup";
    private static final String logExpireDay = "key_log_expire_day";
    private static final String notificationStrongReminderCount = "key_notification_strong_reminder_count";
    private static final String browserBookmarkEditGuide = "key_browser_bookmark_edit_guide";
    private static final String searchHotShowMaxLines = "key_search_hot_show_max_lines";

    private static final String trashCleanIntervalMinutes = "key_trash_clean_interval_minutes";
    private static final String boostIntervalMinutes = "key_boost_interval_minutes";
    private static final String hasShowGuideOnce = "key_has_show_guide_once";

    public static boolean getIntruderSelfieSwitch() {
        // Off (false) until setIntruderSelfieSwitch stores true.
        return PrefHelper.getBoolean(intruderSelfieSwitch, false);
    }

    public static void setIntruderSelfieSwitch(boolean isOpen) {
        PrefHelper.putBoolean(intruderSelfieSwitch, isOpen);
    }

    public static void setSupport32bitPlugin(boolean support) {
        PrefHelper.putBoolean(support32bitPlugin, support);
    }

    public static boolean getSupport32bitPlugin() {
        // Returns false until setSupport32bitPlugin has stored a value.
        return PrefHelper.getBoolean(support32bitPlugin, false);
    }

    public static void setFirstInitFinish(boolean finished) {
        // Pairs with getFirstInitFinish, which reads false until this has stored true.
        PrefHelper.putBoolean(firstInitFinish, finished);
    }

    /**
     * 日志加密的密钥：首次读取时随机生成 16 字节并保存，之后一直用同一个
     */
    public static byte[] getLogEncryptKey() {
        // Generation is triggered by an empty stored string, which is also the default. If the
        // stored text is ever cleared, the next call creates and saves fresh bytes instead of
        // returning the earlier key.
        String key = PrefHelper.getString(logEncryptKey, "");
        if (TextUtils.isEmpty(key)) {
            // 16 random bytes from SecureRandom. Base64 with NO_WRAP turns them into 24 characters
            // without line breaks: 16 bytes make 6 groups of up to 3 bytes, and 6 × 4 = 24, with
            // two padding signs at the end.
            byte[] bytes = new byte[16];
            new java.security.SecureRandom().nextBytes(bytes);
            key = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
            // The key is saved before it is returned, so every later call decodes this same text
            // instead of generating again.
            PrefHelper.putString(logEncryptKey, key);
        }
        // Decoding uses the same NO_WRAP flag as encoding, so a freshly generated key comes back
        // as the same 16 bytes that were saved.
        return android.util.Base64.decode(key, android.util.Base64.NO_WRAP);
    }

    /**
     * 主页是否正弹出过对话框（更新、VIP），离开主页时清掉
     */
    public static void setMainDialogShown(boolean shown) {
        PrefHelper.putBoolean(mainDialogShown, shown);
    }

    public static boolean getFirstInitFinish() {
        // False until setFirstInitFinish(true) has been stored.
        return PrefHelper.getBoolean(firstInitFinish, false);
    }

    public static long getPrivacyBrowserBadgeFirstShownMills() {
        // Returns 0 when no time has been stored yet.
        return PrefHelper.getLong(privacyBrowserBadgeFirstShownMills, 0L);
    }

    public static void setPrivacyBrowserBadgeFirstShownMills(long mills) {
        PrefHelper.putLong(privacyBrowserBadgeFirstShownMills, mills);
    }

    public static void setUnlockNativeIntervalCount(int count) {
        // Pairs with getUnlockNativeIntervalCount, which reads 0 while unset.
        PrefHelper.putInt(unlockNativeIntervalCount, count);
    }

    public static int getUnlockNativeIntervalCount() {
        return PrefHelper.getInt(unlockNativeIntervalCount, 0);
    }

    public static void incrementUnlockNativeShowCount() {
        // The modulo keeps the stored count in 0..999 when it starts in that range. For example, a
        // stored 999 becomes (999 + 1) % 1000 = 0, and a stored 41 becomes 42.
        PrefHelper.putInt(unlockNativeShowCount, (getUnlockNativeShowCount() + 1) % 1000);
    }

    public static int getUnlockNativeShowCount() {
        // Reads 0 before the first increment.
        return PrefHelper.getInt(unlockNativeShowCount, 0);
    }

    public static void incrementUnlockSucCount() {
        // Wraps the same way as the other counters: 999 is followed by 0. A caller comparing
        // against a threshold above 999 would never see it reached.
        PrefHelper.putInt(unlockSucCount, (getUnlockSucCount() + 1) % 1000);
    }

    public static int getUnlockSucCount() {
        return PrefHelper.getInt(unlockSucCount, 0);
    }

    public static void setUnlockNativeIsBuyUser(boolean isBuy) {
        // Pairs with getUnlockNativeIsBuyUser, which reads false while unset.
        PrefHelper.putBoolean(unlockNativeIsBuyUser, isBuy);
    }

    public static boolean getUnlockNativeIsBuyUser() {
        return PrefHelper.getBoolean(unlockNativeIsBuyUser, false);
    }

    public static boolean getSecurityEmailTabDot() {
        // Defaults to true, so the dot shows until dismissSecurityEmailTabDot stores false.
        // Nothing in this class writes true again.
        return PrefHelper.getBoolean(securityEmailTabDot, true);
    }

    public static void dismissSecurityEmailTabDot() {
        PrefHelper.putBoolean(securityEmailTabDot, false);
    }

    public static void setShowPrivacyBrowserUpdateBadge(boolean show) {
        // Pairs with getShowPrivacyBrowserUpdateBadge, which defaults to true.
        PrefHelper.putBoolean(showPrivacyBrowserUpdateBadge, show);
    }

    public static boolean getShowPrivacyBrowserUpdateBadge() {
        // Defaults to true: the badge counts as shown until false is written.
        return PrefHelper.getBoolean(showPrivacyBrowserUpdateBadge, true);
    }

    public static void setShowDeleteSystemAppDialog(boolean show) {
        PrefHelper.putBoolean(showDeleteSystemAppDialog, show);
    }

    public static boolean getShowDeleteSystemAppDialog() {
        // Reads false until setShowDeleteSystemAppDialog stores true.
        return PrefHelper.getBoolean(showDeleteSystemAppDialog, false);
    }

    public static void setShowHideAppPrivateMsgList(boolean show) {
        PrefHelper.putBoolean(showHideAppPrivateMsgList, show);
    }

    public static boolean getShowHideAppPrivateMsgList() {
        // Reads false until setShowHideAppPrivateMsgList stores true.
        return PrefHelper.getBoolean(showHideAppPrivateMsgList, false);
    }

    public static boolean getVideoColumeLastState() {
        // Reads false until setVideoColumeLastState writes a value.
        return PrefHelper.getBoolean(videoColumeLastState, false);
    }

    public static void setVideoColumeLastState(boolean last) {
        PrefHelper.putBoolean(videoColumeLastState, last);
    }

    public static void setSaveDownloadFolderName(String name) {
        PrefHelper.putString(saveDownloadFolderName, name);
    }

    public static String getSaveDownloadFolderName() {
        // Returns the literal "Default" when no folder name has been saved.
        return PrefHelper.getString(saveDownloadFolderName, "Default");
    }

    public static void setShowDownloadTipsGuide(boolean enable) {
        PrefHelper.putBoolean(showDownloadTipsGuide, enable);
    }

    public static boolean getShowDownloadTipsGuide() {
        // The three download-guide flags use separate keys and each defaults to true, so clearing
        // one leaves the others set.
        return PrefHelper.getBoolean(showDownloadTipsGuide, true);
    }

    public static void setShowDownloadGuideServer(boolean enable) {
        PrefHelper.putBoolean(showDownloadGuideServer, enable);
    }

    public static boolean getShowDownloadGuideServer() {
        // Defaults to true until setShowDownloadGuideServer stores a value.
        return PrefHelper.getBoolean(showDownloadGuideServer, true);
    }

    public static void setShowDownloadGuideLocal(boolean enable) {
        PrefHelper.putBoolean(showDownloadGuideLocal, enable);
    }

    public static boolean getShowDownloadGuideLocal() {
        // Defaults to true until setShowDownloadGuideLocal stores a value.
        return PrefHelper.getBoolean(showDownloadGuideLocal, true);
    }

    public static void setAdmobAppId(String admobAppId) {
        // The parameter shadows the key constant of the same name, so the class-qualified name is
        // needed to reach the key. Without it, the id itself would be used as the key.
        PrefHelper.putString(PrivacySettings.admobAppId, admobAppId);
    }

    public static String getAdmobAppId() {
        // Empty string when no id has been saved.
        return PrefHelper.getString(admobAppId, "");
    }

    public static void setBiddingSdkSource(String source) {
        PrefHelper.putString(biddingSdkSource, source);
    }

    public static String getBiddingSdkSource() {
        // Empty string until setBiddingSdkSource writes a value. Its key constant is public.
        return PrefHelper.getString(biddingSdkSource, "");
    }

    public static String getBrowserHotSearch() {
        // The hot-search text is stored and returned as one opaque string, with "" when unset.
        return PrefHelper.getString(browserHotSearch, "");
    }

    public static void setBrowserHotSearch(String hotSearch) {
        PrefHelper.putString(browserHotSearch, hotSearch);
    }

    public static String getBrowserGuideImageUrl() {
        // Empty string when no guide image address has been saved.
        return PrefHelper.getString(browserGuideImageUrl, "");
    }

    public static void setBrowserGuideImageUrl(String url) {
        PrefHelper.putString(browserGuideImageUrl, url);
    }

    public static void setFeedbackEmail(String email) {
        PrefHelper.putString(feedbackEmail, email);
    }

    public static String getFeedbackEmail() {
        // Empty string when no feedback address has been saved.
        return PrefHelper.getString(feedbackEmail, "");
    }

    public static void setRetrieveEmail(String retrieveEmail) {
        // Same shadowing as setAdmobAppId: the qualified name picks the key, not the parameter.
        PrefHelper.putString(PrivacySettings.retrieveEmail, retrieveEmail);
    }

    public static String getRetrieveEmail() {
        return PrefHelper.getString(retrieveEmail, "");
    }

    public static void setRetrieveEmailCode(String retrieveEmail) {
        // The parameter, despite its name, carries the code value, and it is written under the
        // code key.
        PrefHelper.putString(PrivacySettings.retrieveEmailCode, retrieveEmail);
    }

    public static String getRetrieveEmailCode() {
        // Empty string when no code has been saved.
        return PrefHelper.getString(retrieveEmailCode, "");
    }

    public static void setShowSelfieTipsDialog(boolean show) {
        PrefHelper.putBoolean(showSelfieTipsDialog, show);
    }

    public static boolean getShowSelfieTipsDialog() {
        // Reads false until setShowSelfieTipsDialog stores true.
        return PrefHelper.getBoolean(showSelfieTipsDialog, false);
    }

    public static void setSelfieSaveData(String data) {
        // The selfie data is stored as a single string and returned unchanged, with "" when unset.
        PrefHelper.putString(selfieSaveData, data);
    }

    public static String getSelfieSaveData() {
        return PrefHelper.getString(selfieSaveData, "");
    }

    public static boolean getFirstUsagePrivateMsg() {
        // Defaults to true, so the first use counts as first until false is stored.
        return PrefHelper.getBoolean(firstUsagePrivateMsg, true);
    }

    public static void setFirstUsagePrivateMsg(boolean isFirst) {
        PrefHelper.putBoolean(firstUsagePrivateMsg, isFirst);
    }

    public static boolean getShowHideAppIconTips() {
        // Reads false until setShowHideAppIconTips stores true.
        return PrefHelper.getBoolean(showHideAppIconTips, false);
    }

    public static void setShowHideAppIconTips(boolean show) {
        PrefHelper.putBoolean(showHideAppIconTips, show);
    }

    public static boolean getPrivateMsgTipsOpen() {
        // Reads false until setPrivateMsgTipsOpen stores true.
        return PrefHelper.getBoolean(privateMsgTipsOpen, false);
    }

    public static void setPrivateMsgTipsOpen(boolean open) {
        PrefHelper.putBoolean(privateMsgTipsOpen, open);
    }

    public static void setPrivateMsgLockEnabled(boolean enabled) {
        PrefHelper.putBoolean(privateMsgLockEnabled, enabled);
    }

    public static int getPrivateMessageShowCount() {
        return PrefHelper.getInt(privateMessageShowCount, 0);
    }

    public static void incrementPrivateMessageShowCount() {
        // Same wrap rule as the unlock counters: 999 becomes 0.
        PrefHelper.putInt(privateMessageShowCount, (getPrivateMessageShowCount() + 1) % 1000);
    }

    public static void setPrivateMessageIntervalCount(int count) {
        // Pairs with getPrivateMessageIntervalCount, which reads 0 while unset.
        PrefHelper.putInt(privateMessageIntervalCount, count);
    }

    public static int getPrivateMessageIntervalCount() {
        return PrefHelper.getInt(privateMessageIntervalCount, 0);
    }

    public static boolean getFiveStarSubmit() {
        // Reads false until setFiveStarSubmit stores true.
        return PrefHelper.getBoolean(fiveStarSubmit, false);
    }

    public static void setFiveStarSubmit(boolean submit) {
        PrefHelper.putBoolean(fiveStarSubmit, submit);
    }

    public static HashMap<String, String> getLocalLockedApps() {
        // Maps are stored and read whole through PrefHelper. To change one entry, read the map,
        // edit it and write it back with setLocalLockedApps.
        return PrefHelper.getMap(localLockedApps);
    }

    public static void setLocalLockedApps(HashMap<String, String> map) {
        PrefHelper.putMap(localLockedApps, map);
    }

    public static HashMap<String, String> getLocalDelRecommendApps() {
        // Whole-map storage like the locked-app list: edits persist only through
        // setLocalDelRecommendApps.
        return PrefHelper.getMap(localDelRecommendApps);
    }

    public static void setLocalDelRecommendApps(HashMap<String, String> map) {
        PrefHelper.putMap(localDelRecommendApps, map);
    }

    public static boolean getFirstInitAppLockFinish() {
        // Reads false until setFirstInitAppLockFinish stores true.
        return PrefHelper.getBoolean(firstInitAppLockFinish, false);
    }

    public static void setFirstInitAppLockFinish(boolean finish) {
        PrefHelper.putBoolean(firstInitAppLockFinish, finish);
    }

    public static String getSdcardRootKey() {
        // Goes straight to the default SharedPreferences of the application context instead of
        // through PrefHelper, so it needs no Context parameter.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PrivacySpaceApplication.context());
        String key = sp.getString(checkSdcardRootKey, "");
        // 兼容旧的key，读到后迁移到新的key
        if (TextUtils.isEmpty(key)) {
            // The legacy key is consulted only when the current key is empty or missing.
            key = sp.getString("e", "");
            if (!TextUtils.isEmpty(key)) {
                // apply() writes in the background. The legacy value is returned from this call
                // either way, and later calls find it under the current key. The legacy entry
                // itself is left in place.
                sp.edit().putString(checkSdcardRootKey, (key)).apply();
            }
        }
        return key;
    }

    public static void setSdcardRootKey(Context context, String key) {
        // Writes through the caller's Context to the same default preferences, and only under the
        // current key, so a legacy value no longer matters once this runs.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(checkSdcardRootKey, key);
        editor.apply();
    }

    public static HashMap<String, String> getInitLockedApps() {
        // Whole-map storage, like getLocalLockedApps, under its own key.
        return PrefHelper.getMap(initLockedApps);
    }

    public static void setInitLockedApps(HashMap<String, String> map) {
        PrefHelper.putMap(initLockedApps, map);
    }

    public static void setMainTopFunctionList(String[] ids) {
        // A null array returns without writing, so the previously stored list, or the default,
        // stays in effect.
        if (ids == null) {
            return;
        }
        // Joins with commas and no trailing separator. For example, {"1001", "1003"} becomes
        // "1001,1003". An empty array stores "", which getMainTopFunctionList then reports as null
        // instead of falling back to the default.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i != ids.length - 1) {
                builder.append(",");
            }
        }
        PrefHelper.putString(mainTopFunctionList, builder.toString());
    }

    public static String[] getMainTopFunctionList() {
        // The default "1001,1003,1004" applies only while the key is absent. A stored empty string
        // gives null.
        String ids = PrefHelper.getString(mainTopFunctionList, defaultTopFunctionIds);
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        // String.split drops trailing empty pieces but keeps inner ones. For example, "1001,,1003"
        // gives {"1001", "", "1003"}, while "1001,1003," gives {"1001", "1003"}.
        String[] idArray = ids.split(",");
        if (idArray == null) {
            return null;
        }
        return idArray;
    }

    public static boolean getEnableDisguise() {
        // Reads false until setEnableDisguise stores true.
        return PrefHelper.getBoolean(enableDisguise, false);
    }

    public static void setEnableDisguise(boolean open) {
        PrefHelper.putBoolean(enableDisguise, open);
    }

    public static boolean getDisguiseBefore() {
        // Separate from getEnableDisguise, with its own key and a default of false.
        return PrefHelper.getBoolean(disguiseBefore, false);
    }

    public static void setDisguiseBefore(boolean show) {
        PrefHelper.putBoolean(disguiseBefore, show);
    }

    public static boolean getShowUserAssistantTips() {
        // Defaults to true, like the sniff guide tips below, until false is written.
        return PrefHelper.getBoolean(showUserAssistantTips, true);
    }

    public static void setShowUserAssistantTips(boolean show) {
        PrefHelper.putBoolean(showUserAssistantTips, show);
    }

    public static boolean getShowSniffGuideTips() {
        // Defaults to true until setShowSniffGuideTips stores a value.
        return PrefHelper.getBoolean(showSniffGuideTips, true);
    }

    public static void setShowSniffGuideTips(boolean show) {
        PrefHelper.putBoolean(showSniffGuideTips, show);
    }

    @NonNull
    public static String getGoogleAccount() {
        return PrefHelper.getString(googleAccount,  (String) null);
    }

    public static void setGoogleAccount(String account) {
        PrefHelper.putString(googleAccount, account);
    }

    public static boolean getCloudHasShowPopWindow(String source) {
        // The key is the prefix plus the source. For example, source "a" reads
        // "key_cloud_has_show_pop_windowa". A null source is concatenated as the text "null". Each
        // source keeps its own flag, defaulting to false.
        return PrefHelper.getBoolean(cloudHasShowPopWindow + source, false);
    }

    public static void setCloudHasShowPopWindow(String source, boolean show) {
        // Must be given the same source string as the matching getter, or the flag lands under a
        // different key.
        PrefHelper.putBoolean(cloudHasShowPopWindow + source, show);
    }

    /**
     * The value is stored first, then the same day count is passed to Logan.setExpireDays. getLogExpireDay
     * returns the stored value, or 60 when nothing has been written.
     */
    public static void setLogExpireDay(int day) {
        PrefHelper.putInt(logExpireDay, day);
        com.dianping.logan.Logan.setExpireDays(day);
    }

    public static int getLogExpireDay() {
        return PrefHelper.getInt(logExpireDay, 60);
    }

    public static void setNotificationStrongReminderCount(int count) {
        // Pairs with getNotificationStrongReminderCount, which reads 20 while unset.
        PrefHelper.putInt(notificationStrongReminderCount, count);
    }

    public static int getNotificationStrongReminderCount() {
        // Returns 20 when no count has been stored.
        return PrefHelper.getInt(notificationStrongReminderCount, 20);
    }

    public static void setBoostIntervalMinutes(int minute) {
        PrefHelper.putInt(boostIntervalMinutes, minute);
    }

    public static int getBoostIntervalMinutes() {
        // Returns 5 when nothing is stored, the same default as the trash-clean interval.
        return PrefHelper.getInt(boostIntervalMinutes, 5);
    }

    public static void setHasShowGuideOnce(boolean hasShowOnce) {
        PrefHelper.putBoolean(hasShowGuideOnce, hasShowOnce);
    }

    public static boolean getHasShowGuideOnce() {
        // Reads false until setHasShowGuideOnce stores true.
        return PrefHelper.getBoolean(hasShowGuideOnce, false);
    }

    public static void setTrashCleanIntervalMinutes(int minute) {
        PrefHelper.putInt(trashCleanIntervalMinutes, minute);
    }

    public static int getTrashCleanIntervalMinutes() {
        // Returns 5 when nothing is stored.
        return PrefHelper.getInt(trashCleanIntervalMinutes, 5);
    }

    public static void setBrowserBookmarkEditGuide(boolean show) {
        PrefHelper.putBoolean(browserBookmarkEditGuide, show);
    }

    public static boolean getBrowserBookmarkEditGuide() {
        // Reads false until setBrowserBookmarkEditGuide stores true.
        return PrefHelper.getBoolean(browserBookmarkEditGuide, false);
    }

    public static void setSearchHotShowMaxLines(int lines) {
        PrefHelper.putInt(searchHotShowMaxLines, lines);
    }

    public static int getSearchHotShowMaxLines() {
        // Returns 0 when no limit has been stored.
        return PrefHelper.getInt(searchHotShowMaxLines, 0);
    }

    public static void setMarkIntervalDays(int days) {
        PrefHelper.putInt(markIntervalDays, days);
    }

    public static int getMarkIntervalDays(int fallBackValue) {
        // The caller supplies the value to use while nothing is stored, so different call sites
        // can use different defaults.
        return PrefHelper.getInt(markIntervalDays, fallBackValue);
    }

    public static int getBackInsertMaxVersion() {
        // Reads 0 until setBackInsertMaxVersion writes a value.
        return PrefHelper.getInt(backInsertMaxVersion, 0);
    }

    public static void setBackInsertMaxVersion(int maxVersion) {
        PrefHelper.putInt(backInsertMaxVersion, maxVersion);
    }

    public static int getAppLockInsertMaxVer() {
        // Reads 0 until setAppLockInsertMaxVer writes a value.
        return PrefHelper.getInt(appLockInsertMaxVer, 0);
    }

    public static void setAppLockInsertMaxVer(int maxVersion) {
        PrefHelper.putInt(appLockInsertMaxVer, maxVersion);
    }

    public static void setSniffFeedbackTimeOutTime(long mills) {
        PrefHelper.putLong(sniffFeedbackTimeOutTime, mills);
    }

    public static long getSniffFeedbackTimeOutTime() {
        // Returns 15 when nothing is stored. The value is written and read as a long.
        return PrefHelper.getLong(sniffFeedbackTimeOutTime, 15L);
    }

    public static void setAdNewUserAvoidTime(int time) {
        PrefHelper.putInt(adNewUserAvoidTime, time);
    }

    public static int getAdNewUserAvoidTime(int defVal) {
        // The caller's defVal is returned until setAdNewUserAvoidTime stores a value.
        return PrefHelper.getInt(adNewUserAvoidTime, defVal);
    }

    // type 为 1、2 时各检查一个标志位，为 4 时检查两个标志位
    public static boolean getShowUserAssistant(int type){
        boolean show;
        // Every branch reads the stored int with 1 as the fallback, so before any update
        // SwitchResult is given 1.
        switch (type) {
            case 1:
                show = SwitchResult.INSTANCE.isFlagOneSet(PrefHelper.getInt(showUserAssistant, 1));
                break;
            case 2:
                show = SwitchResult.INSTANCE.isFlagTwoSet(PrefHelper.getInt(showUserAssistant, 1));
                break;
            case 4:
                show = SwitchResult.INSTANCE.isBothSet(PrefHelper.getInt(showUserAssistant, 1));
                break;
            // Any other type, such as 3, yields false without reading storage.
            default:
                show = false;
                break;

        }
        return show;
    }

    public static void updateShowUserAssistant(int destFlag, boolean show) {
        // Read-modify-write: takes the current value (1 if unset), stores whatever
        // SwitchResult.applySwitch returns for destFlag, that value and show. The stored int is
        // replaced as a whole.
        int sourceFlag = PrefHelper.getInt(showUserAssistant, 1);
        PrefHelper.putInt(showUserAssistant, SwitchResult.INSTANCE.applySwitch(destFlag, sourceFlag, show));
    }

    public static boolean getShowSpecialGuide() {
        // Always asks isBothSet on its own key, unlike getShowUserAssistant, which picks the check
        // by type. It also reads 1 when nothing is stored.
        return SwitchResult.INSTANCE.isBothSet(PrefHelper.getInt(showSpecialGuide, 1));
    }

    public static void updateShowSpecialGuide(int destFlag, boolean show) {
        // Same read-modify-write as updateShowUserAssistant, applied to the special-guide key.
        int sourceFlag = PrefHelper.getInt(showSpecialGuide, 1);
        PrefHelper.putInt(showSpecialGuide, SwitchResult.INSTANCE.applySwitch(destFlag, sourceFlag, show));
    }

    public static void setDurationPrivacyBrowserUpdateBadge(int duration) {
        // Stored as an int. The getter widens it to long.
        PrefHelper.putInt(durationPrivacyBrowserUpdateBadge, duration);
    }

    public static long getDurationPrivacyBrowserUpdateBadge() {
        // Returns 7 when nothing is stored. The int read is widened to the long return type.
        return PrefHelper.getInt(durationPrivacyBrowserUpdateBadge, 7);
    }


    public static void setAutomaticOpenSelectDialogBefore(boolean before) {
        PrefHelper.putBoolean(automaticOpenSelectDialogBefore, before);
    }

    public static boolean getAutomaticOpenSelectDialogBefore() {
        // Reads false until setAutomaticOpenSelectDialogBefore stores true.
        return PrefHelper.getBoolean(automaticOpenSelectDialogBefore, false);
    }

    public static boolean getScanUselessApk() {
        return PrefHelper.getBoolean(scanUselessApk, false);
    }

    public static void setScanUselessApk(boolean scanUselessApk) {
        // The parameter shadows the key constant, so the qualified name is what picks the key.
        PrefHelper.putBoolean(PrivacySettings.scanUselessApk, scanUselessApk);
    }



    /*---------------START 插屏广告控制--------------------*/
    public static void setEnableAc20(boolean open){
        // Pairs with getEnableAc20, whose caller-given default applies while this has never run.
        PrefHelper.putBoolean(enableAc20, open);
    }

    public static boolean getEnableAc20(boolean def) {
        // The caller decides the value used before anything has been stored.
        return PrefHelper.getBoolean(enableAc20, def);
    }

    public static void setEnableAc30(boolean open){
        PrefHelper.putBoolean(enableAc30, open);
    }

    public static boolean getEnableAc30(boolean def) {
        // Same caller-default rule as getEnableAc20, on its own key.
        return PrefHelper.getBoolean(enableAc30, def);
    }

    public static void setTotalAdsRevenueAc2(float totalAdsRevenue) {
        // Stored as a float, so large running totals lose precision beyond float's roughly seven
        // significant digits.
        PrefHelper.putFloat(totalAdsRevenueAc2, totalAdsRevenue);
    }

    public static float getTotalAdsRevenueAc2(float def) {
        // Returns the caller's def while no total has been stored.
        return PrefHelper.getFloat(totalAdsRevenueAc2, def);
    }

    public static void setTotalAdsRevenueAc3(float totalAdsRevenue) {
        PrefHelper.putFloat(totalAdsRevenueAc3, totalAdsRevenue);
    }

    public static float getTotalAdsRevenueAc3(float def) {
        // Returns the caller's def while no total has been stored.
        return PrefHelper.getFloat(totalAdsRevenueAc3, def);
    }

    public static void resetInsertAndOpenAdShowCount(){
        // Sets the shared show counter back to 0. The increment and get methods below use the same
        // key.
        PrefHelper.putInt(insertAndOpenAdShowCount, 0);
    }

    public static void incrementInsertAdShowCount(){
        // No modulo here, unlike the unlock and private-message counters. For example, a stored 4
        // is written as 5 and logged as 5.
        int insertAdShowCount = getInsertAndOpenAdShowCount() + 1;
        PrefHelper.putInt(insertAndOpenAdShowCount, insertAdShowCount);
        Logger.log("AdMgr", new Object[]{"插屏或开屏已显示次数：" + insertAdShowCount});
    }

    public static int getInsertAndOpenAdShowCount(){
        // Reads 0 before the first increment or after a reset.
        return PrefHelper.getInt(insertAndOpenAdShowCount, 0);
    }

    public static void setInsertAdIntervalTime(int intervalTime){
        // Pairs with getInsertAdIntervalTime, which falls back to the caller's value while this is
        // unset.
        PrefHelper.putInt(insertAdIntervalTime, intervalTime);
    }

    public static int getInsertAdIntervalTime(int fallBackValue){
        // Every read is logged with the value actually returned, whether stored or fallback.
        int time = PrefHelper.getInt(insertAdIntervalTime, fallBackValue);
        Logger.log("LocalSetting", new Object[]{"全局广告insert interval : " + time});
        return time;
    }


    public static void setLastInsertAdTime(long time){
        PrefHelper.putLong(lastInsertAdTime, time);
    }

    public static long getLastInsertAdTime(){
        // Returns 0 when no time has been stored.
        return PrefHelper.getLong(lastInsertAdTime, (long) 0);
    }

    public static void setLastOutsideDialogShowTime(long time){
        PrefHelper.putLong(lastOutsideDialogShowTime, time);
    }

    public static long getLastOutsideDialogShowTime(){
        // Returns 0 when no time has been stored.
        return PrefHelper.getLong(lastOutsideDialogShowTime, (long) 0);
    }

    public static void setLastCleanProcessTime(long time){
        PrefHelper.putLong(lastCleanProcessTime, time);
    }

    public static long getLastCleanProcessTime(){
        // Returns 0 when no time has been stored. The key is public and upper case.
        return PrefHelper.getLong(lastCleanProcessTime, (long) 0);
    }

    public static void setLastCleanTrashTime(long time){
        PrefHelper.putLong(lastCleanTrashTime, time);
    }

    public static long getLastCleanTrashTime(){
        // Returns 0 when no time has been stored.
        return PrefHelper.getLong(lastCleanTrashTime, (long) 0);
    }

    public static void setLastAllSelectedCleanTrashTime(long time){
        PrefHelper.putLong(lastAllselectedCleanTrashTime, time);
    }

    public static long getLastAllSelectedCleanTrashTime(){
        // Kept under its own key, separate from the last trash-clean time, and likewise 0 when
        // unset.
        return PrefHelper.getLong(lastAllselectedCleanTrashTime, (long) 0);
    }

    public static void setLastDeviceBootTime(long time){
        PrefHelper.putLong(lastDeviceBootTime, time);
    }

    public static long getLastDeviceBootTime(){
        // The fallback is computed on each call: wall-clock now minus time since boot. For
        // example, 1,000,000 ms now and 400,000 ms since boot give 600,000.
        return PrefHelper.getLong(lastDeviceBootTime, System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public static void setFlagOverride(boolean flag){
        // Changes only the static field. It is lost when the process ends.
        flagOverride = flag;
    }

    public static boolean getFlagOverride(){
        return flagOverride;
    }

    public static void setLockTimeType(int type){
        PrefHelper.putInt(lockTimeType, type);
    }

    public static int getLockTimeType(int fallBackValue){
        // The caller's fallback is returned until setLockTimeType stores a value.
        return PrefHelper.getInt(lockTimeType, fallBackValue);
    }

    public static void setMainActivityAvoidGoHome(boolean avoid) {
        PrefHelper.putBoolean(mainActivityAvoidGoHome, avoid);
    }

    public static boolean getMainActivityAvoidGoHome() {
        // Reads false until setMainActivityAvoidGoHome stores true.
        return PrefHelper.getBoolean(mainActivityAvoidGoHome, false);
    }

    public static void setImportFileCount(int count){
        PrefHelper.putInt(importFileCount, count);
    }

    public static int getImportFileCount(){
        // Returns 0 when nothing is stored. Callers set the count directly; there is no increment
        // helper.
        return PrefHelper.getInt(importFileCount, 0);
    }


    public static void setCanShowFiveStarInImportFile(boolean showFiveStar){
        PrefHelper.putBoolean(canShowFiveStarInImportFile, showFiveStar);
    }

    public static boolean getCanShowFiveStarInImportFile(){
        // Defaults to true, so the prompt counts as allowed until false is written.
        return PrefHelper.getBoolean(canShowFiveStarInImportFile, true);
    }

    public static void setLastShowFiveStarTimeNow(){
        // Takes no argument and stamps the current wall-clock milliseconds itself.
        PrefHelper.putLong(lastShowFiveStarTime, System.currentTimeMillis());
    }

    public static long getLastShowFiveStarTime(){
        // Returns 0 when no time has been stamped.
        return PrefHelper.getLong(lastShowFiveStarTime, 0L);
    }


    public static void setFirstShowLockPrivateMsgDialog(boolean isFirst) {
        PrefHelper.putBoolean(firstShowLockPrivateMsgDialog, isFirst);
    }

    public static boolean getFirstShowLockPrivateMsgDialog() {
        // Defaults to false even though the name says first.
        return PrefHelper.getBoolean(firstShowLockPrivateMsgDialog, false);
    }

    public static void setLastHttpReqTime(long lastHttpReqTime) {
        // The parameter shadows the key constant, so the qualified name picks the key.
        PrefHelper.putLong(PrivacySettings.lastHttpReqTime, lastHttpReqTime);
    }

    public static long getLastHttpReqTime() {
        // Returns 0 when no request time has been stored.
        return PrefHelper.getLong(lastHttpReqTime, 0L);
    }

    public static void setHttpReqCacheTime(long httpReqCacheTime) {
        // Same shadowing as setLastHttpReqTime.
        PrefHelper.putLong(PrivacySettings.httpReqCacheTime, httpReqCacheTime);
    }

    public static long getHttpReqCacheTime() {
        // Returns 60 * 30 = 1800 when nothing is stored.
        return PrefHelper.getLong(httpReqCacheTime, 60L * 30);
    }

    public static void setLastScreenOffTime(long time) {
        // Pairs with getLastScreenOffTime, which reads 0 while unset.
        PrefHelper.putLong(PrivacySettings.lastScreenOffTime, time);
    }

    public static long getLastScreenOffTime() {
        // Returns 0 when nothing is stored.
        return PrefHelper.getLong(lastScreenOffTime, 0L);
    }

    public static void setCloudBackupImageSyncStatus(int status) {
        // Image, video, audio, doc and all each keep their own status int, and each reads 0 while
        // unset.
        PrefHelper.putInt(PrivacySettings.cloudBackupImageSyncStatus, status);
    }

    public static int getCloudBackupImageSyncStatus() {
        // Returns 0 when no status has been stored.
        return PrefHelper.getInt(cloudBackupImageSyncStatus, 0);
    }

    public static void setCloudBackupVideoSyncStatus(int status) {
        PrefHelper.putInt(PrivacySettings.cloudBackupVideoSyncStatus, status);
    }

    public static int getCloudBackupVideoSyncStatus() {
        // Returns 0 when no status has been stored.
        return PrefHelper.getInt(cloudBackupVideoSyncStatus, 0);
    }

    public static void setCloudBackupAudioSyncStatus(int status) {
        PrefHelper.putInt(PrivacySettings.cloudBackupAudioSyncStatus, status);
    }

    public static int getCloudBackupAudioSyncStatus() {
        // Returns 0 when no status has been stored.
        return PrefHelper.getInt(cloudBackupAudioSyncStatus, 0);
    }

    public static void setCloudBackupDocSyncStatus(int status) {
        PrefHelper.putInt(PrivacySettings.cloudBackupDocSyncStatus, status);
    }

    public static int getCloudBackupDocSyncStatus() {
        // Returns 0 when no status has been stored.
        return PrefHelper.getInt(cloudBackupDocSyncStatus, 0);
    }
    public static void setCloudBackupAllSyncStatus(int status) {
        PrefHelper.putInt(PrivacySettings.cloudBackupAllSyncStatus, status);
    }

    public static int getCloudBackupAllSyncStatus() {
        // Stored separately from the four per-type statuses; nothing here derives it from them.
        return PrefHelper.getInt(cloudBackupAllSyncStatus, 0);
    }

    public static void setCloudBackupAutoSync(boolean value) {
        // Pairs with getCloudBackupAutoSync, which reads false while unset.
        PrefHelper.putBoolean(PrivacySettings.cloudBackupAutoSync, value);
    }

    public static boolean getCloudBackupAutoSync() {
        return PrefHelper.getBoolean(cloudBackupAutoSync, false);
    }

    public static void setCloudBackupAutoSyncWrite(boolean value){
        PrefHelper.putBoolean(PrivacySettings.cloudBackupAutoSyncWrite, value);
    }

    public static boolean getCloudBackupAutoSyncWrite() {
        // Reads false until setCloudBackupAutoSyncWrite stores true.
        return PrefHelper.getBoolean(cloudBackupAutoSyncWrite, false);
    }

    public static void setCloudBackupAutoSyncShown(boolean shown) {
        PrefHelper.putBoolean(PrivacySettings.cloudBackupAutoSyncShown, shown);
    }

    public static boolean getCloudBackupAutoSyncShown() {
        // Reads false until setCloudBackupAutoSyncShown stores true.
        return PrefHelper.getBoolean(cloudBackupAutoSyncShown, false);
    }

    public static void setCloudBackupSyncOnlyInWifi(boolean value) {
        PrefHelper.putBoolean(cloudBackupSyncOnlyInWifi, value);
    }

    public static boolean getCloudBackupSyncOnlyInWifi() {
        // Falls back to the server switch string only while this key is unset. For example, with
        // the switch at "on" and nothing stored here, the result is true. Once
        // setCloudBackupSyncOnlyInWifi writes, the switch no longer affects it. The match is
        // case-sensitive, so "ON" gives false.
        return PrefHelper.getBoolean(cloudBackupSyncOnlyInWifi, TextUtils.equals(getSyncOnlyInWifiSwitch(), "on"));
    }

    public static void setSyncOnlyInWifiSwitch(String value) {
        // Null or empty input is stored as "off", so the derived default above is false for it.
        PrefHelper.putString(syncOnlyInWifiSwitch, TextUtils.isEmpty(value) ? "off" :value);
    }

    public static String getSyncOnlyInWifiSwitch() {
        // Returns "off" when nothing is stored.
        return PrefHelper.getString(syncOnlyInWifiSwitch, "off");
    }

    public static void setCloudBackupSyncOnlyInWifiWrite(boolean value) {
        PrefHelper.putBoolean(cloudBackupSyncOnlyInWifiWrite, value);
    }

    public static boolean getCloudBackupSyncOnlyInWifiWrite() {
        // Reads false until setCloudBackupSyncOnlyInWifiWrite stores true.
        return PrefHelper.getBoolean(cloudBackupSyncOnlyInWifiWrite, false);
    }

    public static void setCloudBackUpAlbum(Map<String, CloudFolderConfig> map) {
        // A null map is ignored, so the stored JSON cannot be cleared through this method.
        if (map != null) {
            PrefHelper.putString(cloudBackUpAlbum, GsonUtils.toJson(map));
        }
    }

    @NonNull
    public static Map<String, CloudFolderConfig> getCloudBackUpAlbumMap() {
        Map<String, CloudFolderConfig> albumMap = null;
        // Reads the stored JSON text, with "" when nothing has been saved.
        String album = PrefHelper.getString(cloudBackUpAlbum, "");
        // The anonymous TypeToken subclass keeps the full generic type, so values are deserialized
        // as CloudFolderConfig rather than left as generic maps.
        albumMap = GsonUtils.fromJson(album,
                new TypeToken<Map<String, CloudFolderConfig>>() {
                });
        // A null parse result is replaced by an empty HashMap, so callers always receive a map.
        // Edits to it are saved only by passing it back to setCloudBackUpAlbum.
        if (albumMap == null) {
            albumMap = new HashMap<>();
        }
        return albumMap;
    }

    public static String getCloudBackUpAlbum() {
        // Returns the raw JSON text behind getCloudBackUpAlbumMap, with "" when nothing is saved.
        return PrefHelper.getString(cloudBackUpAlbum, "");
    }

    public static void setAppUpdateInfo(String updateInfo) {
        // Stores the raw string. getAppUpdateConfig parses it on each read.
        PrefHelper.putString(appUpdateInfo, updateInfo);
    }

    public static UpdateConfig getAppUpdateConfig() {
        // Parses the stored JSON into UpdateConfig with each call. What comes back for the empty
        // default is up to GsonUtils.
        return GsonUtils.fromJson(PrefHelper.getString(appUpdateInfo, ""), UpdateConfig.class);
    }

    public static void setLastShowUpdateDialogTime(long showUpdateDialogTime) {
        PrefHelper.putLong(lastShowUpdateDialogTime, showUpdateDialogTime);
    }

    public static long getLastShowUpdateDialogTime() {
        // Returns 0 when no show time has been stored.
        return PrefHelper.getLong(lastShowUpdateDialogTime, 0L);
    }

    public static void setHideAppUsageConform(boolean isShow){
        PrefHelper.putBoolean(hideAppUsageConform, isShow);
    }

    public static boolean getHideAppUsageConform(){
        // Reads false until setHideAppUsageConform stores true. Its key constant is public.
        return PrefHelper.getBoolean(hideAppUsageConform, false);
    }

    public static String getThemeServerConfig(){
        // The theme configuration is kept as one opaque string, with "" when unset.
        return PrefHelper.getString(themeServerConfig, "");
    }

    public static void setThemeServerConfig(String value){
        PrefHelper.putString(themeServerConfig, value);
    }

    public static void setToReplaceAppIconAlias(String value){
        // Pairs with getReplaceAppIconAlias, which returns "" while unset.
        PrefHelper.putString(replaceAppIconAlias, value);
    }

    public static String getReplaceAppIconAlias(){
        return PrefHelper.getString(replaceAppIconAlias, "");
    }

    public static void setAppLockRedDot(boolean clicked){
        PrefHelper.putBoolean(appLockRedDot, clicked);
    }

    public static boolean getAppLockRedDot(){
        // Reads false until setAppLockRedDot stores true.
        return PrefHelper.getBoolean(appLockRedDot, false);
    }

    public static void setHideAppLockSwitch(boolean enabled){
        PrefHelper.putBoolean(hideAppLockSwitch, enabled);
    }

    public static boolean getHideAppLockSwitch(){
        // Reads false until setHideAppLockSwitch stores true.
        return PrefHelper.getBoolean(hideAppLockSwitch, false);
    }

    public static void setAppSystemMemorandumEnable(boolean enabled){
        PrefHelper.putBoolean(appSystemMemorandumEnable,enabled);
    }

    public static boolean getAppSystemMemorandumEnable(){
        // Reads false until setAppSystemMemorandumEnable stores true.
        return PrefHelper.getBoolean(appSystemMemorandumEnable,false);
    }

    public static boolean getNewInstallAppLockEnable(){
        // Defaults to true. Its key constant is public.
        return PrefHelper.getBoolean(newInstallAppLockEnable, true);
    }

    public static void setAppSystemCloudBackup(boolean enabled){
        PrefHelper.putBoolean(appSystemCloudBackup ,enabled);
    }

    public static boolean getAppSystemCloudBackup(){
        // Reads false until setAppSystemCloudBackup stores true.
        return PrefHelper.getBoolean(appSystemCloudBackup,false);
    }

    public static void setMaxUntreatedCount(int count) {
        PrefHelper.putInt(maxUntreatedCount, count);
    }

    public static int getMaxUntreatedCount(int def) {
        // The caller's def is returned until setMaxUntreatedCount stores a limit.
        return PrefHelper.getInt(maxUntreatedCount, def);
    }

    public static void incrementLocalMaxUntreatedCount() {
        // Adds one with no wrap. For example, a stored 2 becomes 3. Compared against
        // getMaxUntreatedCount, it can exceed the limit if callers keep incrementing.
        PrefHelper.putInt(localMaxUntreatedCount, getLocalMaxUntreatedCount() + 1);
    }

    public static int getLocalMaxUntreatedCount() {
        // Returns 0 before the first increment.
        return PrefHelper.getInt(localMaxUntreatedCount, 0);
    }
}
