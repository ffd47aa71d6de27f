package com.talrobex.privacy.util.storage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file as the explorer lists it.
 */
public class HybridFileParcelable implements Parcelable {
    public final String path;
    public final FileType fileType;
    public final long lastModified;
    public final long size;
    public final boolean isDirectory;

    public HybridFileParcelable(String path, FileType fileType, long lastModified, long size, boolean isDirectory) {
        this.path = path;
        this.fileType = fileType;
        this.lastModified = lastModified;
        this.size = size;
        this.isDirectory = isDirectory;
    }

    protected HybridFileParcelable(Parcel in) {
        this(in.readString(), FileType.valueOf(in.readString()), in.readLong(), in.readLong(), in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileType.name());
        dest.writeLong(lastModified);
        dest.writeLong(size);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HybridFileParcelable> CREATOR = new Creator<HybridFileParcelable>() {
        @Override
        public HybridFileParcelable createFromParcel(Parcel in) {
            return new HybridFileParcelable(in);
        }

        @Override
        public HybridFileParcelable[] newArray(int size) {
            return new HybridFileParcelable[size];
        }
    };
}
