package com.video.cap.download;

/**
 * Told of every task state change (0 start, 1 restart, 2 resume, 3 paused, 4 expired, 5 waiting,
 * 6 connecting, 7 done); tags[0] is the task's page url.
 */
public interface DownloadNotifier {
    void onStatusChanged(int status, String[] tags, boolean updated);
}
