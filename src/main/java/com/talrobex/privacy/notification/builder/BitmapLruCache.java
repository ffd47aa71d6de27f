/*
 * Wraps an androidx LruCache of bitmaps keyed by string behind the Cache interface. Entries are
 * sized by their pixel bytes, so the limit given to the constructor is a byte budget. A bitmap is
 * recycled when it is removed explicitly.
 */
package com.talrobex.privacy.notification.builder;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.Collection;

public class BitmapLruCache implements Cache<String, Bitmap> {
    public static final String TAG = "a";

    private LruCache<String, Bitmap> cache;

    /**
     * maxSize is in bytes because sizeOf counts bytes; a 50x50 ARGB_8888 bitmap has 200 row bytes
     * times 50 rows, so it uses 10,000 of that budget.
     */
    public BitmapLruCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
            }
        };
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        cache.put(key, value);
        return true;
    }

    @Override
    public synchronized void remove(String key) {
        // Only explicit removal recycles; bitmaps dropped by LRU eviction or by clear() are not
        // recycled in this class.
        Bitmap oldValue = cache.remove(key);
        if (oldValue != null && !oldValue.isRecycled()) {
            oldValue.recycle();
        }
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    public Collection<String> keys() {
        return this.cache.snapshot().keySet();
    }

    @Override
    public String toString() {
        return this.cache != null ? this.cache.toString() : "Cache is empty";
    }

    @Override
    public synchronized Bitmap get(String key) {
        Bitmap bm = this.cache.get(key);
        // A recycled bitmap is reported as a miss, the same as an absent key.
        return bm == null || bm.isRecycled() ? null : bm;
    }

}
