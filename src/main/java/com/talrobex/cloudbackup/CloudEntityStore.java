/*
 * Contract for the store side of sync. CloudSyncManager2 calls markStarted when an operation
 * begins, and then markCompleted, markFailed or markCancelled from the request's outcome.
 * Downloads rely on checkPermission (-1 and 2 block them), reserveSpace and openOutputStream for
 * the temp file. A Drive listing counts as done only when queryFiles invokes its callback.
 */
package com.talrobex.cloudbackup;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.api.services.drive.model.File;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.SyncEntityGroups;
import com.talrobex.framework.utils.function.ViewVisitor;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface CloudEntityStore {
    @NonNull
    CloudEntity getEntity(String fileId);

    @NonNull
    CloudEntity createEntity(@NonNull String type, String fileId);

    void markStarted(CloudEntity cloudEntity);

    /**
     * Callers turn a throw here into code 5 after the remote operation has already succeeded.
     * removeFile and downloadFile pass null as result.
     */
    void markCompleted(CloudEntity cloudEntity, File result) throws Exception;

    /**
     * 处理云端文件列表，完成后回调 onSuccess
     */
    void queryFiles(List<File> driveFiles, ViewVisitor<Void, Void> onSuccess);

    OutputStream openOutputStream(String tempFilePath) throws Exception;


    /*
     * -1 没有 sdcard 权限；2 外部存储特殊文件，需要授权
     * */
    int checkPermission(String filePath);


    /**
     * 检查本地存储空间是否足够
     */
    boolean reserveSpace(CloudEntity cloudEntity);

    @NonNull
    CloudEntity remove(String filePath);

    @NonNull
    Pair<SyncEntityGroups, SyncEntityGroups> partitionFiles(Map<String, File> driveFiles);


    void markCancelled(CloudEntity cloudEntity);

    void markFailed(CloudEntity cloudEntity);

}
