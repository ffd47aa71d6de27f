/*
 * Runs a bounded-concurrency task queue. submit() posts each task to a main-thread Handler, which
 * either dispatches it at once or puts it at the head or tail of a LinkedBlockingDeque and starts
 * the reader thread. The reader thread (run) polls tasks while fewer than maxConcurrent are
 * active, posts each back to the Handler for executor.dispatch on the main thread, and counts it
 * as active. At the limit or on an empty deque it waits on lock; next() lowers the count and wakes
 * it, so without a next() per finished task the count stays high and the reader keeps waiting.
 * cancel() or a task keyed EMPTY_CLOSE_TASK_KEY ends the loop.
 */
package com.talrobex.cloudbackup.queue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.talrobex.cloudbackup.SyncListener;
import com.talrobex.framework.utils.log.Logger;

import java.util.Iterator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Describe 任务队列，读线程从阻塞队列中取出任务，通过主线程Handler分发给任务执行器；
 * 活跃任务数达到上限或队列为空时读线程等待，调用next()后继续读取。
 * 读到空消息或调用cancel()时读线程退出。
 */

public class TaskQueueWorker<T> implements TaskQueue<T>, Runnable {
    /**
     * 读线程是否运行
     */
    private volatile boolean running;
    /**
     * 阻塞队列
     */
    private BlockingDeque<QueueTask<T>> queue;
    /**
     * 读线程等待/唤醒用的锁
     */
    private final Object lock = new Object();
    /**
     * 当前活跃的任务
     */
    private final AtomicInteger activeCount;
    /**
     * 最大活跃的任务
     */
    private final AtomicInteger maxConcurrent;

    /**
     * Bound to the main looper, so every dispatch and every insertion into the deque from submit()
     * happens on the main thread.
     */
    private Handler mainHandler;

    /**
     * 同步的线程
     */
    private Thread workerThread;

    /**
     * 任务执行器，在主线程中回调
     */
    private SyncListener<T> executor;

    /**
     * @param executor 任务执行器
     * @param maxConcurrentCount 最大并发任务数
     */
    public TaskQueueWorker(SyncListener<T> executor, int maxConcurrentCount) {
        this.queue = new LinkedBlockingDeque<>();
        this.running = false;
        this.executor = executor;
        this.activeCount = new AtomicInteger(0);
        // Read by the reader thread on each pass; a value of 0 or less means no task is ever
        // polled.
        this.maxConcurrent = new AtomicInteger(maxConcurrentCount);
        // what 0 passes task.data to the executor's dispatch. what 1 inserts the task at the head
        // of the queue; what 2 appends it.
        this.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Each message's obj was set to a QueueTask in postMessage, so this cast matches
                // every message sent from this class.
                QueueTask<T> task = (QueueTask<T>) msg.obj;
                switch (msg.what) {
                    case 0:
                        TaskQueueWorker.this.executor.dispatch(task.data);
                        break;
                    case 1:
                        Logger.log("CloudSyncManager", "收到高优先级消息，加入队列: " + task.toString());
                        // start() comes before the insertion so a reader thread exists to take the
                        // task; the notify afterwards wakes a reader already waiting.
                        TaskQueueWorker.this.start();
                        // offerFirst puts high-priority tasks ahead of all waiting ones; several
                        // high tasks therefore come out newest first.
                        TaskQueueWorker.this.queue.offerFirst(task);
                        synchronized (TaskQueueWorker.this.lock) {
                            TaskQueueWorker.this.lock.notify();
                        }
                        break;
                    case 2:
                        TaskQueueWorker.this.start();
                        boolean offered = TaskQueueWorker.this.queue.offer(task);
                        Logger.log("CloudSyncManager", "收到普通优先级消息，加入队列, offer success: " + offered + ";" +
                                 task.toString() + Thread.currentThread().getName());
                        synchronized (TaskQueueWorker.this.lock) {
                            TaskQueueWorker.this.lock.notify();
                        }

                }
            }
        };
    }

    @MainThread
    @Override
    public void cancel() {
        // Clearing running and the deque, then notifying, lets a waiting reader wake, see running
        // false and leave its loop. Removing all Handler messages also drops tasks already posted
        // but not yet dispatched or queued.
        this.running = false;
        this.activeCount.set(0);
        this.queue.clear();
        this.workerThread = null;
        synchronized (this.lock) {
            this.lock.notify();
        }
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isComplete() {
        // True only with an empty deque and no counted active task; tasks sent with
        // PRIORITY_IMMEDIATE are never counted.
        return this.queue.isEmpty() && this.activeCount.get() == 0;
    }

    @Override
    public boolean isRunning() {
        return this.running && this.workerThread.isAlive();
    }

    @MainThread
    @Override
    public boolean next() {
        // Emptiness is read before waking the reader, so the return value reflects the deque as it
        // was when next() was called.
        boolean wasEmpty = this.queue.isEmpty();
        // The active count is decremented here, inside the log message, and only when positive, so
        // repeated next() calls never drive it below zero.
        Logger.log("CloudSyncManager", "准备读取下一个task," + "当前正在执行的任务数： " + (this.activeCount.get() > 0 ? this.activeCount.decrementAndGet() : 0));
        synchronized (this.lock) {
            this.lock.notify();
        }
        return !wasEmpty;
    }

    @Override
    public void removeTask(String key) {
        // Only the first task with an equal key is removed; other tasks sharing that key stay
        // queued.
        QueueTask<T> result = null;
        Iterator<QueueTask<T>> itr = this.queue.iterator();
        while (itr.hasNext()) {
            QueueTask<T> next = itr.next();
            if (TextUtils.equals(next.key, key)) {
                result = next;
                break;
            }
        }
        if (result != null) {
            this.queue.remove(result);
        }
    }

    @Override
    public void run() {
        // running is volatile, so a false written by cancel() on the main thread is seen on the
        // next check.
        while (this.running) {
            QueueTask<T> task = null;
            Log.d("CloudSyncManager", "读取task: " + this.activeCount.get() + ";maxCount: " + this.maxConcurrent.get());
            // 活跃任务数未达上限时才读取
            if (activeCount.get() < maxConcurrent.get()) {
                try {
                    // poll does not block and returns null on an empty deque; blocking is done
                    // only by the wait below.
                    task = this.queue.poll();
                } catch (Exception ignore) {
                }
                if (task != null) {
                    // The close task is taken out of the deque and the active count is reset; the
                    // loop then ends because running is false.
                    if (TextUtils.equals(task.key, EmptyAndCloseTask.EMPTY_CLOSE_TASK_KEY)) {
                        Logger.log("CloudSyncManager", "消息队列读取到空消息，任务退出: " + task.toString());
                        this.running = false;
                        activeCount.set(0);
                    } else if (task.data != null) {
                        Logger.log("CloudSyncManager", "消息队列读取消息，开始进行分发: " + task.toString());
                        this.postMessage(0, task);
                        // Counted right after posting, before the main thread dispatches it;
                        // continue tries the next task at once instead of waiting.
                        activeCount.incrementAndGet();
                        continue;
                    }
                }
            }
            // 活跃任务已达上限，或者没有读到task时
            if (this.running) {
                synchronized (this.lock) {
                    try {
                        // The condition is checked again under the lock, so a wake-up sent
                        // after the poll above is not missed.
                        if (this.running && (activeCount.get() >= maxConcurrent.get() || this.queue.isEmpty())) {
                            Logger.log("CloudSyncManager", "线程进入等待");
                            // wait releases lock until a notify from next(), cancel() or the
                            // Handler; the loop then re-reads running and the limits.
                            this.lock.wait();
                        }
                    }catch (InterruptedException e) {
                        Logger.log("CloudSyncManager", e.getCause());
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger.log("CloudSyncManager", "消息队列读线程退出，isRunning： " + running);
    }

    @Override
    public void start() {
        // A new thread object is created whenever the reader is not running, because a Thread
        // object can be started only once.
        if (workerThread == null || !this.running || !workerThread.isAlive()) {
            // A fresh Thread is built whenever the old one is missing, stopped or not marked
            // running.
            workerThread = new Thread(this);
        }
        if (!this.running || !workerThread.isAlive()) {
            // running is set first: a reader that starts before it would leave its loop at once,
            // and the next start() would start the dead thread again.
            this.running = true;
            workerThread.start();
        }
    }

    @Override
    public void removePendingTask(QueueTask<T> compareTask) {
        // Removes at most one task, located by findEquivalentTask.
        QueueTask<T> task = findEquivalentTask(compareTask);
        if (task != null) {
            queue.remove(task);
        }
    }

    /**
     * 从等待队列中寻找一个等效的任务，即同一个任务或者key相等
     */
    private QueueTask<T> findEquivalentTask(@NonNull QueueTask<T> compareTask) {
        // An identity or equals match is preferred over a key match.
        if (queue.contains(compareTask)) {
            return compareTask;
        }
        Iterator<QueueTask<T>> itr = queue.iterator();
        while (itr.hasNext()) {
            QueueTask<T> task = itr.next();
            if (TextUtils.equals(task.key, compareTask.key)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public void submit(QueueTask<T> task) {
        if (task == null) {
            return;
        }
        // Any unknown priority value is treated like PRIORITY_NORMAL and appended to the tail.
        switch (task.priority) {
            case Priority.PRIORITY_IMMEDIATE:
                postMessage(0, task);
                break;
            case Priority.PRIORITY_HIGH:
                postMessage(1, task);
                break;
            case Priority.PRIORITY_NORMAL:
            default:
                postMessage(2, task);
                break;
        }
    }

    private void postMessage(int what, QueueTask<T> task) {
        // obtainMessage reuses pooled Message objects; sendMessage queues it on the main looper
        // even when called from the main thread.
        Message message = mainHandler.obtainMessage(what);
        message.obj = task;
        mainHandler.sendMessage(message);
    }
}
