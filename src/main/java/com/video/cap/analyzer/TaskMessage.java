package com.video.cap.analyzer;

/**
 * 投递给 {@link AnalyzerDispatcher} 的任务，type 决定 payload 的处理方式
 *
 * @param <T> payload类型
 */
class TaskMessage<T> {
    /**
     * Each type expects its own Pair payload, as cast in AnalyzerDispatcher.
     */
    static final int TYPE_STRING_CALLBACK=0;
    static final int TYPE_RESULT_CALLBACK=1;
    static final int TYPE_LISTENER_CALLBACK=2;
    int type;
    T payload;
}
