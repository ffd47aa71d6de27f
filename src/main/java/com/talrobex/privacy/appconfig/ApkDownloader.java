/*
 * Starts a resumable download of one fixed APK URL through the shared DownloadManager. A wrapping
 * callback reports start, failure and finish to StatisticsReporter, then hands each event on to
 * the caller's optional callback. A single lazily created instance is shared. download builds the
 * task with obtainResumableTask first and only then enqueues it, so the wrapper is already
 * attached when events arrive.
 */
package com.talrobex.privacy.appconfig;

import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.download.DownloadItem;
import com.talrobex.privacy.work.download2.DownloadManager;

public class ApkDownloader {
    /**
     * VirtualAppManager derives the engine's APK path from this same constant through ApkPaths, so
     * both sides depend on this one value.
     */
    public static final String APK_URL = "https://cdn.app-files.example/hw/download/whats.apk";

    private static volatile ApkDownloader instance = null;
    private ApkDownloader() {}

    public static ApkDownloader getInstance() {

        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    public void download(final DownloadManager.DownloadCallback callback) {
        // The task is keyed "10001" and versioned by the stored update version. Because statistics
        // live in the wrapper, they are still sent when the caller passes a null callback.
        DownloadItem item = DownloadManager.getInstance().obtainResumableTask(
                "10001",
                APK_URL,
                AppPrefs.getWhatsappUpdateVersion(),
                false,
                new DownloadManager.DownloadCallback() {
                    @Override
                    public void onProgress(String path) {
                        if (callback != null) {
                            callback.onProgress(path);
                        }
                    }

                    @Override
                    public void onError() {
                        StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_fail", false);
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onStart() {
                        StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_start", false);
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFinished(String path, boolean hasTask) {
                        // The finish statistic is skipped when hasTask is true, but the caller is
                        // told in both cases.
                        if (!hasTask) {
                            StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_finish", false);
                        }
                        if (callback != null) {
                            callback.onFinished(path, hasTask);
                        }
                    }
                }
        );

        DownloadManager.getInstance().download(item);
    }
}
