/*
 * Holds four lists of CloudEntity tasks for one backup or restore run: skipped, succeeded, failed
 * and pending. Each setter replaces one list's contents, and each getter returns the held list
 * itself.
 */
package com.talrobex.cloudbackup.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 备份或恢复过程中各个状态的任务集合
 */
public class SyncEntityGroups {
    /**
     * 跳过的
     */
    private List<CloudEntity> skipped;
    /**
     * 成功的
     */
    private List<CloudEntity> succeeded;
    /**
     * 失败的
     */
    private List<CloudEntity> failed;
    /**
     * 等待的
     */
    private List<CloudEntity> pending;

    public SyncEntityGroups() {
        skipped = new ArrayList<>();
        succeeded = new ArrayList<>();
        failed = new ArrayList<>();
        pending = new ArrayList<>();
    }


    /**
     * Clears then copies the items, so the held list object stays the same; null or an empty
     * collection just leaves it empty.
     */
    public void setPending(Collection<CloudEntity> pending) {
        this.pending.clear();
        if (pending != null && pending.size() > 0) {
            this.pending.addAll(pending);
        }
    }

    public void setSucceeded(Collection<CloudEntity> succeeded) {
        this.succeeded.clear();
        if (succeeded != null && succeeded.size() > 0) {
            this.succeeded.addAll(succeeded);
        }
    }

    public void setSkipped(Collection<CloudEntity> skipped) {
        this.skipped.clear();
        if (skipped != null && skipped.size() > 0) {
            this.skipped.addAll(skipped);
        }
    }

    public void setFailed(Collection<CloudEntity> failed) {
        this.failed.clear();
        if (failed != null && failed.size() > 0) {
            this.failed.addAll(failed);
        }
    }

    /**
     * Returns the internal list, not a copy, so callers that change it change this group.
     */
    public List<CloudEntity> getPending() {
        return pending;
    }

    public List<CloudEntity> getSucceeded() {
        return succeeded;
    }

    public List<CloudEntity> getFailed() {
        return failed;
    }

    public List<CloudEntity> getSkipped() {
        return skipped;
    }
}
