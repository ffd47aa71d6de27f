package com.video.cap.download.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video to download, handed to the download service inside the start intent.
 */
public class Task implements Parcelable {
    public String url;
    public String webUrl;
    public String header;
    public String thumbUrl;
    public String taskName;
    public boolean taskNameModified;
    public String targetFolder;
    public String duration;
    public String quality;
    public String flag;

    public Task() {
    }

    protected Task(Parcel in) {
        url = in.readString();
        webUrl = in.readString();
        header = in.readString();
        thumbUrl = in.readString();
        taskName = in.readString();
        taskNameModified = in.readByte() != 0;
        targetFolder = in.readString();
        duration = in.readString();
        quality = in.readString();
        flag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(webUrl);
        dest.writeString(header);
        dest.writeString(thumbUrl);
        dest.writeString(taskName);
        dest.writeByte((byte) (taskNameModified ? 1 : 0));
        dest.writeString(targetFolder);
        dest.writeString(duration);
        dest.writeString(quality);
        dest.writeString(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
