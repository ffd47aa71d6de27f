/*
 * Makes sure the script for a resolved host is available locally, then reports the page url back.
 * load checks the CacheProvider and the provider's ResourceInfo, comparing an MD5 of the file at
 * info.url with info.key. It then either calls back at once or starts a download. download saves
 * info.extra under its file name in cacheDir through ScriptDownloader, tracking running downloads
 * by that address.
 */
package com.video.cap.analyzer;

import static com.video.cap.analyzer.HostAnalyzerManager.TAG;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.video.cap.cache.CacheProvider;
import com.video.cap.model.ResourceInfo;
import com.video.cap.common.util.FileUtil;
import com.video.cap.common.util.Logger;
import com.video.cap.common.util.MediaUtils;
import com.video.cap.common.util.Md5Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ScriptLoader {
    private ScriptInfoProvider infoProvider;
    // 运行中的任务
    private final Map<String, ResourceInfo> pendingDownloads = new HashMap<>();
    // 脚本缓存
    private CacheProvider scriptCache;
    // Script Download
    private ScriptDownloader downloader;
    private String cacheDir;
    public ScriptLoader(@NonNull ScriptInfoProvider infoProvider, @NonNull CacheProvider cache, @NonNull ScriptDownloader downloader,String cacheDir){
        this.infoProvider=infoProvider;
        this.scriptCache=cache;
        this.downloader=downloader;
        this.cacheDir=cacheDir;
    }
    public void load(String url, String host, @NonNull ScriptLoadCallback callback) {
        // An empty host returns without calling the callback.
        if(TextUtils.isEmpty(host))return;
        boolean exist=scriptCache.getCache().contains(host);
        boolean isNeedDownload=false;
        if(!exist){
            // 本地没有缓存，需要下载
            Logger.debug(TAG, "the script did't cached in local: " + host);
            isNeedDownload=true;
        }

        final ResourceInfo info = infoProvider.getScriptInfo(host);
        // When the script is cached and known to the provider, the MD5 check decides. When it is
        // not cached, or cached with no info, the else branch marks a download.
        if (!isNeedDownload && info != null) {

            String cachedKey = null;
            try {
                // Hashing failures are only printed. cachedKey stays null, so any non-empty
                // info.key then forces a download.
                cachedKey = Md5Util.md5(new File(info.url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty info.key skips the version check and accepts the cached copy.
            if (TextUtils.isEmpty(info.key) || info.key.equals(cachedKey)) {
                Logger.debug(TAG, "the script has been cached in local and don't need to download js script: " + host);
                callback.onLoaded(url);
            } else {
                isNeedDownload = true;
                Logger.debug(TAG, "the script has been cached in local: " + host +
                        ", but file' md5 has been updated, , old:" + cachedKey + ";new is:" +info.key);
            }
        }else{
            isNeedDownload=true;
        }

        if (isNeedDownload) {
            if (info != null) {
                Logger.debug(TAG, "start to download js script: " + info.extra);
                download(info, url, callback);
            } else {
                Logger.debug(TAG, "the script has been cached in local and don't need to download js script: " + host);
                // Without info there is nothing to download, so the url is reported as loaded even
                // for a host missing from the cache.
                callback.onLoaded(url);
            }
        }
    }

    /**
     *
     * @param info 脚本的数据库实体
     */
    private void download(@NonNull final ResourceInfo info, String url, ScriptLoadCallback callback) {
        String fileUrl = info.extra;
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        // A second request for a script that is already downloading returns here, and its callback
        // is never called.
        if (pendingDownloads.containsKey(fileUrl)) return;// 会使用之前的下载任务
        String fileName = MediaUtils.getFileName(MediaUtils.stripQuery(fileUrl));
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // 下载到本地的文件路径
        if (TextUtils.isEmpty(cacheDir)) {
            Logger.debug(TAG, "the script cache dir is null");
            return;
        }
        File cacheFolder = new File(cacheDir);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        // The old file is deleted before the new download starts, so a failed download leaves no
        // file under that name.
        File scriptFile = new File(cacheDir, fileName);
            // 删除旧的脚本文件
            FileUtil.deleteFile(scriptFile);
        // 记录这个任务
        pendingDownloads.put(info.extra, info);
        // 异步下载，完成后移除任务记录
        downloader.download(info, scriptFile.getAbsolutePath(), (downloadedUrl, success) -> {
            // The entry is removed only when the downloader reports the same address that was
            // stored from info.extra. A failed download skips onLoaded.
            if (!TextUtils.isEmpty(downloadedUrl)) {
                pendingDownloads.remove(downloadedUrl);
            }
            if (success) {
                callback.onLoaded(url);
            }
        });
    }
}
