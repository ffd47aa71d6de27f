/*
 * Data record for one cloud backup request: an event code, a file type code, a unique task key and
 * the CloudFile it carries. It implements Parcelable so it can cross process or component
 * boundaries. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.talrobex.cloudbackup.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Describe 云盘备份请求数据实体
 */

public class CloudEntity implements Parcelable {
    
    /**
     * 传输事件
     */
    private int event;
    /**
     * 数据封装实体
     */
    private CloudFile file;
    /**
     * 任务的唯一标识
     */
    private String key;
    /**
     * 传输文件类型
     */
    private int type;
    
    /**
     * Not written to the parcel, so a copy read back through CREATOR always has selected == false.
     */
    public boolean selected;
    
    
    /**
     * Parameter order (event, type, key, file) differs from the field order; callers must pass
     * type before key.
     */
    public CloudEntity(int event, int type, String key, CloudFile
            file) {
        this.event = event;
        this.file = file;
        this.key = key;
        this.type = type;
    }
    
    public CloudFile getFile() {
        return file;
    }
    
    public int getEvent() {
        return event;
    }
    
    public String getKey() {
        return this.key;
    }
    
    public int getType() {
        return type;
    }
    
    
    @Override
    public String toString() {
        return "CloudEntity{" +
                "event=" + event +
                ", data=" + file +
                ", key='" + key + '\'' +
                ", type=" + type +
                '}';
    }
    
    /*======================================  parcelable  ========================================*/
    
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Write order is event, file, key, type; the Parcel constructor reads in exactly this order,
     * and any change here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.event);
        dest.writeParcelable(this.file, flags);
        dest.writeString(this.key);
        dest.writeInt(this.type);
    }
    
    protected CloudEntity(Parcel in) {
        this.event = in.readInt();
        // The CloudFile class loader lets the nested object be rebuilt through CloudFile.CREATOR;
        // file comes back null if null was written.
        this.file = in.readParcelable(CloudFile.class.getClassLoader());
        this.key = in.readString();
        this.type = in.readInt();
    }
    
    /**
     * Used by the Android framework to rebuild CloudEntity objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CloudEntity> CREATOR = new Parcelable.Creator<CloudEntity>() {
        @Override
        public CloudEntity createFromParcel(Parcel source) {
            return new CloudEntity(source);
        }
        
        @Override
        public CloudEntity[] newArray(int size) {
            return new CloudEntity[size];
        }
    };
}
