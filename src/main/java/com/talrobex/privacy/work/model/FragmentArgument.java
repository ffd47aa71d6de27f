/*
 * Parcelable set of arguments for a page: title, subtitle, centre message, an extra Bundle and two
 * cancel flags, both true by default. Callers fill it through setters and it travels as a Parcel.
 * CREATOR rebuilds it through the protected Parcel constructor, which must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.talrobex.privacy.work.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FragmentArgument implements Parcelable {
    /**
     * Titlebar显示的文字
     */
    private String title;
    /**
     * 标题上方的提示文字
     */
    private String subtitle;
    /**
     * 页面中央提示文字
     */
    private String message;
    /**
     * 附加的Bundle
     */
    private Bundle bundle;
    /**
     * 是否在触摸其他区域时关闭页面
     */
    private boolean canceledOnTouchOutside = true;

    /**
     * 是否可以取消(方向以及触摸外部取消)
     */
    private boolean cancelable = true;

    public FragmentArgument() {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, subtitle, message, bundle, then the two flags; changing it
        // without changing FragmentArgument(Parcel) mixes up fields on read.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.message);
        dest.writeBundle(this.bundle);
        // Booleans go out as ints, 1 for true and 0 for false, because Parcel here carries them as
        // ints.
        dest.writeInt(this.canceledOnTouchOutside ? 1 : 0);
        dest.writeInt(this.cancelable ? 1 : 0);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Mirrors the write order of writeToParcel; any nonzero int reads back as true, so a flag
     * written as 1 restores true.
     */
    protected FragmentArgument(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.message = in.readString();
        this.bundle = in.readBundle();
        this.canceledOnTouchOutside = in.readInt() != 0;
        this.cancelable = in.readInt() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray lets it
     * allocate typed arrays.
     */
    public static final Creator<FragmentArgument> CREATOR = new Creator<FragmentArgument>() {
        @Override
        public FragmentArgument createFromParcel(Parcel source) {
            return new FragmentArgument(source);
        }

        @Override
        public FragmentArgument[] newArray(int size) {
            return new FragmentArgument[size];
        }
    };
}
