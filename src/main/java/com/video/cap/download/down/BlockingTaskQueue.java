/*
 * Feeds queued items to a Callback while capping how many are in flight at once. A dispatcher
 * thread, started by the first add, polls the queue whenever runningCount is below maxCount. It
 * counts each ADD item as running and posts it to a Handler, which calls onTask on the handler's
 * thread. Callers must call onComplete once per finished item to free a slot. add, onComplete,
 * setMaxSize and cancel all notify lock so that a waiting dispatcher checks again.
 */
package com.video.cap.download.down;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.video.cap.common.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class BlockingTaskQueue<T> implements TaskQueue<T> {
    private static final int MSG_RUN = 1001;

    /**
     * Set by cancel or by a STOP item; the dispatcher loop ends at its next check, and add refuses
     * new items.
     */
    private volatile boolean stopped = false;
    private boolean started = false;
    private volatile BlockingQueue<QueueItem<T>> queue;
    private TaskQueue.Callback<T> callback;
    private final AtomicInteger runningCount;
    private final AtomicInteger maxCount;
    private final Object lock = new Object();
    /**
     * Created on the constructing thread, so onTask runs on that thread's Looper.
     */
    private WeakHandler<T> handler = new WeakHandler<>(this);

    public BlockingTaskQueue(int maxSize, Callback<T> callback) {
        this.callback = callback;
        this.runningCount = new AtomicInteger(0);
        this.maxCount = new AtomicInteger(maxSize);
        this.queue = new LinkedBlockingQueue<>();
    }

    private void startDispatcher() {
        if (started) return;
        started = true;
        ThreadUtil.runAsync(() -> {
            while (!stopped) {
                Log.d("VideoFileDownload", "读取task: " + runningCount.get() + "maxCount: " + maxCount.get());
                // 未超过并发线程数.
                if (runningCount.get() < maxCount.get()) {
                    QueueItem<T> item = null;
                    synchronized (BlockingTaskQueue.this) {
                        item = queue.poll();
                    }
                    if (item != null) {
                        if (item.type == QueueItem.TYPE_ADD) { // 添加操作.
                            // The slot is taken before the message is posted and stays taken until
                            // onComplete. The continue skips the wait, so further items are polled
                            // at once. With maxSize 2 and three adds, two go out, the loop waits,
                            // and the third goes out after the first onComplete.
                            runningCount.incrementAndGet();
                            WeakHandler<T> currentHandler = handler;
                            if (currentHandler == null) continue;
                            Message msg = currentHandler.obtainMessage();
                            msg.what = MSG_RUN;
                            msg.obj = item;
                            currentHandler.sendMessage(msg);
                            Log.d("VideoFileDownload", " add mCurrentTaskCount: " + runningCount.get());
                            continue;
                        } else if (item.type == QueueItem.TYPE_STOP) { // 停止的时候退出.
                            // The loop then ends without waiting.
                            stopped = true;
                        }
                    }
                }
                synchronized (lock) {
                    try {
                        // Waits only when nothing can be dispatched, that is when the queue is
                        // empty or every slot is in use. The check runs while holding lock, the
                        // same monitor the notifying methods take, so a notify cannot fall between
                        // the check and the wait.
                        if (!stopped && (queue.isEmpty() || runningCount.get() >= maxCount.get())) {
                            Log.d("VideoFileDownload", "下载队列进入等待");
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true);
    }

    @Override
    // 任务完成时减少运行计数并唤醒调度线程.
    public void onComplete() {
        int count = 0;
        // The guard keeps the count from going below zero when onComplete is called more often
        // than items were sent.
        if (runningCount.get() > 0) {
            count = runningCount.decrementAndGet();
        }
        Log.d("VideoFileDownload", "complete task: " + count);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void cancel() {
        // 停止循环.
        queue.clear();
        // After the queue is cleared and the count reset, the notify below wakes the dispatcher,
        // which then sees stopped and leaves its loop.
        stopped = true;
        // 清理正在运行的任务.
        runningCount.set(0);
        // 释放等待.
        synchronized (lock) {
            lock.notify();
        }
        // 释放回调.
        callback = null;

        // 释放handler任务.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void add(QueueItem<T> data) {
        // If cancel came before the first add, the thread started here ends at once because
        // stopped is already set.
        startDispatcher();
        if (data == null || stopped) {
            return;
        }
        queue.add(data);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void setMaxSize(int size) {
        Log.d("VideoFileDownload", "updateMaxSize: " + size);
        // A raised limit lets the woken dispatcher send waiting items at once. A lowered limit
        // stops nothing already running; it only holds new items until runningCount drops below
        // it.
        maxCount.set(size);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void clear() {
        // Drops only the waiting items; runningCount and any messages already posted are left as
        // they are.
        queue.clear();
    }

    /**
     * Holds the queue weakly so pending messages do not keep it alive; a message meant for a
     * collected queue is dropped.
     */
    private static class WeakHandler<T> extends Handler {
        private WeakReference<BlockingTaskQueue<T>> ref;

        private WeakHandler(BlockingTaskQueue<T> owner) {
            ref = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            BlockingTaskQueue<T> owner = ref.get();
            if (owner == null) return;
            switch (msg.what) {
                case MSG_RUN:
                    QueueItem<T> data = (QueueItem<T>) msg.obj;
                    // callback is null after cancel, so a message handled after that is ignored.
                    if (owner.callback != null) {
                        owner.callback.onTask(data.data);
                    }
                    break;
            }
        }
    }
}
