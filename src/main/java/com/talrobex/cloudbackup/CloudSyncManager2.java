/*
 * Runs Google Drive operations for CloudEntity tasks through DriveManager's task client.
 * startUpload validates a task, then uploads with its existing file id or first generates one;
 * removal, metadata update, listing and download each issue one asynchronous request. Each request
 * except the quota lookup registers a CancellationTokenSource in runningTasks so cancelAll can
 * reach it. Its listeners record the outcome in CloudEntityStore, adjust the shared SyncState
 * where needed and report a status code: 0 success, 1 rejected before transfer, 3 or 4 local or
 * drive space short, 5 bookkeeping threw after success, 6 request error, 7 cancelled, 9 missing
 * file, 10 or 11 permission.
 */
package com.talrobex.cloudbackup;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.api.services.drive.model.About;
import c.g.a.a.DriveManager;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.framework.utils.log.Logger;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudSyncManager2 {

    private static final String TAG = "CloudSyncManager";

    private final Context context;

    /**
     * Uploads, removals and updates report to cloudListener, while listing and downloads report to
     * localListener, so each listener sees a separate set of operations.
     */
    private final SyncListener<CloudEntity> cloudListener;
    private final SyncListener<CloudEntity> localListener;
    private final SyncState state;
    private final CloudEntityStore store;
    /**
     * Holds the sources of requests still awaiting a result. Each is added just before its request
     * and removed in that request's success, failure or cancel listener.
     */
    private List<CancellationTokenSource> runningTasks = new ArrayList<>();

    public CloudSyncManager2(Context context, SyncListener<CloudEntity> cloudListener, SyncListener<CloudEntity> localListener, SyncState state, CloudEntityStore store) {
        this.context = context;
        this.cloudListener = cloudListener;
        this.localListener = localListener;
        this.state = state;
        this.store = store;
    }


    /**
     * google 磁盘大小
     */
    private void queryQuota() {
        // Starts an asynchronous quota lookup and returns at once. SyncState changes only when the
        // callback sees both limit and usage: limit 15000 and usage 4000 give total 15000 and
        // available 11000. A missing field leaves the previous figures as they were.
        try {
            DriveManager.getInstance().getTaskClient().getUsageStatsAsync("storageQuota", null)
                    .addOnSuccessListener(about -> {
                        if (about == null || about.getStorageQuota() == null || about.getStorageQuota().getLimit() == null
                                || about.getStorageQuota().getUsage() == null) {
                            Logger.log(TAG, "google drive about error");
                        } else {
                            About.StorageQuota quota = about.getStorageQuota();

                            Logger.log(TAG, "google drive total size: " + quota.getLimit());
                            Logger.log(TAG, "google drive available size: " + (quota.getLimit() - quota.getUsage()));
                            state.setTotalSpace(quota.getLimit());
                            state.setAvailableSpace(quota.getLimit() - quota.getUsage());
                        }
                    }).addOnFailureListener(e -> Logger.log(TAG, "google drive query total size error: " + e.getMessage()));
        } catch (Exception e) {
            Logger.log(TAG, "google drive query total size error: " + e.getMessage());
        }
    }

    private void createDriveFile(final CloudEntity cloudEntity) {
        // 如果当前是创建文件，创建文件后回调会继续上传文件
        try {
            // Registering the path first makes a second startUpload for the same filePath get code
            // 1 while the id request runs. Every failure and cancel branch below removes the path
            // again, so a later retry is accepted.
            state.putByPath(cloudEntity);
            final CancellationTokenSource source = new CancellationTokenSource();
            runningTasks.add(source);
            DriveManager.getInstance().getTaskClient().generateIdsAsync(1, source)
                    .addOnFailureListener(e -> {
                        Logger.log(TAG, String.format("google drive create id %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
                        runningTasks.remove(source);
                        state.removePath(cloudEntity.getFile().filePath);
                        store.markFailed(cloudEntity);
                        cloudListener.onResult(6, cloudEntity, e);
                    })
                    .addOnSuccessListener(ids -> {
                        Logger.log(TAG, String.format("google drive create id %s 成功, id == %s：", cloudEntity.getKey(), ids == null ? "" : ids.get(0)));
                        runningTasks.remove(source);
                        // A null id list ends as code 6 with an IllegalStateException, the same
                        // outcome as a failed request.
                        if (ids == null || ids.isEmpty()) {
                            state.removePath(cloudEntity.getFile().filePath);
                            store.markFailed(cloudEntity);
                            cloudListener.onResult(6, cloudEntity, new IllegalStateException("create id error"));
                        } else {
                            // Only the first id is used, since one was requested. Storing it on
                            // the CloudFile is what uploadFile passes to uploadFileAsync, and
                            // uploadFile puts the same path again with no effect on the key.
                            cloudEntity.getFile().fileId = ids.get(0);
                            uploadFile(cloudEntity);
                        }
                    }).addOnCanceledListener(() -> {
                Logger.log(TAG, "google drive create id 取消：" + cloudEntity.getKey());
                runningTasks.remove(source);
                state.removePath(cloudEntity.getFile().filePath);
                store.markCancelled(cloudEntity);
                cloudListener.onResult(7, cloudEntity, null);
            });
        } catch (Exception e) {
            Logger.log(TAG, String.format("google drive create id %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
            state.removePath(cloudEntity.getFile().filePath);
            store.markFailed(cloudEntity);
            cloudListener.onResult(6, cloudEntity, e);
        }
    }

    private void uploadFile(CloudEntity cloudEntity) {
        // Records how much space was actually deducted, so the outer catch gives back only that
        // amount. For example, if new File throws on a null realFilePath, consumeSpace never ran
        // and releaseSpace(0) leaves availableSpace unchanged.
        long consumed = 0;
        try {
            state.putByPath(cloudEntity);
            File file = new File(cloudEntity.getFile().realFilePath);
            // Space is deducted before the request, so later startUpload checks see the reduced
            // figure. The failure and cancel listeners give back file.length(), while success
            // keeps it deducted.
            state.consumeSpace(file.length());
            consumed = file.length();

            final CancellationTokenSource source = new CancellationTokenSource();
            runningTasks.add(source);
            DriveManager.getInstance().getTaskClient().uploadFileAsync(file, cloudEntity.getFile().fileId,
                    cloudEntity.getFile().originName, cloudEntity.getFile().mimeType,
                    cloudEntity.getFile().getAppProperties(), source)
                    .addOnSuccessListener(driveFile -> {
                        runningTasks.remove(source);
                        try {
                            // If any bookkeeping step throws, the listener gets code 5 instead of
                            // 0 even though Drive accepted the file. incrementPending uses the
                            // entity's event to raise the upload or download counter for its type.
                            store.markCompleted(cloudEntity, driveFile);
                            state.incrementPending(cloudEntity.getType(), cloudEntity.getEvent());
                            state.removeEntity(cloudEntity);
                            cloudListener.onResult(0, cloudEntity, null);
                            Logger.log(TAG, "google drive上传文件成功：" + cloudEntity.getKey());
                        } catch (Exception e) {
                            cloudListener.onResult(5, cloudEntity, e);
                        }
                    }).addOnFailureListener(e -> {
                        runningTasks.remove(source);
                        state.releaseSpace(file.length());
                        state.removePath(cloudEntity.getFile().filePath);
                        Logger.log(TAG, String.format("google drive upload %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
                        store.markFailed(cloudEntity);
                        cloudListener.onResult(6, cloudEntity, e);
                    }).addOnCanceledListener(() -> {
                        Logger.log(TAG, "google drive上传文件取消：" + cloudEntity.getKey());
                        runningTasks.remove(source);
                        state.releaseSpace(file.length());
                        state.removePath(cloudEntity.getFile().filePath);
                        store.markCancelled(cloudEntity);
                        cloudListener.onResult(7, cloudEntity, null);
                    });
        } catch (Exception e) {
            Logger.log(TAG, String.format("google drive upload %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
            state.releaseSpace(consumed);
            state.removePath(cloudEntity.getFile().filePath);
            store.markFailed(cloudEntity);
            cloudListener.onResult(6, cloudEntity, e);
        }
    }

    /**
     * Marks the entity started and notifies cloudListener before deleting Drive file fileId. Only
     * success touches SyncState: it clears the path and returns fileSize bytes to the available
     * space, capped at the total by releaseSpace.
     */
    public void removeFile(CloudEntity cloudEntity) {
        store.markStarted(cloudEntity);
        cloudListener.onStart(cloudEntity);
        try {
            CancellationTokenSource source = new CancellationTokenSource();
            runningTasks.add(source);
            DriveManager.getInstance().getTaskClient().deleteFileAsync(cloudEntity.getFile().fileId, source).addOnFailureListener(e -> {
                Logger.log(TAG, String.format("google drive remove %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
                runningTasks.remove(source);
                store.markFailed(cloudEntity);
                cloudListener.onResult(6, cloudEntity, e);
            }).addOnCanceledListener(() -> {
                Logger.log(TAG, "google drive remove 文件取消：" + cloudEntity.getKey());
                runningTasks.remove(source);
                store.markCancelled(cloudEntity);
                cloudListener.onResult(7, cloudEntity, null);
            }).addOnSuccessListener(unused -> {
                runningTasks.remove(source);
                state.removePath(cloudEntity.getFile().filePath);
                state.releaseSpace(cloudEntity.getFile().fileSize);
                Logger.log(TAG, "google drive remove 成功：" + cloudEntity.getKey());
                try {
                    cloudListener.onResult(0, cloudEntity, null);
                    store.markCompleted(cloudEntity, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cloudListener.onResult(5, cloudEntity, ex);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, String.format("google drive remove %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
            store.markFailed(cloudEntity);
            cloudListener.onResult(6, cloudEntity, e);
        }
    }

    public void updateFile(CloudEntity cloudEntity) {
        store.markStarted(cloudEntity);
        cloudListener.onStart(cloudEntity);
        try {
            CancellationTokenSource source = new CancellationTokenSource();
            runningTasks.add(source);
            // Sends a fresh Drive File that carries only appProperties, so the request changes
            // those properties on fileId without sending content. No outcome touches SyncState.
            com.google.api.services.drive.model.File updateFile = new com.google.api.services.drive.model.File();
            updateFile.setAppProperties(cloudEntity.getFile().getAppProperties());
            DriveManager.getInstance().getTaskClient().updateFileAsync(cloudEntity.getFile().fileId, updateFile, source)
                    .addOnCanceledListener(() -> {
                        Logger.log(TAG, "google drive update 文件取消：" + cloudEntity.getKey());
                        runningTasks.remove(source);
                        store.markCancelled(cloudEntity);
                        cloudListener.onResult(7, cloudEntity, null);
                    })
                    .addOnFailureListener(e -> {
                        Logger.log(TAG, String.format("google drive update %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
                        runningTasks.remove(source);
                        store.markFailed(cloudEntity);
                        cloudListener.onResult(6, cloudEntity, e);
                    })
                    .addOnSuccessListener(driveFile -> {
                        runningTasks.remove(source);
                        try {
                            store.markCompleted(cloudEntity, driveFile);
                            cloudListener.onResult(0, cloudEntity, null);
                        } catch (Exception ex) {
                            cloudListener.onResult(5, cloudEntity, ex);
                        }
                        Logger.log(TAG, "google drive update 成功：" + cloudEntity.getKey());
                    });
        } catch (Exception e) {
            Logger.log(TAG, String.format("google drive update %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
            store.markFailed(cloudEntity);
            cloudListener.onResult(6, cloudEntity, e);
        }

    }

    public void startUpload(CloudEntity task) {
        // A path already registered in SyncState means an id or upload request for it is in
        // flight. The task is then rejected with code 1 before markStarted or onStart run.
        if (state.containsPath(task.getFile().filePath)) {
            cloudListener.onResult(1, task, new IllegalStateException("file task is upload"));
            return;
        }

        File file = new File(task.getFile().realFilePath);
        // A missing local file ends with code 9, also before the store is marked started.
        if (!file.exists()) {
            Logger.log(TAG, "准备上传的文件不存在：" + task.toString());
            cloudListener.onResult(9, task, new IllegalStateException("file not found"));
            return;
        }
        this.store.markStarted(task);
        this.cloudListener.onStart(task);

        List<CloudEntity> entities = Collections.singletonList(task);
        // Checks this one file against the cached drive space. A 600-byte file with availableSpace
        // 500 fails with code 4, and availableSpace 0 fails any upload, including before the quota
        // has ever been set.
        if (!SpaceChecker.hasEnoughSpace(entities, state.getAvailableSpace())) {
            this.store.markFailed(task);
            this.cloudListener.onResult(4, task, new IllegalStateException("driver space is not enough"));
            return;
        }

        // A non-empty fileId skips id generation; otherwise createDriveFile obtains an id and then
        // calls uploadFile itself.
        if (!TextUtils.isEmpty(task.getFile().fileId)) {
            // 如果已经有 id 了，则直接上传文件
            uploadFile(task);
        } else {
            // 如果没有 id 就去创建一个
            createDriveFile(task);
        }
    }

    /**
     * 从 google drive 拿到文件列表
     *
     * @param task 任务
     */
    public void listFiles(CloudEntity task) {
        // The quota refresh is not awaited, so the listing result may arrive before or after
        // SyncState's space figures change.
        queryQuota();
        localListener.onStart(task);
        try {
            CancellationTokenSource source = new CancellationTokenSource();
            runningTasks.add(source);
            DriveManager.getInstance().getTaskClient().listAppDataFilesAsync("*", source)
                    .addOnFailureListener(e -> {
                        Logger.log(TAG, "google drive 查询文件列表失败 " + e.toString());
                        runningTasks.remove(source);
                        localListener.onResult(6, task, e);
                    })
                    .addOnSuccessListener(driveFiles -> {
                        runningTasks.remove(source);
                        // Code 0 is reported only when the store invokes this callback after
                        // handling the listing, not when the request itself succeeds. The log line
                        // below may run first.
                        this.store.queryFiles(driveFiles, unused -> {
                            localListener.onResult(0, task, null);
                            return null;
                        });
                        Logger.log(TAG, "google drive 查询文件列表成功");
                    }).addOnCanceledListener(() -> {
                Logger.log(TAG, "google drive 查询文件列表取消");
                runningTasks.remove(source);
                localListener.onResult(7, task, null);
            });
        } catch (Exception e) {
            Logger.log(TAG, "google drive 查询文件列表请求错误：" + e.getMessage());
            localListener.onResult(6, task, e);
        }
    }

    /**
     * 下载一个文件
     *
     * @param cloudEntity 任务
     */
    public void downloadFile(CloudEntity cloudEntity) {
        // 开始同步的时候回调任务状态
        this.store.markStarted(cloudEntity);
        this.localListener.onStart(cloudEntity);
        // The download is written to tempFilePath. An empty one ends with code 1 after onStart has
        // already fired.
        String filePath = cloudEntity.getFile().tempFilePath;
        if (TextUtils.isEmpty(filePath)) {
            localListener.onResult(1, cloudEntity, new IllegalStateException("origin data path is removed and temp path is null"));
            return;
        }
        // A checkPermission result of -1 maps to code 10 and 2 maps to code 11; any other value
        // lets the download go ahead.
        int permission = store.checkPermission(filePath);
        if (permission == -1) {
            localListener.onResult(10, cloudEntity, new IllegalStateException("you don't have sdcard permission"));
            return;
        } else if (permission == 2) {
            localListener.onResult(11, cloudEntity, new IllegalStateException("you don't have external permission"));
            return;
        }

        // The store decides whether local storage can hold the file. False ends with code 3, and
        // no request is made.
        boolean success = this.store.reserveSpace(cloudEntity);
        if (!success) {
            localListener.onResult(3, cloudEntity, new IllegalStateException("storage space is not enough"));
            return;
        }

        try {
            CancellationTokenSource source = new CancellationTokenSource();
            runningTasks.add(source);
            // 创建文件流
            OutputStream outputStream = store.openOutputStream(filePath);
            // openOutputStream runs inside the try, so failing to open the temp file is reported
            // as code 6 with markFailed, the same as a failed request.
            DriveManager.getInstance().getTaskClient().downloadFileToAsync(outputStream, cloudEntity.getFile().fileId, source)
                    .addOnCanceledListener(() -> {
                        Logger.log(TAG, "google drive download 文件取消：" + cloudEntity.getKey());
                        runningTasks.remove(source);
                        store.markCancelled(cloudEntity);
                        localListener.onResult(7, cloudEntity, null);
                    })
                    .addOnFailureListener(e -> {
                        Logger.log(TAG, String.format("google drive download %s 文件错误%s：", cloudEntity.getKey(), e.getMessage()));
                        runningTasks.remove(source);
                        store.markFailed(cloudEntity);
                        localListener.onResult(6, cloudEntity, e);
                    })
                    .addOnSuccessListener(unused -> {
                        runningTasks.remove(source);
                        try {
                            store.markCompleted(cloudEntity, null);
                            // Uses the same bookkeeping as a finished upload, except that
                            // markCompleted gets null instead of a Drive File. A throw in any of
                            // these steps turns the result into code 5.
                            state.incrementPending(cloudEntity.getType(), cloudEntity.getEvent());
                            state.removeEntity(cloudEntity);
                            localListener.onResult(0, cloudEntity, null);
                            Logger.log(TAG, "google drive download 文件成功：" + cloudEntity.getKey());
                        } catch (Exception e) {
                            localListener.onResult(5, cloudEntity, e);
                        }
                    });
        } catch (Exception e) {
            Logger.log(TAG, String.format("google drive download %s 请求错误%s：", cloudEntity.getKey(), e.getMessage()));
            this.store.markFailed(cloudEntity);
            this.localListener.onResult(6, cloudEntity, e);
        }
    }

    /**
     * Cancels the sources in the order they were registered. Requests that honour their token
     * finish through their cancel listener, which reports code 7 and drops the source from
     * runningTasks.
     */
    public void cancelAll() {
        for (CancellationTokenSource source : runningTasks) {
            source.cancel();
        }
    }
}
