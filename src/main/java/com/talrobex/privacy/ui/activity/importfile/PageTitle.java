/*
 * Parcelable holder for a page's int type and title. MediaPagerActivity builds a list of these and
 * passes it as the page_items extra. writeToParcel and the Parcel constructor must keep the same
 * field order, type and then title, or unparcelled values come back mixed up.
 */
package com.talrobex.privacy.ui.activity.importfile;

import android.os.Parcel;
import android.os.Parcelable;

public class PageTitle implements Parcelable {

    public int type;
    public String title;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
    }

    public PageTitle() {
    }

    protected PageTitle(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageTitle> CREATOR = new Creator<PageTitle>() {
        @Override
        public PageTitle createFromParcel(Parcel source) {
            return new PageTitle(source);
        }

        @Override
        public PageTitle[] newArray(int size) {
            return new PageTitle[size];
        }
    };
}
