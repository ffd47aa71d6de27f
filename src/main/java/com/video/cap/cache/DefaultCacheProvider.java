/*
 * Builds one TieredPageCache from the given memory cache, disk store and script info provider at
 * construction, and returns that same instance on every getCache call.
 */
package com.video.cap.cache;

import androidx.annotation.NonNull;

import com.video.cap.analyzer.ScriptInfoProvider;
import com.video.cap.cache.disk.DiskStore;
import com.video.cap.cache.memory.MemoryCache;

public class DefaultCacheProvider implements CacheProvider {
    private PageCache cache;
    public DefaultCacheProvider(@NonNull DiskStore diskStore, @NonNull MemoryCache memoryCache,
                                ScriptInfoProvider scriptInfoProvider) {
        cache = new TieredPageCache(memoryCache, diskStore, scriptInfoProvider);
    }

    @Override
    public PageCache getCache() {
        return cache;
    }
}
