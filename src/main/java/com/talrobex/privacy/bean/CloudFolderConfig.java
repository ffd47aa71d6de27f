/*
 * Gson-mapped selection state for a group of folder paths to back up, with a checked flag that
 * starts true and a path list created on first use.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 私密视频夹备份云盘需要备份文件夹
 */
public class CloudFolderConfig {
    //组的状态-用来判断当前是否选中
    public static final String IS_GROUP_CHECKED = "is_group_checked";
    //文件夹的数据
    public static final String KEY_FOLDERS = "folders";

    //组的状态-用来判断当前是否选中
    @SerializedName(IS_GROUP_CHECKED)
    private boolean isGroupChecked = true;

    //文件夹路径
    @SerializedName(KEY_FOLDERS)
    private List<String> folders;


    public boolean isGroupChecked() {
        return isGroupChecked;
    }


    public void setGroupChecked(boolean groupChecked) {
        isGroupChecked = groupChecked;
    }

    public List<String> getFolders() {
        // Creates and stores an empty list when none was set or parsed, so later additions to the
        // returned list are kept.
        if (folders == null) {
            folders = new ArrayList<>();
        }
        return folders;
    }

    /**
     * Accepts null; the next getFolders call then replaces it with a new empty list.
     */
    public void setFolders(List<String> folders) {
        this.folders = folders;
    }
}
