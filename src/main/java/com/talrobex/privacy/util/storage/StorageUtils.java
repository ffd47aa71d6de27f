package com.talrobex.privacy.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage roots and their free and total space, in bytes.
 */
public class StorageUtils {

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of every mounted volume, the primary one first.
     */
    public static ArrayList<File> getStorageDirectories(Context context) {
        ArrayList<File> roots = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) {
                continue;
            }
            // <root>/Android/data/<package>/files
            String path = dir.getAbsolutePath();
            int index = path.indexOf(File.separator + "Android" + File.separator + "data");
            roots.add(index > 0 ? new File(path.substring(0, index)) : dir);
        }
        return roots;
    }

    /**
     * Free bytes on the volume holding path (its nearest existing parent); 0 if none.
     */
    public static long getAvailableSize(String path) {
        File file = path == null ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            return new StatFs(file.getAbsolutePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getAvailableSize() {
        return getAvailableSize(getStorageRoot());
    }

    public static long getAvailableSpace(String path) {
        return getAvailableSize(path);
    }

    public static long getFreeSpace(String path) {
        return getAvailableSize(path);
    }

    public static long getInternalAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory().getAbsolutePath());
    }

    public static long getTotalSize() {
        try {
            return new StatFs(getStorageRoot()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getTotalStorage() {
        return getTotalSize();
    }
}
