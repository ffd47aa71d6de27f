/*
 * Carries one cloud file's local paths, cloud id, size, name and a map of extra string properties,
 * and can be sent through a Parcel. Values longer than a limit are split by putChunkedValue into
 * properties named key_0, key_1 and so on, and joinChunks glues consecutive parts back together
 * until the first missing index. writeToParcel and the Parcel constructor must keep one field
 * order, with the property count written before originName and the entries after it.
 */
package com.talrobex.cloudbackup.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Describe 封装云盘文件数据
 */

public class CloudFile implements Parcelable {
    
    /**
     * 本地文件相对路径
     */
    public String filePath;
    /**
     * 本地文件真实路径
     */
    public String realFilePath;
    /**
     * 本地临时文件路径
     */
    public String tempFilePath;
    /**
     * 文件Mime类型
     */
    public String mimeType;
    /**
     * 云端文件唯一id
     */
    public String fileId;
    /**
     * 文件大小
     */
    public long fileSize;
    /**
     * 文件名
     */
    public String originName;
    /**
     * 云盘额外属性
     */
    private Map<String, String> appProperties = new ConcurrentHashMap<>();
    /**
     * 保存的文件名
     */
    public static final String FILENAME_KEY = "filename";
    /**
     * 保存的存储位置id
     */
    public static final String STORAGE_ID_KEY = "storage_id";
    /**
     * 保存的版本名
     */
    public static final String VERSION_KEY = "version";
    /**
     * 保存的文件夹名
     */
    public static final String FOLDER_KEY = "folder";
    
    
    public CloudFile() {}
    
    public Map<String, String> getAppProperties() {
        return appProperties;
    }
    
    /**
     * Returns "" when key_0 is absent, so an empty string also means the value was never stored.
     */
    public String getChunkedValue(String key) {
        return joinChunks(key, appProperties);
    }
    
    @Override
    public String toString() {
        return "CloudFile{" +
                "filePath='" + filePath + '\'' +
                ", realFilePath='" + realFilePath + '\'' +
                ", fileTempPath='" + tempFilePath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", fileId='" + fileId + '\'' +
                ", fileSize=" + fileSize +
                ", originName='" + originName + '\'' +
                ", appProperties=" + appProperties +
                '}';
    }
    
    /*======================================  parcelable  ========================================*/
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Order is filePath, tempFilePath, mimeType, fileId, fileSize, property count, originName,
     * count key/value pairs, realFilePath; the Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.tempFilePath);
        dest.writeString(this.mimeType);
        dest.writeString(this.fileId);
        dest.writeLong(this.fileSize);
        // The count comes before originName, so the reader must read it before originName and only
        // then loop over the pairs.
        dest.writeInt(this.appProperties.size());
        dest.writeString(this.originName);
        for (Map.Entry<String, String> entry : appProperties.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(this.realFilePath);
    }
    
    /**
     * 对于长度有硬性限制的属性，将其进行拆分放到多个属性中
     * @param value 为空时不保存
     */
    public void putChunkedValue(String key, String value, int limit) {
        // An empty key or value returns without touching any existing key_N chunks.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // start is the start index of the current chunk and count is its suffix. limit must be
        // positive; otherwise start never advances and the loop never ends.
        int start = 0;
        int count = 0;
        String chunk;
        while (true) {
            chunk = key + "_" + count;
            // Example with limit 100 and a 250-character value: 0+100<250 stores key_0 as chars
            // 0–99; 100+100<250 stores key_1 as chars 100–199; 200+100<250 is false, so key_2 gets
            // chars 200–249 and the loop ends with count 2.
            if (start + limit < value.length()) {
                appProperties.put(chunk, value.substring(start, start + limit));
                count++;
            } else {
                appProperties.put(chunk, value.substring(start));
                break;
            }
            start += limit;
        }
        // Remove chunks left over from an earlier, longer value under the same key.
        count++;
        // Continuing the example, count becomes 3 and key_3, key_4 and so on are removed until the
        // first missing index, so joinChunks stops at key_2.
        while (appProperties.remove(key + "_" + count) != null) {
            count++;
        }
    }
    
    /**
     * Reads back in writeToParcel's order; the property count is read before originName even
     * though the pairs come after it.
     */
    protected CloudFile(Parcel in) {
        this.filePath = in.readString();
        this.tempFilePath = in.readString();
        this.mimeType = in.readString();
        this.fileId = in.readString();
        this.fileSize = in.readLong();
        int size = in.readInt();
        this.originName = in.readString();
        // After unparcelling, the properties are held in a HashMap sized by the count, not in the
        // ConcurrentHashMap the no-argument constructor sets up.
        this.appProperties = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            this.appProperties.put(in.readString(), in.readString());
        }
        this.realFilePath = in.readString();
    }
    
    public static final Parcelable.Creator<CloudFile> CREATOR = new Parcelable.Creator<CloudFile>() {
        @Override
        public CloudFile createFromParcel(Parcel source) {
            return new CloudFile(source);
        }
        
        @Override
        public CloudFile[] newArray(int size) {
            return new CloudFile[size];
        }
    };
    
    /**
     * 对于容量存在限制的属性进行拼接
     */
    public static String joinChunks(String key, @NonNull Map<String, String> appProperties) {
        StringBuilder buffer = new StringBuilder();
        int count = 0;
        String property;
        // Stops at the first missing index, so a gap (for example key_0 and key_2 present but no
        // key_1) returns only key_0's text.
        while ((property = appProperties.get(key + "_" + count)) != null) {
            buffer.append(property);
            count++;
        }
        return buffer.toString();
    }
    
    /**
     * 对于容量存在限制的属性进行拆分
     */
    public void putChunkedValue(String key, String value) {
        // Splits into parts of at most 100 characters.
        putChunkedValue(key, value, 100);
    }
}
