/*
 * Maps image names to files inside one image directory that is created on first use. The directory
 * goes under the external app directory when external storage is available and has free space, and
 * under the internal files directory otherwise. getHashedImagePath names the file by a hash of the
 * given path, and getPhotoPath uses the name unchanged. Both return an empty string for empty
 * input.
 */
package com.talrobex.privacy.work.browser;

import android.text.TextUtils;

import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.HashUtils;
import com.talrobex.framework.utils.storage.ExternalStorageUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.storage.StoragePaths;
import com.talrobex.privacy.util.storage.StorageUtils;

import java.io.File;

public class ImagePaths {

    private static String cacheDir;

    private static String createImageDir() {
        final String dirPath;
        // External appDir is used only when storage is available and has free space; otherwise
        // the internal files directory is used.
        if (ExternalStorageUtils.isAvailable() && StorageUtils.getFreeSpace(StoragePaths.appDir) > 0) {
            dirPath = StoragePaths.appDir + "image";
        } else {
            dirPath = new File(PrivacySpaceApplication.instance().getFilesDir(), "image").getAbsolutePath();
        }
        File dirFile = new File(dirPath);
        // A plain file sitting at the directory path is deleted first so the directory can be
        // created there.
        if (dirFile.isFile()) {
            FileExtensionUtils.deleteFile(dirFile);
        }
        FileExtensionUtils.createDir(dirPath);
        return dirPath;
    }

    public static String getHashedImagePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String fileName = HashUtils.hash(filePath);
        // The directory is resolved once per process and then kept; it is not checked for
        // existence again.
        if (cacheDir == null) {
            cacheDir = createImageDir();
        }
        return new File(cacheDir, fileName).getAbsolutePath();
    }

    public static String getPhotoDir() {
        if (cacheDir == null) {
            cacheDir = createImageDir();
        }
        return cacheDir;
    }

    public static String getPhotoPath(String  imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return "";
        }
        if (cacheDir == null) {
            cacheDir = createImageDir();
        }
        return new File(cacheDir, imageName).getAbsolutePath();
    }
}
