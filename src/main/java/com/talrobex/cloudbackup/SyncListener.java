package com.talrobex.cloudbackup;

import androidx.annotation.NonNull;

/**
 * 一个通用的同步任务状态监听
 */
public interface SyncListener<T> {

    /**
     * 任务开始
     *
     * @param task 任务
     */
    void onStart(T task);

    /**
     * 任务完成
     *
     * @param code      任务结果状态码
     * @param task      任务
     * @param exception 错误
     */
    void onResult(int code, @NonNull T task, Exception exception);

    /**
     * 任务被放弃了
     *
     * @param task 任务
     */
    void onAborted(@NonNull T task);

    /**
     * Lets callers ask whether onStart has already been delivered for this task.
     */
    boolean isStarted(@NonNull T task);

    /**
     * 设置监听代理
     */
    void setCallback(SyncCallback<T> callback);

    void destroy();

    /**
     * Receiver installed by setCallback. onProgress has no counterpart in SyncListener.
     */
    interface SyncCallback<T> {

        void onStart(@NonNull T task);

        void onResult(int code, @NonNull T task, Exception exception);

        void onProgress(T task);
    }


}
