/*
 * Orders histories newest first by updateTime: with times 200 and 100, compare returns -1, so 200
 * sorts first.
 */
package com.video.cap.download.history.db;

import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.Comparator;

public class HistoryOrderComparator implements Comparator<DownloadHistory> {

    @Override
    public int compare(DownloadHistory lh, DownloadHistory rh) {
        return lh.getUpdateTime() > rh.getUpdateTime() ? -1 : lh.getUpdateTime() < rh.getUpdateTime() ? 1 : 0;
    }

}
