package com.talrobex.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Hands work to the main thread (a Handler on the main looper) or to the background pool.
 * A task removed before it starts does not run, on either side.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ThreadPoolExecutor WORKER;

    private static final ExecutorService SINGLE = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    static {
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        WORKER = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        WORKER.allowCoreThreadTimeOut(true);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // Background

    public static void execute(Runnable r) {
        WORKER.execute(r);
    }

    public static void executeAsync(Runnable r) {
        WORKER.execute(r);
    }

    public static void runAsync(Runnable r) {
        WORKER.execute(r);
    }

    public static void runInBackground(Runnable r) {
        WORKER.execute(r);
    }

    public static void runOnBackground(Runnable r) {
        WORKER.execute(r);
    }

    public static void runInWorker(Runnable r) {
        WORKER.execute(r);
    }

    public static void runOnWorker(Runnable r) {
        WORKER.execute(r);
    }

    public static void runOnWorkerThread(Runnable r) {
        WORKER.execute(r);
    }

    /** Tasks given here run one after another, in order. */
    public static void runInSingleThread(Runnable r) {
        SINGLE.execute(r);
    }

    public static void executeDelayed(Runnable r, long delayMillis) {
        MAIN.postAtTime(() -> WORKER.execute(r), r, SystemClock.uptimeMillis() + delayMillis);
    }

    // Main thread

    public static void runOnMainThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void runOnMain(Runnable r) {
        runOnMainThread(r);
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postOnMain(Runnable r) {
        MAIN.post(r);
    }

    public static void postOnUiThread(Runnable r) {
        MAIN.post(r);
    }

    public static void postToMainThread(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void runDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void runOnMainDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void runOnMainThreadDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    // Removal: drops the task from the main queue and from the background queue if not started

    public static void removeCallbacks(Runnable r) {
        MAIN.removeCallbacks(r);
        if (r != null) {
            MAIN.removeCallbacksAndMessages(r);
        }
        WORKER.remove(r);
        ((ThreadPoolExecutor) SINGLE).remove(r);
    }

    public static void removeFromMainThread(Runnable r) {
        removeCallbacks(r);
    }

    public static void removeTask(Runnable r) {
        removeCallbacks(r);
    }

    public static void removeBackgroundTask(Runnable r) {
        removeCallbacks(r);
    }

    public static void cancel(Runnable r) {
        removeCallbacks(r);
    }
}
