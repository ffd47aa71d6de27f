/*
 * Configures the download service: createConfig builds a DownloadTaskConfig that supplies the task
 * limit, the cache directory, file naming, status statistics, foreground handling and a completion
 * hook. When a task finishes, DownloadCallbacks hands the file to MoveFileIntentService and holds
 * the library's callback until MoveFileToVideosReceiver reports the move; it then passes the
 * history on and posts a refresh event. ForegroundServiceController drops the foreground
 * notification when the service starts and briefly re-enters the foreground when it stops. Network
 * changes arrive through a registered receiver, not through onNetworkStateChanged.
 */
package com.talrobex.privacy.download;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.talrobex.privacy.download.settings.DownloadSettings;
import com.talrobex.privacy.util.album.VideoTag;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.browser.EventBusUtils;
import com.video.cap.common.BaseService;
import com.video.cap.common.Callback;
import com.video.cap.download.DownloadNotifier;
import com.video.cap.download.VideoFileDownloadService;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.data.DownloadInfo;
import com.video.cap.download.data.Task;
import com.video.cap.download.history.check.HistoryChecker;
import com.video.cap.download.receiver.NetWorkStateChangedReceiver;
import com.video.cap.download.receiver.ReceiverLifecycle;
import com.video.cap.download.receiver.UpdateDownloadTaskCountReceiver;
import com.video.cap.download.service.state.ServiceStateListener;

import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.notification.core.KeepAliveNotification;

public class FileDownloadService extends VideoFileDownloadService {


    @Override
    public void onNetworkStateChanged(int status) {
        // 不使用这个网络监听，使用系统广播
    }

    /**
     * Left empty, so messages passed to the service have no effect here.
     */
    @Override
    public void handleMessage(String message) {
    }

    @Override
    public DownloadTaskConfig createConfig() {
        DownloadTaskConfig config = new DownloadTaskConfig();
        // 最大下载任务
        config.priority = DownloadSettings.getMaxDownloadTask();
        // 设置下载目录
        config.cacheDir = SpaceStorage.INSTANCE.getVideoCacheDir().getAbsolutePath();
        // Android 11及之后都使用mediastore保存
        config.enabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
        // 不自动命名，使用page camp的名字
        config.taskNameFormatter = task -> {
            // 取路径中最后一个斜杠之后的部分
            String parentName = FileNameHelper.substringAfterLast(FileNameHelper.getUrlPath(task.url), "/");
            // Example: with no task name, the title is the last URL path segment, an underscore
            // and the current time in milliseconds. A 60-character title becomes its first 25
            // characters, then "...", then its last 25, which is 53 in total; a 50-character title
            // is kept whole. The optional flag follows after an underscore, and the extension
            // derived from the URL segment comes last.
            String title = task.taskName;
            // title为空用系统时间戳
            if (title == null) {
                title = parentName + '_' + System.currentTimeMillis();
            }
            // 标题为空
            if (title.isEmpty()) {
                title = parentName + '_' + System.currentTimeMillis();
            } else {
                if (title.length() > 50) {
                    // 标题超过50个字就截断
                    title = title.substring(0, 25) + "..." + title.substring(title.length() - 25);
                }
            }
            String taskFlag = TextUtils.isEmpty(task.flag) ? "" : ("_" + task.flag);
            return title + taskFlag + FileNameHelper.getExtension(parentName, true);
        };
        // 状态监听
        config.notifier = new TaskStatusListener();
        // 控制前台服务开启或者关闭
        config.stateListener = new ForegroundServiceController();
        // 任务保存到历史之前移动文件
        DownloadCallbacks downloadCallbacks = new DownloadCallbacks();
        // The same object acts as history checker and as a lifecycle listener, so its
        // move-complete receiver is registered and unregistered together with the service.
        config.historyChecker = downloadCallbacks;
        // 跟随service生命结束，内部监听
        config.addListener(new NetWorkStateChangedReceiver(this));
        config.addListener(new UpdateDownloadTaskCountReceiver(this));
        config.addListener(downloadCallbacks);
        return config;
    }

    private static class ForegroundServiceController implements ServiceStateListener {
        @Override
        public void start(BaseService service) {
            // stopForeground(true) also removes the notification that belongs to the foreground
            // state.
            service.stopForeground(true);
        }

        @Override
        public void changeState(BaseService service, DownloadState state) {

        }

        @Override
        public void stop(BaseService service) {

            // 重新开启前台通知后，再由HideDownloadNotificationService关闭
            NotifyData notifyData = KeepAliveNotification.getInstance().createNotificationData(service);
            // API 29 and later take a foreground service type; data sync is declared here, the
            // same as in HideDownloadNotificationService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(notifyData.notifyId, notifyData.notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                service.startForeground(notifyData.notifyId, notifyData.notification);
            }
            // On API 25 and below this starts a service that posts the keep-alive notification and
            // then drops it; on newer versions the call starts nothing.
            HideDownloadNotificationService.start(service);
        }
    }


    /**
     * Links the library's completion check to the file move: check starts the move, and
     * onFileMoved, called by the receiver this object owns, completes the pending callback. The
     * receiver holds this object only weakly, so this object keeps the receiver alive and not the
     * other way round.
     */
    private static class DownloadCallbacks implements HistoryChecker, MoveFileToVideosReceiver.MoveFileCallback, ReceiverLifecycle {
        private MoveFileToVideosReceiver receiver = new MoveFileToVideosReceiver(this);

        /**
         * Only one callback is held and each check replaces it, so a move result goes to whichever
         * callback was stored last.
         */
        private Callback<DownloadHistory> callback;

        @Override
        public boolean check(Context context, DownloadHistory downloadHistory, Callback<DownloadHistory> callback) {
            this.callback = callback;
            // 启动移动文件
            MoveFileIntentService.startMove(context, "action_video", downloadHistory.getContent().getTargetFileFolder(), downloadHistory.getLocalPath(), downloadHistory);
            // 任务下载完成不能保存到数据库，
            return false;
        }

        @Override
        public void unregister(Context context) {
            receiver.unregister(context);
            receiver = null;
        }

        @Override
        public void onFileMoved(VideoTag videoTag) {
            if (callback != null) {
                callback.onResult(videoTag.downloadHistory);
            }
            // The refresh event is posted even when no callback is pending, and it carries the
            // history that came back in the broadcast.
            EventBusUtils.post("key_download_refresh", videoTag.downloadHistory);
        }

        @Override
        public void register(Context context) {
            receiver.register(context);
        }
    }


    private static class TaskStatusListener implements DownloadNotifier {

        @Override
        public void onStatusChanged(int status, String[] tags, boolean updated) {
            String statusName;
            // Maps each library status code to a statistic label. Code 7 also sends a separate
            // finish event, and unknown codes report an empty label.
            switch (status) {
                case 0:
                    statusName = "start";
                    break;
                case 1:
                    statusName = "restart";
                    break;
                case 2:
                    statusName = "resume";
                    break;
                case 3:
                    statusName = "paused";
                    break;
                case 4:
                    statusName = "expired";
                    break;
                case 5:
                    statusName = "waiting";
                    break;
                case 6:
                    statusName = "connecting";
                    break;
                case 7:
                    StatisticsReporter.getInstance().sendStatistic("downloader", "task_finish", false);

                    statusName = "done";
                    break;
                default:
                    statusName = "";
            }
            // tags must hold at least one element, because tags[0] is read on every call.
            StatisticsReporter.getInstance().sendStatisticWithExpands("downloader", "task_status", new String[]{statusName, tags[0]}, false);
        }
    }

    /**
     * isReady mirrors the wifi-only setting, so it returns true exactly when that option is on.
     */
    private static class DownloadTaskConfig extends DownloadInfo {
        @Override
        public boolean isReady() {
            // 只有在设置设置下载「仅限wifi」的情况下才阻止下载
            return DownloadSettings.isDownloadOnlyWifi();
        }
    }
}
