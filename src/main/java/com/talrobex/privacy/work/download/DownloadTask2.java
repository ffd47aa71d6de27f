/*
 * Downloads one DownloadItem over HTTP into a ".tmp" file beside the target, resumes from that
 * file's length with a Range header, and then copies the result to the final path. download runs
 * the whole transfer on the calling thread and notifies each registered listener of start,
 * progress, error and completion in turn. abort and remove only set volatile flags, which the copy
 * loop checks after each buffer. reset clears all three flags when a download attempt ends.
 * toggleAbortOrResume uses the running flag to choose between aborting and starting a fresh
 * download.
 */
package com.talrobex.privacy.work.download;

import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Okio;

public class DownloadTask2 {

    private static final String HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * At most 16 KiB is read per pass, which also limits how much is written after an abort is
     * requested and before the loop notices it.
     */
    private static final int    BUFFER_SIZE           = 16384;

    /**
     * When the server sends no length, 5120 bytes are added to the downloaded count as the assumed
     * total, which keeps the progress fraction below 100.
     */
    private static final long   ESTIMATED_TOTAL_BYTES = 5 * 1024L;

    private static final String LOG_TAG               = "FlashGet";
    private final        String tempPath;
    private final DownloadItem item;

    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * Always the first listener. It only logs start, error and done, and it ignores progress.
     */
    DownloadListener2 defaultListener = new DownloadListener2() {

        @Override
        public void onStart() {
            Logger.debug(LOG_TAG,
                    new Object[]{"onStart() called " + item.id});
        }

        @Override
        public void onError(Throwable e) {
            Logger.debug(LOG_TAG,
                    new Object[]{"onError() called with: e = [" + Log.getStackTraceString(e) + "]" + item.id});
        }

        @Override
        public void onProgress(float progress) {

        }

        @Override
        public void onDone() {
            Logger.debug(LOG_TAG,
                    new Object[]{"onDone() called " + item.id});
        }
    };

    /**
     * Copy-on-write, so each notification loop walks a snapshot and a listener added mid-download
     * is included from the next loop onward.
     */
    private       CopyOnWriteArrayList<DownloadListener2> listeners     = new CopyOnWriteArrayList<>(Arrays
            .asList(defaultListener));
    /**
     * Volatile because abort and remove are called from other threads while download reads these
     * flags inside its loop.
     */
    private volatile boolean                              aborted       = false;
    private volatile boolean                              removed       = false;
    private volatile boolean                              running       = false;

    public DownloadTask2(DownloadItem item) {
        this.item = item;
        this.tempPath = tempPathOf(item.filePath);
    }


    private void reset() {
        aborted = false;
        removed = false;
        running = false;
    }

    /**
     * Also sets aborted, so the copy loop stops; removed then selects FileRemovedException and
     * makes the loop delete the temp file.
     */
    public void remove() {
        removed = true;
        aborted = true;
    }

    /**
     * 下载入口
     */
    public void download() {
        running = true;
        final File dest = new File(item.filePath);

        // A finished file short-circuits only non-resumable items: listeners get onDone without
        // onStart, and no request is made.
        if (dest.exists() && !item.resumable) {
            for (DownloadListener2 listener : listeners) {
                listener.onDone();
            }
            reset();
            return;
        }

        final File tempFile = new File(tempPath);
        long len = 0;
        // An existing temp file's length becomes the resume offset. For example, 2048 bytes on
        // disk sends "Range: bytes=2048-", and a new empty file sends "bytes=0-".
        if (tempFile.exists()) {
            len = tempFile.length();
        } else {
            FileExtensionUtils.makeDirs(tempFile.getParent());
            try {
                Logger.info(LOG_TAG, "created: " + " dest " + " :: " + tempFile.createNewFile() + " " + " " + tempFile);
            } catch (IOException e) {
                for (DownloadListener2 listener : listeners) {
                    listener.onError(e);
                }
                reset();
                return;
            }
        }

        for (DownloadListener2 listener : listeners) {
            listener.onStart();
        }

        for (DownloadListener2 listener : listeners) {
            listener.onProgress(0f);
        }

        final Request request;
        Response response = null;
        okio.BufferedSink sink = null;
        String range = String.format("bytes=%s-", len);
        try {
            request = new Request.Builder().url(item.url)
                                .get()
                                .header("Range", range)
                                .build();
            response = httpClient.newCall(request).execute();
            int code = response.code();
            // Any non-2xx code becomes an IOException and reaches the listeners through the catch
            // below.
            if (!response.isSuccessful()) {
                throw new IOException("unexpected status code : " + code);
            }
            String contentLength = response.header(HEADER_CONTENT_LENGTH, "");
            Logger.info(LOG_TAG, "status code : " + code + " totalLength:" + contentLength + " len:" + len);
            // Content-Length covers only the remaining bytes, so len is added: 3000 more plus 2048
            // on disk gives 5048. A non-numeric value throws NumberFormatException, which is
            // reported to the listeners like an IOException.
            long totalLength = TextUtils.isEmpty(contentLength) ? 0 : Long.parseLong(contentLength);
            if (0 != totalLength) {
                totalLength += len;
            }
            for (DownloadListener2 listener : listeners) {
                // Example without Content-Length: 10240 bytes read gives 10240 × 100 / 15360,
                // about 66.7%. With a total of 5048 and 2048 bytes read, it gives about 40.6%.
                listener.onProgress(len * 100f / (0 == totalLength ? len + ESTIMATED_TOTAL_BYTES :
                        totalLength));
            }
            InputStream is = response.body().byteStream();
            // Only 206 Partial Content appends to the temp file; any other success code truncates
            // the file and writes from its start.
            sink = Okio.buffer(code == HttpURLConnection.HTTP_PARTIAL ? Okio.appendingSink(tempFile) : Okio.sink(tempFile));
            byte[] buf = new byte[BUFFER_SIZE];
            int n = -1;
            while ((n = is.read(buf)) != -1) {
                sink.write(buf, 0, n);
                len += n;
                for (DownloadListener2 listener : listeners) {
                    listener.onProgress(len * 100f / (0 == totalLength ? len + ESTIMATED_TOTAL_BYTES :
                            totalLength));
                }

                // Checked after each buffer is written. A plain abort keeps the temp file, so a
                // later download resumes from its length; only remove deletes it.
                if (aborted) {
                    final RuntimeException error;
                    if (removed) {
                        error = new FileRemovedException("download file was removed");
                    } else {
                        error = new DownloadAbortedException("download was aborted by user");
                    }
                    for (DownloadListener2 listener : listeners) {
                        listener.onError(error);
                    }
                    try {
                        is.close();
                        sink.flush();
                        sink.close();
                        if (removed) {
                            FileExtensionUtils.deleteFile(tempFile);
                        }
                    } catch (Throwable e) {
                        Logger.error(LOG_TAG, e);
                    }

                    // The finally block still closes the response and resets the flags after this
                    // return.
                    return;
                }
            }
            is.close();
            sink.flush();
            sink.close();
            // Listeners get onDone only after the copy and the temp deletion.
            FileExtensionUtils.copyFile(tempFile, dest);
            tempFile.delete();
            for (DownloadListener2 listener : listeners) {
                listener.onDone();
            }

        } catch (IOException | NumberFormatException e) {

            for (DownloadListener2 listener : listeners) {
                listener.onError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (Throwable e) {
                    Logger.error(LOG_TAG, e);
                }
            }
            // Clears the flags after success, failure and abort alike, so a later download call
            // starts with aborted set to false.
            reset();
        }
    }

    /**
     * Because download blocks until it finishes, the resume branch holds the calling thread for
     * the whole transfer.
     */
    public void toggleAbortOrResume() {
        if (running) {
            Logger.print("aborting!");
            abort();
        } else {
            Logger.print("resume");
            download();
        }
    }

    /**
     * Example: "a.apk" maps to "a.apk.tmp".
     */
    public static String tempPathOf(String filePath) {
        return filePath + ".tmp";
    }

    public interface DownloadListener2 {
        void onStart();

        void onError(Throwable e);

        void onProgress(float progress);

        void onDone();
    }

    /**
     * Never thrown by this class. An instance is passed to onError so listeners can tell a user
     * abort apart from a removal.
     */
    public static class DownloadAbortedException extends RuntimeException {

        public DownloadAbortedException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class FileRemovedException extends RuntimeException {

        public FileRemovedException(String detailMessage) {
            super(detailMessage);
        }
    }

    public boolean addListener(DownloadListener2 listener) {
        return listeners.add(listener);
    }

    /**
     * Only sets the flag; the transfer stops after the buffer currently being written.
     */
    public void abort() {
        aborted = true;
    }
}
