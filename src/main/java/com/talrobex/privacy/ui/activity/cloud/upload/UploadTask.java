/*
 * Tracks the progress counters and failed entities of one named upload batch. updateStatus derives
 * the batch status from total, done and the failed list. The status is not recomputed
 * automatically when the fields change.
 */
package com.talrobex.privacy.ui.activity.cloud.upload;

import com.talrobex.cloudbackup.data.CloudEntity;

import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    public String name;
    public int startIndex; // 开始文件数量
    public int total; // 需要上传的文件数量
    public int done; // 已完成文件数量
    public int failCount; // 失败文件数量
    public int successCount; // 成功文件数量
    /**
     * 已经重试文件数
     */
    public int retryCount;
    /**
     * 上传任务状态
     */
    public UploadStatus status = UploadStatus.NORMAL;
    /**
     * 上传失败的文件
     */
    public List<CloudEntity> entities = new ArrayList<>();

    public UploadTask(String name, int startIndex, int total, int done, int failCount, int successCount, int retryCount) {
        this.name = name;
        this.startIndex = startIndex;
        this.total = total;
        this.done = done;
        this.failCount = failCount;
        this.successCount = successCount;
        this.retryCount = retryCount;
    }

    /**
     * 更新上传任务状态
     */
    public void updateStatus() {
        // Complete once total is non-zero and the completed count plus the failed entries reach
        // it. For example, total 10, done 8 and 2 entities gives ERROR; total 10, done 10 and no
        // entities gives DONE; total 0 always stays NORMAL.
        if (total != 0 && total == done + entities.size()) {
            if (entities.size() > 0) {
                status = UploadStatus.ERROR;
            } else {
                status = UploadStatus.DONE;
            }
        } else {
            status = UploadStatus.NORMAL;
        }
    }


    public enum UploadStatus {
        NORMAL,
        DONE,
        ERROR
    }
}
