/*
 * Collects failure exceptions by task id and status code, then folds them into one SyncStatus.
 * recordError fills a two-level SparseArray, the per-task and whole clears empty it, and
 * resolveResult picks the highest-priority code found across all tasks. Public methods that touch
 * the map lock on this instance.
 */
package com.talrobex.cloudbackup;

import android.util.SparseArray;

/**
 * 同步错误追踪，用于管理同步过程中的错误
 */
public class ErrorTracker {

    /**
     * The outer key is the task id and the inner key the status code. A repeated code for the same
     * task replaces the earlier exception.
     */
    SparseArray<SparseArray<Exception>> errorsById = new SparseArray<>();

    /**
     * Scans tasks in ascending id order, since SparseArray keeps its keys sorted, and returns the
     * first exception for the code. Callers already hold the lock.
     */
    private Exception findError(int statusCode) {
        for (int i = 0; i < errorsById.size(); i++) {
            SparseArray<Exception> inner = errorsById.valueAt(i);
            Exception exception = inner.get(statusCode);
            if (exception != null) {
                return exception;
            }
        }
        return null;
    }

    /**
     * 记录同步错误，用于最终同步结果的判断；成功(0)和取消(7)不记录
     *
     * @param taskId     唯一ID标识
     * @param statusCode 状态码
     * @param exception  错误
     */
    public void recordError(int taskId, int statusCode, Exception exception) {
        if (statusCode == 0 || statusCode == 7) {
            return;
        }

        if (exception == null) {
            return;
        }
        synchronized (this) {
            SparseArray<Exception> exceptions = errorsById.get(taskId);
            if (exceptions == null) {
                exceptions = new SparseArray<>();
                errorsById.put(taskId, exceptions);
            }
            exceptions.put(statusCode, exception);
        }
    }

    /**
     * 清除某个同步任务的同步状态
     */
    public void clearTaskErrors(int taskId) {
        synchronized (this) {
            errorsById.remove(taskId);
        }
    }

    /**
     * 清除同步状态
     */
    public void clearAll() {
        synchronized (this) {
            errorsById.clear();
        }
    }

    /**
     * 当前任务是否有错误
     *
     * @param taskId 任务ID
     */
    public boolean hasErrors(int taskId) {
        synchronized (this) {
            SparseArray<Exception> errors = errorsById.get(taskId);
            return errors != null && errors.size() > 0;
        }
    }

    /**
     * 处理数据同步结果
     */

    public SyncStatus resolveResult() {
        synchronized (this) {
            if (errorsById.size() == 0) {
                return new SyncStatus(0, null);
            }

            // Codes are ranked in this order: 10, then 11, then 3 and 4 (8 when both appear in any
            // tasks), then 6, then 9. For example, task 2 with code 6 and task 5 with code 4 yield
            // code 4 with task 5's exception.
            Exception exception = findError(10);
            if (exception != null) {
                return new SyncStatus(10, exception);
            }

            exception = findError(11);
            if (exception != null) {
                return new SyncStatus(11, exception);
            }

            // 3：本地空间不足；4：云端空间不足；两者都有时返回 8
            Exception localSpaceError = findError(3);
            Exception cloudSpaceError = findError(4);
            if (localSpaceError != null && cloudSpaceError != null) {
                return new SyncStatus(8, null);
            }

            if (localSpaceError != null) {
                return new SyncStatus(3, localSpaceError);
            }
            if (cloudSpaceError != null) {
                return new SyncStatus(4, cloudSpaceError);
            }

            exception = findError(6);
            if (exception != null) {
                return new SyncStatus(6, exception);
            }

            exception = findError(9);
            if (exception != null) {
                return new SyncStatus(9, exception);
            }
            // Reached when only unranked codes such as 1 or 5 were recorded; -1 is returned with
            // no exception.
            return new SyncStatus(-1, null);
        }
    }
}
