/*
 * Plain data record of one install or upgrade event: its type, the time as text and the app
 * version. Gson writes and reads these fields, and the no-argument constructor lets it build
 * instances.
 */
package com.talrobex.privacy.work.versionlink;

public class VersionLink {

    /**
     * 升级类型，比如，安装或升级
     * {@link  VersionLinkStore.LinkType}
     */
    @VersionLinkStore.LinkType
    private String type;

    // 升级时间 格式为yyyy-MM-dd HH:mm:ss
    private String time;

    // 升级后版本信息
    private String version;

    public VersionLink() {

    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // One line of the link text, for example "yyyy-MM-dd HH:mm:ss install 2.1.3_24" with the
        // real time in front. A null field prints as "null".
        return time + " " + type + " " + version;
    }

    public VersionLink(String time, @VersionLinkStore.LinkType String type, String version) {
        this.time = time;
        this.type = type;
        this.version = version;
    }

    public void setType(@VersionLinkStore.LinkType String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
