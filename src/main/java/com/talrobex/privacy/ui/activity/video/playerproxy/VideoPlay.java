/*
 * Defines the contract for a video player proxy, the playlist item it plays and the callbacks it
 * reports to. A caller sets a back listener and a play callback, prepares the player UI, hands
 * over a list of videos with a start index, and forwards the host's configuration and lifecycle
 * events. Video carries a URL, a title and request headers, and is Parcelable so it can travel
 * between Android components.
 */
package com.talrobex.privacy.ui.activity.video.playerproxy;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频播放代理对象
 */
public interface VideoPlay {
    /**
     * Log tag that implementations use for their log lines.
     */
    String TAG = "VideoPlay";

    /**
     * 设置返回按钮的监听
     */
    void setBackListener(OnBackListener listener);

    /**
     * 设置播放回调
     */
    void setPlayCallback(PlayCallback callback);

    /**
     *  设置播放器的基础ui
     */
    void setupPlayer();

    /**
     * 设置播放列表
     */
    void setVideoList(@NonNull List<Video> videoList, int startIndex);


    /**
     * 开始播放
     */
    void startPlayback();

    /**
     * 是否为全屏状态
     */
    boolean isFullScreen();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onPause();

    void onResume();

    public static class Video implements Parcelable {

        private String url;
        private String title;
        /**
         * Starts as an empty map so putHeader works at once; the Parcel constructor replaces it
         * with a map sized to the stored count.
         */
        private Map<String, String> headers = new HashMap<>();

        public Video() {
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.title);
            // The count comes before the pairs so the reader knows how many key/value reads to
            // make.
            dest.writeInt(this.headers.size());
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        public void putHeader(String key, String value) {
            headers.put(key, value);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them, or every later field
         * would be read from the wrong slot.
         */
        protected Video(Parcel in) {
            this.url = in.readString();
            this.title = in.readString();
            int headersSize = in.readInt();
            this.headers = new HashMap<>(headersSize);
            for (int i = 0; i < headersSize; i++) {
                String key = in.readString();
                String value = in.readString();
                this.headers.put(key, value);
            }
        }

        /**
         * Required by Parcelable so Android can rebuild Video objects and arrays from a Parcel.
         */
        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }

    /**
     * 播放回调
     */
    public interface PlayCallback {

        /**
         * 资源加载完成
         */
        void onPrepared(String url, Object... objects);

        /**
         * 播放完毕
         */
        void onComplete(String url, Object... objects);

        /**
         * 播放出错
         */
        void onPlayError(String url, Object... objects);
    }

    /**
     * 返回按钮监听，由初始化播放器ui的行为去触发
     */
    public interface OnBackListener {

        void onBack();
    }

}
