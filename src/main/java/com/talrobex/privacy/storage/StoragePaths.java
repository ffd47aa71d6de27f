/*
 * When the class first loads, it fixes a hidden ".ldsPs" working folder under the storage root
 * plus its camera and recycle subfolders, and asks for those subfolders to be created. It then
 * offers helpers to name, delete and list files there.
 */
package com.talrobex.privacy.storage;

import android.text.TextUtils;

import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储路径和列表
 */
public class StoragePaths {

    /**
     * 工作目录路径
     */
    public static String appDir;
    /**
     * 相机拍照自动保存的工作目录
     */
    public static String cameraDir;
    /**
     * 回收站工作目录
     */
    public static String recycleDir;
    public static String cameraDirName = "Camera";
    public static String recycleDirName = "recycle";

    static {

        // appDir ends with a separator, so the subfolders join as, for example,
        // root/.ldsPs/Camera/.
        appDir = StorageUtils.getStorageRoot()
                + File.separator + ".ldsPs" + File.separator;

        cameraDir = appDir + cameraDirName + File.separator;
        recycleDir = appDir + recycleDirName + File.separator;

        FileExtensionUtils.createDirectory(new File(cameraDir));
        FileExtensionUtils.createDirectory(new File(recycleDir));

    }

    /**
     * 获取文件名称
     */
    public static String getFileName(String filePath) {
        String fileName = "";
        if (TextUtils.isEmpty(filePath)) {
            return fileName;
        }
        File file = new File(filePath);
        // Returns the last path segment: "/x/y/a.jpg" gives "a.jpg". Null or empty input gives an
        // empty string.
        return file.getName();
    }


    /**
     * 删除指定文件
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean deleted = FileExtensionUtils.deleteFile(path);
        if (deleted) {
            // The deletion time is saved for the path only when the delete reports success.
            PrefHelper.saveFileDeleteTime(path, System.currentTimeMillis());
        }
        return deleted;
    }


    /**
     * 返回用户保存的文件列表，不包含工作目录中的内部文件
     */
    public static List<File> listUserFiles() {
        File dir = new File(appDir);
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<>();
        // A missing, unreadable or empty directory returns null rather than an empty list, so
        // callers must null-check.
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Only top-level entries named exactly cameraDirName or recycleDirName are skipped;
            // other subfolders are returned. Changing those mutable names after load alters this
            // filter but not cameraDir or recycleDir.
            if (file != null && !cameraDirName.equals(file.getName()) && !recycleDirName.equals
                    (file.getName())) {
                list.add(file);
            }
        }
        return list;
    }

}
