package com.video.cap.hunter.entity.keep;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * A video the page's detector script found, as parsed from its JSON result; kept by name for Gson.
 */
public class Video implements Parcelable {
    private String title;
    private String cover;
    private String pageUrl;
    private long duration;
    private Map<String, String> headers;
    private List<Version> versions;

    public Video() {
    }

    protected Video(Parcel in) {
        title = in.readString();
        cover = in.readString();
        pageUrl = in.readString();
        duration = in.readLong();
        headers = in.readHashMap(String.class.getClassLoader());
        versions = in.createTypedArrayList(Version.CREATOR);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(pageUrl);
        dest.writeLong(duration);
        dest.writeMap(headers);
        dest.writeTypedList(versions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public List<Version> getVersions() {
        return versions;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

    /**
     * One playable stream of the video, e.g. a quality.
     */
    public static class Version implements Parcelable {
        private String name;
        private String url;

        public Version() {
        }

        protected Version(Parcel in) {
            name = in.readString();
            url = in.readString();
        }

        public static final Creator<Version> CREATOR = new Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel in) {
                return new Version(in);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
