/*
 * Bookmark record holding an id, name, page URL, icon URL and update time, passed around as a
 * Serializable value through plain getters and setters.
 */
package com.talrobex.privacy.hidefile;

import java.io.Serializable;

public class BookMarkInfo implements Serializable {
    /**
     * Fixed version tag for Java serialization; changing it makes previously serialized bookmarks
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 12L;
    private Long id;
    private String name;
    private String url;
    private String iconUrl;
    private long updateTime;

    /**
     * Arguments run id, name, iconUrl, then url, which differs from the field order; both are
     * Strings, so swapping them still compiles and stores each in the other's field.
     */
    public BookMarkInfo(Long id, String name, String iconUrl, String url, long updateTime) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.url = url;
        this.updateTime = updateTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "BookMarksInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", url='" + url + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * The no-argument form leaves id and all text fields null and updateTime zero.
     */
    public BookMarkInfo() {
    }
}
