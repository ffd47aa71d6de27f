/*
 * Carries one download's id, url, target path, callback and mutable progress state for
 * DownloadTask2, which reads url, filePath and resumable. The constructors check their arguments
 * before assigning anything. The nested subclasses add a size, add a tag, or fix resumable to
 * true.
 */
package com.talrobex.privacy.work.download;

import android.text.TextUtils;

import com.talrobex.privacy.work.download2.DownloadManager;

import okhttp3.HttpUrl;

/**
 * Describes one download. Both constructors throw IllegalArgumentException for an empty id, url or
 * filePath, and for a url where HttpUrl.parse returns null.
 */
public class DownloadItem {

    /**
     * The empty-string initial values never survive construction, because both constructors throw
     * unless id, url and filePath are non-empty.
     */
    public String id         = "";
    public String url        = "";
    public String filePath   = "";
    /**
     * progress and inProgress are public and are not set anywhere in this class, so their values
     * depend entirely on code outside it.
     */
    public float  progress   = 0f;
    public boolean inProgress = false;
    //是否去掉缓存进行续传
    public boolean resumable = false;

    public DownloadManager.DownloadCallback listener;

    /**
     * Starts at 0 and changes only through setStatus; this class does not define what each value
     * means.
     */
    private int status = 0;

    public DownloadItem(String id, String url, String filePath, DownloadManager.DownloadCallback listener) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("DownloadItem id/url/filePath is empty.");
        }

        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL, so
        // an ftp link is rejected here.
        if (HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException("DownloadItem unexpected url: " + url);
        }

        this.id = id;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Runs the same checks as the four-argument constructor, which leaves resumable false.
     */
    public DownloadItem(String id, String url, String filePath, boolean resumable, DownloadManager.DownloadCallback listener) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("DownloadItem id/url/filePath is empty.");
        }

        if (HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException("DownloadItem unexpected url: " + url);
        }

        this.id = id;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
        this.resumable = resumable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class SizedDownloadItem extends DownloadItem {
        public long size;

        public SizedDownloadItem(String id, String url, String filePath, boolean resumable, long size, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, resumable, listener);
            this.size = size;
        }
    }

    public static class TaggedDownloadItem extends DownloadItem {
        public String tag;

        public TaggedDownloadItem(String id, String url, String filePath, boolean resumable, String tag, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, resumable, listener);
            this.tag = tag;
        }
    }

    /**
     * Passes true for resumable, so DownloadTask2 does not skip the transfer just because the
     * destination file already exists.
     */
    public static class ResumableDownloadItem extends DownloadItem {

        public ResumableDownloadItem(String id, String url, String filePath, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, true, listener);
        }
    }

    @Override
    public String toString() {
        // Leaves out listener, resumable and inProgress.
        return "DownloadItem{" + "id='" + id + '\'' + ", url='" + url + '\'' + ", filePath='" + filePath + '\'' + ", status=" + status + ", progress=" + progress + '}';
    }
}
