package com.talrobex.hide.file

import androidx.room.Entity

/**
 * 文件夹记录（Folder 表），name 与 type 一起确定一个文件夹
 */
@Entity(tableName = "Folder", primaryKeys = ["type", "name"])
class FileEntry(
    var name: String,
    var type: String,
    var createTime: Long,
    var updateTime: Long = createTime,
    var rawSize: Long = 0,
    var lastAddTime: Long = 0,
    var count: Int = 0
) {
    val path: String
        get() = name

    val folderName: String
        get() = name

    val size: Long
        get() = rawSize

    val modifiedTime: Long
        get() = updateTime

    override fun toString(): String = "FileEntry(name=$name, type=$type, count=$count, rawSize=$rawSize)"
}
