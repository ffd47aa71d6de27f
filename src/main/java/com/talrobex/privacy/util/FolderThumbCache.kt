/*
 * Remembers one image path per folder name in a 128-entry LRU cache; getImage returns an empty
 * string on a miss.
 */
package com.talrobex.privacy.util

import android.util.LruCache

object FolderThumbCache {

    private val imagePathCache = ImageCache(128)

    fun cacheImage(folderName: String, imagePath: String) {
        imagePathCache.put(folderName, imagePath)
    }

    fun getImage(folderName: String): String {
        return imagePathCache[folderName] ?: ""
    }

    fun clear() {
        imagePathCache.evictAll()
    }

    class ImageCache(size: Int) : LruCache<String, String>(size)
}
