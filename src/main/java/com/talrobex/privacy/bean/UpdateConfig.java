/*
 * Server update prompt settings for this app (type 1) or another package (type 2), with an enable
 * switch, target version codes, message lines, a repeat interval and a force flag.
 */
package com.talrobex.privacy.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateConfig {

    public static final int TYPE_SELF_UPDATE = 1;
    public static final int TYPE_OTHER_APP_UPDATE = 2;

    /**
     * 应用类型
     */
    @SerializedName("type")
    private int type;
    /**
     * 是否开启
     */
    @SerializedName("enable")
    private boolean isEnable;
    /**
     * 版本码
     */
    @SerializedName("appver")
    private List<Integer> mUpdateVersion;

    /**
     * 内容
     */
    @SerializedName("update_info")
    private List<String> updateMessages;

    @SerializedName("package_name")
    private String packageName;
    @SerializedName("eject_interval")
    private long interval;
    @SerializedName("force_update")
    private boolean forceUpdate;

    public long getInterval() {
        // Scales the parsed eject_interval by 60000, so 30 becomes 1800000.
        return interval * 60000L;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public List<String> getUpdateMessages() {
        // Keeps the @NonNull promise, since a missing list yields a new empty one on each call.
        return updateMessages == null ? new ArrayList<String>() : updateMessages;
    }

    /**
     * Unlike getUpdateMessages, this returns null when appver is absent.
     */
    public List<Integer> getUpdateVersion() {
        return mUpdateVersion;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
