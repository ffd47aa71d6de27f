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
     * 分发任务
     *
     * @param task 任务
     */
    void dispatch(@NonNull T task);

    /**
     * Whether the task meets the preconditions for being dispatched.
     */
    boolean meetsPreconditions(@NonNull T task);

    /**
     * 设置监听代理
     */
    void setCallback(SyncCallback<T> callback);

    void destroy();

    /**
     * Receiver installed by setCallback. onProgress has no counterpart in SyncListener.
     */
    interface SyncCallback<T> {

        void onSuccess(@NonNull T task);

        void onResult(int code, @NonNull T task, Exception exception);

        void onProgress(T task);
    }


}
