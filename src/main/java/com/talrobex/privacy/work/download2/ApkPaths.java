/*
 * Derives local file paths for downloaded APKs inside one download directory. The directory goes
 * under the external app directory when external storage is available and the storage root has
 * free space, and under the internal files directory otherwise. Each getter recreates the
 * directory whenever the cached path no longer exists. Empty input yields an empty string.
 */
package com.talrobex.privacy.work.download2;

import android.text.TextUtils;

import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.storage.ExternalStorageUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.storage.StoragePaths;
import com.talrobex.privacy.util.storage.StorageUtils;

import java.io.File;

public class ApkPaths {

    private static String cacheDir;

    public static String getFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The name is the text after the last slash, trimmed, then the text after the last equals
        // sign if there is one. For example, a/b?f=x.apk gives b?f=x.apk, then x.apk. A URL with
        // no slash keeps the whole string.
        String fileName = url.substring(url.lastIndexOf("/") + 1).trim();
        int equalsIndex = fileName.lastIndexOf("=");
        if (equalsIndex >= 0) {
            fileName = fileName.substring(equalsIndex + 1);
        }
        if (cacheDir == null || !new File(cacheDir).exists()) {
            cacheDir = createDownloadDir();
        }
        return new File(cacheDir, fileName).getAbsolutePath();
    }

    private static String createDownloadDir() {
        String dirPath;
        if (ExternalStorageUtils.isAvailable() && StorageUtils.getFreeSpace(StorageUtils.getStorageRoot()) > 0) {
            dirPath = StoragePaths.appDir + "apk_downloaded/";
        } else {
            dirPath = new File(PrivacySpaceApplication.instance().getFilesDir(), "apk_downloaded").getAbsolutePath();
        }

        File dirFile = new File(dirPath);
        if (dirFile.isFile()) {
            FileExtensionUtils.deleteFile(dirFile);
        }
        FileExtensionUtils.createDir(dirPath);
        return dirPath;
    }

    public static String getDownloadDir() {
        if (cacheDir == null || !new File(cacheDir).exists()) {
            cacheDir = createDownloadDir();
        }
        return cacheDir;
    }

    public static String getApkPath(String apkFileName) {
        if (TextUtils.isEmpty(apkFileName)) {
            return "";
        }
        if (cacheDir == null || !new File(cacheDir).exists()) {
            cacheDir = createDownloadDir();
        }
        // The .apk suffix is added here, so callers pass the bare name.
        return new File(cacheDir, apkFileName + ".apk").getAbsolutePath();
    }
}
