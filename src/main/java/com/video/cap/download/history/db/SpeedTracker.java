/*
 * Estimates per-key transfer speed from byte counters. Callers report cumulative bytes with
 * setBytes, which starts a one-second Timer on first use. Each tick subtracts the previous tick's
 * count and hands the whole list of speeds to the listener. stopTracking drops a key and stops the
 * timer once none remain, and reset stops everything and drops the listener.
 */
package com.video.cap.download.history.db;

import com.video.cap.common.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 记录并回调计算得到的速度.
 */
public class SpeedTracker<K> {

    /**
     * Divisor in seconds that matches the 1000 ms timer period, so speeds come out per second.
     */
    private static final int DEFAULT_INTERVAL = 1;

    private final Map<K, Sample> entries;

    private Timer timer;

    private Callback<List<Speed<K>>> listener;

    public SpeedTracker(Callback<List<Speed<K>>> listener) {
        this.entries = Collections.synchronizedMap(new HashMap<K, Sample>());
        this.listener = listener;
    }

    private void collectSpeeds() {
        List<Speed<K>> speeds = new ArrayList<>();
        // Holds the tracker's monitor, the same one setBytes and stopTracking use, so counters
        // don't change mid-pass while lastBytes is rolled forward.
        synchronized (this) {
            for (Map.Entry<K, Sample> entry : entries.entrySet()) {
                Sample sample = entry.getValue();
                double speed = 10.0;
                // Example: lastBytes 4000 and bytes 9000 give 5000.0; a sample with lastBytes 0
                // reports 10.0, and a negative difference is clamped to 0.
                if (sample.lastBytes > 0) speed = 1.0 * (sample.bytes - sample.lastBytes) / DEFAULT_INTERVAL;
                speed = speed < 0.0 ? 0.0 : speed;
                speeds.add(new Speed<>(entry.getKey(), speed));
                sample.lastBytes = sample.bytes;
            }
        }
        // The listener runs on the Timer thread, outside the lock.
        if (listener != null) listener.onResult(speeds);
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // The first run is immediate, then one follows every 1000 ms.
            timer.schedule(new SpeedTimerTask<K>(this), 0, 1000L);
        }
    }

    public synchronized void setBytes(K key, long bytes) {
        startTimer();
        Sample sample = entries.get(key);
        if (sample == null) {
            sample = new Sample();
            sample.bytes = bytes;
            entries.put(key, sample);
        } else {
            sample.bytes = bytes;
        }
    }

    public synchronized void stopTracking(K key) {
        entries.remove(key);
        if (entries.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        entries.clear();
        listener = null;
        timer = null;
    }

    public static class Speed<K> {

        private final K key;

        private final double speed;

        public Speed(K key, double speed) {
            this.key = key;
            this.speed = speed;
        }

        public K getKey() {
            return key;
        }

        public double getSpeed() {
            return speed;
        }

    }

    private static class SpeedTimerTask<T> extends TimerTask {
        /**
         * Weak reference so the scheduled task alone does not keep the tracker reachable.
         */
        private final WeakReference<SpeedTracker<T>> tracker;

        private SpeedTimerTask(SpeedTracker<T> tracker) {
            this.tracker = new WeakReference<>(tracker);
        }

        @Override
        public void run() {
            if (tracker.get() != null) tracker.get().collectSpeeds();
        }
    }

    private static class Sample {
        long bytes;

        long lastBytes;
    }

}
