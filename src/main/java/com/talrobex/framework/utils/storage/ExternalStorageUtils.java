package com.talrobex.framework.utils.storage;

import android.os.Environment;

public class ExternalStorageUtils {

    /** The shared external storage is mounted for reading and writing. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
