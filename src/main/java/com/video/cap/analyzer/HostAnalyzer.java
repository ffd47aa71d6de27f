package com.video.cap.analyzer;

import com.video.cap.common.Callback;

public interface HostAnalyzer {
    
    /**
     * Fallback host whose script is used when no suffix of a page's host has a configured script.
     */
    String COMMON_HOST = "www.common.com";

    /**
     * 释放脚本管理资源
     */
    void release();

    /**
     * 分析一个URL是否命中其host对应的白名单规则
     *
     * @param url      url地址
     * @param callback 异步结果回调
     */
    void analyze(String url, final AnalyzeCallback callback);

    /**
     * 获取一个url对应host的脚本内容
     *
     * @param url             网页地址
     * @param analyzeListener 开始与完成回调
     */
    void analyzeWithListener(String url, AnalyzeListener analyzeListener);

    /**
     * 加载网页URL对应的脚本，加载完成后回调该URL
     *
     * @param url      指定网页URL
     * @param callback 异步结果回调
     */
    void fetchScript(String url, final Callback<String> callback);

    /**
     * 清除内存中的host映射和规则缓存
     */
    void clearCache();
}
