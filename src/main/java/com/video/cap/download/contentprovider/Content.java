/*
 * Holds the per-download details of one history record and moves them two ways. Gson turns it to
 * and from the JSON stored in the content column, using the SerializedName keys, and Parcelable
 * carries it between components. The parcel constructor and writeToParcel must read and write the
 * fields in the same order and with the same types, because a Parcel has no field names and a
 * mismatch shifts every later value. The remaining members are plain accessors.
 */
package com.video.cap.download.contentprovider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Content implements Parcelable {

    /**
     * The SerializedName keys are the JSON field names kept in the database. Changing a key means
     * JSON written under the old key no longer fills that field, while the Java field names can
     * change freely.
     */
    @SerializedName("file_name")
    private String fileName;

    @SerializedName("file_path")
    private String filePath;

    @SerializedName("current_length")
    private long currentLength;

    @SerializedName("total_length")
    private long totalLength;

    @SerializedName("duration")
    private String duration;

    @SerializedName("web_url")
    private String webUrl;

    @SerializedName("url_params")
    private String urlParams;

    @SerializedName("thumb_url")
    private String thumbUrl;

    @SerializedName("mime_type")
    private String mimeType;

    @SerializedName("target_file_folder")
    private String targetFileFolder;

    @SerializedName("quality")
    private String quality;

    @SerializedName("task_name")
    private String taskName;

    @SerializedName("task_id")
    private long taskId;

    @SerializedName("header")
    private String header;

    /**
     * The JSON key keeps the is prefix while the field drops it, so Gson maps JSON
     * isTaskNameModified onto this field.
     */
    @SerializedName("isTaskNameModified")
    private boolean  taskNameModified;

    /**
     * Reads in exactly the order writeToParcel writes, so quality comes last, after the boolean,
     * not where it is declared.
     */
    protected Content(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        webUrl = in.readString();
        thumbUrl = in.readString();
        currentLength = in.readLong();
        totalLength = in.readLong();
        urlParams = in.readString();
        taskName = in.readString();
        targetFileFolder = in.readString();
        duration = in.readString();
        taskId = in.readLong();
        header = in.readString();
        mimeType = in.readString();
        // The flag travels as an int where 1 means true and any other value means false.
        taskNameModified = in.readInt() == 1;
        quality = in.readString();
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Builds a fresh Gson per call. Any parse failure, such as malformed JSON or a type mismatch,
     * is swallowed and returns null, so callers must check for null.
     */
    public static Content fromJson(String json) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, Content.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(webUrl);
        dest.writeString(thumbUrl);
        dest.writeLong(currentLength);
        dest.writeLong(totalLength);
        dest.writeString(urlParams);
        dest.writeString(taskName);
        dest.writeString(targetFileFolder);
        dest.writeString(duration);
        dest.writeLong(taskId);
        dest.writeString(header);
        dest.writeString(mimeType);
        // Mirrors the read side: true is written as 1 and false as 0.
        dest.writeInt(taskNameModified ? 1 : 0);
        dest.writeString(quality);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Public no-argument constructor for building records in code; Gson can also use it when
     * parsing.
     */
    public Content() {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTargetFileFolder() {
        return targetFileFolder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public boolean isTaskNameModified() {
        return taskNameModified;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setTargetFileFolder(String targetFileFolder) {
        this.targetFileFolder = targetFileFolder;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getQuality() {
        return quality;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskNameModified(boolean taskNameModified) {
        this.taskNameModified = taskNameModified;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
