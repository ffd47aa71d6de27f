/*
 * Holds one string value, parcelled as a single string. It starts as whatever
 * MediaUtils.formatSize gives for zero bytes until setValue replaces it.
 */
package com.video.cap.download.contentprovider;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.cap.common.util.MediaUtils;

public class Extra implements Parcelable {


    private String value = MediaUtils.formatSize(0L);

    public Extra() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    /**
     * Reads the single string written by writeToParcel, replacing the default value.
     */
    protected Extra(Parcel in) {
        value = in.readString();
    }

    public static final Creator<Extra> CREATOR = new Creator<Extra>() {
        @Override
        public Extra createFromParcel(Parcel in) {
            return new Extra(in);
        }

        @Override
        public Extra[] newArray(int size) {
            return new Extra[size];
        }
    };
}
