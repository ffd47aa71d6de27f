package com.video.cap.analyzer;

/**
 * Receives the page url that started the load, not the script file url.
 */
interface ScriptLoadCallback {
    /**
     * 视频脚本加载完毕
     *
     * @param fileUrl 发起加载的网页url
     */
    void onLoaded(String fileUrl);
}
