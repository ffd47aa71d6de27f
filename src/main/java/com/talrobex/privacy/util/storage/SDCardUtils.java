package com.talrobex.privacy.util.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Paths and free space of the primary shared storage.
 */
public class SDCardUtils {

    /**
     * The primary shared storage root, such as /storage/emulated/0.
     */
    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Free bytes on the volume holding path, or 0 when the path cannot be read.
     */
    public static long getAvailableSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        StatFs statFs = new StatFs(file.getAbsolutePath());
        return statFs.getAvailableBytes();
    }
}
