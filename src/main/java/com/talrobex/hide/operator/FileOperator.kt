package com.talrobex.hide.operator

import android.content.Context
import com.talrobex.hide.file.HideFile
import java.io.File

/**
 * 一种存储布局下的文件操作，getId 与数据库提供者的 id 对应
 */
interface FileOperator {
    fun getId(): Int

    fun importFile(fileType: HideFile.FileType, files: List<HideFile>, targetFolderPath: String, removeOrigin: Boolean): List<HideFile>?

    fun unHideFile(files: List<HideFile>, targetFolderPath: String?, isFixedSelected: Boolean): List<HideFile>?

    fun deleteFile(files: List<HideFile>, moveToRecycler: Boolean): List<HideFile>?

    fun moveFile(files: List<HideFile>, targetFolder: String): List<HideFile>?

    fun restore(files: List<HideFile>): List<HideFile>?

    fun deleteAlbum(file: String, fileType: HideFile.FileType): Pair<Boolean, Map<String, File>?>

    fun reNameFolder(fileType: HideFile.FileType, originPath: String, targetDirPathName: String): Pair<Boolean, Map<String, File>>

    fun createFolder(context: Context, fileType: HideFile.FileType, folderName: String, isSdcard: Boolean): Boolean

    fun deleteRecyclerOutOfFile(context: Context, timeout: Long)

    fun clearRedundancyFiles(files: List<HideFile>)

    fun recoverFiles(files: List<HideFile>)
}
