/*
 * Represents one row of the download_history table. The column name constants are shared with the
 * schema in SQLManager, toContentValues turns an instance into values for insert or update, and
 * the Content part is stored as a JSON string. The same object is Parcelable so it can be passed
 * between components, nesting Content and Extra as parcelables.
 */
package com.video.cap.download.contentprovider;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;

public class DownloadHistory implements Parcelable {
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_HISTORY_ID = "history_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_URL = "url";

    static final String TABLE_NAME = "download_history";

    public DownloadHistory() {
    }

    private Content content;
    private long historyId;
    /**
     * Starts non-null, so getExtra returns an object for a newly built record. Extra is parcelled
     * but not written by toContentValues.
     */
    private Extra extra = new Extra();
    private int status;
    private long updateTime;
    private String url;

    /**
     * The history_id column is not put here, so on insert the database assigns it. When content is
     * null the content column is left out, which on update leaves the stored JSON as it was.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_URL, url);
        contentValues.put(COLUMN_STATUS, status);
        contentValues.put(COLUMN_UPDATE_TIME, updateTime);
        if (content != null) {
            contentValues.put(COLUMN_CONTENT, new Gson().toJson(content));
        }
        return contentValues;
    }

    /**
     * Copies status, time, id, content and url. The Content object is shared rather than
     * duplicated, so later changes to it show in both records.
     */
    public void copyFrom(DownloadHistory downloadHistory) {
        setStatus(downloadHistory.getStatus());
        setUpdateTime(downloadHistory.getUpdateTime());
        setHistoryId(downloadHistory.getHistoryId());
        setContent(downloadHistory.getContent());
        setUrl(downloadHistory.getUrl());
    }

    /**
     * The read order must match writeToParcel: id, url, status, content, time, then extra.
     */
    protected DownloadHistory(Parcel in) {
        historyId = in.readLong();
        url = in.readString();
        status = in.readInt();
        content = in.readParcelable(Content.class.getClassLoader());
        updateTime = in.readLong();
        extra = in.readParcelable(Extra.class.getClassLoader());
    }

    public static final Creator<DownloadHistory> CREATOR = new Creator<DownloadHistory>() {
        @Override
        public DownloadHistory createFromParcel(Parcel in) {
            return new DownloadHistory(in);
        }

        @Override
        public DownloadHistory[] newArray(int size) {
            return new DownloadHistory[size];
        }
    };

    public void setContent(Content content) {
        this.content = content;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Joins folder and file name with the platform separator; for example, folder dir and name
     * a.mp4 give dir/a.mp4. Without content it returns an empty string.
     */
    public String getLocalPath() {
        if (content != null) {
            return content.getFilePath() + File.separator + content.getFileName();
        }
        return "";
    }

    /**
     * Appends the stored query string only when content has non-empty url params; for example, url
     * u with params a=1 gives u?a=1. Otherwise the bare url is returned.
     */
    public String getFullUrl() {
        if (content != null) {
            if (!TextUtils.isEmpty(content.getUrlParams())) {
                return url + "?" + content.getUrlParams();
            }
        }
        return url;
    }

    public long getHistoryId() {
        return historyId;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(historyId);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeParcelable(content, flags);
        dest.writeLong(updateTime);
        dest.writeParcelable(extra, flags);
    }

    public Extra getExtra() {
        return extra;
    }
}
