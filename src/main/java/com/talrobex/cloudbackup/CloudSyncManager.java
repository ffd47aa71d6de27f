/*
 * Runs cloud sync through a lazily created singleton whose controller stays null until init
 * receives a SyncConfig, so most calls need init first. DefaultSyncController turns scans, puts,
 * deletes, removals and retries into QueueTask objects on two TaskQueueWorker queues, each built
 * around one dispatcher. Dispatcher results come back through SyncCallback objects that move a
 * queue on, stop SyncService once both queues are complete, record failures in ErrorTracker and
 * SyncState, and pass each event to the listeners. Scanning stays off until a query task (event 4)
 * succeeds.
 */
package com.talrobex.cloudbackup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.CloudFile;
import com.talrobex.cloudbackup.data.PreconditionChecker;
import com.talrobex.cloudbackup.data.SyncNotificationProvider;
import com.talrobex.cloudbackup.queue.TaskQueue;
import com.talrobex.cloudbackup.queue.TaskQueueWorker;
import com.talrobex.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * 云同步管理类
 */
public final class CloudSyncManager {

    public static final String TAG = "CloudSyncManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    private static volatile CloudSyncManager INSTANCE = null;
    /**
     * Read and set without a lock; init's main-thread contract is what keeps the check and the set
     * from racing.
     */
    private volatile boolean isInit = false;
    private SyncConfig config;
    private SyncController controller;


    /**
     * The outer check skips the lock once the instance exists; the inner one stops two threads
     * that both saw null from building two managers.
     */
    public static CloudSyncManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudSyncManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudSyncManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only the first call counts: a later call with another config is ignored, and the controller
     * keeps the first config's context, store, notifier and checker.
     */
    @MainThread
    public void init(SyncConfig config) {
        if (isInit)
            return;
        isInit = true;
        this.config = config;
        controller = new DefaultSyncController(config);
    }

    /**
     * 同步管理类
     */
    public static class DefaultSyncController implements SyncController {

        /**
         * Keeps scans from overlapping; set by compareAndSet in scan and cleared once both lists
         * are submitted.
         */
        private AtomicBoolean scanning = new AtomicBoolean(false);
        /**
         * True only after a query task (event 4) succeeds on the download side, and false again
         * after one fails; scan does nothing while it is false.
         */
        private AtomicBoolean queryDone = new AtomicBoolean(false);
        /**
         * Starts true, is cleared by startQuery, and is restored when the query reports either
         * success or failure.
         */
        private AtomicBoolean autoSync = new AtomicBoolean(true);
        /**
         * Enqueue helpers add per-type counts, failure callbacks add the failed entity, and clear
         * resets it.
         */
        private SyncState tracker;
        SyncListener<CloudEntity> downloader;
        SyncListener<CloudEntity> uploader;
        private CloudSyncManager2 coordinator;
        private ErrorTracker errors;
        /**
         * Assigned last in the constructor; the callbacks read these fields only when a result
         * arrives, so they must exist before any task is submitted.
         */
        private TaskQueue<CloudEntity> uploadQueue;
        private TaskQueue<CloudEntity> downloadQueue;
        private Context context;
        private CloudEntityStore dao;
        private SyncNotificationProvider notifier;
        private CloudEntityIndex store;
        private CloudTaskListener.ListenerBroadcaster listeners;

        private DefaultSyncController(SyncConfig config) {
            notifier = config.notifier;
            context = config.context;
            tracker = new SyncState();
            dao = config.dao;
            errors = new ErrorTracker();
            listeners = new CloudTaskListener.ListenerBroadcaster();
            store = new DefaultEntityStore(dao);
            uploader = new UpLoadTaskDispatcher<CloudEntity>(context) {
                // Reads config.preconditionChecker on each call, so a checker set later on the
                // same SyncConfig is used; a null checker fails the first time it is consulted.
                @Override
                public boolean meetsPreconditions(@NotNull CloudEntity data) {
                    return config.preconditionChecker.check(data);
                }
            };

            downloader = new DownloadTaskDispatcher<CloudEntity>(context) {
                @Override
                public boolean meetsPreconditions(@NotNull CloudEntity data) {
                    return config.preconditionChecker.check(data);
                }
            };
            // 创建 coordinator 实例，传递必要的依赖
            coordinator = new CloudSyncManager2(context, uploader, (DownloadTaskDispatcher<CloudEntity>) downloader, tracker, dao);
            // Results routed through the dispatcher's onResult are posted to the main thread
            // first, while dispatch's early failures call onResult here directly on the
            // dispatching thread.
            uploader.setCallback(new SyncListener.SyncCallback<CloudEntity>() {

                @Override
                public void onProgress(CloudEntity data) {
                    listeners.onStart(data);
                }

                @Override
                public void onSuccess(CloudEntity data) {
                    // Null data or events 0 and 1 move the upload queue on; updates (2) and
                    // removals (3) only reach the listeners here.
                    if (data == null || isSyncType(data.getEvent())) {
                        uploadQueue.next();
                        // 当队列都为空时，停止上传通知
                        if (DefaultSyncController.this.isFinished()) {
                            // Stops the foreground service only when both queues, not just this
                            // one, are complete.
                            SyncService.stop(context);
                        }
                    }
                    listeners.onComplete(data);
                }

                // Failure path: for null data or events 0 and 1 it advances the queue, may stop
                // the service, records the error under the entity's type (-1 for null data) and
                // keeps the entity, possibly null, in the tracker.
                @Override
                public void onResult(int code, CloudEntity data, Exception exception) {
                    if (data == null || isSyncType(data.getEvent())) {
                        uploadQueue.next();
                        if (DefaultSyncController.this.isFinished()) {
                            SyncService.stop(context);
                        }
                        // 发生错误时，记录错误日志
                        int category = data == null ? -1 : data.getType();
                        errors.recordError(category, code, exception);
                        tracker.addEntity(data);
                    }
                    listeners.onError(code, data, exception);
                }
            });
            // Same routing as the upload callback, plus handling of the query task that startQuery
            // submits as event 4.
            downloader.setCallback(new SyncListener.SyncCallback<CloudEntity>() {
                @Override
                public void onProgress(CloudEntity data) {
                    listeners.onStart(data);
                }

                @Override
                public void onSuccess(CloudEntity data) {
                    // A successful query opens the scan gate; event 4 is not a sync type, so this
                    // task does not call downloadQueue.next() below.
                    if (data != null && data.getEvent() == 4) {
                        queryDone.set(true);
                        autoSync.set(true);
                    }
                    if (data == null || isSyncType(data.getEvent())) {
                        downloadQueue.next();
                        // 当队列都为空时，停止上传通知
                        if (DefaultSyncController.this.isFinished()) {
                            SyncService.stop(context);
                        }
                    }
                    listeners.onComplete(data);
                }

                @Override
                public void onResult(int code, CloudEntity data, Exception exception) {
                    // A failed query closes the gate again, so scan answers 0 until a later query
                    // succeeds.
                    if (data != null && data.getEvent() == 4) {
                        queryDone.set(false);
                        autoSync.set(true);
                    }

                    if (data == null || isSyncType(data.getEvent())) {
                        downloadQueue.next();
                        // 当队列都为空时，停止上传通知
                        if (DefaultSyncController.this.isFinished()) {
                            SyncService.stop(context);
                        }
                        tracker.addEntity(data);

                        // 发生错误时，记录错误日志
                        int category = data == null ? -1 : data.getType();
                        errors.recordError(category, code, exception);
                    }
                    listeners.onError(code, data, exception);
                }
            });
            // 创建任务队列
            downloadQueue = new TaskQueueWorker<>(downloader, 3);
            uploadQueue = new TaskQueueWorker<>(uploader, 3);
        }


        /**
         * Turns each entity into a normal-priority task keyed by getKey and adds one to the
         * tracker for its type; for example, two type-5 entities and one type-7 entity make
         * addCount(5, 1) run twice and addCount(7, 1) once. A null list is ignored, and a null
         * element fails at getKey.
         */
        private void enqueueDownloads(List<CloudEntity> data) {
            if (data == null) {
                return;
            }
            for (CloudEntity source : data) {
                TaskQueue.QueueTask<CloudEntity> task = new TaskQueue.QueueTask<>();
                task.data = source;
                task.key = source.getKey();
                task.priority = TaskQueue.Priority.PRIORITY_NORMAL;
                downloadQueue.submit(task);
                tracker.addCount(source.getType(), 1);
            }
        }

        private void enqueueUploads(List<CloudEntity> data) {
            if (data == null) {
                return;
            }
            for (CloudEntity entity : data) {
                TaskQueue.QueueTask<CloudEntity> task = new TaskQueue.QueueTask<>();
                task.data = entity;
                task.key = entity.getKey();
                task.priority = TaskQueue.Priority.PRIORITY_NORMAL;
                uploadQueue.submit(task);
                tracker.addCount(entity.getType(), 1);
            }
        }

        /**
         * For example, a scan that finds 3 downloads and 2 uploads enqueues all five off the
         * calling thread and reports onScanComplete(5).
         */
        @Override
        public void scan(boolean useQueue, ScanCallback callback) {
            // 正在扫描中，或尚未完成云端查询时，直接回调 0
            if (!queryDone.get() || !scanning.compareAndSet(false, true)) {
                if (callback != null) {
                    callback.onScanComplete(0);
                }
                return;
            }

            scanning.set(true);
            // 初始化状态
            if (isFinished()) {
                // Reset happens only when both queues are complete, so a scan during a running
                // sync adds to the existing totals.
                errors.clearAll();
                tracker.reset();
            }
            if (useQueue) {
                tracker.clearPaths();
            }
            ThreadUtils.runInBackground(() -> {
                Pair<List<CloudEntity>, List<CloudEntity>> pendingPair = store.scan();
                enqueueDownloads(pendingPair.first);
                enqueueUploads(pendingPair.second);
                // Cleared before the callback, so a scan started from inside onScanComplete is not
                // refused as overlapping.
                scanning.set(false);
                if (callback != null) {
                    callback.onScanComplete(pendingPair.first.size() + pendingPair.second.size());
                }
            });
        }


        @Override
        public SyncState getTracker() {
            return tracker;
        }

        /**
         * Once either queue is running, ErrorTracker picks the code and exception.
         */
        @Override
        public SyncStatus getStatus() {
            //如果下载上传队列都没有在工作，就返回空的结果
            if (!uploadQueue.isRunning() && !downloadQueue.isRunning()) {
                return new SyncStatus(-1, null);
            }

            return errors.resolveResult();
        }

        /**
         * Creates the entity off the calling thread and submits it with immediate priority,
         * without adding to the tracker's counts; an empty category or path yields the store's
         * placeholder.
         */
        @Override
        public void putEntity(String category, String path) {
            ThreadUtils.runInBackground(() -> {
                TaskQueue.QueueTask<CloudEntity> task = new TaskQueue.QueueTask<>();
                CloudEntity data = store.createEntity(category, path);
                task.key = data.getKey();
                task.data = data;
                task.priority = TaskQueue.Priority.PRIORITY_IMMEDIATE;
                uploadQueue.submit(task);

            });
        }

        /**
         * True if either queue is running but not complete; unlike isFinished, a queue that is
         * neither running nor complete does not count.
         */
        @Override
        public boolean isBusy() {
            return (uploadQueue.isRunning() && !uploadQueue.isComplete()) ||
                    (downloadQueue.isRunning() && !downloadQueue.isComplete());
        }

        @Override
        public void clear() {
            // 删除队列中任务
            downloadQueue.cancel();
            uploadQueue.cancel();
            coordinator.cancelAll();
            errors.clearAll();
            tracker.reset();
        }

        /**
         * Resets only if both queues are complete, then loads the entity off the calling thread
         * and submits it at normal priority, counted by type.
         */
        @Override
        public void deleteEntity(String category) {
            if (isFinished()) {
                errors.clearAll();
                tracker.reset();
            }
            ThreadUtils.runInBackground(() -> {
                TaskQueue.QueueTask<CloudEntity> task = new TaskQueue.QueueTask<>();
                CloudEntity entity = store.getEntity(category);
                task.key = entity.getKey();
                task.data = entity;
                task.priority = TaskQueue.Priority.PRIORITY_NORMAL;
                uploadQueue.submit(task);
                tracker.addCount(task.data.getType(), 1);
            });
        }

        /**
         * Submits the entity the store returns from remove at immediate priority; like putEntity,
         * it is not counted.
         */
        @Override
        public void remove(String category) {
            ThreadUtils.runInBackground(() -> {
                CloudEntity data = store.remove(category);

                TaskQueue.QueueTask<CloudEntity> task = new TaskQueue.QueueTask<>();
                task.key = data.getKey();
                task.data = data;
                task.priority = TaskQueue.Priority.PRIORITY_IMMEDIATE;
                uploadQueue.submit(task);
            });
        }

        /**
         * On retry each entity is first passed to decrementPending with its type and event, then
         * counted again by enqueueUploads.
         */
        @Override
        public void uploadEntities(List<CloudEntity> entities, boolean retry) {
            if (entities == null || entities.isEmpty()) {
                return;
            }
            // 重新同步需要保存错误，不需要初始化状态
            if (isFinished() && !retry) {
                errors.clearAll();
                tracker.reset();
            }

            ThreadUtils.runInBackground(() -> {
                if (retry) {
                    for (CloudEntity data : entities) {
                        tracker.decrementPending(data.getType(), data.getEvent());
                    }
                }
                enqueueUploads(entities);
            });
        }

        @Override
        public void addListener(CloudTaskListener listener) {
            listeners.addListener(listener);
        }

        /**
         * The callbacks use this to stop SyncService, and scan, deleteEntity and uploadEntities
         * use it to decide whether to reset errors and counts.
         */
        @Override
        public boolean isFinished() {
            return uploadQueue.isComplete() && downloadQueue.isComplete();
        }

        @Override
        public void removeListener(CloudTaskListener listener) {
            listeners.removeListener(listener);
        }

        /**
         * Runs off the calling thread: event 1 with a non-empty fileId goes to download, event 0
         * drops its path from the tracker and goes to upload, and anything else, including event 1
         * without a fileId, is skipped.
         */
        @Override
        public void processEntities(List<CloudEntity> entities) {
            if (entities == null || entities.isEmpty()) {
                return;
            }

            ThreadUtils.runInBackground(() -> {
                List<CloudEntity> downloads = new ArrayList<>();
                List<CloudEntity> uploads = new ArrayList<>();
                // Keyed and valued by type, so types 3, 3, 5 clear errors for 3 and then 5;
                // skipped entities still clear their type's errors.
                Map<Integer, Integer> categories = new LinkedHashMap<>();
                for (CloudEntity data : entities) {
                    categories.put(data.getType(), data.getType());
                    if (data.getEvent() == 1 && !TextUtils.isEmpty(data.getFile().fileId)) {
                        downloads.add(data);
                    } else if (data.getEvent() == 0) {
                        tracker.removePath(data.getFile().filePath);
                        uploads.add(data);
                    }
                }

                for (int category : categories.values()) {
                    errors.clearTaskErrors(category);
                }
                enqueueDownloads(downloads);
                enqueueUploads(uploads);
            });
        }

        @Override
        public int getPendingCount(int category) {
            return tracker.getCount(category);
        }

        /**
         * Runs on the calling thread and submits the query at immediate priority with no tracker
         * count; the callbacks' event 4 branches handle its result.
         */
        @Override
        public void startQuery() {
            autoSync.set(false);
            TaskQueue.QueueTask<CloudEntity> task = new TaskQueue.QueueTask<>();
            task.priority = TaskQueue.Priority.PRIORITY_IMMEDIATE;
            task.data = new CloudEntity(4, -1, "query", new CloudFile());
            task.key = task.data.getKey();
            downloadQueue.submit(task);
        }

        @Override
        public Pair<Integer, Integer> getCounts(int category) {
            return tracker.getPair(category);
        }

    }

    interface SyncController {
        void clear();

        void remove(String key);

        @WorkerThread
        void putEntity(String category, String path);


        @WorkerThread
        void deleteEntity(String category);

        @WorkerThread
        void uploadEntities(List<CloudEntity> entities, boolean retry);

        void addListener(CloudTaskListener listener);

        boolean isFinished();

        void removeListener(CloudTaskListener listener);

        void processEntities(List<CloudEntity> entities);

        int getPendingCount(int category);

        boolean isBusy();

        @WorkerThread
        void scan(boolean useQueue, ScanCallback callback);

        SyncStatus getStatus();

        void startQuery();

        SyncState getTracker();

        Pair<Integer, Integer> getCounts(int category);
    }

    /**
     * Receives the downloads plus uploads enqueued by a scan, or 0 when the scan was skipped.
     */
    public interface ScanCallback {
        void onScanComplete(int count);
    }

    /**
     * 同步配置，包括：
     * 1. 数据存储层：CloudEntityStore。
     * 2. 通知接口：SyncNotificationProvider。
     * 3. 前提条件检查器：PreconditionChecker。
     * 4. 上下文（Context）。
     */
    public static class SyncConfig {
        /**
         * Read directly by DefaultSyncController, which sits in the same top-level class; context
         * and dao are handed on during init, the notifier is used once SyncService starts, and the
         * checker at each dispatch.
         */
        private PreconditionChecker<CloudEntity> preconditionChecker;
        private SyncNotificationProvider notifier;
        private CloudEntityStore dao;
        @NonNull
        private Context context;

        /**
         * Keeps the application context so the long-lived singleton does not hold on to an
         * Activity or other short-lived context.
         */
        public void setContext(@NonNull Context context) {
            this.context = context.getApplicationContext();
        }

        public void setPreconditionChecker(PreconditionChecker<CloudEntity> preconditionChecker) {
            this.preconditionChecker = preconditionChecker;
        }

        public void setNotifier(SyncNotificationProvider notifier) {
            this.notifier = notifier;
        }

        public void setDao(@NonNull CloudEntityStore dao) {
            this.dao = dao;
        }
    }

    /**
     * 工具方法，判断同步类型是否有效
     *
     * @param type 同步类型
     * @return true 类型有效，false 类型无效
     */
    public static boolean isSyncType(int type) {
        // Callers pass an entity's event here, not its type: only events 0 and 1, the file
        // transfers, advance a queue in the callbacks.
        return type == 0 || type == 1;
    }

    public static class SyncTypes {
        public static final int TYPE_NONE = -1;
        public static final int TYPE_DOWNLOAD = 0;
        public static final int TYPE_UPLOAD = 1;
        public static final int TYPE_DELETE = 2;
        public static final int TYPE_QUERY = 3;

        /**
         * Any non-negative value passes, so TYPE_DELETE and TYPE_QUERY are valid and only
         * TYPE_NONE fails.
         */
        public static boolean isValid(int type) {
            return type >= 0;
        }
    }

    public SyncState getTracker() {
        return controller.getTracker();
    }

    /**
     * init only ever creates a DefaultSyncController, so the cast holds; before init this returns
     * null, and callers that chain a field on it fail.
     */
    public DefaultSyncController getController() {
        return (DefaultSyncController) controller;
    }

    /**
     * Package-private hooks for SyncService and the dispatchers in this package.
     */
    SyncListener<CloudEntity> getDownloader() {
        return getController().downloader;
    }

    CloudSyncManager2 getCoordinator() {
        return getController().coordinator;
    }

    SyncNotificationProvider getNotifier() {
        return getController().notifier;
    }

    public SyncStatus getStatus() {
        return controller.getStatus();
    }

    public SyncListener<CloudEntity> getUploader() {
        return getController().uploader;
    }

    public boolean isInitialized() {
        return isInit;
    }

    public boolean isFinished() {
        return controller.isFinished();
    }

    public boolean isBusy() {
        return controller.isBusy();
    }

    public boolean isAutoSyncEnabled() {
        return getController().autoSync.get();
    }

    public void startQuery() {
        controller.startQuery();
    }

    public void deleteEntity(String category) {
        controller.deleteEntity(category);
    }

    /**
     * The only pass-through with an init guard: it returns 0 before init instead of dereferencing
     * the null controller.
     */
    public int getPendingCount(int category) {
        if (!isInitialized()) {
            return 0;
        }
        return controller.getPendingCount(category);
    }

    public boolean hasErrorFor(int category) {
        return getController().errors.hasErrors(category);
    }

    public void removeListener(CloudTaskListener listener) {
        controller.removeListener(listener);
    }

    @Nullable
    public List<CloudEntity> getPendingEntities(int category) {
        return getController().tracker.getEntities(category);
    }

    public void scan(boolean useQueue, ScanCallback callback) {
        controller.scan(useQueue, callback);
    }

    public void putEntity(String category, String path) {
        controller.putEntity(category, path);
    }

    public void uploadEntities(List<CloudEntity> entities, boolean retry) {
        controller.uploadEntities(entities, retry);
    }

    public void removeEntity(String category) {
        controller.remove(category);
    }

    public void addListener(CloudTaskListener listener) {
        controller.addListener(listener);
    }

    public Pair<Integer, Integer> getCounts(int category) {
        return controller.getCounts(category);
    }


    public void processEntities(List<CloudEntity> downloads) {
        controller.processEntities(downloads);
    }

    @MainThread
    public void cancelAll() {
        controller.clear();
    }

    /**
     * Forwards downloadBytes to the tracker's total space and uploadBytes to its available space.
     */
    public void setRateLimits(long downloadBytes, long uploadBytes) {
        getController().tracker.setTotalSpace(downloadBytes);
        getController().tracker.setAvailableSpace(uploadBytes);
    }
}
