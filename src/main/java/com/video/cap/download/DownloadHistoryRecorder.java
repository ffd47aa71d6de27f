/*
 * Serializes download-history database writes onto one background HandlerThread so callers never
 * block on the database. Each public method packs its request into a Message (a HistoryTask, a URL
 * string, or a Bundle of strings) and sends it to workerHandler, whose handleMessage dispatches on
 * the message code to HistoryUtils with the shared HistoryDao. For inserts, it first reads
 * duration and MIME type from the local file with a reused MediaMetadataRetriever, saves the row,
 * then hands the same object to the caller's callback on the main thread. release drops queued
 * requests, frees the retriever on the worker thread and stops the thread.
 */
package com.video.cap.download;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.video.cap.common.util.MediaUtils;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.history.db.HistoryDao;
import com.video.cap.download.history.db.HistoryUtils;

public class DownloadHistoryRecorder {

    /**
     * Bound to the main looper so CompletionCallback always runs on the UI thread, never on the
     * worker.
     */
    private Handler mainHandler;

    /**
     * Created on first use and reused for every later insert; fillMetadata and releaseRetriever
     * both run on the worker thread, so it is only touched there.
     */
    private MediaMetadataRetriever retriever;

    /**
     * Message codes that select the branch in handleMessage; each public enqueue method uses
     * exactly one of them.
     */
    private static final int MSG_INSERT_HISTORY = 0;
    private static final int MSG_INSERT_FILE = 1;
    private static final int MSG_DELETE_HISTORY = 2;

    /**
     * Bundle keys shared by enqueueFile (writer) and the MSG_INSERT_FILE branch (reader); both
     * sides must use the same constants.
     */
    private static final String KEY_DIR = "dir";
    private static final String KEY_URL = "url";
    private static final String KEY_FILE_NAME = "file_name";

    public interface CompletionCallback {
        void onComplete(DownloadHistory history);
    }

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built recorder
     * to another thread.
     */
    private static volatile DownloadHistoryRecorder instance;

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * context is the application context passed by getInstance; the handler keeps it to look up
     * HistoryDao on each message.
     */
    private DownloadHistoryRecorder(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());

        workerThread = new HandlerThread("insert_down_file_history");
        workerThread.start();
        // A single looper runs all messages one at a time in the order they were sent, so a delete
        // sent after an insert for the same URL is applied after it.
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_INSERT_HISTORY:
                        HistoryTask task = (HistoryTask) msg.obj;
                        DownloadHistory history = task.history;
                        // Metadata is filled before saving so the stored row already carries
                        // duration and MIME type.
                        fillMetadata(history);
                        HistoryUtils.save(HistoryDao.getInstance(context), history);
                        if (task.callback != null) {
                            // The callback receives the same history instance that was saved,
                            // including any fields fillMetadata set.
                            mainHandler.post(() -> task.callback.onComplete(history));
                        }
                        break;
                    case MSG_INSERT_FILE:
                        Bundle data = msg.getData();
                        if (data != null) {
                            HistoryUtils.updateDetails(HistoryDao.getInstance(context),
                                    data.getString(KEY_URL),
                                    data.getString(KEY_FILE_NAME), data.getString(KEY_DIR));
                        }
                        break;
                    case MSG_DELETE_HISTORY:
                        String url = (String) msg.obj;
                        // Empty or null URLs are ignored instead of being passed to the DAO.
                        if (!TextUtils.isEmpty(url)) {
                            HistoryUtils.deleteByUrl(HistoryDao.getInstance(context), url);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Only acts when a local path is set and getStatus() is 0; any exception from the file or the
     * parsing is swallowed, so the insert still proceeds with these fields left unset. If the
     * duration key is missing, extractMetadata returns null, parseLong throws, and the MIME type
     * is skipped too.
     */
    private void fillMetadata(@NonNull DownloadHistory history) {
        if (TextUtils.isEmpty(history.getLocalPath())) {
            return;
        }
        if (history.getStatus() == 0) {
            //填充资源信息
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
            }
            try {
                retriever.setDataSource(history.getLocalPath());
                long durationMs = Long.parseLong(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Milliseconds are integer-divided to seconds before formatting, so 125999 ms
                // becomes 125 s.
                history.getContent().setDuration(MediaUtils.formatDuration(durationMs / 1000));
                String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                history.getContent().setMimeType(mime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first caller's context is used (as its application context); contexts passed on
     * later calls are ignored until release clears the instance.
     */
    public static DownloadHistoryRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadHistoryRecorder.class) {
                if (instance == null) {
                    instance = new DownloadHistoryRecorder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 插入历史记录
     */
    public void enqueueHistory(DownloadHistory history, CompletionCallback callback) {
        // Returns right away; the save and the callback happen later on the worker thread.
        Message msg = workerHandler.obtainMessage(MSG_INSERT_HISTORY);
        msg.obj = new HistoryTask(history, callback);
        workerHandler.sendMessage(msg);
    }

    public void deleteHistory(String url) {
        Message msg = workerHandler.obtainMessage(MSG_DELETE_HISTORY);
        msg.obj = url;
        workerHandler.sendMessage(msg);
    }

    public void enqueueFile(String url, String dir, String fileName) {
        Message msg = workerHandler.obtainMessage(MSG_INSERT_FILE);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DIR, dir);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_FILE_NAME, fileName);
        msg.setData(bundle);
        workerHandler.sendMessage(msg);
    }

    /**
     * Pending messages that have not started are discarded; the retriever release is queued after
     * that and still runs because quitSafely lets messages already due finish. Clearing instance
     * lets the next getInstance build a fresh recorder and thread.
     */
    public void release() {
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.post(this::releaseRetriever);
        workerThread.quitSafely();
        workerThread=null;
        workerHandler=null;
        instance=null;
    }

    private void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
            retriever = null;
        }
    }

    /**
     * Carries both the history and its optional callback through msg.obj, since a Message has only
     * one object slot.
     */
    private static class HistoryTask {
        private DownloadHistory history;
        private DownloadHistoryRecorder.CompletionCallback callback;

        private HistoryTask(DownloadHistory history,
                            DownloadHistoryRecorder.CompletionCallback callback) {
            this.history = history;
            this.callback = callback;
        }
    }

}
