/*
 * Implements DiskStore with plain files: each key is used directly as a file path, and content is
 * read and written as text through FileUtil.
 */
package com.video.cap.cache.disk;

import android.text.TextUtils;

import com.video.cap.common.util.FileUtil;

import java.io.File;

public class FileDiskStore implements DiskStore {

    @Override
    public String read(String path) {
        if (!TextUtils.isEmpty(path)) {
            return FileUtil.readText(path);
        }

        return null;
    }

    @Override
    public boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    public boolean delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Also true when the file didn't exist, since FileUtil.deleteFile treats a missing
            // file as deleted.
            return FileUtil.deleteFile(new File(path));
        }

        return false;
    }

    @Override
    public boolean write(String url, String content) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            // The url argument is the file path; an existing file is overwritten, and its parent
            // directory isn't created here.
            return FileUtil.writeText(content, new File(url));
        }

        return false;
    }
}
