package com.video.cap.cache.memory;

/**
 * String store keyed by page url. remove returns the value it removed.
 */
public interface MemoryCache {
    /**
     * 获取
     *
     * @param url 页面地址
     */
    String get(String url);

    /**
     * 存储
     *
     * @param url 页面地址
     */
    void put(String url, String content);

    /**
     * 是否存在
     *
     * @param url 页面地址
     */
    boolean contains(String url);

    /**
     * 删除
     *
     * @param url 页面地址
     */
    String remove(String url);

    /**
     * 清理
     */
    void clear();
}
