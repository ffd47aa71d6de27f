/*
 * Connects the app to the singleton sync engine of the same simple name in the cloudbackup
 * package. initCloudSync builds a SyncConfig with a file provider, a notification provider and a
 * per-entity precondition check, initializes the engine and DriveManager with the last signed-in
 * account, and then registers syncListener. Most public methods first call isReady, so until
 * sign-in and engine initialization both hold they do nothing or return false, null or an empty
 * list. syncListener turns engine events into per-category status values in PrivacySettings,
 * media-extra cache updates, retry-bucket bookkeeping and statistics. The Wi-Fi-only and auto-sync
 * settings are checked again at each upload entry point as well as inside the precondition
 * checker.
 */
package com.talrobex.privacy.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import c.g.a.a.DriveManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.talrobex.cloudbackup.CloudSyncManager.ScanCallback;
import com.talrobex.cloudbackup.CloudSyncManager.SyncConfig;
import com.talrobex.cloudbackup.CloudTaskListener;
import com.talrobex.cloudbackup.EntityTypeRegistry;
import com.talrobex.cloudbackup.SyncStatus;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.SyncNotificationProvider;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.lib.core.service.MonitorAppHiddenService;
import com.talrobex.privacy.notification.NotificationConstants;
import com.talrobex.privacy.notification.builder.NotificationDataProvider;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.ui.activity.cloud.CloudBackupActivity;
import com.talrobex.privacy.ui.activity.cloud.CloudBackupSettingActivity;
import com.talrobex.privacy.util.CloudStatusUtilsKt;
import com.talrobex.privacy.util.GoogleSignInHelper;
import com.talrobex.privacy.util.HideFileExtraCache;
import com.talrobex.privacy.util.HideFileExtraRetriever;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.EventBusUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 云备份管家类， 专门处理与google drive相关的逻辑。
 */
public final class CloudSyncManager {
    /**
     * Makes the recoverable-auth sign-out flow in syncListener.onError run only once. It is set
     * before signing out and cleared only after CloudBackupActivity is launched. If the sign-out
     * fails, or the app is in the background at that moment, it stays true, and later auth errors
     * of that kind are ignored for the life of the process.
     */
    private static boolean authPromptShown = false;

    /**
     * Package-level wrapper around refreshCategoryState that syncListener calls on every sync
     * event.
     */
    static void updateCategoryState(CloudEntity entity) {
        refreshCategoryState(entity);
    }



    /**
     * Calls the engine's cancelAll. It checks only engine initialization, not sign-in, so it still
     * reaches the engine after sign-out once init has happened.
     */
    public static void startBackup() {
        if (!com.talrobex.cloudbackup.CloudSyncManager.getInstance().isInitialized()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().cancelAll();

    }

    /**
     * Empties the media-extra cache that applyEntityStatus writes into. There is no readiness
     * gate, so it can be called at any time.
     */
    public static void resetState() {
        HideFileExtraCache.INSTANCE.clear();
    }

    /**
     * Returns the engine's SyncStatus, or null when not ready. reportSyncResults reads getCode
     * from this result when it builds an error label.
     */
    public static SyncStatus getBackupManager() {
        if (!isReady()) {
            return null;
        }
        return com.talrobex.cloudbackup.CloudSyncManager.getInstance().getStatus();
    }

    /**
     * Public entry points other than removeListener are gated on this, so calls made before initCloudSync succeeds do
     * nothing and return false, null or an empty list. Both the Drive authorization and the
     * library's initialization must hold.
     */
    private static boolean isReady() {
        if (!GoogleSignInHelper.isDriveAuthorized()) {
            Logger.log("CloudSyncManager", "\u5f53\u524dgoogle \u8d26\u53f7\u8fd8\u672a\u767b\u5f55\uff0c\u65e0\u6cd5\u521d\u59cb\u5316\u4e91\u5907\u4efd\u7ec4\u4ef6.");
            return false;
        } else if (!com.talrobex.cloudbackup.CloudSyncManager.getInstance().isInitialized()) {
            Logger.log("CloudSyncManager", "\u8fd8\u672a\u521d\u59cb\u5316\u5907\u4efd\u7ec4\u4ef6.");
            return false;
        }
        return true;
    }

    public static boolean isBackupFinished() {
        if (!isReady()) {
            return false;
        }
        return com.talrobex.cloudbackup.CloudSyncManager.getInstance().isFinished();
    }

    /**
     * Returns the engine's isBusy flag rather than checking any local file.
     */
    public static boolean hasLocalBackup() {
        if (!isReady()) {
            return false;
        }
        return com.talrobex.cloudbackup.CloudSyncManager.getInstance().isBusy();
    }

    /**
     * True only when ready and the engine reports auto-sync enabled.
     */
    public static boolean isCloudAvailable() {
        if (isReady()) {
            return com.talrobex.cloudbackup.CloudSyncManager.getInstance().isAutoSyncEnabled();
        }
        return false;
    }

    /**
     * Forwards to the engine's startQuery when ready.
     */
    public static void cancelBackup() {
        if (!isReady()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().startQuery();
    }


    /**
     * Sends one statistic per category that had pending entities in the current run, and only once
     * the engine reports finished. A category counts as success when its two counts add up to the
     * pending count; otherwise it is labelled error_ plus the current status code. Example:
     * pending 5 with counts (3, 2) gives success, while counts (3, 1) or a null pair give an error
     * event.
     */
    private static void reportSyncResults() {
        if (!isBackupFinished() || !isReady()) {
            return;
        }
        // The list order only sets the order in which the events are sent. A category with a
        // pending count of zero or less is skipped entirely.
        List<Integer> reportCategories = Arrays.asList(3, 1, 2, 0);
        for (int eventCategory : reportCategories) {
            // 新开始的备份过程中query的entity个数。
            int queryCount = com.talrobex.cloudbackup.CloudSyncManager.getInstance().getPendingCount(eventCategory);
            if (queryCount <= 0) {
                continue;
            }
            Pair<Integer, Integer> counts = com.talrobex.cloudbackup.CloudSyncManager.getInstance().getCounts(eventCategory); // 当前事件类型的成功数量、失败数量。
            // 如果成功、失败数量的总和为queryCount 那么说明此事件的备份 全部成功，否则为失败
            boolean success = counts != null && counts.first + counts.second == queryCount;
            if (success) {
                StatisticsReporter.getInstance().
                        sendStatisticWithExpands("cloud", "cloud_sync_result",
                        new String[]{CloudStatusUtilsKt.getSyncCategoryNameByType(eventCategory), "success"},
                        false);
            } else {
                StatisticsReporter.getInstance().
                        sendStatisticWithExpands("cloud", "cloud_sync_result",
                                new String[]{CloudStatusUtilsKt.getSyncCategoryNameByType(eventCategory), "error_" + getBackupManager().getCode()},
                                false);
            }
        }
    }

    /**
     * Once the engine is finished, sets every category for which isCategoryEnabled is true to
     * status 2. If at least one category matched, the overall status is also set to 2; if none
     * matched, the stored statuses are left unchanged.
     */
    private static void updateSyncNotifications() {
        if (!isBackupFinished()) {
            return;
        }
        boolean completed = false;
        if (isCategoryEnabled(3)) {
            PrivacySettings.setCloudBackupImageSyncStatus(2);
            completed = true;
        }
        if (isCategoryEnabled(0)) {
            PrivacySettings.setCloudBackupVideoSyncStatus(2);
            completed = true;
        }
        if (isCategoryEnabled(1)) {
            PrivacySettings.setCloudBackupAudioSyncStatus(2);
            completed = true;
        }
        if (isCategoryEnabled(2)) {
            PrivacySettings.setCloudBackupDocSyncStatus(2);
            completed = true;
        }
        if (completed) {
            PrivacySettings.setCloudBackupAllSyncStatus(2);
        }


    }

    /**
     * Wrapper used by syncListener after each event.
     */
    static void refreshNotifications() {
        updateSyncNotifications();
    }

    static void reportSyncStatus() {
        reportSyncResults();
    }

    /**
     * 备份每一个文件
     */
    public static boolean backupFile(String path) {
        // If canBackupFile passes, the path goes to the engine's deleteEntity and the result is
        // true. Otherwise the file's type code from GoogleDriverFileProvider gets category status
        // 0, and updateCategoryNotification recomputes the overall status from it.
        if (canBackupFile(path)) {
            com.talrobex.cloudbackup.CloudSyncManager.getInstance().deleteEntity(path);
            return true;
        }
        updateCategoryNotification(GoogleDriverFileProvider.getFileTypeCode(path), 0);
        return false;
    }


    /**
     * Wrapper that syncListener calls with 1 on start, 3 on completion and 2 on error.
     */
    static void updateEntityStatus(CloudEntity entity, int fileUploadStatus) {
        applyEntityStatus(entity, fileUploadStatus);
    }

    /**
     * Affects only event-0 entities that carry a file. The cache is keyed by the file's
     * realFilePath, and the status is written into the cached extra through setMediaType. A cache
     * miss is silently ignored, so files never loaded into HideFileExtraCache get no status.
     */
    private static void applyEntityStatus(CloudEntity entity, int fileUploadStatus) {
        if (entity == null) {
            return;
        }
        if (entity.getEvent() != 0) {
            return;
        }
        if (entity.getFile() == null) {
            return;
        }
        String hideName = entity.getFile().realFilePath;
        HideFileExtraRetriever.MediaExtra extra = HideFileExtraCache.INSTANCE.getHideFileExtra(hideName);
        if (extra == null) {
            return;
        }
        extra.setMediaType(fileUploadStatus);
    }

    /**
     * Does nothing when Drive is not authorized or the engine is already initialized, so repeated
     * calls are harmless.
     */
    public static void initCloudSync(Context context) {
        if (!GoogleSignInHelper.isDriveAuthorized()) {
            Logger.log("CloudSyncManager", "\u5f53\u524dgoogle \u8d26\u53f7\u8fd8\u672a\u767b\u5f55\uff0c\u65e0\u6cd5\u521d\u59cb\u5316\u4e91\u5907\u4efd\u7ec4\u4ef6.");
            return;
        }
        if (com.talrobex.cloudbackup.CloudSyncManager.getInstance().isInitialized()) {
            return;
        }
        SyncConfig config = new SyncConfig();
        config.setContext(context);
        // The provider receives the application context, so it does not hold on to whatever
        // context the caller passed in.
        config.setDao(new GoogleDriverFileProvider(context.getApplicationContext()));
        // createNotification reuses the keep-alive notification. getNotificationId returns
        // NotificationConstants.NOTIFICATION_ID.
        config.setNotifier(new SyncNotificationProvider() {
            @Override
            public Notification createNotification(Context context) {
                return KeepAliveNotification.getInstance().createNotificationData(context).notification;
            }

            @Override
            public void showNotification(Context context) {
                // When lock-config data exists, posts it under its own notifyId. If that data is
                // cancelable, it also starts MonitorAppHiddenService.
                NotifyData data = NotificationDataProvider.getInstance().getLockConfig();
                if (data != null) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(data.notifyId, data.notification);
                    if (data.cancelable) {
                        Intent serviceIntent = new Intent(context, MonitorAppHiddenService.class);
                        context.startService(serviceIntent);
                    }
                }
            }

            @Override
            public int getNotificationId() {
                return NotificationConstants.NOTIFICATION_ID;
            }
        });
        // The engine runs this check per entity. Event 0 is refused when Wi-Fi-only applies on a
        // non-Wi-Fi network or when the file is no longer in an upload folder. Event 1 checks only
        // the Wi-Fi rule, and other events always pass. With no network at all, isNetworkAvailable
        // is false, so the Wi-Fi rule does not refuse the entity.
        config.setPreconditionChecker(entity -> {
            switch (entity.getEvent()) {
                case 0:
                    if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
                        Logger.log("CloudSyncManager", "\u5df2\u5f00\u542f\u4ec5wifi\u7f51\u7edc\u4e0a\u4f20\uff0c\u6b64\u51b5\u4e0b\u4e0d\u5141\u8bb8\u4e0a\u4f20");

                        return false;
                    }
                    // Assumes event-0 entities always carry a file, because getFile is
                    // dereferenced without a null check.
                    String tag = entity.getFile().filePath;
                    if (!GoogleDriverFileProvider.isInUploadFolder(tag)) {
                        Logger.log("CloudSyncManager", "\u4e0a\u4f20\u7684\u6587\u4ef6\u4e0d\u518d\u53ef\u4e0a\u4f20\u6587\u4ef6\u5939\u4e4b\u5185\uff1a " + entity.getFile().filePath);
                        return false;
                    }
                    return true;
                case 1:
                    if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
                        Logger.log("CloudSyncManager", "\u5df2\u5f00\u542f\u4ec5wifi\u7f51\u7edc\u540c\u6b65\uff0c\u6b64\u51b5\u4e0b\u4e0d\u5141\u8bb8\u4e0b\u8f7d");
                        return false;
                    }
                    return true;
            }
            return true;
        });
        // Engine init must come before addListener, because addListener is gated on isReady, which
        // requires an initialized engine. Without that order, syncListener would be dropped
        // silently.
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().init(config);
        // DriveManager is set up with the last signed-in account from GoogleSignInHelper.
        DriveManager.getInstance().initWithAccount(context, GoogleSignInHelper.getLastSignedInAccount(context));
        addListener(syncListener);

    }

    /**
     * Start, complete and error events all go through the same steps: recompute that entity's
     * category status, refresh the finished-state statuses and mark the cached media extra.
     * Complete and error also advance the retry bucket and report results. Event 4 is handled only
     * in onError, for auth failures.
     */
    private static CloudTaskListener syncListener = new CloudTaskListener() {
        @Override
        public void onStart(CloudEntity entity) {
            if (com.talrobex.cloudbackup.CloudSyncManager.isSyncType(entity.getEvent())) {
                updateCategoryState(entity);
                refreshNotifications();
                updateEntityStatus(entity, 1);
            }
        }

        @Override
        public void onComplete(CloudEntity entity) {
            if (com.talrobex.cloudbackup.CloudSyncManager.isSyncType(entity.getEvent())) {
                updateCategoryState(entity);
                refreshNotifications();
                // A completed entity reaches the retry bucket with error code -1; on error the
                // real error code is passed instead.
                retryFailedEntity(entity, -1);
                reportSyncStatus();
                updateEntityStatus(entity, 3);
                // The log labels event 1 as download and treats every other event as upload.
                Logger.log("CloudSyncHelper", "Cloud operation complete, event=" + (entity.getEvent() == 1 ? "Download" : "Upload") + " path=" + entity.getKey() + " type=" + entity.getType());
            }
        }

        @Override
        public void onError(int errorCode, CloudEntity entity, Exception exception) {
            if (com.talrobex.cloudbackup.CloudSyncManager.isSyncType(entity.getEvent())) {
                updateCategoryState(entity);
                refreshNotifications();
                retryFailedEntity(entity, errorCode);
                reportSyncStatus();
                updateEntityStatus(entity, 2);
                return;
            }
            // For event 4 with UserRecoverableAuthIOException, signs the user out. After a
            // successful sign-out it closes CloudBackupSettingActivity if it is on top, and it
            // opens CloudBackupActivity only while the app is in the foreground.
            if (entity.getEvent() == 4) {
                if (exception instanceof UserRecoverableAuthIOException) {
                    // 账号信息请求出现该异常时，重新引导进入云备份页
                    if (!authPromptShown) {
                        authPromptShown = true;
                        if (GoogleSignInHelper.isDriveAuthorized()) {
                            GoogleSignInHelper.signOut(PrivacySpaceApplication.instance(), (success, msg) -> {
                                if (success) {
                                    if (ActivityStack.getTopActivity() instanceof CloudBackupSettingActivity) {
                                        ActivityStack.finishTopActivity();
                                    }
                                }
                                if (success) {
                                    if (!PrivacySpaceApplication.instance().isBackground()) {
                                        Intent intent = CloudBackupActivity.createIntent("from_main");
                                        // NEW_TASK is required because the activity is started
                                        // from the application context rather than from an
                                        // activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        PrivacySpaceApplication.instance().startActivity(intent);
                                        authPromptShown = false;
                                    }
                                }
                            });
                        }
                    }

                }
            }
        }
    };

    /**
     * Acts only when the registry holds a bucket for this entity, then records the entity's code
     * in it. When the bucket reports empty, a size of -1 is sent as suc and any other size n as
     * fail_n, along with a toast event carrying n. The bucket is then removed so the summary is
     * sent only once. Example: a size of 2 sends fail_2 and posts 2.
     */
    private static void retryFailedEntity(CloudEntity entity, int errorCode) {
        if (EntityTypeRegistry.getInstance().hasBucket(entity)) {
            EntityTypeRegistry.getInstance().updateEntity(entity, errorCode);
            if (EntityTypeRegistry.getInstance().isBucketEmpty(entity)) {
                int count = EntityTypeRegistry.getInstance().getBucketSize(entity);
                StatisticsReporter.getInstance().sendStatisticWithExtra("cloud", "cloud_Sync_retry_result", count == -1 ? "suc" : ("fail_" + count), false);
                if (count != -1) {
                    EventBusUtils.post("key_cloud_backup_category_retry_toast", count);
                }
                EntityTypeRegistry.getInstance().removeBucket(entity);
            }
        }

    }

    /**
     * Forwards the path to the engine's removeEntity.
     */
    public static void removeFile(String path) {
        if (!isReady()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().removeEntity(path);
    }

    /**
     * Gated on engine initialization only, so a listener can still be removed after sign-out.
     */
    public static void removeListener(CloudTaskListener listener) {
        if (!com.talrobex.cloudbackup.CloudSyncManager.getInstance().isInitialized()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().removeListener(listener);
    }

    /**
     * Maps the entity's type to one category setter: 3 image, 0 video, 2 document, 1 audio. Each
     * gets the value recomputed by updateCurrentCategorySyncStatus. Any other type changes no
     * category, but the overall status is always recomputed.
     */
    private static void refreshCategoryState(CloudEntity entity) {
        if (entity.getType() == 3) {
            PrivacySettings.setCloudBackupImageSyncStatus(CloudStatusUtilsKt.updateCurrentCategorySyncStatus(3));
        } else if (entity.getType() == 0) {
            PrivacySettings.setCloudBackupVideoSyncStatus(CloudStatusUtilsKt.updateCurrentCategorySyncStatus(0));
        } else if (entity.getType() == 2) {
            PrivacySettings.setCloudBackupDocSyncStatus(CloudStatusUtilsKt.updateCurrentCategorySyncStatus(2));
        } else if (entity.getType() == 1) {
            PrivacySettings.setCloudBackupAudioSyncStatus(CloudStatusUtilsKt.updateCurrentCategorySyncStatus(1));
        }
        PrivacySettings.setCloudBackupAllSyncStatus(CloudStatusUtilsKt.getAllCloudStatus());
    }

    /**
     * Returns the engine's hasErrorFor(type) when ready. updateSyncNotifications uses it to pick
     * which categories get status 2.
     */
    public static boolean isCategoryEnabled(int type) {
        if (isReady()) {
            return com.talrobex.cloudbackup.CloudSyncManager.getInstance().hasErrorFor(type);
        }
        return false;
    }

    /**
     * Uploads only when ready, when the Wi-Fi-only rule allows it and when auto-sync is on. Each
     * refusal is logged, and nothing reports it back to the caller.
     */
    public static void backupEntities(List<CloudEntity> files, boolean ignoreHidden) {
        if (!isReady()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
            Logger.log("CloudSyncManager", "\u5df2\u5f00\u542f\u4ec5wifi\u7f51\u7edc\u4e0a\u4f20\uff0c\u6b64\u51b5\u4e0b\u4e0d\u5141\u8bb8\u4e0a\u4f20");
            return;
        }
        if (!PrivacySettings.getCloudBackupAutoSync()) {
            Logger.log("CloudSyncManager", "\u5f53\u524d\u4e0d\u662f\u81ea\u52a8\u540c\u6b65\u6a21\u5f0f\uff0c \u65e0\u6cd5\u89e6\u53d1\u5907\u4efd");
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().uploadEntities(files, ignoreHidden);
    }

    /**
     * On no network, or on a non-Wi-Fi network with Wi-Fi-only set, a synthetic result (code -1,
     * empty entity, exception) is sent to the uploader so its result handling runs before
     * returning false. The auto-sync refusal and the empty-path or not-ready cases return false
     * without sending any result.
     */
    public static boolean canBackupFile(String path) {
        if (TextUtils.isEmpty(path) || !isReady()) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Logger.log("CloudSyncManager", "\u5f53\u524d\u65e0\u7f51\u7edc");
            com.talrobex.cloudbackup.CloudSyncManager.getInstance().getUploader().onResult(-1, new CloudEntity(0, -1, "", null), new Exception("unknown"));
            return false;
        } else if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
            Logger.log("CloudSyncManager", "\u5df2\u5f00\u542f\u4ec5wifi\u7f51\u7edc\u4e0a\u4f20\uff0c\u6b64\u51b5\u4e0b\u4e0d\u5141\u8bb8\u4e0a\u4f20");
            com.talrobex.cloudbackup.CloudSyncManager.getInstance().getUploader().onResult(-1, new CloudEntity(0, -1, "", null), new Exception("unknown"));
            return false;
        }
        if (!PrivacySettings.getCloudBackupAutoSync()) {
            Logger.log("CloudSyncManager", "\u5f53\u524d\u4e0d\u662f\u81ea\u52a8\u540c\u6b65\u6a21\u5f0f\uff0c \u65e0\u6cd5\u89e6\u53d1\u5907\u4efd");
            return false;
        }
        return true;
    }

    /**
     * Forwards both paths to the engine's putEntity in the same order.
     */
    public static void moveFile(String path1, String path2) {
        if (!isReady()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().putEntity(path1, path2);
    }

    /**
     * Applies the readiness and Wi-Fi rules but not the auto-sync setting. Returns true once the
     * list has been handed to processEntities.
     */
    public static boolean uploadEntities(List<CloudEntity> cloudEntities) {
        if (!isReady()) {
            return false;
        }
        if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
            Logger.log("CloudSyncManager", "\u5df2\u5f00\u542f\u4ec5wifi\u7f51\u7edc\u4e0a\u4f20\uff0c\u6b64\u51b5\u4e0b\u4e0d\u5141\u8bb8\u4e0a\u4f20");
            return false;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().processEntities(cloudEntities);
        return true;
    }

    /**
     * Passing ignoreHidden as true skips the auto-sync requirement, so a manual full backup can
     * run with auto-sync off. The scan result is reported asynchronously through the lambda.
     */
    public static void runFullBackup(boolean ignoreHidden, ScanCallback references) {
        if (!isReady()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && PrivacySettings.getCloudBackupSyncOnlyInWifi()) {
            Logger.log("CloudSyncManager", "\u5df2\u5f00\u542f\u4ec5wifi\u7f51\u7edc\u4e0a\u4f20\uff0c\u6b64\u51b5\u4e0b\u4e0d\u5141\u8bb8\u4e0a\u4f20");
            return;
        }
        if (!ignoreHidden && !PrivacySettings.getCloudBackupAutoSync()) {
            Logger.log("CloudSyncManager", "\u5f53\u524d\u4e0d\u662f\u81ea\u52a8\u540c\u6b65\u6a21\u5f0f\uff0c \u65e0\u6cd5\u89e6\u53d1\u5907\u4efd");
            return;
        }
        // The callback always forwards the count when one is supplied. A count of zero or less
        // means nothing was found to sync, so all four categories are set to status 3 and the
        // finished-state pass runs.
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().scan(ignoreHidden, count -> {
            if (references != null) {
                references.onScanComplete(count);
            }
            if (count <= 0) {
                for (Iterator<Integer> iterator = Arrays.asList(3, 2, 0, 1).iterator(); iterator.hasNext(); ) {
                    Integer eventType = iterator.next();
                    updateCategoryNotification(eventType.intValue(), 3);
                }
                updateSyncNotifications();
            }
        });
    }

    /**
     * Passes both values straight to the engine's setRateLimits when ready.
     */
    public static void reportTransferProgress(long rateLimit, long speedLimit) {
        if (!isReady()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().setRateLimits(rateLimit, speedLimit);
    }

    /**
     * Stores the state for a known type, then recomputes the overall status. If the recomputed
     * value is 0 and the new state is 3 or 4, the overall status is raised to 3. Example: state 3
     * with a computed 0 stores 3, while state 2 with a computed 0 stores 0. An unknown type
     * changes only the overall status.
     */
    public static void updateCategoryNotification(int type, int state) {
        if (type == 3) {
            PrivacySettings.setCloudBackupImageSyncStatus(state);
        } else if (type == 0) {
            PrivacySettings.setCloudBackupVideoSyncStatus(state);
        } else if (type == 2) {
            PrivacySettings.setCloudBackupDocSyncStatus(state);
        } else if (type == 1) {
            PrivacySettings.setCloudBackupAudioSyncStatus(state);
        }
        int allSync = CloudStatusUtilsKt.getAllCloudStatus();
        if (allSync == 0 && (state == 3 || state == 4)) {
            allSync = 3;
        }
        PrivacySettings.setCloudBackupAllSyncStatus(allSync);
    }

    /**
     * Never returns null. When the engine is not ready or has no list for the type, a new empty
     * list is returned.
     */
    @NonNull
    public static List<CloudEntity> listCategoryEntities(int type) {
        if (isReady()) {
            List<CloudEntity> pendings = com.talrobex.cloudbackup.CloudSyncManager.getInstance().getPendingEntities(type);
            if (pendings != null) {
                return pendings;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Ignored until ready, which is why initCloudSync registers syncListener only after the engine
     * is initialized.
     */
    public static void addListener(CloudTaskListener listener) {
        if (!isReady()) {
            return;
        }
        com.talrobex.cloudbackup.CloudSyncManager.getInstance().addListener(listener);
    }

}
