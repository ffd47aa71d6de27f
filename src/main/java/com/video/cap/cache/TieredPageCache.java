/*
 * Two-tier page content cache: the memory tier is keyed by page URL, and the disk tier by the
 * ResourceInfo.key that the ScriptInfoProvider maps each URL to. Reads try memory first, then
 * disk, and copy disk hits into memory. Writes go to disk only, so the memory tier fills only
 * through reads. A URL the provider has no script info for never reaches the disk tier.
 */
package com.video.cap.cache;

import android.text.TextUtils;

import com.video.cap.analyzer.ScriptInfoProvider;
import com.video.cap.cache.disk.DiskStore;
import com.video.cap.cache.memory.MemoryCache;
import com.video.cap.model.ResourceInfo;

class TieredPageCache implements PageCache {
    private MemoryCache memory;
    private DiskStore disk;
    private ScriptInfoProvider infoProvider;

    TieredPageCache(MemoryCache memoryCache, DiskStore diskStore, ScriptInfoProvider scriptInfoProvider) {
        memory = memoryCache;
        disk = diskStore;
        infoProvider = scriptInfoProvider;
    }

    @Override
    public String get(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        String content = memory.get(pageUrl);
        if (TextUtils.isEmpty(content)) {
            // An empty memory value counts as a miss; a URL the provider doesn't know skips the
            // disk.
            ResourceInfo resource = infoProvider.getScriptInfo(pageUrl);
            if (resource != null) {
                //从磁盘中获取
                content = disk.read(resource.key);
            }
            if (!TextUtils.isEmpty(content)) {
                //写入内存
                memory.put(pageUrl, content);
            }
        }

        return content;
    }

    @Override
    public boolean contains(String pageUrl) {
        if (!TextUtils.isEmpty(pageUrl)) {
            // A memory hit answers true without consulting the provider or the disk.
            if (!memory.contains(pageUrl)) {
                ResourceInfo resource = infoProvider.getScriptInfo(pageUrl);
                return resource != null && disk.exists(resource.key);
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public void put(String pageUrl, String content) {
        if (!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(content)) {
            ResourceInfo resource = infoProvider.getScriptInfo(pageUrl);
            if (resource != null) {
                // Writes to disk only; the next get for this URL loads the content into memory.
                disk.write(resource.key, content);
            }
        }
    }

    @Override
    public boolean isCached(String pageUrl, boolean del) {
        if (!TextUtils.isEmpty(pageUrl)) {
            // The memory entry is removed in both branches. With del, the disk copy is deleted too
            // and the delete result returned; otherwise the result is whether the removed memory
            // value was absent or empty.
            String cache = memory.remove(pageUrl);
            if (del) {
                ResourceInfo resource = infoProvider.getScriptInfo(pageUrl);
                return resource != null && disk.delete(resource.key);
            } else {
                return TextUtils.isEmpty(cache);
            }
        }

        return false;
    }

    @Override
    public void clear() {
        // Only the memory tier is emptied; disk files remain, and get reloads them.
        memory.clear();
    }
}
