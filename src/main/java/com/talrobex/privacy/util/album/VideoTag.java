/*
 * A Parcelable pairing a tag name with a DownloadHistory. writeToParcel writes the string and then
 * the DownloadHistory, and the Parcel constructor reads them back in that same order.
 */
package com.talrobex.privacy.util.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.cap.download.contentprovider.DownloadHistory;

public class VideoTag implements Parcelable {
    public String tagName;
    public DownloadHistory downloadHistory;

    public VideoTag(String tagName, DownloadHistory downloadHistory) {
        this.tagName = tagName;
        this.downloadHistory = downloadHistory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
        // This order must match the reads in VideoTag(Parcel).
        dest.writeParcelable(downloadHistory, flags);
    }

    protected VideoTag(Parcel in) {
        tagName = in.readString();
        // DownloadHistory's class loader is needed to unmarshal that nested Parcelable.
        downloadHistory = in.readParcelable(DownloadHistory.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild VideoTag instances from a Parcel.
     */
    public static final Creator<VideoTag> CREATOR = new Creator<VideoTag>() {
        @Override
        public VideoTag createFromParcel(Parcel source) {
            return new VideoTag(source);
        }

        @Override
        public VideoTag[] newArray(int size) {
            return new VideoTag[size];
        }
    };
}
