/*
 * Holds one media album: bucket id, cover path, name, item count, an image-only flag and a mutable
 * list of HideFile entries. Instances come from fromCursor for grouped query rows, from the no-arg
 * constructor filled field by field, or from a Parcel through CREATOR. writeToParcel and the
 * Parcel constructor must keep the same field order, and listItem is not carried across a Parcel.
 */
package com.talrobex.privacy.util.album

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.baseadapter.BaseDataModel

/**
 * 相册
 */
open class AlbumInfo() : BaseDataModel(), Parcelable {
    constructor(id: String, coverPath: String, albumName: String, count: Long): this() {
        this.mId = id
        this.coverPath = coverPath
        this.displayName = albumName
        this.count = count
    }

    constructor(parcel: Parcel) : this() {
        // Fields are read in exactly the order writeToParcel writes them, and a null string read
        // back becomes empty.
        mId = parcel.readString() ?: ""
        coverPath = parcel.readString() ?: ""
        displayName = parcel.readString() ?: ""
        count = parcel.readLong()
        // onlyShowImg travels as a single byte, 1 for true and 0 for false.
        onlyShowImg = parcel.readByte() == 1.toByte()
    }

    companion object {
        //所有相册id
        const val ALL_ID = "-1"

        //视频相册id
        const val VIDEO_ID = "-2"


        //所有相册名称
        const val ALL_NAME = "全部"

        //视频相册名称
        const val VIDEO_NAME = "视频"

        fun fromCursor(cursor: Cursor): AlbumInfo {
            // 3 is Cursor.FIELD_TYPE_STRING. A null or non-text cell yields an empty id, and the
            // same check guards the cover path and the name below.
            val mAlbumID = if (3 == cursor.getType(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)) && cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)) != null){
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
            } else {
                ""
            }
            val coverPath = if (3 == cursor.getType(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) && cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) != null){
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
            } else {
                ""
            }
            val mDisplayName =if (3 == cursor.getType(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)) && cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)) != null){
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
            } else {
                ""
            }
            // The count column exists only in the grouped query, where COUNT(*) AS count names it.
            // Without that column the album starts at 0.
            val mCount = if(cursor.getColumnIndex("count") != -1) cursor.getLong(cursor.getColumnIndex("count")) else 0L

            return AlbumInfo(
                mAlbumID, coverPath, mDisplayName, mCount
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AlbumInfo> {
            override fun createFromParcel(parcel: Parcel): AlbumInfo {
                return AlbumInfo(parcel)
            }

            override fun newArray(size: Int): Array<AlbumInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

    var mId: String = ""              // 专辑ID
    var coverPath: String = ""         // 专辑封面地址
    var displayName: String = ""      // 专辑名
    var count: Long = 0               // 数量
    var onlyShowImg = false          // 是否只显示图片
    /**
     * This list is not written to the Parcel, so an album rebuilt from a Parcel starts with an
     * empty list.
     */
    var listItem: MutableList<HideFile> = mutableListOf()

    /**
     * Adds one per media row. parseAlbum calls it once for each row of a bucket, so a bucket with
     * three rows ends at 3, starting from the default 0.
     */
    fun updateCount() {
        count++
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mId)
        parcel.writeString(coverPath)
        parcel.writeString(displayName)
        parcel.writeLong(count)
        parcel.writeByte(if (onlyShowImg) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


}
