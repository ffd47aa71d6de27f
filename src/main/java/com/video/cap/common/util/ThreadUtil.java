/*
 * Threading helpers: a lazily created shared thread pool for background work, and a main-thread
 * Handler for posting, delaying and cancelling UI work. The pool is created on first use under the
 * class lock and reused by execute, runAsync and runInBackgroundIfMain. runOnMainThread and
 * postDelayed go through mainHandler, which removeCallbacks also uses.
 */
package com.video.cap.common.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {

    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the CPU count minus one, clamped to 2..4: 8 CPUs give 4, and 2 CPUs give 2. The
     * maximum is 2×CPU+1, which is 17 on 8 CPUs.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThreadUtil #" + counter.getAndIncrement());
        }
    };

    public static Looper mainLooper = Looper.getMainLooper();

    public static Handler mainHandler = new Handler(mainLooper);

    private static ExecutorService executor = null;

    /**
     * 延时
     *
     * @param action      具体行为
     * @param delayMillis 延迟时间，单位毫秒
     */
    public static void postDelayed(Runnable action, long delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }

    @SuppressLint("NewApi")
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Threads beyond the core size start only after the 128-slot queue is full; when the
            // queue and pool are both full, the default policy throws RejectedExecutionException.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                    KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(128),
                    THREAD_FACTORY);
        }

        return executor;
    }

    /**
     * 子线程中执行
     */
    @SuppressLint("NewApi")
    public static void execute(Runnable command) {
        getExecutor().execute(command);
    }

    /**
     * 主线程中运行任务
     *
     * @param runnable 具体任务
     */
    public static void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise posts the runnable to run later.
        if (Thread.currentThread() == mainLooper.getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 异步执行
     */
    public static void runAsync(Runnable runnable, boolean newThread) {
        if (newThread) {
            // A new thread bypasses the pool and its queue limit.
            new Thread(runnable).start();
        } else {
            execute(runnable);
        }
    }

    /**
     * 移除主线程中该任务尚未执行的回调
     */
    public static void removeCallbacks(Runnable runnable) {
        // Cancels only runnables posted through mainHandler, as by postDelayed or by
        // runOnMainThread when called off the main thread.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 如果是主线程执行，则放入子线程中执行
     */
    public static void runInBackgroundIfMain(Runnable runnable) {
        // The reverse of runOnMainThread: calls from the main thread are moved to the pool, and
        // others run inline.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 当前是否在主线程中执行
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
