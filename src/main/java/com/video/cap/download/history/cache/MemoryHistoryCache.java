/*
 * Keeps DownloadHistory records in a synchronized in-memory hash map keyed by string, so each
 * single call is thread-safe.
 */
package com.video.cap.download.history.cache;

import android.text.TextUtils;

import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryHistoryCache implements HistoryCache {

    private Map<String, DownloadHistory> entries = Collections.synchronizedMap(new HashMap<String, DownloadHistory>());

    @Override
    public void put(String url, DownloadHistory history) {
        // Null or empty keys and null histories are dropped without error, and putting an existing
        // key overwrites its entry.
        if (!TextUtils.isEmpty(url) && history != null) entries.put(url, history);
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public DownloadHistory get(String url) {
        return entries.get(url);
    }

    @Override
    public DownloadHistory remove(String url) {
        return entries.remove(url);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public Collection<DownloadHistory> getAll() {
        // Returns a copy of the values, so callers can iterate or change the list without holding
        // the map's lock or touching the cache.
        return new ArrayList<>(entries.values());
    }

    @Override
    public boolean contains(String url) {
        return entries.containsKey(url);
    }

}
