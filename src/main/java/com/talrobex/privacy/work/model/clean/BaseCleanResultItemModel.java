package com.talrobex.privacy.work.model.clean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of clean result items; type selects which card CleanResultHelper builds.
 */
public class BaseCleanResultItemModel implements Parcelable {

    /**
     * Matches no card type, so CleanResultHelper builds nothing for it.
     */
    public static final int TYPE_NONE = -1;
    /**
     * 清理完成页的类型：垃圾清理
     */
    public static final int TYPE_TRASH = 1002;
    /**
     * 清理完成页的类型：进程清理
     */
    public static final int TYPE_PROCESS = 1003;
    /**
     * Only TYPE_TRASH and TYPE_PROCESS get a card in CleanResultHelper; this type falls to its
     * default.
     */
    public static final int TYPE_BOOST = 1004;

    /**
     * 本条item type
     */
    public int type;

    /**
     * 多长时间之后允许本条内容展示（分钟）
     */
    public long timeoutMinutes = -1;

    public int extra;

    public BaseCleanResultItemModel() {

    }

    public BaseCleanResultItemModel(int type) {
        this.type = type;
    }

    public BaseCleanResultItemModel(int type, int extra) {
        this.type = type;
        this.extra = extra;
    }


    /**
     * Reads in the exact order writeToParcel writes: int type, long timeoutMinutes, int extra.
     */
    protected BaseCleanResultItemModel(Parcel in) {
        type = in.readInt();
        timeoutMinutes = in.readLong();
        extra = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(timeoutMinutes);
        dest.writeInt(extra);
    }

    /**
     * Always builds the base class, so subclass fields are not restored from a Parcel.
     */
    public static final Creator<BaseCleanResultItemModel> CREATOR = new Creator<BaseCleanResultItemModel>() {
        @Override
        public BaseCleanResultItemModel createFromParcel(Parcel in) {
            return new BaseCleanResultItemModel(in);
        }

        @Override
        public BaseCleanResultItemModel[] newArray(int size) {
            return new BaseCleanResultItemModel[size];
        }
    };
}
