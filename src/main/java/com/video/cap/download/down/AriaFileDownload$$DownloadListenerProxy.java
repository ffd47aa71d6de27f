/*
 * Forwards each task callback from the Aria scheduler to the matching handler on an
 * AriaFileDownload, which setListener supplies by casting the object it is given.
 */
package com.video.cap.download.down;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class AriaFileDownload$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    /**
     * Null until setListener runs, so any callback that arrives before then throws
     * NullPointerException.
     */
    private AriaFileDownload obj;

    @Override
    public void setListener(Object object) {
        // Any object other than an AriaFileDownload fails here with ClassCastException.
        obj = (AriaFileDownload) object;
    }

    @Override
    public void onPre(DownloadTask task) {
        // The target's onPre and onResume both end in its onStart, so its listener sees a start
        // for these events as well.
        obj.onPre(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        obj.onStart(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.onRunning(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        obj.onResume(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        obj.onStop(task);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        obj.onCancel(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.onFail(task, e);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.onComplete(task);
    }
}
