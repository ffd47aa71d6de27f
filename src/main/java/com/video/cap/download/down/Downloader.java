/*
 * Defines the download contract. A request carries key, target directory, file name, headers and
 * listener; a listener receives start, progress and result events; and the interface lists the
 * control calls a downloader provides. AriaFileDownload implements it, using the request key both
 * as the Aria download address and as its lookup key for pause, resume and cancel.
 */
package com.video.cap.download.down;

import android.net.Uri;

import com.video.cap.download.data.Task;

import java.io.File;

public interface Downloader {
    String TAG = "FileDownload";

    class DownloadRequest {
        private String key;
        private File dir;
        private String fileName;
        private DownloadListener2 listener;
        private TaskInfo extra;
        private Task task;
        private String headers; // {"x": "y", "a": "b"}
        private long progress;
        private long fileSize;

        public void setTask(Task task) {
            this.task = task;
        }

        public void setHeaders(String headers) {
            this.headers = headers;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public DownloadListener2 getListener() {
            return listener;
        }

        public long getProgress() {
            return progress;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Joins dir and fileName with the platform separator: dir /data/dl with name a.mp4 gives
         * /data/dl/a.mp4. With no dir, only the name is returned; with a dir and a null name, the
         * result ends in the text null.
         */
        public String getFilePath() {
            if (dir != null) {
                return dir.getAbsolutePath() + File.separator + fileName;
            }
            return fileName;
        }

        public String getHeaders() {
            return headers;
        }

        public Task getTask() {
            return task;
        }

        public String getKey() {
            return key;
        }

        public File getDir() {
            return dir;
        }

        public long getFileSize() {
            return fileSize;
        }

        public TaskInfo getExtra() {
            return extra;
        }

        public void setDir(File dir) {
            this.dir = dir;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setListener(DownloadListener2 listener) {
            this.listener = listener;
        }

        public void setExtra(TaskInfo extra) {
            this.extra = extra;
        }
    }

    class TaskInfo {
        private String url;
        private String key;

        public String getUrl() {
            return url;
        }

        public String getKey() {
            return key;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * onEvent carries the outcome as a code. AriaFileDownload sends 0 on complete, 1 on failure
     * (also when task creation returns a negative id), 3 on stop and 5 on cancel, and the message
     * holds the failure text or is empty.
     */
    interface DownloadListener2 {
        void onStart(String key, long ariaId, long fileSize);
        void onEvent(String taskId, long ariaId, Uri fileUri, Downloader.DownloadRequest request, long progress, long fileSize, int code, String message);
        void onProgress(String key, long progress, long fileSize);
    }

    /**
     * Works on the numeric Aria id rather than the key; AriaFileDownload passes the second
     * argument on to Aria's cancel.
     */
    void cancelTask(long taskId, boolean cancelAll);

    void submit(DownloadRequest request);

    void resume(String taskId);

    void cancel(String taskId);

    void pause(String taskId);

    /**
     * Pauses running tasks until at most count remain, following the implementation's order of
     * running tasks.
     */
    void pauseExcept(int count);

    void resumeAll();

    void cancelAll();

    boolean isStopped(String taskId);

    /**
     * AriaFileDownload uses ariaId only when the key has no stored task.
     */
    boolean isRunning(String key, long ariaId);

    // 获取下载器的时候，需要开启下载存储权限检查，如果有需要主动控制权限的时候，关闭期检查.
    void setIgnorePermissions();

    boolean exists(String key);
}
