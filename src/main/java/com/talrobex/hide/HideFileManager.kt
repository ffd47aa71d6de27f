package com.talrobex.hide

import com.talrobex.hide.file.HideFile

/**
 * 后台服务执行的文件操作（隐藏、取消隐藏、移动、删除、从回收站恢复）
 */
object HideFileManager {

    /**
     * 操作进行中为 true
     */
    @Volatile
    @JvmStatic
    var isOperating = false

    fun hideFiles(fileType: HideFile.FileType, files: List<HideFile>, targetFolderPath: String, removeOrigin: Boolean): List<HideFile>? =
        HidePathUtils.operator.importFile(fileType, files, targetFolderPath, removeOrigin)

    fun unHideFiles(files: List<HideFile>, targetFolderPath: String?, isFixedSelected: Boolean): List<HideFile> =
        HidePathUtils.operator.unHideFile(files, targetFolderPath, isFixedSelected) ?: emptyList()

    fun moveFiles(files: List<HideFile>, targetFolder: String): List<HideFile>? =
        HidePathUtils.operator.moveFile(files, targetFolder)

    /**
     * @param moveToRecycler true 时移入回收站，否则彻底删除
     */
    fun deleteFiles(files: List<HideFile>, moveToRecycler: Boolean): List<HideFile>? =
        HidePathUtils.operator.deleteFile(files, moveToRecycler)

    /**
     * 从回收站恢复，返回恢复的数量
     */
    fun restoreFiles(files: List<HideFile>): Int = HidePathUtils.operator.restore(files)?.size ?: 0
}
