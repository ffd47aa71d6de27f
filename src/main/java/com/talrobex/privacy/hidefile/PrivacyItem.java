/*
 * Mutable record for one private item: id, name, path, directory, extra text, int type, size,
 * hash, status string and tag. Status starts as "0", and isUnset reports whether it still holds
 * that value. The nested Kind class collects five int constants.
 */
package com.talrobex.privacy.hidefile;

import android.text.TextUtils;

public class PrivacyItem {

    public static class Kind {
        /**
         * Each value equals the number in its name, 0 through 4.
         */
        public static final int KIND_0 = 0;
        public static final int KIND_1 = 1;
        public static final int KIND_2 = 2;
        public static final int KIND_3 = 3;
        public static final int KIND_4 = 4;
    }

    /**
     * 主键
     */
    private Long id;
    /**
     * 文件名
     */
    private String name;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 文件所属目录
     */
    private String dir;
    /**
     * extra字段
     */
    private String extra;
    /**
     * 类型
     */
    private int type;
    /**
     * 大小
     */
    private long size;
    private String hash;
    /**
     * 默认为"0"
     */
    private String status = "0";
    private String tag;

    /**
     * TextUtils.equals treats two nulls as equal but null and "0" as different. A status set to
     * null through the setter or the full constructor therefore makes this false, and any text
     * other than "0", such as "1", also returns false.
     */
    public boolean isUnset() {
        return TextUtils.equals(status, "0");
    }

    /**
     * Keeps status at its "0" default, so a fresh item reports isUnset true.
     */
    public PrivacyItem() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDir() {
        return dir;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getExtra() {
        return extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getHash() {
        return hash;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Assigns status exactly as given, overriding the "0" default, so passing null here ends with
     * isUnset false.
     */
    public PrivacyItem(Long id, String name, String path, String dir, String extra, int type, long size, String hash, String status, String tag) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.dir = dir;
        this.extra = extra;
        this.type = type;
        this.size = size;
        this.hash = hash;
        this.status = status;
        this.tag = tag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
