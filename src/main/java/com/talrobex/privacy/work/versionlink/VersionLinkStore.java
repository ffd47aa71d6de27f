/*
 * Contract for recording and reading install and upgrade links. createLink stamps a new link, and
 * saveLink persists it. getLinkData returns the history as text synchronously, and fetchLinkText
 * delivers it through a callback. The two type constants are the only values LinkType allows.
 */
package com.talrobex.privacy.work.versionlink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.annotation.WorkerThread;

import java.util.List;

public interface VersionLinkStore {

    String installType = "install";

    String updateType = "update";

    VersionLink createLink(@LinkType @NonNull String type);

    /**
     * 注意，该方法为同步程序操作, 但实际程序使用时要跑在子线程中
     */
    @WorkerThread
    @NonNull
    String getLinkData();

    /**
     * 获取链接
     */
    @AnyThread
    void fetchLinkText(@NonNull LinkCallback callback);

    /**
     * 保存链接
     *
     * @param link 升级链接
     */
    @AnyThread
    void saveLink(@NonNull VersionLink link);

    /**
     * Receives the loaded list. It may run on the caller's thread or on a background one,
     * depending on whether loading was needed.
     */
    interface LinkListCallback {

        /**
         * 通知加载完毕
         * 提醒，不一定在主线程
         *
         * @param linkList 链接列表
         */
        @WorkerThread
        void onLoaded(@NonNull List<VersionLink> linkList);

        @WorkerThread
        void onError(@UploadStatusLogger.UploadStatus int status);
    }

    interface LinkCallback {
        @WorkerThread
        void onSuccess(@NonNull String linkData);

        @WorkerThread
        void onError(@UploadStatusLogger.UploadStatus int status);
    }

    /**
     * StringDef checks the two type strings at lint time only. Any string is accepted at runtime.
     */
    @StringDef({installType, updateType})
    @interface LinkType {
    }
}
