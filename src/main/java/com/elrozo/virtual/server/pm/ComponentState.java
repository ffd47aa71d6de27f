/*
 * Wraps a single int state as a Parcelable: writeToParcel writes only that int and the Parcel
 * constructor reads it back, so any field added later must be written and read in the same order.
 */
package com.elrozo.virtual.server.pm;

import android.os.Parcel;
import android.os.Parcelable;

public class ComponentState implements Parcelable {

    public int state = 0;
    /**
     * Parcel uses this static CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<ComponentState> CREATOR = new Creator<ComponentState>() {
        @Override
        public ComponentState createFromParcel(Parcel source) {
            return new ComponentState(source);
        }

        @Override
        public ComponentState[] newArray(int size) {
            return new ComponentState[size];
        }
    };


    public ComponentState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }

    protected ComponentState(Parcel in) {
        this.state = in.readInt();
    }
}
