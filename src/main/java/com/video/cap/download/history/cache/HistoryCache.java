/*
 * Key-addressed store of DownloadHistory records that callers can add to, query, remove from,
 * count, list and empty.
 */
package com.video.cap.download.history.cache;

import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.Collection;

public interface HistoryCache {

    Collection<DownloadHistory> getAll();

    void put(String key, DownloadHistory history);

    boolean contains(String key);

    void clear();

    DownloadHistory get(String key);

    DownloadHistory remove(String key);

    int size();

}
