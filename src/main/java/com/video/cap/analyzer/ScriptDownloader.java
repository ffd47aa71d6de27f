package com.video.cap.analyzer;

import androidx.annotation.NonNull;

import com.video.cap.model.ResourceInfo;

public interface ScriptDownloader {
    /**
     * 下载文件
     *
     * @param info  下载文件队列信息
     * @param filePath     文件保存的位置
     * @param callback 下载结果回调
     */
    void download(ResourceInfo info, String filePath, @NonNull DownloadCallback callback);

    interface DownloadCallback {
        /**
         * ScriptLoader clears its pending entry by this url, and it keyed that entry by
         * info.extra.
         */
        void onDownloaded(String url, boolean success);
    }
}
