package com.talrobex.hide.file

import android.content.Context
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.talrobex.hide.media.MimeType
import java.io.File

/**
 * 隐藏文件记录，每种类型的表（Photo/Video/Audio/Doc/RecycleBin）共用这些列
 */
open class HideFile : java.io.Serializable {

    /** 文件在磁盘上的真实位置 */
    @PrimaryKey
    var realFilePath: String = ""

    /** 逻辑路径：类型目录/文件夹/文件名 */
    var logicPath: String = ""

    /** 所在文件夹的名字 */
    var parent: String = ""

    /** 隐藏之前所在的位置 */
    var originalPath: String = ""

    var fileName: String = ""

    var mimeType: String = ""

    /** FileType 的名字 */
    var type: String = FileType.FILE.name

    var size: Long = 0

    private var lastModified: Long = 0

    /** v1 记录被删除时的路径 */
    var deletePath: String = ""

    @Ignore
    var selected: Boolean = false

    @Ignore
    var hidden: Boolean = true

    @Ignore
    var inRecycler: Boolean = false

    @Ignore
    var directory: Boolean = false

    fun getLastModified(): Long = lastModified

    fun setLastModified(lastModified: Long) {
        this.lastModified = lastModified
    }

    // 各处调用使用的其他名字
    var path: String
        get() = realFilePath
        set(value) { realFilePath = value }
    var filePath: String
        get() = realFilePath
        set(value) { realFilePath = value }
    var sourcePath: String
        get() = realFilePath
        set(value) { realFilePath = value }
    var hidePath: String
        get() = realFilePath
        set(value) { realFilePath = value }
    var currentPath: String
        get() = realFilePath
        set(value) { realFilePath = value }
    var targetPath: String
        get() = realFilePath
        set(value) { realFilePath = value }
    var hiddenPath: String
        get() = logicPath
        set(value) { logicPath = value }
    var tempPath: String
        get() = logicPath
        set(value) { logicPath = value }
    var hideName: String
        get() = logicPath
        set(value) { logicPath = value }
    var originPath: String
        get() = originalPath
        set(value) { originalPath = value }
    var realPath: String
        get() = originalPath
        set(value) { originalPath = value }
    val recyclePath: String
        get() = originalPath
    val restorePath: String
        get() = originalPath
    var folderName: String?
        get() = parent
        set(value) { parent = value ?: "" }
    var folder: String?
        get() = parent
        set(value) { parent = value ?: "" }
    var albumName: String?
        get() = parent
        set(value) { parent = value ?: "" }
    var time: Long
        get() = lastModified
        set(value) { lastModified = value }
    var hideTime: Long
        get() = lastModified
        set(value) { lastModified = value }
    val repoSize: Long
        get() = size
    var recycled: Boolean
        get() = inRecycler
        set(value) { inRecycler = value }
    val name: String
        get() = fileName
    val extension: String
        get() = MimeType.extensionOf(fileName)

    override fun toString(): String =
        "HideFile(type=$type, parent=$parent, fileName=$fileName, realFilePath=$realFilePath, logicPath=$logicPath, originalPath=$originalPath)"

    enum class FileType {
        PHOTO, VIDEO, DOC, AUDIO, RECYCLE, FILE
    }

    companion object HideFileCompanion {
        /**
         * 按文件名判断类型
         */
        @JvmStatic
        fun typeOf(fileName: String?): FileType {
            val name = fileName ?: return FileType.FILE
            return when {
                MimeType.isImage(name) -> FileType.PHOTO
                MimeType.isVideo(name) -> FileType.VIDEO
                MimeType.isAudio(name) -> FileType.AUDIO
                MimeType.isDoc(name) -> FileType.DOC
                else -> FileType.FILE
            }
        }

        /**
         * 按 MIME 类型判断类型
         */
        @JvmStatic
        fun fileTypeOf(mimeType: String?): FileType = when {
            mimeType.isNullOrEmpty() -> FileType.FILE
            mimeType.startsWith("image/") -> FileType.PHOTO
            mimeType.startsWith("video/") -> FileType.VIDEO
            mimeType.startsWith("audio/") -> FileType.AUDIO
            else -> FileType.FILE
        }

        /**
         * 为 path 处的文件建一条待隐藏的记录，parent 为其所在目录
         */
        @JvmStatic
        fun create(context: Context, path: String, parent: String, fileType: FileType): HideFile {
            val file = File(path)
            return HideFile().apply {
                realFilePath = file.absolutePath
                originalPath = file.absolutePath
                this.parent = File(parent).name
                fileName = file.name
                type = fileType.name
                size = file.length()
                setLastModified(file.lastModified())
            }
        }
    }
}
