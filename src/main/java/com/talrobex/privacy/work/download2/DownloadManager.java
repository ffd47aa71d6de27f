/*
 * Runs file downloads on a fixed pool of three threads and relays their events to callbacks on the
 * main thread. obtainTask and obtainResumableTask cache items per URL and only swap the listener
 * when an item is reused. Items are started by download, which answers at once when the file
 * already exists, or by enqueueTask, which checks the in-progress flag and connectivity. Each
 * queued item gets a DownloadRunnable that drives a DownloadTask2. Its listener posts start,
 * progress, success and error notifiers to the main handler, and the success and error notifiers
 * clear the in-progress flag.
 */
package com.talrobex.privacy.work.download2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.storage.ExternalStorageUtils;
import com.talrobex.privacy.work.download.DownloadItem;
import com.talrobex.privacy.work.download.DownloadTask2;
import com.talrobex.privacy.work.download.DownloadTask2.DownloadListener2;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    static final String TAG = "DownloadMgr";
    private static final int THREAD_COUNT = 3;
    public static final String CODE_PRIMARY = "10001";
    public static final String CODE_SECONDARY = "10002";
    private static volatile DownloadManager instance;
    /**
     * Items are keyed by URL, so repeated requests for one URL share a single item and its flags.
     */
    private final Map<String, DownloadItem> tasks = new ConcurrentHashMap<>();

    /**
     * Resumable items live in their own map, so one URL can have both a plain item and a resumable
     * item.
     */
    private final Map<String, DownloadItem.SizedDownloadItem> resumableTasks = new ConcurrentHashMap<>();
    /**
     * At most three downloads run at once. Further items wait in the pool's queue with inProgress
     * already set.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    /**
     * 添加一个下载任务到队列
     *
     * @param downloadItem 下载任务项
     */
    public void enqueueTask(DownloadItem downloadItem) {
        // inProgress marks an item that is already queued or running. It is set before submission
        // and cleared by the success or error notifier, so a repeated enqueue during a download is
        // ignored.
        if (downloadItem.inProgress) {
            //已经在下载中了
            return;
        }
        // Without a connection, onError runs synchronously on the caller's thread rather than
        // through the main handler, and inProgress stays false.
        if (!NetworkUtils.isConnected()) {
            Logger.log(TAG, "network not use");
            if (downloadItem.listener != null) {
                downloadItem.listener.onError();
            }
            return;
        }
        downloadItem.inProgress = true;
        executor.execute(new DownloadRunnable(this, downloadItem));
    }

    public static DownloadManager getInstance() {
        // Double-checked locking on the class, where the volatile field publishes the constructed
        // instance to other threads.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent calls run the existence check and the enqueue one at a time.
     */
    public synchronized void download(DownloadItem item) {
        File cacheFile = new File(item.filePath);
        // An existing file at the item's path counts as finished. onFinished receives fromCache
        // true synchronously, and nothing is queued.
        if (cacheFile.exists()) {
            Logger.log(TAG, "file exists not download");
            if (item.listener != null) {
                item.listener.onFinished(item.filePath, true);
            }
            return;
        }

        enqueueTask(item);
    }

    /**
     * 获取一个下载任务，如果没有则创建一个
     *
     * @param url 下载连接
     * @return 下载任务项
     */
    public DownloadItem obtainTask(String sceneId, String url, DownloadManager.DownloadCallback callback) {
        // 获取下载任务
        DownloadItem task = this.tasks.get(url);
        // A cached item keeps its URL, path and in-progress state, so swapping the listener makes
        // the newest caller receive the callbacks of a download that is already running.
        if (task == null) {
            // 不存在就新建
            try {
                task = new DownloadItem(sceneId, url, ApkPaths.getFilePath(url), callback);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            tasks.put(url, task);
        } else {
            // 存在就更新监听器
            task.listener = callback;
        }
        return task;
    }

    public DownloadItem obtainResumableTask(String sceneId, String url, long size, boolean resume, DownloadCallback callback) {
        DownloadItem.SizedDownloadItem item = resumableTasks.get(url);
        if (item == null) {
            // Size and resume are fixed by the first call for a URL, and construction errors are
            // not caught here as they are in obtainTask.
            item = new DownloadItem.SizedDownloadItem(sceneId,url,ApkPaths.getFilePath(url),resume,size,callback);
            resumableTasks.put(url,item);
        } else {
            item.listener = callback;
        }

        return item;
    }

    /**
     * 针对6.0系统设置文件可执行权限
     */
    public void grantExecutePermission(String path) {
        // The chmod runs only when external storage is unavailable, which means the APK sits in
        // the internal files directory, and only on API 23.
        if (!ExternalStorageUtils.isAvailable()) {
            //如果是安卓6.0系统，则设置文件可执行权限
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                try {
                    // Mode 755 is applied to both the download directory and the file. waitFor
                    // blocks the calling worker thread until chmod exits.
                    String[] cmd = {"chmod", "755", String.valueOf(ApkPaths.getDownloadDir()), path};
                    Process process = Runtime.getRuntime().exec(cmd);
                    int value = process.waitFor();
                    Logger.log(TAG, "chmod return value=" + value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    class DownloadRunnable implements Runnable {
        final DownloadManager manager;
        final DownloadItem item;
        int lastProgress;

        DownloadRunnable(DownloadManager manager, DownloadItem item) {
            this.manager = manager;
            this.item = item;
            lastProgress = 0;
        }

        @Override
        public void run() {
            // Runs on a pool thread, and the listener is attached before download() is called.
            DownloadTask2 downloadTask2 = new DownloadTask2(item);
            downloadTask2.addListener(new DownloadTaskListener(this));
            downloadTask2.download();
        }


        class DownloadTaskListener implements DownloadListener2 {

            final DownloadRunnable task;

            DownloadTaskListener(DownloadRunnable task) {
                this.task = task;
            }


            @Override
            public void onProgress(float progress) {
                // Every raw progress value is posted; repeats are filtered on the main thread in
                // ProgressNotifier.
                task.manager.mainHandler.post(new ProgressNotifier(this, progress));
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.log(TAG, throwable.getMessage());
                task.manager.mainHandler.post(new ErrorNotifier(this));
            }

            @Override
            public void onStart() {
                // lastProgress is reset when a download starts, so a restarted download reports
                // each whole percent again.
                task.lastProgress = 0;
                task.manager.mainHandler.post(new StartNotifier(this));
            }

            @Override
            public void onDone() {
                // The permission step runs on the worker thread before the success notifier is
                // posted, so onFinished sees the file after chmod has finished.
                task.manager.grantExecutePermission(task.item.filePath);
                task.manager.mainHandler.post(new SuccessNotifier(this));
            }


            class StartNotifier implements Runnable {
                final DownloadTaskListener listener;

                StartNotifier(DownloadTaskListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    DownloadItem item = listener.task.item;
                    DownloadCallback callback = item.listener;
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            }

            class ProgressNotifier implements Runnable {
                final DownloadTaskListener listener;
                final float progress;

                ProgressNotifier(DownloadTaskListener listener, float progress) {
                    this.listener = listener;
                    this.progress = progress;
                }

                @Override
                public void run() {
                    DownloadRunnable task = listener.task;
                    DownloadItem item = task.item;
                    DownloadCallback callback = item.listener;
                    if (callback != null) {
                        // The float is truncated, and the callback fires only when the whole
                        // percent changes. For example, with lastProgress 40, the values 41.2,
                        // 41.8 and 42.1 report 41, nothing and 42. A first value below 1 truncates
                        // to 0, matches the initial value and is not reported.
                        int percent = (int) progress;
                        if (percent != task.lastProgress) {
                            callback.onProgress(String.valueOf(percent));
                        }
                        // lastProgress is updated only while a listener is attached.
                        listener.task.lastProgress = percent;
                    }
                }
            }

            class SuccessNotifier implements Runnable {
                final DownloadTaskListener listener;

                SuccessNotifier(DownloadTaskListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    DownloadItem item = listener.task.item;
                    // inProgress is cleared before the callback runs, so the callback can enqueue
                    // the same item again.
                    item.inProgress = false;
                    DownloadCallback callback = item.listener;
                    if (callback != null) {
                        callback.onFinished(item.filePath, false);
                    }
                }
            }

            class ErrorNotifier implements Runnable {
                final DownloadTaskListener listener;

                ErrorNotifier(DownloadTaskListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    DownloadItem item = listener.task.item;
                    // inProgress is cleared before onError runs, so the callback can retry through
                    // enqueueTask.
                    item.inProgress = false;
                    DownloadCallback callback = item.listener;
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        }
    }


    public interface DownloadCallback {

        /**
         * 下载开始
         */
        void onStart();

        /**
         * 下载进度
         */
        void onProgress(String progress);

        /**
         * 下载成功
         */
        void onFinished(String path, boolean fromCache);

        /**
         * 下载失败，
         */
        void onError();
    }
}
