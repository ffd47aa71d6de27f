/*
 * Holds retrieved MediaExtra values keyed by image path in a 128-entry LRU cache, dropping the
 * least recently used beyond that; lookups return null on a miss.
 */
package com.talrobex.privacy.util

import android.util.LruCache

object HideFileExtraCache {

    private val imagePathCache = ImageCache(128)

    fun cacheHideFileExtra(imagePath: String, extra: HideFileExtraRetriever.MediaExtra) {
        imagePathCache.put(imagePath, extra)
    }

    fun getHideFileExtra(imagePath: String): HideFileExtraRetriever.MediaExtra? {
        return imagePathCache[imagePath]
    }

    fun clear() {
        imagePathCache.evictAll()
    }

    class ImageCache(size: Int) : LruCache<String, HideFileExtraRetriever.MediaExtra>(size)
}
