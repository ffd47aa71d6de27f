/*
 * Holds one folder's name, path, FileEntry, action type, creation time, child count and size as a
 * Parcelable BaseDataModel item. The four-argument constructor sets the lateinit fields, while
 * time, count and size stay zero until assigned. The FileEntry is not parceled, so a copy read
 * from a Parcel needs file set before it is read.
 */
package com.talrobex.privacy.model

import android.os.Parcel
import android.os.Parcelable
import com.talrobex.hide.file.FileEntry
import com.talrobex.privacy.baseadapter.BaseDataModel

class FileDirtModel() : BaseDataModel(), Parcelable {
    var createTime: Long = 0L
    lateinit var folderName: String
    lateinit var folderPath: String
    lateinit var actionType: String
    var childrenCount = 0 // 子文件数量
    var folderSize = 0L  // 文件夹大小

    lateinit var file: FileEntry

    constructor(folderName: String, folderPath: String, folder: FileEntry, actionType: String):this(){
        this.folderName = folderName
        this.folderPath = folderPath
        this.file = folder
        this.actionType = actionType
    }

    constructor(parcel: Parcel) : this() {
        createTime = parcel.readLong()
        folderName = parcel.readString()!!
        folderPath = parcel.readString()!!
        actionType = parcel.readString()!!
        childrenCount = parcel.readInt()
        folderSize = parcel.readLong()
    }

    /**
     * Write order must mirror the Parcel constructor: long, three strings, int, long.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(createTime)
        parcel.writeString(folderName)
        parcel.writeString(folderPath)
        parcel.writeString(actionType)
        parcel.writeInt(childrenCount)
        parcel.writeLong(folderSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, the name Android looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<FileDirtModel> {
        override fun createFromParcel(parcel: Parcel): FileDirtModel {
            return FileDirtModel(parcel)
        }

        override fun newArray(size: Int): Array<FileDirtModel?> {
            return arrayOfNulls(size)
        }
    }

}
