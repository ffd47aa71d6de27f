/*
 * Plain record for a JavaScript resource; TieredPageCache uses key as the disk-store key for a
 * page's content.
 */
package com.video.cap.model;

/**
 * js资源文件信息
 */
public class ResourceInfo {
    public String key;
    public String type;
    public String name;
    public String url;
    public String extra;
}
