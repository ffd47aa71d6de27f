/*
 * A check over a download history that takes a context, the history and a DownloadHistory
 * callback, and returns a boolean.
 */
package com.video.cap.download.history.check;

import android.content.Context;

import com.video.cap.common.Callback;
import com.video.cap.download.contentprovider.DownloadHistory;

/**
 * 任务检查器.
 */
public interface HistoryChecker {

    boolean check(Context context, DownloadHistory history, Callback<DownloadHistory> listener);

}
