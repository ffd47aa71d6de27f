/*
 * Runs downloads in an Android service and exposes them to clients through a binder. onCreate gets
 * the config from the subclass, registers its receivers, prepares the cache folder and builds the
 * VideoFileDownloader that holds the task registry and the listeners; if createConfig returns
 * null, none of this happens and start commands do nothing. Binder calls are posted as messages to
 * a handler created in onCreate, so they reach the downloader on that thread in the order they
 * arrived. When a download finishes, shouldNotifyComplete or onResult pushes the new state,
 * notifies listeners and stops the service once no tasks remain.
 */
package com.video.cap.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.cap.common.BaseService;
import com.video.cap.common.Callback;
import com.video.cap.common.util.ConnectivityUtils;
import com.video.cap.common.util.Logger;
import com.video.cap.common.util.ThreadUtil;
import com.video.cap.download.history.check.HistoryChecker;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.data.DownloadInfo;
import com.video.cap.download.data.Task;
import com.video.cap.download.manager.DownloadController;
import com.video.cap.download.manager.DownloadStartListener;
import com.video.cap.download.manager.VideoFileDownloader;
import com.video.cap.download.history.cache.MemoryHistoryCache;
import com.video.cap.download.service.state.ServiceStateListener.DownloadState;
import com.video.cap.download.receiver.ReceiverGroup;
import com.video.cap.download.receiver.UpdateDownloadCacheDirReceiver;
import com.video.cap.download.receiver.UpdateDownloadTaskCountReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Base download service; subclasses supply the download config via {@link #createConfig()}.
 */
public abstract class VideoFileDownloadService extends BaseService implements DownloadController, DownloadStartListener,
        UpdateDownloadTaskCountReceiver.TaskCountListener, UpdateDownloadCacheDirReceiver.CacheDirListener, Callback<DownloadHistory> {

    /**
     * CacheDirInitializer also uses this as its log tag.
     */
    public static final String TAG = "VideoFileDownload";

    /**
     * Bundle keys shared by the static start helpers and onStartCommand; both sides must use the
     * same strings.
     */
    private static final String EXTRA_PAUSE_ALL_TASK = "download_pause_all_task";

    private static final String EXTRA_DOWNLOAD_NOW = "download_now";

    private static final String EXTRA_DOWNLOAD_ITEM = "download_item";

    private DownloadInfo config;

    private VideoFileDownloader manager;

    private final ReceiverGroup receiver = new ReceiverGroup();

    private DownloadHandler handler;

    public VideoFileDownloadService() {
        super();
    }

    /**
     * Derives the overall state from the registry: an empty registry gives COMPLETE, any entry
     * with status 2 gives DOWNLOADING, and anything else gives PAUSED. For statuses [1, 2, 0] the
     * loop stops at the second entry and returns DOWNLOADING; for [1, 0] it returns PAUSED.
     */
    private DownloadState computeStatus() {
        DownloadState state;

        if (manager.getTaskRegistry().size() == 0) {
            state = DownloadState.COMPLETE;
        } else {
            long runningSize = 0;

            Iterator<DownloadHistory> iterator = manager.getTaskRegistry().getAll().iterator();

            while (iterator.hasNext()) {
                DownloadHistory value = iterator.next();

                if (value.getStatus() == 2) {
                    runningSize += 1;
                    // One running entry is enough, so runningSize never exceeds 1.
                    break;
                }
            }

            if (runningSize > 0) {
                state = DownloadState.DOWNLOADING;
            } else {
                state = DownloadState.PAUSED;
            }
        }

        return state;
    }

    @Override
    public void addListener(DownloadCallback binder) {
        manager.addListener(binder);

    }

    @Override
    public void onCacheDirChanged(String dir) {
        manager.setDownloadDir(dir);
    }

    @Override
    public void setDownloadDir(String downloadDir) {
        manager.setDownloadDir(downloadDir);
    }

    @Override
    public void delete(String url, long fileSize) {
        manager.delete(url, fileSize);

    }

    public abstract DownloadInfo createConfig();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new DownloadServiceBinder();
    }

    @Override
    public void onChanged(int count) {
        manager.setMaxTaskCount(count);
    }

    @Override
    public void setMaxTaskCount(int count) {
        manager.setMaxTaskCount(count);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "FileDownloadService onCreate");

        // Created before the config check so that onDestroy can always clear it; the no-arg
        // Handler binds to the looper of the thread running onCreate.
        handler = new DownloadHandler(this);

        config = createConfig();

        // Without a config the manager stays null; onStartCommand checks config first, and
        // onDestroy checks both before using them.
        if (config == null) {
            Logger.debug(TAG, "not set up download config");
            return;
        }

        receiver.registerAll(this, config.getListeners());

        // Runs after the receivers are registered. If storage is unmounted or the folder name is
        // empty, it calls stopSelf, yet the manager is still built below.
        CacheDirInitializer.initCacheDir(config, this);

        manager = new VideoFileDownloader(this, config, new MemoryHistoryCache());

        // Lets the downloader call onStart here when a task begins, which moves the state to
        // DOWNLOADING.
        manager.setStartListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        receiver.unregisterAll(this);

        // Drops binder requests that are still queued so that none run against a destroyed
        // service.
        handler.removeCallbacksAndMessages(null);

        Logger.debug(TAG, "FileDownloadService onDestroy");

        if (manager != null) {
            manager.onDestroy();
        }

        DownloadHistoryRecorder.getInstance(this).release();

        if (config != null) {
            config.stateListener.stop(this);
        }
    }

    @Override
    public void onStart(DownloadHistory history) {
        config
                .stateListener
                .changeState(this, DownloadState.DOWNLOADING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (config == null) {
            // There is nothing to act on without a config; START_REDELIVER_INTENT asks the system
            // to deliver the last intent again if the service is killed and restarted.
            return START_REDELIVER_INTENT;
        }

        if (intent != null) {
            Bundle data = intent.getBundleExtra("extra_bundle");

            if (data != null) {
                // Pause-all takes effect only on a connected, non-Wi-Fi network with a ready
                // config; on Wi-Fi or offline the request is ignored.
                boolean pauseAllTask = data.getBoolean(EXTRA_PAUSE_ALL_TASK, false);
                if (pauseAllTask) {
                    if (ConnectivityUtils.isConnected(this)) {
                        if (config.isReady()) {
                            if (!ConnectivityUtils.isWifi(this)) {
                                pauseAll();
                            }
                        }
                    }
                } else {
                    boolean now = data.getBoolean(EXTRA_DOWNLOAD_NOW, false);
                    Task task = data.getParcelable(EXTRA_DOWNLOAD_ITEM);

                    // A task that arrives with the now flag false is not started here.
                    if (now) {
                        manager.startTask(this, task, true, false);
                    }
                }
            }
        }

        // Runs on every command once the config is set, including a null intent or one without
        // the bundle.
        config.stateListener.start(this);

        return START_REDELIVER_INTENT;
    }

    @Override
    public void pause(String url) {
        manager.pause(url);
    }

    @Override
    public void resume(DownloadHistory history) {
        manager.resume(history);
    }

    @Override
    public boolean shouldNotifyComplete(DownloadHistory history, boolean ignored) {
        // The state is recomputed and pushed before any notification, for every status and whether
        // or not ignored is set.
        DownloadState computeState = computeStatus();

        config.stateListener.changeState(this, computeState);

        if (!ignored) {
            // Status 1 sends notifier code 4 and then falls through to the shared notify-and-stop
            // steps at the end. Status 0 returns from inside its own branch. Other statuses, or
            // ignored set to true, go straight to those shared steps.
            if (history.getStatus() == 1) {
                config.notifier.onStatusChanged(4, new String[]{history.getContent().getWebUrl()}, false);
            } else if (history.getStatus() == 0) {
                config.notifier.onStatusChanged(7, new String[]{history.getContent().getWebUrl()}, false);

                HistoryChecker checker = config.historyChecker;

                boolean allow = true;

                if (checker != null) {
                    // The service passes itself as the checker's Callback; onResult below repeats
                    // the notify-and-stop steps for a given history.
                    allow = checker.check(this, history, this);
                }

                // The broadcast goes out whether or not the checker allowed the completion.
                DownloadDispatchReceiver.sendDownloadComplete(this, history);

                if (allow) {
                    manager.getListeners().notifyComplete(history);

                    // hasTasks is read when the delayed lambda runs, not now, so it reflects tasks
                    // added during the wait.
                    ThreadUtil.postDelayed(() -> stopIfIdle(manager.hasTasks()), 500);
                }

                // Every path of this method returns false.
                return false;
            }
        }

        manager.getListeners().notifyComplete(history);

        boolean hasMoreTask = manager.hasTasks();

        stopIfIdle(hasMoreTask);

        return false;
    }

    private void stopIfIdle(boolean hasMoreTask) {
        if (!hasMoreTask) {
            // stopForeground(true) also removes the notification; stopSelf then ends the service.
            stopForeground(true);

            stopSelf();
        }
    }

    @Override
    public void pauseAll() {
        manager.pauseAll();
    }

    @Override
    public void removeListener(DownloadCallback binder) {
        manager.removeListener(binder);
    }

    @Override
    public boolean contains(String url) {
        return manager.contains(url);
    }

    /**
     * Sends a bundle that carries only the pause-all flag to the service class cls through
     * BaseService.start.
     */
    public static void startPauseAll(@NonNull Context context, @NonNull Class<? extends BaseService> cls) {
        Bundle data = new Bundle();
        data.putBoolean(EXTRA_PAUSE_ALL_TASK, true);

        BaseService.start(context, cls, data);
    }

    /**
     * With startNow false the task is still delivered, but onStartCommand starts it only when the
     * flag is true.
     */
    public static void startDownload(Context context,
                                     boolean startNow,
                                     Task task,
                                     Class<? extends BaseService> cls) {
        Bundle data = new Bundle();
        data.putBoolean(EXTRA_DOWNLOAD_NOW, startNow);
        data.putParcelable(EXTRA_DOWNLOAD_ITEM, task);

        BaseService.start(context, cls, data);
    }

    @Override
    public void onResult(DownloadHistory result) {
        // A null result does nothing. If the local file exists, its full URL, folder and name are
        // queued on DownloadHistoryRecorder; listeners are notified and the idle check runs even
        // when the file is missing.
        if (result != null) {
            String localPath = result.getLocalPath();

            File file = new File(localPath);
            if (file.exists()) {
                String downloadDir = file.getParent();

                String fileName = file.getName();

                DownloadHistoryRecorder.getInstance(this).enqueueFile(result.getFullUrl(), downloadDir, fileName);
            }

            manager.getListeners().notifyComplete(result);

            boolean hasMoreTask = manager.hasTasks();

            stopIfIdle(hasMoreTask);
        }
    }

    private static class DownloadHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a destroyed service reachable; once the
         * service is collected, messages are dropped.
         */
        private WeakReference<VideoFileDownloadService> serviceRef;

        /**
         * Message codes private to this handler; in this file, DownloadServiceBinder is the only
         * code that sends them.
         */
        private static final int MSG_RESUME = 0;

        private static final int MSG_PAUSE = 1;

        private static final int MSG_PAUSE_ALL = 2;

        private static final int MSG_DELETE = 3;

        private static final int MSG_ADD_CALLBACK = 4;

        private static final int MSG_REMOVE_CALLBACK = 5;

        public DownloadHandler(VideoFileDownloadService service) {
            super();

            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            super.handleMessage(msg);

            VideoFileDownloadService service = serviceRef.get();

            if (service != null) {
                switch (msg.what) {
                    case MSG_RESUME: {
                        service.resume((DownloadHistory) msg.obj);
                        break;
                    }
                    case MSG_PAUSE: {
                        service.pause((String) msg.obj);
                        break;
                    }
                    case MSG_PAUSE_ALL: {
                        service.pauseAll();
                        break;
                    }
                    case MSG_DELETE: {
                        // The binder packs url and file size into a Pair, with fileSize boxed to
                        // Long.
                        Pair<String, Long> values = (Pair<String, Long>) msg.obj;

                        service.delete(values.first, values.second);
                        break;
                    }
                    case MSG_ADD_CALLBACK: {
                        service.addListener((DownloadCallback) msg.obj);
                        break;
                    }
                    case MSG_REMOVE_CALLBACK: {
                        service.removeListener((DownloadCallback) msg.obj);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Binder handed to clients. Calls that change downloads become handler messages, so they run
     * one at a time on the handler's thread rather than on binder threads; isPendingOrRunningTask
     * is answered directly on the calling thread.
     */
    private class DownloadServiceBinder extends IDownloadService.Stub {

        @Override
        public void addDownloadCallback(DownloadCallback cb) throws RemoteException {
            // Null callbacks are dropped before they reach the handler.
            if (cb != null) {

                Message msg = handler.obtainMessage(DownloadHandler.MSG_ADD_CALLBACK);
                msg.obj = cb;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void delete(final String url, final long fileSize) throws RemoteException {
            Message msg = handler.obtainMessage(DownloadHandler.MSG_DELETE);

            msg.obj = new Pair<>(url, fileSize);

            handler.sendMessage(msg);
        }

        @Override
        public boolean isPendingOrRunningTask(final String url) throws RemoteException {
            return contains(url);
        }

        @Override
        public void pause(final String url) throws RemoteException {
            Message msg = handler.obtainMessage(DownloadHandler.MSG_PAUSE);

            msg.obj = url;

            handler.sendMessage(msg);
        }

        @Override
        public void pauseAll(List<DownloadHistory> list) throws RemoteException {
            Message msg = handler.obtainMessage(DownloadHandler.MSG_PAUSE_ALL);

            msg.obj = list;

            handler.sendMessage(msg);
        }

        @Override
        public void removeDownloadCallback(DownloadCallback callback) throws RemoteException {
            Message msg = handler.obtainMessage(DownloadHandler.MSG_REMOVE_CALLBACK);

            msg.obj = callback;

            handler.sendMessage(msg);
        }

        @Override
        public void resume(final DownloadHistory history) throws RemoteException {
            Message msg = handler.obtainMessage(DownloadHandler.MSG_RESUME);

            msg.obj = history;

            handler.sendMessage(msg);
        }

        @Override
        public boolean syncFileToAlbum(final DownloadHistory history) throws RemoteException {
            // Always reports false; no syncing is done here.
            return false;
        }

        @Override
        public void basicTypes(
                final int anInt,
                final long aLong,
                final boolean aBoolean,
                final float aFloat,
                final double aDouble,
                final String aString) throws RemoteException {

        }
    }


}
