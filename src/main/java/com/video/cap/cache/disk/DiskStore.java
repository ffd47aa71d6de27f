package com.video.cap.cache.disk;

/**
 * 磁盘存储
 */
public interface DiskStore {
    /**
     * 从磁盘中获取
     *
     * @param path 存储路劲
     */
    String read(String path);

    /**
     * 存入磁盘
     *
     * @param url 网页url
     * @param content 内容
     */
    boolean write(String url, String content);

    /**
     * 是否存在
     *
     * @param path 存储路径
     */
    boolean exists(String path);

    /**
     * 删除
     *
     * @param path 存储路径
     */
    boolean delete(String path);
}
