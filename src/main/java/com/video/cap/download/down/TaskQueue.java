/*
 * Contract for a capped queue that passes item data to a Callback; each finished item must be
 * reported with onComplete so the next can start.
 */
package com.video.cap.download.down;

public interface TaskQueue<T> {

    void add(QueueItem<T> data);

    // 一个任务完成的时候需要调用，以便取出更多的任务。.
    void onComplete();

    // 队列不再使用时调用。.
    void cancel();

    void setMaxSize(int size);

    // 清空队列中等待的任务。.
    void clear();

    interface Callback<T> {
        void onTask(T data);
    }

    /**
     * TYPE_ADD items go to Callback.onTask, and a TYPE_STOP item ends BlockingTaskQueue's
     * dispatcher.
     */
    class QueueItem<T> {
        public static final int TYPE_ADD = 0;
        public static final int TYPE_STOP = 1;
        public QueueItem(int type, T data) {
            this.type = type;
            this.data = data;
        }

        int type;
        T data;
    }
}
