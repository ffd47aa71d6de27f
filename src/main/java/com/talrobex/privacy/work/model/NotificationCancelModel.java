/*
 * Parcelable record naming one notification by package, tag and id, together with a title and a
 * cancel type. writeToParcel and the Parcel constructor exchange package, tag, title and id in the
 * same order. CREATOR lets Android rebuild the record.
 */
package com.talrobex.privacy.work.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationCancelModel implements Parcelable {

    public int cancelType;
    /**
     * 通知的包名
     */
    public String packageName;
    /**
     * 通知的tag
     */
    public String tag;

    public String title;
    /**
     * 通知的ID
     */
    public int id;

    public NotificationCancelModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay packageName, tag, title, id to match
        // NotificationCancelModel(Parcel).
        dest.writeString(this.packageName);
        dest.writeString(this.tag);
        dest.writeString(this.title);
        dest.writeInt(this.id);
    }

    /**
     * Fills the four fields that travel through a Parcel; cancelType keeps its default 0.
     */
    public NotificationCancelModel(String packageName, String tag, String title, int id) {
        this.packageName = packageName;
        this.tag = tag;
        this.title = title;
        this.id = id;
    }

    protected NotificationCancelModel(Parcel in) {
        this.packageName = in.readString();
        this.tag = in.readString();
        this.title = in.readString();
        this.id = in.readInt();
    }

    /**
     * Static CREATOR that Android's Parcelable mechanism requires for unparcelling.
     */
    public static final Creator<NotificationCancelModel> CREATOR = new Creator<NotificationCancelModel>() {
        @Override
        public NotificationCancelModel createFromParcel(Parcel source) {
            return new NotificationCancelModel(source);
        }

        @Override
        public NotificationCancelModel[] newArray(int size) {
            return new NotificationCancelModel[size];
        }
    };
}
