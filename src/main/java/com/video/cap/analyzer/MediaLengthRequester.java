/*
 * Asks a server for a media file's size with an HTTP HEAD request and passes the parsed
 * Content-Length to a ValueCallback. requestContentLength adds the caller's headers, enqueues the
 * request on the given OkHttpClient, and returns the Call so the caller can cancel it. Results
 * arrive on an OkHttp worker thread unless the callback is a ValueHandler, which reposts them to
 * the main thread.
 */
package com.video.cap.analyzer;

import static com.video.cap.analyzer.HostAnalyzerManager.TAG;

import android.text.TextUtils;

import com.video.cap.common.util.Logger;
import com.video.cap.common.util.ThreadUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求视频地址的Content-Length
 */
public class MediaLengthRequester {
    private static MediaLengthRequester instance;

    /**
     * Lazily creates one shared requester. It holds no state, so each call depends only on its
     * arguments.
     */
    public static MediaLengthRequester getInstance() {
        if (instance == null) {
            synchronized (MediaLengthRequester.class) {
                if (instance == null) {
                    instance = new MediaLengthRequester();
                }
            }
        }
        return instance;
    }

    /**
     * requestContentLength 请求对应的视频文件content-length
     *
     * @param okHttpClient 网络客户端
     * @param url          视频地址
     * @param headers      请求头
     * @param callback     回调
     * @return 请求对象 or null
     */
    public Call requestContentLength(OkHttpClient okHttpClient, String url, Map<String, String> headers, ValueCallback<Long> callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty url returns null and never calls the callback.
            return null;
        }
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            Logger.debug(TAG, "requestMediaContentLength--->" + url + "有header");
            for (Map.Entry<String, String> header :
                    headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                builder.addHeader(key, value);
                Logger.debug(TAG, "requestMediaContentLength-addHeader(" + key + ")");
            }
        }
        // HEAD asks only for headers, so no body is transferred.
        Request request = builder.head().url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, and cancelling the returned Call, both end up here with an
                // IOException.
                callback.onError(url, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String contentLength = response.header("Content-Length");
                    try {
                        // A missing header yields null, and non-numeric text also fails; both make
                        // parseLong throw NumberFormatException, which is reported through
                        // onError. Since onValue sits inside the try, an exception thrown by the
                        // callback itself also lands in onError.
                        long contentLengthLong = Long.parseLong(contentLength);
                        callback.onValue(url, contentLengthLong);
                    } catch (Exception e) {
                        callback.onError(url, e);
                    }
                } else {
                    // An unsuccessful response carries the value of response.code() in the exception
                    // message.
                    callback.onError(url, new Exception("response error statusCode: " + response.code()));
                }
            }
        });
        return call;
    }

    /**
     * 回调Handler，把结果切换到主线程回调
     *
     * @param <T> 回调数据类型
     */
    public abstract static class ValueHandler<T> implements ValueCallback<T> {

        @Override
        public void onValue(String url, T value) {
            // Subclasses implement notifyValue and notifyError, which ThreadUtil.runOnMainThread
            // then runs on the main thread.
            ThreadUtil.runOnMainThread(() -> notifyValue(url, value));
        }

        @Override
        public void onError(String url, Exception e) {
            ThreadUtil.runOnMainThread(() -> notifyError(url, e));
        }

        protected abstract void notifyError(String url, Exception e);

        protected abstract void notifyValue(String url, T value);
    }

    /**
     * ValueCallback
     *
     * @param <T> 类型
     */
    public interface ValueCallback<T> {
        /**
         * 获取到值
         *
         * @param url   地址
         * @param value value
         */
        void onValue(String url, T value);

        /**
         * 请求失败
         *
         * @param url url
         * @param e   exception
         */
        void onError(String url, Exception e);
    }
}
