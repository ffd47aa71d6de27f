/*
 * Receives page-detection callbacks from JavaScript running in a WebView and relays them to one
 * DetectorCallback through a Handler. The script calls onDetectorStart and onDetectorComplete, and
 * each of these posts a message. DetectorHandler then runs the listener on the looper of the
 * thread that built the bridge, after turning parse failures and unsupported stream URLs into
 * failure or filtered results. The listener is read when a message is handled, so setListener may
 * be called at any time, and a null listener drops the event.
 */
package com.video.cap.bridge;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.video.cap.common.util.Logger;
import com.video.cap.common.util.GsonUtils;
import com.video.cap.common.util.MediaUtils;
import com.video.cap.hunter.entity.keep.DetectorResult;
import com.video.cap.hunter.entity.keep.Video;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 检测
 */
public class DetectorBridge {
    public final static String NATIVE = "native";
    private static final String JS_PREFIX = "javascript:";
    private DetectorCallback listener;
    /**
     * Built with no looper argument, so it binds to the constructing thread's looper; that thread
     * must have one, and callbacks run there.
     */
    private Handler handler = new DetectorHandler(this);

    @JavascriptInterface
    public void onDetectorComplete(String data) {
        // Without a listener the JSON isn't parsed at all; onDetectorStart has no such check, and
        // its message is dropped later in handleMessage.
        if (listener == null) {
            return;
        }

        Logger.debug("HostAnalyzerManager", "js detector complete: " + data);
        // Malformed JSON gives null here instead of an exception, and handleMessage reports that
        // as a failure.
        DetectorResult detectorResult = GsonUtils.fromJson(data, DetectorResult.class);

        Message msg = handler.obtainMessage(DetectorHandler.MSG_COMPLETE);
        msg.obj = detectorResult;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onDetectorStart(String url) {
        Logger.debug("HostAnalyzerManager", "js detector start " + url);
        handler.sendEmptyMessage(DetectorHandler.MSG_START);
    }

    public void setListener(DetectorCallback listener) {
        this.listener = listener;
    }

    /**
     * Prefixes the javascript: scheme so the script can be loaded as a URL in a WebView.
     */
    public static String wrapScript(String script) {
        return JS_PREFIX + script;
    }

    public interface DetectorCallback {
        void onDetectorComplete(boolean success, Video video, String errorMsg);

        void onDetectorStart();
    }

    private static class DetectorHandler extends Handler {

        private static final int MSG_START = 0;

        private static final int MSG_COMPLETE = 1;

        /**
         * Weak reference, so queued messages don't keep the bridge alive; once it is collected,
         * pending messages are ignored.
         */
        private WeakReference<DetectorBridge> managerRef;


        private DetectorHandler(DetectorBridge manager) {
            managerRef = new WeakReference<>(manager);
        }

        /**
         * A result succeeds only if it is non-null, reports success, and carries data with a
         * video; a missing level at any point counts as failure.
         */
        private boolean isSuccess(DetectorResult response) {
            return response != null && response.isSuccess() && response.getData() != null
                    && response.getData().getVideo() != null;
        }

        /**
         * 过滤不支持的下载版本，比如 blob
         */
        private Video filterSupportedVersions(Video video) {
            // A null or empty version list gives a null video, which is still passed to the
            // listener as a success.
            if (video == null || video.getVersions() == null || video.getVersions().isEmpty()) {
                return null;
            }

            Video newVideo = new Video();
            List<Video.Version> versions = new ArrayList<>();

            for (Video.Version version : video.getVersions()) {
                if (MediaUtils.isHttpUrl(version.getUrl())) {
                    versions.add(version);
                }
            }

            newVideo.setVersions(versions);
            newVideo.setTitle(video.getTitle());
            newVideo.setCover(video.getCover());
            newVideo.setPageUrl(video.getPageUrl());
            newVideo.setDuration(video.getDuration());

            return newVideo;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DetectorBridge manager = managerRef.get();
            if (manager == null || manager.listener == null) {
                return;
            }

            switch (msg.what) {
                case MSG_START:
                    manager.listener.onDetectorStart();
                    break;
                case MSG_COMPLETE:
                    DetectorResult response = (DetectorResult) msg.obj;
                    //错误处理
                    if (!isSuccess(response)) {
                        // A null result from unparseable JSON gets a fixed message; otherwise the
                        // script's own message, possibly null, is forwarded.
                        String error = response != null ? response.getMessage() : "js script return response is null";
                        manager.listener.onDetectorComplete(false, null, error);
                        return;
                    }

                    Video video = filterSupportedVersions(response.getData().getVideo());
                    manager.listener.onDetectorComplete(true, video, null);
                    break;
            }
        }
    }
}
