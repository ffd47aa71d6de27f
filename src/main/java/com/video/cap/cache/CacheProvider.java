/*
 * Supplies the PageCache that callers read page content from and write it to.
 */
package com.video.cap.cache;

public interface CacheProvider {
    PageCache getCache();
}
