/*
 * Client-side facade for the download service, kept as a process-wide singleton. connect binds to
 * the service class stored by setServiceClass and, once bound, registers one DownloadCallbackStub
 * that fans service events out to registered DownloadListener2 objects. Control calls (pause,
 * resume, delete, status checks) go through the bound IDownloadService and return false when not
 * bound or when a RemoteException occurs. History queries bypass the service and read HistoryDao
 * through HistoryUtils directly. setServiceClass must run before connect or any start method, and
 * addListener only takes effect after connect has created the stub.
 */
package com.video.cap.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.video.cap.common.BaseService;
import com.video.cap.common.util.MediaUtils;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.history.db.HistoryDao;
import com.video.cap.download.history.db.HistoryUtils;
import com.video.cap.download.manager.TaskBuilder;
import com.video.cap.download.receiver.UpdateDownloadCacheDirReceiver;
import com.video.cap.download.receiver.UpdateDownloadTaskCountReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载管理器
 */

public final class DownloadManager {

    /**
     * Non-null only between onServiceConnected and disconnect or onServiceDisconnected;
     * isConnected is exactly this null check.
     */
    private IDownloadService service;
    /**
     * One stub per connect/disconnect cycle; disconnect drops it together with every listener it
     * held.
     */
    private DownloadCallbackStub listener;
    private ServiceConnection connection;

    /**
     * Static, so every instance and static start helper shares the class last passed to
     * setServiceClass.
     */
    private static Class<? extends BaseService> serviceClass;

    public static void startService(Context context, Class<? extends BaseService> cls) {
        VideoFileDownloadService.startPauseAll(context, cls);
    }

    public static void startDownloadService(Context context) {
        // Same as startService, but uses the class stored by setServiceClass instead of an
        // explicit one.
        VideoFileDownloadService.startPauseAll(context, serviceClass);
    }

    private static void startBaseService(Context context) {
        BaseService.startService(context, serviceClass, null);
    }

    /**
     * Returns the first value of the statistics pair read from the database; works whether or not
     * the service is bound.
     */
    public int getRunningCount(Context context) {
        Pair<Integer, Integer> pair = getTaskCounts(context);
        return pair.first;
    }

    public Pair<Integer, Integer> getTaskCounts(Context context) {
        return HistoryUtils.getStatistics(HistoryDao.getInstance(context));
    }


    public interface DownloadListener2 {
        void onPreStart(DownloadHistory history);

        void onStart(DownloadHistory history);

        void onProgress(String url, long cur, long total);

        void onComplete(DownloadHistory history);
    }

    /**
     * Unregisters the callback while service is still held, then unbinds through the application
     * context to match how connect bound. Finally it clears all three fields so a later connect
     * creates a new stub and binding.
     */
    public void disconnect(Context context) {
        if (service != null) {
            try {
                service.removeDownloadCallback(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            context.getApplicationContext().unbindService(connection);
        }
        listener = null;
        service = null;
        connection = null;
    }

    private static volatile DownloadManager instance;

    /**
     * Double-checked locking; the volatile field keeps the lazily built instance visible to all
     * threads.
     */
    public static DownloadManager getInstance() {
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
     * Deletes the history rows of the URL (its query stripped) and returns how many were deleted.
     */
    public int deleteHistory(Context context, String url) {
        return HistoryUtils.deleteByUrl(HistoryDao.getInstance(context), url);
    }

    //连接到下载服务
    public void connect(Context context) {
        // The stub exists before binding so onServiceConnected can register it; the null checks
        // make repeated connect calls do nothing while a connection object is held.
        if (listener == null) {
            listener = new DownloadCallbackStub();
        }
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    // Gives the local service object directly when bound in the same process,
                    // otherwise a Proxy that marshals each call.
                    service = IDownloadService.Stub.asInterface(iBinder);
                    try {
                        service.addDownloadCallback(listener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only service is cleared; connection and listener are kept, so a rebind under
                    // BIND_AUTO_CREATE reaches onServiceConnected again and re-registers the same
                    // stub.
                    DownloadManager.this.service = null;
                }
            };
            Intent intent = new Intent(context, serviceClass);
            context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Binder object handed to the service; each callback method simply replays the event to every
     * registered DownloadListener2, in the binder thread that delivered it.
     */
    private static class DownloadCallbackStub extends DownloadCallback.Stub {

        /**
         * Fixed at creation and returned by getId, so each stub reports a distinct value across
         * connect cycles.
         */
        private final long id = System.nanoTime();


        @Override
        public long getId() throws RemoteException {
            return id;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public void onComplete(DownloadHistory history) throws RemoteException {
            for (DownloadListener2 listener : listeners) {
                listener.onComplete(history);
            }
        }

        @Override
        public void onPreStart(DownloadHistory history) throws RemoteException {
            for (DownloadListener2 listener : listeners) {
                listener.onPreStart(history);
            }
        }

        @Override
        public void onProgress(String url, long transferred, long count) throws RemoteException {
            for (DownloadListener2 listener : listeners) {
                listener.onProgress(url, transferred, count);
            }
        }

        @Override
        public void onStart(DownloadHistory history) throws RemoteException {
            for (DownloadListener2 listener : listeners) {
                listener.onStart(history);
            }
        }

        /**
         * CopyOnWriteArrayList lets listeners be added or removed while a callback loop is
         * iterating, without ConcurrentModificationException.
         */
        private List<DownloadListener2> listeners;

        public DownloadCallbackStub() {
            listeners = new CopyOnWriteArrayList<>();
        }

        /**
         * Null and already-present listeners (compared with equals) are ignored, so one listener
         * never receives the same event twice.
         */
        private void addListener(DownloadListener2 downloadListener) {
            if (downloadListener != null) {
                if (!listeners.contains(downloadListener)) {
                    listeners.add(downloadListener);
                }
            }
        }

        private void removeListener(DownloadListener2 downloadListener) {
            if (downloadListener != null) {
                listeners.remove(downloadListener);
            }
        }
    }

    /**
     * Does nothing before connect or after disconnect, since the stub is null then.
     */
    public void removeListener(DownloadListener2 downloadListener) {
        if (listener != null) {
            listener.removeListener(downloadListener);
        }
    }


    public void setServiceClass(Class<? extends BaseService> clz) {
        serviceClass = clz;
    }

    //开启下载服务，并立即进入下载任务队列中进行等待下载
    public void startDownload(Context context,
                              boolean start,
                              String url, //直播源地址
                              String dir, //文件路径
                              String fileName, //视频文件名
                              String title, //播放页播放视频的名字
                              String desc, //视频描述信息
                              String quality, //视频质量
                              String resolution, //分辨率
                              String preview) {
        // TaskBuilder takes its arguments in a different order from this method (file name before
        // dir, desc after resolution), so keep the mapping aligned when changing either signature.
        VideoFileDownloadService.startDownload(context, start, TaskBuilder.
                buildTask(url, fileName, dir, title, quality, resolution, desc, preview, false), serviceClass);
    }

    public List<DownloadHistory> getAllHistory(Context context) {
        return HistoryUtils.getAll(HistoryDao.getInstance(context));
    }

    /**
     * The URL is passed through MediaUtils.stripQuery before the existence lookup.
     */
    public boolean isDownloaded(Context context, String url) {
        return HistoryUtils.existsByUrl(HistoryDao.getInstance(context), MediaUtils.stripQuery(url));
    }


    /**
     * true means the request reached the service without a RemoteException, not that the deletion
     * finished.
     */
    public boolean deleteDownload(@NonNull String url, long localId) {
        if (isConnected()) {
            try {
                service.delete(url, localId);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 恢复下载
     */
    public boolean resumeDownload(Context context, @NonNull DownloadHistory history) {
        // The service is started even when not bound; without a binding the method still returns
        // false.
        startBaseService(context);
        if (isConnected()) {
            try {
                service.resume(history);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 开启所有下载识别
     */
    public boolean resumeAll(Context context, @NonNull List<DownloadHistory> list) {
        startBaseService(context);
        if (isConnected()) {
            try {
                // A RemoteException stops the loop partway; entries before it were already sent,
                // yet the method returns false.
                for (DownloadHistory history : list) {
                    service.resume(history);
                }
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isConnected() {
        return service != null;
    }

    public boolean pauseDownload(@NonNull String url) {
        // Rejects empty URLs locally and returns false without a binder call.
        if (isConnected() && !TextUtils.isEmpty(url)) {
            try {
                service.pause(url);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 暂停所有下载识别
     */
    public boolean pauseAll(@NonNull List<DownloadHistory> list) {
        if (isConnected()) {
            try {
                // The whole list goes to the service in a single transaction, unlike resumeAll,
                // which sends one call per entry.
                service.pauseAll(list);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Silently ignored until connect has created the stub, so register listeners after connecting.
     */
    public void addListener(DownloadListener2 downloadListener) {
        if (listener != null) {
            listener.addListener(downloadListener);
        }
    }

    public boolean isPendingOrRunning(DownloadHistory history) {
        if (isConnected() && history != null) {
            try {
                // Queries by getFullUrl; a RemoteException is reported as not pending.
                return service.isPendingOrRunningTask(history.getFullUrl());
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sent through the receiver helper only for a non-empty directory and a non-null context.
     */
    public void updateCacheDir(Context context, String cacheDir) {
        if (!TextUtils.isEmpty(cacheDir) && context != null) {
            UpdateDownloadCacheDirReceiver.sendCacheDir(context, cacheDir);
        }
    }

    /**
     * Unlike updateCacheDir, the value and context are forwarded without checks.
     */
    public void updateTaskCount(Context context, int taskCount) {
        UpdateDownloadTaskCountReceiver.sendTaskCount(context, taskCount);
    }
}
