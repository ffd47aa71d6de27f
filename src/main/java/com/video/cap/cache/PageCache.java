/*
 * Cache contract for page content keyed by page URL, with lookup, store, presence check, removal
 * and clearing.
 */
package com.video.cap.cache;

public interface PageCache {
    String get(String url);

    void clear();

    void put(String url, String html);

    boolean isCached(String url, boolean dels);

    boolean contains(String url);
}
