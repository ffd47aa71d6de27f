/*
 * Delivers download task counts within the app through LocalBroadcastManager: sendTaskCount
 * broadcasts an int, and a registered instance passes it to a weakly held TaskCountListener.
 */
package com.video.cap.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * 更新下载任务数量数据.
 */
public class UpdateDownloadTaskCountReceiver extends BroadcastReceiver implements ReceiverLifecycle {

    public static final String ACTION_UPDATE_TASK_COUNT = "action_user_update_task_count";
    public static final String EXTRA_TASK_COUNT = "task_count";

    private WeakReference<TaskCountListener> listenerRef;

    public UpdateDownloadTaskCountReceiver(TaskCountListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public static void sendTaskCount(Context context, int taskCount) {
        Intent intent = new Intent(ACTION_UPDATE_TASK_COUNT);
        intent.putExtra(EXTRA_TASK_COUNT, taskCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is dropped if the listener has already been collected.
        TaskCountListener listener = listenerRef.get();
        if (listener != null && intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(ACTION_UPDATE_TASK_COUNT, action)) {
                // A missing extra reads as -1, and only counts above 0 reach the listener; for
                // example, 3 is forwarded while 0 and -1 are dropped.
                int taskCount = intent.getIntExtra(EXTRA_TASK_COUNT, -1);
                if (taskCount > 0) {
                    listener.onChanged(taskCount);
                }
            }
        }
    }

    @Override
    public void register(Context context) {
        // Filters on the same action string that sendTaskCount uses, so its broadcasts reach this
        // receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_UPDATE_TASK_COUNT));
    }

    public interface TaskCountListener {

        void onChanged(int count);

    }

}
