package com.talrobex.privacy.work.model.clean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

/**
 * Parcelable header data for the clean result page; titleRes is a string resource id.
 */
public class CleanResultHeaderModel implements Parcelable {
    public int type;
    public String title;
    public long size;
    @StringRes
    public int titleRes;


    public CleanResultHeaderModel() {

    }

    public CleanResultHeaderModel(int type, String title, long size,int titleRes) {
        this.type = type;
        this.title = title;
        this.size = size;
        this.titleRes=titleRes;
    }

    /**
     * Order must mirror writeToParcel: int type, String title, long size, int titleRes.
     */
    protected CleanResultHeaderModel(Parcel in) {
        type = in.readInt();
        title = in.readString();
        size = in.readLong();
        titleRes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // writeString accepts null, so a null title is read back as null.
        dest.writeString(title);
        dest.writeLong(size);
        dest.writeInt(titleRes);
    }

    public static final Creator<CleanResultHeaderModel> CREATOR = new Creator<CleanResultHeaderModel>() {
        @Override
        public CleanResultHeaderModel createFromParcel(Parcel in) {
            return new CleanResultHeaderModel(in);
        }

        @Override
        public CleanResultHeaderModel[] newArray(int size) {
            return new CleanResultHeaderModel[size];
        }
    };
}
