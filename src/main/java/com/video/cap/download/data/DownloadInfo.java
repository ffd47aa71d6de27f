/*
 * Holds download settings as public fields, plus a list of lifecycle listeners that addListener
 * fills with no nulls and no repeats.
 */
package com.video.cap.download.data;

import com.video.cap.download.DownloadNotifier;
import com.video.cap.download.history.check.HistoryChecker;
import com.video.cap.download.service.state.ServiceStateListener;
import com.video.cap.download.task.naming.TaskNameFormatter;
import com.video.cap.download.receiver.ReceiverLifecycle;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo {

    public boolean enabled = true;
    public String cacheDir;
    public HistoryChecker historyChecker;
    public TaskNameFormatter taskNameFormatter;
    public ServiceStateListener stateListener;
    public DownloadNotifier notifier;
    public int priority;

    private final List<ReceiverLifecycle> listeners = new ArrayList<>();

    /**
     * A null listener is dropped, and a listener already present by equals is not added again, so
     * each one appears once, in the order it was added.
     */
    public void addListener(ReceiverLifecycle listener) {
        if (listener == null) return;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the backing list itself, so changes a caller makes alter this object's listeners
     * directly.
     */
    public List<ReceiverLifecycle> getListeners() {
        return listeners;
    }

    /**
     * Returns true without checking any field.
     */
    public boolean isReady() {
        return true;
    }
}
