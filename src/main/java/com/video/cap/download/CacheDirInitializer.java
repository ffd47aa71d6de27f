package com.video.cap.download;

import android.os.Environment;
import android.text.TextUtils;

import com.video.cap.common.util.Logger;
import com.video.cap.download.data.DownloadInfo;

import java.io.File;
import java.io.IOException;

/**
 * Creates the folder named by config.cacheDir and a .nomedia file in it. Stops the service when
 * external storage is not mounted or the name is empty.
 */
public final class CacheDirInitializer {

    public static void initCacheDir(DownloadInfo config, VideoFileDownloadService service) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && !TextUtils.isEmpty(config.cacheDir)) {
            File dir = new File(config.cacheDir);
            if (!dir.exists()) {
                // A failed mkdirs is only logged. The .nomedia creation below then throws
                // IOException, which is caught.
                boolean result = dir.mkdirs();

                Logger.debug(VideoFileDownloadService.TAG, "create temp video folder result: " + result);
            }

            // Keeps the media scanner from indexing the temporary files.
            File ignore = new File(dir, ".nomedia");

            if (!ignore.exists()) {
                try {
                    boolean result = ignore.createNewFile();

                    Logger.debug(VideoFileDownloadService.TAG, "create ignore file .nomedia result " + result + ";path: " + ignore.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            service.stopSelf();
        }
    }
}
