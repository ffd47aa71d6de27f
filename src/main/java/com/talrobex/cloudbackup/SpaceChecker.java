/*
 * Provides static space checks: one compares the summed sizes of local files with a drive-space
 * figure, and the other hands local reservation to the store.
 */
package com.talrobex.cloudbackup;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.CloudFile;
import com.talrobex.framework.utils.log.Logger;

import java.io.File;
import java.util.List;

public final class SpaceChecker {

    private static final String TAG = "CloudSyncManager";

    public static boolean hasEnoughSpace(List<CloudEntity> entities, long availableSpace) {
        //google driver 剩余空间小于等于0时，什么文件都上传不了
        if (availableSpace <= 0) {
            return false;
        }
        long requireSize = 0;
        // Entities with no CloudFile, or whose realFilePath does not exist, add nothing. Files of
        // 300 and 500 bytes pass with 800 available and fail with 799.
        for (CloudEntity cloudEntity : entities) {
            final CloudFile file = cloudEntity.getFile();
            if (file != null) {
                final File fileItem = new File(file.realFilePath);
                if (fileItem.exists()) {
                    requireSize += fileItem.length();
                }
            }
        }

        Logger.log(TAG, "require size : " + requireSize + "; drive available size: " + availableSpace);
        return requireSize <= availableSpace;
    }

    public static boolean reserveEntity(CloudEntity entity, CloudEntityStore store) {
        return store.reserveSpace(entity);
    }
}
