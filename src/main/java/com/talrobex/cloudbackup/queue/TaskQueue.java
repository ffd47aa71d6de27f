/*
 * Contract for a task queue that a reader thread drains by waiting and being woken. It also
 * defines the task wrapper QueueTask, the priority codes that decide how submit() routes a task,
 * and EmptyAndCloseTask, whose fixed key tells the reader to stop.
 */
package com.talrobex.cloudbackup.queue;

/**
 * @Describe 消息队列接口，通过线程等待/唤醒机制不断的从消息队列中读取数据
 */

public interface TaskQueue<T> {
    /**
     * 启动
     */
    void start();
    
    /**
     * 立即终止,进行清理操作
     */
    void cancel();
    
    /**
     * 是否完成
     * @return true 队列为空且没有正在执行的任务
     */
    boolean isComplete();
    
    /**
     * 是否执行中
     * @return true 正在执行消息分发
     */
    boolean isRunning();
    
    /**
     * 执行下一个
     * @return true 队列中还有任务
     */
    boolean next();
    
    /**
     * 移除一个task
     */
    void removeTask(String key);
    
    
    /** 任务优先级 */
    class Priority {
        /**
         * 立即交给任务执行器，不进入队列
         */
        public static final int PRIORITY_IMMEDIATE = 0;
        /**
         * 高优先级，添加到队列头
         */
        public static final int PRIORITY_HIGH = 1;
        /**
         * 普通优先级，添加到队列末尾
         */
        public static final int PRIORITY_NORMAL = 2;
    }
    
    /**
     * 任务体
     */
    class QueueTask<T> {
        
        /**
         * Prints data, priority and key; data is shown through its own toString.
         */
        @Override
        public String toString() {
            return "Task{" +
                    "data=" + data +
                    ", priority=" + priority +
                    ", key='" + key + '\'' +
                    '}';
        }
        /**
         * 任务数据
         */
        public T data;
        /**
         * 任务优先级
         */
        public int priority = Priority.PRIORITY_NORMAL;
        /**
         * 任务key，用于区分任务
         */
        public String key;
    }
    
    /**
     * 读线程读到该任务时退出
     */
    class EmptyAndCloseTask<T> extends QueueTask<T> {
        /**
         * The reader compares only the key, so any task carrying this key stops the reader, not
         * just EmptyAndCloseTask instances.
         */
        public static final String EMPTY_CLOSE_TASK_KEY = "_empty_and_close_task";
        public EmptyAndCloseTask() {
            key = EMPTY_CLOSE_TASK_KEY;
        }
    }
    
    /**
     * Removes a waiting task that is the same object as compareTask or, failing that, the first
     * with an equal key.
     */
    void removePendingTask(QueueTask<T> compareTask);
    
    /**
     * 提交任务，按任务优先级立即交给执行器、添加到队列头或添加到队列末尾
     */
    void submit(QueueTask<T> task);
}
