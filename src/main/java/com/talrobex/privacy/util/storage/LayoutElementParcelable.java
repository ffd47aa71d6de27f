package com.talrobex.privacy.util.storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One row of the file explorer: the file, the title shown and its icon.
 */
public class LayoutElementParcelable implements Parcelable {
    public final String path;
    public final String name;
    public String title;
    public final boolean isDirectory;
    public final long size;
    public final long date;
    public final IconData icon;

    public LayoutElementParcelable(String path, boolean isDirectory, long size, long date, IconData icon) {
        this.path = path;
        this.name = new File(path).getName();
        this.title = name;
        this.isDirectory = isDirectory;
        this.size = size;
        this.date = date;
        this.icon = icon;
    }

    /**
     * Shows displayName instead of the file name; null keeps the file name.
     */
    public void setDisplayName(String displayName) {
        title = displayName != null ? displayName : name;
    }

    protected LayoutElementParcelable(Parcel in) {
        path = in.readString();
        name = in.readString();
        title = in.readString();
        isDirectory = in.readByte() != 0;
        size = in.readLong();
        date = in.readLong();
        icon = new IconData(in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeString(icon.path);
        dest.writeInt(icon.resId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LayoutElementParcelable> CREATOR = new Creator<LayoutElementParcelable>() {
        @Override
        public LayoutElementParcelable createFromParcel(Parcel in) {
            return new LayoutElementParcelable(in);
        }

        @Override
        public LayoutElementParcelable[] newArray(int size) {
            return new LayoutElementParcelable[size];
        }
    };

    /**
     * A thumbnail path (pictures and videos), else a drawable.
     */
    public static class IconData {
        public final String path;
        public final int resId;

        public IconData(String path, int resId) {
            this.path = path;
            this.resId = resId;
        }

        @Override
        public String toString() {
            return "IconData{path=" + path + ", resId=" + resId + "}";
        }
    }
}
