/*
 * Gson-mapped storage volume with its type, root path, read flag and the media entries found on
 * it; the media list starts empty.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储设备
 */
public class VolumeDevice {

    @SerializedName("files")
    public List<Media> medias = new ArrayList<>();

    /**
     * 存储设备类型
     */
    @SerializedName("type")
    public int type;
    @SerializedName("root")
    public String path;
    @SerializedName("read")
    public boolean permission;
}
