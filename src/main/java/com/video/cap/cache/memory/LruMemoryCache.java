/*
 * In-memory MemoryCache backed by an Android LruCache that maps page URL to content and evicts the
 * least recently used entry when full.
 */
package com.video.cap.cache.memory;

import android.text.TextUtils;
import android.util.LruCache;

public class LruMemoryCache implements MemoryCache {
    /**
     * sizeOf isn't overridden, so each entry counts as 1 and the limit is 1,048,576 entries, not
     * bytes.
     */
    private final StringLruCache lruCache = new StringLruCache(1024 * 1024);

    private static class StringLruCache extends LruCache<String, String> {
        public StringLruCache(int maxSize) {
            super(maxSize);
        }
    }

    @Override
    public String get(String url) {
        if (!TextUtils.isEmpty(url)) {
            return lruCache.get(url);
        }

        return null;
    }

    @Override
    public boolean contains(String url) {
        // Goes through get, so a check also marks the entry as recently used; empty content counts
        // as absent, and put never stores it.
        return !TextUtils.isEmpty(get(url));
    }

    @Override
    public String remove(String url) {
        return lruCache.remove(url);
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    @Override
    public void put(String url, String content) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            lruCache.put(url, content);
        }
    }
}
