package com.talrobex.privacy.util.storage;

import android.content.Context;
import android.text.TextUtils;

import com.talrobex.hide.DocumentsUtils;
import com.talrobex.hide.HideFilePaths;

import java.io.File;

/**
 * Creates folders, through the SD card's document tree when the folder is on the card.
 */
public class DirectoryHelper {

    public static boolean createDirs(Context context, String folder) {
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        File dir = new File(folder);
        if (dir.exists()) {
            return true;
        }
        if (HideFilePaths.INSTANCE.isExternalSdCardFile(folder)) {
            return DocumentsUtils.INSTANCE.makeDirectories(context, dir);
        }
        return dir.mkdirs();
    }
}
